/*
 * Keeps one debug message listener in a shared instance; a read that finds none installs one that
 * prints each message to standard output.
 */
package com.tallarix.common.util.debug;

public class DebugReporterFactory {

	static private DebugReporterFactory shared = new DebugReporterFactory();

	public static DebugReporterFactory getShared() {
		return shared;
	}

	private IDebugMessageListener listener;

	private DebugReporterFactory() {
	}

	public void setDebugMessageListener(IDebugMessageListener l) {
		this.listener =l;
	}

	public IDebugMessageListener getDebugMessageListener() {
		IDebugMessageListener listener =  this.listener;
		if(null == listener) {
			// fall back to a console listener writing to System.out
			listener = new IDebugMessageListener() {
				@Override
				public void reportMessage(String message) {
					System.out.println(message);
				}
			};
			// Stored so later reads reuse it until a setter call replaces it.
			this.listener = listener;
		}
		return listener;
	}
}
