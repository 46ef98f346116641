package com.evvidor.common.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ClassUtil {

	/**
	 * Gets the declared fields of a class that carry an annotation.
	 *
	 * @param clazz
	 *            the class to look in
	 * @param annotationClass
	 *            the annotation the fields must carry
	 * @param recursively
	 *            <code>true</code> to look in the super classes too
	 * @return the annotated fields
	 */
	public static Field[] getAnnotatedDeclaredFields(Class<?> clazz, Class<? extends Annotation> annotationClass, boolean recursively) {
		List<Field> result = new ArrayList<Field>();
		// Stops at Object or at a null superclass; without recursion the loop runs once, for clazz
		// only.
		for (Class<?> c = clazz; c != null && c != Object.class; c = recursively ? c.getSuperclass() : null) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(annotationClass)) {
					// Fields of the given class come before those of its superclasses, private
					// ones included.
					result.add(field);
				}
			}
		}
		return result.toArray(new Field[result.size()]);
	}
}
