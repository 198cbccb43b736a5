/*
 * Body of a logout call, marshalled as a logoutRequest root element. It names the vendor, the
 * machine and the session handle to close.
 */
package com.telbevo.saas.common.entitlement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "logoutRequest")
public class LogoutRequest
{
  @XmlElement(name = "vendorId")
  protected String m_VendorId;

  @XmlElement(name = "machineId")
  protected String m_MachineId;

  @XmlElement(name = "sessionHandle")
  protected String m_SessionHandle;

  /**
   * This is a Long, not a long, so a null multiplier leaves the element out instead of sending 0.
   */
  @XmlElement(name = "usageCountMultiplier")
  protected Long m_UsageCountMultiplier;

  public void setVendorId(String p_VendorId)
  {
    m_VendorId = p_VendorId;
  }

  public void setMachineId(String p_MachineId)
  {
    m_MachineId = p_MachineId;
  }

  public void setSessionHandle(String p_SessionHandle)
  {
    m_SessionHandle = p_SessionHandle;
  }

  public void setUsageCountMultiplier(Long p_UsageCountMultiplier)
  {
    m_UsageCountMultiplier = p_UsageCountMultiplier;
  }
}
