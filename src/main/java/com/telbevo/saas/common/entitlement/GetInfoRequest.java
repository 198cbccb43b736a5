/*
 * Body of a getInfo call, marshalled as a getInfoRequest root element. It is write-only: setters
 * fill the fields and nothing reads them back. String fields left null are left out of the XML.
 */
package com.telbevo.saas.common.entitlement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "getInfoRequest")
public class GetInfoRequest
{
  @XmlElement(name = "entitlementId")
  protected String m_EntitlementId;

  @XmlElement(name = "user")
  protected String m_User;

  @XmlElement(name = "customer")
  protected String m_Customer;

  /**
   * This is an int, not an Integer, so an unset format is still sent as 0 instead of being left
   * out.
   */
  @XmlElement(name = "format")
  protected int m_Format;

  @XmlElement(name = "vendorId")
  protected String m_VendorId;

  @XmlElement(name = "featureId")
  protected String m_FeatureId;

  public void setEntitlementId(String p_EntitlementId)
  {
    m_EntitlementId = p_EntitlementId;
  }

  public void setUser(String p_User)
  {
    m_User = p_User;
  }

  public void setCustomer(String p_Customer)
  {
    m_Customer = p_Customer;
  }

  public void setFormat(int p_Format)
  {
    m_Format = p_Format;
  }

  public void setVendorId(String p_VendorId)
  {
    m_VendorId = p_VendorId;
  }

  public void setFeatureId(String p_FeatureId)
  {
    m_FeatureId = p_FeatureId;
  }
}
