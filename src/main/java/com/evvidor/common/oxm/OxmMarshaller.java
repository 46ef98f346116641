/*
 * Turns the XML text of a query catalogue into an OxmQueryCollection tree, and reports JAXB
 * failures as IOException.
 */
package com.evvidor.common.oxm;

import com.evvidor.common.oxm.listener.OxmUnmarshallerListener;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Reads a <code>&lt;query-collection&gt;</code> document through JAXB.
 */
public class OxmMarshaller {

	/**
	 * Created once because building a JAXBContext is costly. Unlike the Unmarshallers it creates,
	 * the context may be shared across threads.
	 */
	private final JAXBContext jaxbContext;

	public OxmMarshaller() throws JAXBException {
		jaxbContext = JAXBContext.newInstance(OxmQueryCollection.class);
	}

	public OxmQueryCollection unmarshall(String xml) throws IOException {
		try {
			// A new Unmarshaller for each call, because one Unmarshaller is not meant to be used
			// by several threads at once.
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			unmarshaller.setListener(new OxmUnmarshallerListener());
			return (OxmQueryCollection) unmarshaller.unmarshal(new StringReader(xml));
		} catch (JAXBException e) {
			// The JAXB error is kept both in the message text and as the cause.
			throw new IOException("Can't read query-collection: " + e, e);
		}
	}
}
