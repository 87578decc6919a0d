package com.selnoVio;

import java.lang.reflect.Method;

/**
 * Reflection helpers that answer null when the member is missing or cannot be reached.
 */
public class ReflectUtil {

	static Object getStaticField(Class clazz, String fieldName) {
		try {
			return clazz.getField(fieldName).get(null);
		} catch (Exception e) {
			return null;
		}
	}

	static Object invokeMethod(Object target, String methodName, Class[] parameterTypes, Object[] args) {
		try {
			Method method = target.getClass().getMethod(methodName, parameterTypes);
			return method.invoke(target, args);
		} catch (Exception e) {
			return null;
		}
	}
}
