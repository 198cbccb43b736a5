/*
 * Holds the text content of one url element through its XmlValue field. getValue returns that text
 * as read, without trimming.
 */
package com.telbevo.saas.common.entitlement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
public class Url
{
  @XmlValue
  protected String m_Value;

  public String getValue()
  {
    return m_Value;
  }
}
