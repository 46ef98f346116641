package com.evvidor.common.utils;

import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

public class BeanPropertyUtils {

	/**
	 * Turns a column label into a map key: <code>FIRST_NAME</code> and <code>first_name</code> give <code>firstName</code>.
	 */
	public static String camelCase(String name) {
		// Lowercases first so that both upper and lower case labels give the same key.
		return StringUtils.camelCaseWithSeparators(name.toLowerCase(), "_");
	}

	/**
	 * Maps the readable properties of a bean to their values, names converted to camel case.
	 */
	public static Map<String, Object> createMappedPropertyCamel(Object bean) {
		return createMappedProperty(bean, true);
	}

	/**
	 * Maps the readable properties of a bean to their values, names as they are.
	 */
	public static Map<String, Object> createMappedProperty(Object bean) {
		return createMappedProperty(bean, false);
	}

	/**
	 * Only readable properties go in, and the "class" property from getClass is left out; a
	 * HashMap keeps no property order.
	 */
	private static Map<String, Object> createMappedProperty(Object bean, boolean isCamel) {
		Map<String, Object> result = new HashMap<String, Object>();
		BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
		for (PropertyDescriptor pd : wrapper.getPropertyDescriptors()) {
			if (pd.getReadMethod() != null && !"class".equals(pd.getName())) {
				// Underscores are split on; a name without underscores is kept as it is.
				String key = isCamel ? StringUtils.camelCaseWithSeparators(pd.getName(), "_") : pd.getName();
				result.put(key, wrapper.getPropertyValue(pd.getName()));
			}
		}
		return result;
	}
}
