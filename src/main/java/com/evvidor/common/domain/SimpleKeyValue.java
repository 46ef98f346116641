package com.evvidor.common.domain;

/**
 * A single criteria entry: a key and its value.
 */
public class SimpleKeyValue {

	private Object key;
	private Object value;

	/**
	 * There are no setters, so key and value stay fixed once built.
	 */
	public SimpleKeyValue(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	public Object getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
