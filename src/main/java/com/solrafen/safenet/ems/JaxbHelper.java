/*
 * Provides a lazily created shared JAXB helper bound to the EMS response classes, which EmsClient
 * uses to marshal requests and unmarshal replies with validation turned off.
 */
package com.solrafen.safenet.ems;

import com.castify.common.jaxb.AbstractJaxbHelper;
import com.telbevo.saas.ems.EmsResponse;
import com.telbevo.saas.ems.LoginResponse;
import com.telbevo.saas.ems.UsageRecord;
import com.telbevo.saas.ems.UsageResponse;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.Source;

import org.xml.sax.SAXException;

public class JaxbHelper extends AbstractJaxbHelper {
	private static JaxbHelper s_Instance;
	
	/**
	 * Created on the first call and reused by every later call.
	 */
	public static JaxbHelper instance() throws JAXBException {
		if (s_Instance == null) {
			s_Instance = new JaxbHelper();
		}
		
		return s_Instance;
	}
	
	public JaxbHelper() throws JAXBException {
		super(getJAXBContext(), getSchemaURL());
	}
	
	/**
	 * Unmarshalling targets must be among these classes or the types they reference.
	 */
	private static JAXBContext getJAXBContext() throws JAXBException {
		return JAXBContext.newInstance(
				EmsResponse.class,
				LoginResponse.class,
				UsageResponse.class,
				UsageRecord.class);
	}
	
	private static URL getSchemaURL() {
		try {
			// we are missing schema so we can't validate XML
			return new URL("http://no-schema-url");
		} catch (MalformedURLException ex) {
			return null;
		}
	}
	
	/**
	 * Every unmarshal through this override passes false for validation, whatever the caller asked
	 * for.
	 */
	@Override
	public <T> T unmarshal(Class<T> p_RootElement, Source p_Source, boolean p_Validate) throws JAXBException, SAXException {
		// we are missing schema so we can't validate XML
		return super.unmarshal(p_RootElement, p_Source, false);
	}
}
