package com.evvidor.common.jdbc;

import com.evvidor.common.oxm.OxmParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The WHERE parameters of a simple delete or update.
 */
public class DynamicCriteria {

	/**
	 * Callers add to this live list. Only entries whose name has a value become WHERE conditions.
	 */
	private List<OxmParameter> parameterList = new ArrayList<OxmParameter>();

	public List<OxmParameter> getParameterList() {
		return parameterList;
	}
}
