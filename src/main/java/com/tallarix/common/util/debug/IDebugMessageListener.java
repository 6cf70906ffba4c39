/*
 * Callback that takes each debug message as one string.
 */
package com.tallarix.common.util.debug;

public interface IDebugMessageListener {
	public void reportMessage(String message);
}
