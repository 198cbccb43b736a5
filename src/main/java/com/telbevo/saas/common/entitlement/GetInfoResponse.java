/*
 * The getInfo answer: the common status fields plus the entitlement elements nested inside an
 * entitlements wrapper.
 */
package com.telbevo.saas.common.entitlement;

import com.solrafen.safenet.cloudconnect.Response;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

@XmlAccessorType(XmlAccessType.FIELD)
public class GetInfoResponse extends Response
{
  /**
   * When the entitlements wrapper is absent the list stays null, so callers must check it before
   * iterating.
   */
  @XmlElementWrapper(name = "entitlements")
  @XmlElement(name = "entitlement")
  protected List<Entitlement> m_Entitlements;

  public List<Entitlement> getEntitlements()
  {
    return m_Entitlements;
  }
}
