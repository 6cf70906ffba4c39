package com.tallarix.common.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Resolves paths against the folder of an ISimpleContext.
 */
public abstract class ContextUtils {

	private ContextUtils() {
		throw new IllegalArgumentException("Utility Class");
	}

	/**
	 * @param context
	 * @return the context's folder, its 'ContextPath' attribute, or <code>null</code> if it has none
	 */
	public static String getContextPath(ISimpleContext context) {
		Object path = context.getAttribute("ContextPath");
		return path == null ? null : path.toString();
	}

	/**
	 * @param context
	 * @param path a path relative to the context's folder
	 * @return the file URL of the path inside the context's folder
	 * @throws MalformedURLException
	 */
	public static URL getFromPath(ISimpleContext context, String path) throws MalformedURLException {
		return new File(getContextPath(context), path).toURI().toURL();
	}
}
