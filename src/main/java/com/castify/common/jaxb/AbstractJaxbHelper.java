/*
 * Base for JAXB helpers: a subclass supplies the context and an optional schema URL, and callers
 * turn objects into XML strings and turn XML strings or sources back into objects of a chosen
 * class. The string form of unmarshal decides whether to validate from whether a schema URL was
 * given, then hands over to the Source form. That form builds a new Unmarshaller on every call.
 */
package com.castify.common.jaxb;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Marshals objects to XML strings and unmarshals XML into the class it is given, whatever the root
 * element is named. Validates against the schema only when asked.
 */
public abstract class AbstractJaxbHelper {
	private final JAXBContext m_Context;
	private final URL m_SchemaUrl;

	protected AbstractJaxbHelper(JAXBContext p_Context, URL p_SchemaUrl) {
		m_Context = p_Context;
		m_SchemaUrl = p_SchemaUrl;
	}

	public String marshal(Object p_Object) throws JAXBException {
		StringWriter writer = new StringWriter();
		m_Context.createMarshaller().marshal(p_Object, writer);
		return writer.toString();
	}

	/** Validates when there is a schema. */
	public <T> T unmarshal(Class<T> p_RootElement, String p_Xml) throws JAXBException, SAXException {
		return unmarshal(p_RootElement, new StreamSource(new StringReader(p_Xml)), m_SchemaUrl != null);
	}

	public <T> T unmarshal(Class<T> p_RootElement, Source p_Source, boolean p_Validate) throws JAXBException, SAXException {
		Unmarshaller unmarshaller = m_Context.createUnmarshaller();
		if (p_Validate) {
			// The schema is compiled from the URL again on every validating call, because nothing
			// here caches it.
			unmarshaller.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(m_SchemaUrl));
		}
		// Unmarshalling with a declared type returns a JAXBElement whose value is built as that
		// class, so the root element's name does not have to match the class.
		return unmarshaller.unmarshal(p_Source, p_RootElement).getValue();
	}
}
