/*
 * Reflection helpers that turn an AndroidAnnotationsUI class into its generated counterpart, whose
 * name is the original with an underscore appended. They create instances either through its
 * no-argument constructor or through its static build(Context) method.
 */
package com.draralio.calendar.utils;

import android.content.Context;

import com.draralio.calendar.AndroidAnnotationsUI;

import java.lang.reflect.Method;

public abstract class AndroidAnnotationsUtil {
	private static Logger logger = Logger.getLogger(AndroidAnnotationsUtil.class);
	
	public static <T extends AndroidAnnotationsUI> T newInstanceWithBuild(Class<T> originalClass, Context context){
		Class<?> cla = buildRealClass(originalClass);
		try {
			Method method = cla.getMethod("build", Context.class);
			// The static method is invoked with a null receiver; any failure, including a missing
			// class, is rethrown as RuntimeException.
			return (T) method.invoke(null, context);
		} catch (final Exception e) {
			throw new RuntimeException("newInstanceWithBuild Exception,originalFragmentClass:"+originalClass.getName(), e);
		}
	}
	
	public static <T extends AndroidAnnotationsUI> T newInstance(Class<T> originalClass){
		try {
			return (T) buildRealClass(originalClass).newInstance();
		} catch (final Exception e) {
			throw new RuntimeException("newInstance Exception,originalFragmentClass:"+originalClass.getName(), e);
		}
	}
	
	public static Class<?> buildRealClass(Class<? extends AndroidAnnotationsUI> originalClass){
		try {
			return Class.forName(buildRealClassName(originalClass));
		} catch (final Exception e) {
			throw new RuntimeException("buildRealClass Exception,originalFragmentClass:"+originalClass.getName(), e);
		}
	}

	public static String buildRealClassName(Class<? extends AndroidAnnotationsUI> originalClass){
		// For example, a.b.Foo becomes a.b.Foo_.
		return originalClass.getName().concat("_");
	}

	/**
	 * Same lookup as newInstanceWithBuild, but failures are logged and null is returned instead of
	 * being thrown.
	 */
	public static <T extends AndroidAnnotationsUI> T build(Class<T> cla,Context context){
		T result = null;
		Class<?> c = AndroidAnnotationsUtil.buildRealClass(cla);
		try {
			Method build = c.getMethod("build", Context.class);
			result = (T)build.invoke(null, context);
		} catch (Exception e) {
			logger.error("反射异常:"+c.getName(),e);
		}
		return result;
	}
}
