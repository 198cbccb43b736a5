/*
 * JAXB setup for the cloud connect messages: one context knows the four request classes and the
 * four response classes, and a shared instance serves marshalling and unmarshalling for all of
 * them. No schema URL is passed, so the inherited string unmarshal never validates.
 */
package com.solrafen.safenet.cloudconnect;

import com.castify.common.jaxb.AbstractJaxbHelper;
import com.telbevo.saas.common.entitlement.GetInfoRequest;
import com.telbevo.saas.common.entitlement.GetInfoResponse;
import com.telbevo.saas.common.entitlement.LoginRequest;
import com.telbevo.saas.common.entitlement.LoginResponse;
import com.telbevo.saas.common.entitlement.LogoutRequest;
import com.telbevo.saas.common.entitlement.LogoutResponse;
import com.telbevo.saas.common.entitlement.RegisterRequest;
import com.telbevo.saas.common.entitlement.RegisterResponse;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * JAXB context for the cloud connect requests and responses. There is no schema, so responses are
 * read without validation.
 */
public class JaxbHelper extends AbstractJaxbHelper {
	private static JaxbHelper s_Instance;

	/**
	 * Created on first use. Building the JAXB context happens on that first call.
	 */
	public static JaxbHelper instance() throws JAXBException {
		if (s_Instance == null) {
			s_Instance = new JaxbHelper();
		}
		return s_Instance;
	}

	public JaxbHelper() throws JAXBException {
		// Entitlement, Url and Response need not be listed, because JAXB reaches them through the
		// fields and superclass of the listed classes. The response classes carry no
		// XmlRootElement, so reading them depends on the declared-type unmarshal of the base
		// class.
		super(JAXBContext.newInstance(
			RegisterRequest.class,
			RegisterResponse.class,
			GetInfoRequest.class,
			GetInfoResponse.class,
			LoginRequest.class,
			LoginResponse.class,
			LogoutRequest.class,
			LogoutResponse.class), null);
	}
}
