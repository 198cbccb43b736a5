/*
 * JAXB holder for one entitlement element of a getInfo answer, with entitlementId and featureId
 * children. It has no accessors.
 */
package com.telbevo.saas.common.entitlement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Entitlement
{
  @XmlElement(name = "entitlementId")
  protected String m_EntitlementId;

  @XmlElement(name = "featureId")
  protected String m_FeatureId;
}
