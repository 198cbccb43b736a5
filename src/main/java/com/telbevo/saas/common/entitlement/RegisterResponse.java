/*
 * The register answer: the common status fields plus the url elements inside a urlList wrapper,
 * each read as a Url.
 */
package com.telbevo.saas.common.entitlement;

import com.solrafen.safenet.cloudconnect.Response;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * The first URL is where all later requests go.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RegisterResponse extends Response
{
  /**
   * Stays null when urlList is absent, so a caller must check it before taking the first URL.
   */
  @XmlElementWrapper(name = "urlList")
  @XmlElement(name = "url")
  protected List<Url> m_UrlList;

  public List<Url> getUrlList()
  {
    return m_UrlList;
  }
}
