/*
 * Replaces each run of tab characters with a single space, the same way when reading and when
 * writing XML text.
 */
package com.evvidor.common.oxm.adapter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class StringTrimmerAdapter extends XmlAdapter<String, String> {

	@Override
	public String marshal(String v) throws Exception {
		return v.replaceAll("\\t+", " ");
	}

	@Override
	public String unmarshal(String v) throws Exception {
		return v.replaceAll("\\t+", " ");
	}

}
