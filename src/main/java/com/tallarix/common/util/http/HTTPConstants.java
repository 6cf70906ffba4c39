/*
 * Names, timeouts, result-map keys and status bounds shared by HttpUtils.
 */
package com.tallarix.common.util.http;

public abstract class HTTPConstants {

	private HTTPConstants() {
		throw new IllegalArgumentException("Constants Class");
	}

	public static final String HEADER_LOCATION = "Location";
	public static final String GET = "GET";
	public static final String POST = "POST";
	/**
	 * HttpUtils passes both to setConnectTimeout and setReadTimeout, so they are milliseconds.
	 */
	public static final int CONNECTION_TIMEOUT = 1000;
	public static final int READ_TIMEOUT = 1000;
	public static final String RESPONSE_KEY = "response";
	public static final String RESPONSE_CODE_KEY = "responseCode";
	
	/**
	 * isGoodResponse counts 200 inclusive to 300 exclusive as success: 204 passes and 300 fails.
	 */
	public static final int HTTPS_STATUS_OK = 200;
	public static final int HTTPS_STATUS_MULTIPLE_CHOICES = 300;
	public static final int HTTPS_STATUS_INFORMATIONAL = 100;
	public static final int HTTPS_STATUS_LAST_NUMBER = 500;
}
