/*
 * Login reply that adds entId and sessionId elements to the inherited status, code and
 * description. It is bound under the emsResponse root element. Its hashCode and equals extend the
 * base versions, so two login responses match only when the base fields and both id strings all
 * match.
 */
package com.telbevo.saas.ems;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "emsResponse")
public class LoginResponse extends EmsResponse
{
  @XmlElement(name = "entId")
  protected String m_EntId;

  @XmlElement(name = "sessionId")
  protected String m_SessionId;

  public String getEntId()
  {
    return m_EntId;
  }

  public void setEntId(String p_EntId)
  {
    m_EntId = p_EntId;
  }

  public String getSessionId()
  {
    return m_SessionId;
  }

  public void setSessionId(String p_SessionId)
  {
    m_SessionId = p_SessionId;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    // Seeding with the base hash folds in status, code and description, so objects that equals
    // treats as the same also hash the same.
    int result = super.hashCode();
    result = prime * result + ((m_EntId == null) ? 0 : m_EntId.hashCode());
    result = prime * result + ((m_SessionId == null) ? 0 : m_SessionId.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object p_Obj)
  {
    if (this == p_Obj)
      return true;
    // The base check already rejects null and any other runtime class, so p_Obj is non-null past
    // here. The cast below cannot fail.
    if (!super.equals(p_Obj))
      return false;
    if (getClass() != p_Obj.getClass())
      return false;
    LoginResponse other = (LoginResponse) p_Obj;
    if (m_EntId == null)
    {
      if (other.m_EntId != null)
        return false;
    }
    else if (!m_EntId.equals(other.m_EntId))
      return false;
    // Null is handled on this side only; a null sessionId here matches only another null
    // sessionId.
    if (m_SessionId == null)
    {
      if (other.m_SessionId != null)
        return false;
    }
    else if (!m_SessionId.equals(other.m_SessionId))
      return false;
    return true;
  }
}
