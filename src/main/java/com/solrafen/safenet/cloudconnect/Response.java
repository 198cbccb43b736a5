/*
 * Common JAXB base for the cloud connect answers. Field access maps the status, errorCode and
 * errorDesc child elements, and subclasses add their own elements beside these three.
 */
package com.solrafen.safenet.cloudconnect;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Base of the cloud connect responses: status, error code and error description. A missing code
 * stays null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Response {
	@XmlElement(name = "status")
	protected String m_Status;

	@XmlElement(name = "errorCode")
	protected Integer m_ErrorCode;

	@XmlElement(name = "errorDesc")
	protected String m_ErrorDesc;

	public String getStatus() {
		return m_Status;
	}

	public Integer getErrorCode() {
		return m_ErrorCode;
	}

	public String getErrorDesc() {
		return m_ErrorDesc;
	}
}
