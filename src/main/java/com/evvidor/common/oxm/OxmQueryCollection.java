package com.evvidor.common.oxm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * (OxmQueryCollection)<br>
 */
@XmlRootElement(name = "query-collection")
@XmlAccessorType(XmlAccessType.FIELD)
public class OxmQueryCollection {

	/** The sql service list. */
	@XmlElement(name = "sql-service")
	List<OxmSqlService> sqlServiceList = new ArrayList<OxmSqlService>();

	/**
	 * Gets the sql service list.
	 *
	 * @return the sql service list
	 */
	public List<OxmSqlService> getSqlServiceList() {
		// With FIELD access, JAXB fills the field directly from sql-service elements. Without such
		// elements it stays the empty list.
		return sqlServiceList;
	}

	/**
	 * Sets the sql service list.
	 *
	 * @param sqlServiceList
	 *            the new sql service list
	 */
	public void setSqlServiceList(List<OxmSqlService> sqlServiceList) {
		// The given list replaces the current one, and null is stored as is.
		this.sqlServiceList = sqlServiceList;
	}

}
