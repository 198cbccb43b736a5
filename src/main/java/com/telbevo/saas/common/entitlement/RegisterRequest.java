/*
 * Body of a register call, marshalled as a registerRequest root element with the vendor id,
 * machine id and node description. Nothing reads these fields back, and any left unset are left
 * out of the XML.
 */
package com.telbevo.saas.common.entitlement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "registerRequest")
public class RegisterRequest
{
  @XmlElement(name = "vendorId")
  protected String m_VendorId;

  @XmlElement(name = "machineId")
  protected String m_MachineId;

  @XmlElement(name = "nodeDesc")
  protected String m_NodeDesc;

  public void setVendorId(String p_VendorId)
  {
    m_VendorId = p_VendorId;
  }

  public void setMachineId(String p_MachineId)
  {
    m_MachineId = p_MachineId;
  }

  public void setNodeDesc(String p_NodeDesc)
  {
    m_NodeDesc = p_NodeDesc;
  }
}
