/*
 * Converts between Boolean and XML text. Writing gives capitalised True or False, and reading uses
 * Boolean.valueOf, which accepts true in any letter case.
 */
package com.evvidor.common.oxm.adapter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class BooleanAdapter extends XmlAdapter<String, Boolean> {

	@Override
	public String marshal(Boolean v) throws Exception {
		return v.booleanValue() ? "True" : "False";
	}

	@Override
	public Boolean unmarshal(String v) throws Exception {
		return Boolean.valueOf(v);
	}

}
