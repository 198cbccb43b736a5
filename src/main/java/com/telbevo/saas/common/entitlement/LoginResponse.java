/*
 * The login answer: the common status fields plus the session handle, which stays null when its
 * element is absent.
 */
package com.telbevo.saas.common.entitlement;

import com.solrafen.safenet.cloudconnect.Response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class LoginResponse extends Response
{
  @XmlElement(name = "sessionHandle")
  protected String m_SessionHandle;

  public String getSessionHandle()
  {
    return m_SessionHandle;
  }
}
