/*
 * Body of a login call, marshalled as a loginRequest root element. Setters fill the vendor,
 * customer, user, feature, vendor data and machine, and no getter reads them back. Fields left
 * null are left out of the XML.
 */
package com.telbevo.saas.common.entitlement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "loginRequest")
public class LoginRequest
{
  @XmlElement(name = "vendorId")
  protected String m_VendorId;

  @XmlElement(name = "customer")
  protected String m_Customer;

  @XmlElement(name = "user")
  protected String m_User;

  @XmlElement(name = "featureId")
  protected String m_FeatureId;

  /**
   * This is free text. The marshaller escapes characters such as < in it, so it cannot change the
   * structure of the request.
   */
  @XmlElement(name = "vendorData")
  protected String m_VendorData;

  @XmlElement(name = "machineId")
  protected String m_MachineId;

  public void setVendorId(String p_VendorId)
  {
    m_VendorId = p_VendorId;
  }

  public void setCustomer(String p_Customer)
  {
    m_Customer = p_Customer;
  }

  public void setUser(String p_User)
  {
    m_User = p_User;
  }

  public void setFeatureId(String p_FeatureId)
  {
    m_FeatureId = p_FeatureId;
  }

  public void setVendorData(String p_VendorData)
  {
    m_VendorData = p_VendorData;
  }

  public void setMachineId(String p_MachineId)
  {
    m_MachineId = p_MachineId;
  }
}
