/*
 * Holds one catalogue parameter as JAXB reads it from XML. The attributes give its name, default
 * value, prefix, suffix and the required and nullable flags, and the element text gives the SQL
 * fragment it contributes. Field access binds the XML straight to the fields, so JAXB needs no
 * setters. The setters here let code build parameters by hand, as the tests do when they fill a
 * DynamicCriteria.
 */
package com.evvidor.common.oxm;

import com.evvidor.common.oxm.adapter.StringTrimmerAdapter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * (OxmParameter)<br>
 * A <code>&lt;parameter&gt;</code> of a sql-service: its text is the SQL it adds.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OxmParameter {

	/** The name. */
	@XmlAttribute(name = "name")
	private String name;

	/** The default value. */
	@XmlAttribute(name = "defaultValue")
	private String defaultValue;

	/** The prefix. */
	@XmlAttribute(name = "prefix")
	private String prefix;

	/** The suffix. */
	@XmlAttribute(name = "suffix")
	private String suffix;

	/** The required. */
	@XmlAttribute(name = "required")
	private boolean required;

	/** The nullable. */
	@XmlAttribute(name = "nullable")
	private boolean nullable;

	/** The text. */
	@XmlValue
	@XmlJavaTypeAdapter(StringTrimmerAdapter.class)
	private String text;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	/**
	 * False when the XML leaves the attribute out, as with any boolean field that is never set.
	 */
	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * The tests show that a nullable criterion which does get a value still narrows the statement.
	 */
	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public String getText() {
		return text;
	}

	/**
	 * Text set here does not pass through StringTrimmerAdapter, so it is kept exactly as given,
	 * for example a WHERE fragment such as id = :id with its named placeholder.
	 */
	public void setText(String text) {
		this.text = text;
	}
}
