/*
 * Holds the status, numeric error code and error description that JAXB binds by field access to
 * the stat, code and desc child elements of a response document. LoginResponse and UsageResponse
 * extend it with their own payload fields. Their hashCode and equals build on the versions here,
 * so these three fields take part in every subclass comparison. Two responses are equal only when
 * they have the same runtime class and all three fields match, with null matching only null.
 */
package com.telbevo.saas.ems;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "emsReponse")
public class EmsResponse
{
  @XmlElement(name = "stat")
  protected String m_Status;

  /**
   * This is a primitive, so it stays 0 when the unmarshalled XML has no code element.
   */
  @XmlElement(name = "code")
  protected int m_ErrorCode;

  @XmlElement(name = "desc")
  protected String m_ErrorDesc;

  public String getStatus()
  {
    return m_Status;
  }

  public void setStatus(String p_Status)
  {
    m_Status = p_Status;
  }

  public int getErrorCode()
  {
    return m_ErrorCode;
  }

  public void setErrorCode(int p_ErrorCode)
  {
    m_ErrorCode = p_ErrorCode;
  }

  public String getErrorDesc()
  {
    return m_ErrorDesc;
  }

  public void setErrorDesc(String p_ErrorDescription)
  {
    m_ErrorDesc = p_ErrorDescription;
  }

  @Override
  public int hashCode()
  {
    // Fields are folded in a fixed order (code, then desc, then status) with multiplier 31, and a
    // null string adds 0. With all fields null or 0 the result is ((31*1+0)*31+0)*31+0 = 29791.
    final int prime = 31;
    int result = 1;
    result = prime * result + m_ErrorCode;
    result = prime * result + ((m_ErrorDesc == null) ? 0 : m_ErrorDesc.hashCode());
    result = prime * result + ((m_Status == null) ? 0 : m_Status.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object p_Obj)
  {
    if (this == p_Obj)
      return true;
    if (p_Obj == null)
      return false;
    // An exact class match, not instanceof, so an EmsResponse never equals a subclass instance
    // with the same three fields, and equals stays symmetric.
    if (getClass() != p_Obj.getClass())
      return false;
    EmsResponse other = (EmsResponse) p_Obj;
    if (m_ErrorCode != other.m_ErrorCode)
      return false;
    if (m_ErrorDesc == null)
    {
      if (other.m_ErrorDesc != null)
        return false;
    }
    else if (!m_ErrorDesc.equals(other.m_ErrorDesc))
      return false;
    if (m_Status == null)
    {
      if (other.m_Status != null)
        return false;
    }
    else if (!m_Status.equals(other.m_Status))
      return false;
    return true;
  }
}
