package com.tallarix.common.util.http;

import com.tallarix.common.util.json.JsonParserUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HttpUtils {

	private static final Logger LOG = LoggerFactory.getLogger(HttpUtils.class);

	private HttpUtils() {
		throw new IllegalArgumentException("Utility Class");
	}

	/**
	 * Sends a GET request and returns the response body, following a redirection if there is one
	 * @param url
	 * @param connectionTimeout
	 * @param readTimeout
	 * @return the response body
	 * @throws IOException
	 */
	public static String doHttpGet(URL url, int connectionTimeout, int readTimeout) throws IOException {
		HttpURLConnection con = null;
		StringBuilder buffer = new StringBuilder();
		try {
			con = setupHttpGetConnection(url, connectionTimeout, readTimeout);
			// check if we need to redirect to another location
			String result = handleGetRedirection(con, connectionTimeout, readTimeout);
			// getInputStream throws for an error status, and that failure is logged and rethrown
			// below.
			try (BufferedReader in = new BufferedReader(
					new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {
				if (!result.isEmpty()) {
					buffer.append(result);
					return buffer.toString();
				}
				String inputline = null;
				// readLine drops line terminators, so a multi-line body is joined without
				// newlines.
				while ((inputline = in.readLine()) != null) {
					buffer.append(inputline);
				}
			}
		} catch (IOException e) {
			LOG.error("Failed to send a GET request.");
			throw e;
		} finally {
			if (con != null)
				con.disconnect();
		}
		return buffer.toString();
	}

	/**
	 * sets up a connection able to handle GET requests
	 * @param url
	 * @param connectionTimeout
	 * @param readTimeout
	 * @return the connection
	 * @throws IOException
	 */
	public static HttpURLConnection setupHttpGetConnection(URL url, int connectionTimeout, int readTimeout) throws IOException {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod(HTTPConstants.GET);
		con.setRequestProperty("Content-Length", "0");
		con.setUseCaches(false);
		con.setAllowUserInteraction(false);
		con.setConnectTimeout(connectionTimeout);
		con.setReadTimeout(readTimeout);
		return con;

	}

	/**
	 * Opens an HTTP post connection
	 * @param url
	 * @return the connection
	 * @throws IOException
	 */
	public static HttpURLConnection setupHttpPostConnection(URL url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod(HTTPConstants.POST);
		con.setRequestProperty("Accept", "*/*");
		con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		con.setRequestProperty("charset", "utf-8");
		con.setConnectTimeout(HTTPConstants.CONNECTION_TIMEOUT);
		con.setReadTimeout(HTTPConstants.READ_TIMEOUT);
		con.setDoInput(true);
		return con;
	}

	/**
	 * Attempts to make an HTTP POST request to the given parameters
	 * @param url
	 * @param headers
	 * @param message
	 * @return the response map, including the response code
	 * @throws IOException
	 */
	public static Map<String, Object> doHttpPost(URL url, Map<String, String> headers, Map<String, Object> message) throws IOException {
		HttpURLConnection con = null;
		try {
			con = setupHttpPostConnection(url);
			// headers must be non-null. They are applied before Content-Type and Accept, so those
			// two always end as application/json.
			for (Map.Entry<String, String> header : headers.entrySet()) {
				con.setRequestProperty(header.getKey(), header.getValue());
			}
			con.setRequestProperty("Content-Type", "application/json");
			con.setRequestProperty("Accept", "application/json");
			if (message != null) {
				String messageString = JsonParserUtils.getDefault().serializeJSON(message);
				// Content-Length counts the UTF-8 bytes, not characters.
				byte[] postBytes = messageString.getBytes(StandardCharsets.UTF_8);
				con.setRequestProperty("Content-Length", String.valueOf(postBytes.length));
				con.setDoOutput(true);
				con.getOutputStream().write(postBytes);
			}
			Map<String, Object> result = handlePostRedirection(con, message, headers);
			// A non-empty map means a redirect was followed, and its response is returned as is.
			if (!result.isEmpty()) {
				return result;
			}
			return handlePostResponse(con, result);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Creates a follow up GET request to the endpoint URL if there is a redirection
	 * @param con
	 * @param connectionTimeout
	 * @param readTimeout
	 * @return the redirected response body, or an empty string if there is no redirection
	 * @throws IOException
	 */
	private static String handleGetRedirection(HttpURLConnection con, int connectionTimeout, int readTimeout) throws IOException {
		String redirectUrl = getRedirectUrl(con);
		if (redirectUrl != null && !redirectUrl.isEmpty()) {
			String[] urlArr = con.getURL().toString().split("\\?");
			if (urlArr.length > 1) {
				String parameters = urlArr[1];
				return doHttpGet(new URL(String.format("%s?%s", redirectUrl, parameters)), connectionTimeout, readTimeout);
			}
			return doHttpGet(new URL(redirectUrl), connectionTimeout, readTimeout);
		}
		return "";
	}

	private static String getRedirectUrl(HttpURLConnection con) throws IOException {
		// Non-3xx gives "" and a 3xx without a Location header gives null, so callers check both.
		String redirectUrl = "";
		if (shouldRedirect(con.getResponseCode())) {
			redirectUrl = con.getHeaderField(HTTPConstants.HEADER_LOCATION);
		}
		return redirectUrl;
	}

	/**
	 * Every 3xx status is treated as a possible redirection
	 * @param status
	 * @return true only for a 3xx status
	 */
	private static boolean shouldRedirect(int status) {
		// Covers 300 through 399 inclusive.
		return status >= HttpURLConnection.HTTP_MULT_CHOICE && status < HttpURLConnection.HTTP_BAD_REQUEST;
	}

	private static boolean isSameOrigin(URL a, URL b) {
		int portA = a.getPort() == -1 ? a.getDefaultPort() : a.getPort();
		int portB = b.getPort() == -1 ? b.getDefaultPort() : b.getPort();
		return a.getProtocol().equalsIgnoreCase(b.getProtocol())
				&& a.getHost().equalsIgnoreCase(b.getHost())
				&& portA == portB;
	}

	/**
	 * Creates a follow up POST request to the endpoint URL if there is a redirection
	 * @param con
	 * @param message
	 * @param headers 
	 * @return the redirected response, or an empty map if there is no redirection
	 * @throws IOException
	 */
	private static Map<String, Object> handlePostRedirection(HttpURLConnection con, Map<String, Object> message, Map<String, String> headers) throws IOException {
		String redirectUrl = getRedirectUrl(con);
		if (Objects.nonNull(redirectUrl) && !redirectUrl.isEmpty()) {
			URL target = new URL(redirectUrl);
			// Caller headers are forwarded only to the same protocol, host and port. Another
			// origin gets none of them, only the fixed JSON headers set in doHttpPost.
			Map<String, String> forwardedHeaders = isSameOrigin(con.getURL(), target) ? headers : new HashMap<>();
			// The same message is re-sent as a POST whatever the 3xx code was.
			return doHttpPost(target, forwardedHeaders, message);
		}
		return new HashMap<>();
	}

	/**
	 * Takes the JSON response from the post request response and converts it to a map
	 * @param con
	 * @param postResult 
	 * @return the response map, including the response code
	 * @throws IOException
	 */
	private static Map<String, Object> handlePostResponse(HttpURLConnection con, Map<String, Object> postResult) throws IOException {
		Map<String, Object> response = new HashMap<>();
		int responseCode = con.getResponseCode();
		// The body is only read for 200. Any other code yields a map holding just the response
		// code.
		if (responseCode == HttpURLConnection.HTTP_OK) {
			if (postResult.isEmpty()) {
				BufferedReader in = new BufferedReader(
						new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8));
				String inputline;
				StringBuilder resBuffer = new StringBuilder();
				while ((inputline = in.readLine()) != null) {
					resBuffer.append(inputline);
				}
				in.close();
				Map<String, Object> parsed = JsonParserUtils.getDefault().jsonToMap(resBuffer.toString());
				// jsonToMap gives null for a body that is not a JSON object or fails to parse. The
				// map then stays empty.
				if (parsed != null) {
					response = parsed;
				}
			} else {
				response = postResult;
			}
		}
		// Overwrites any body key of the same name with the status code.
		response.put(HTTPConstants.RESPONSE_CODE_KEY, responseCode);
		return response;
	}

	/**
	 * Checks if the response is 2xx
	 * @param responseCode
	 * @return true for a 2xx response code
	 */
	public static boolean isGoodResponse(int responseCode) {
		// True for 200 through 299.
		return HTTPConstants.HTTPS_STATUS_OK <= responseCode && responseCode < HTTPConstants.HTTPS_STATUS_MULTIPLE_CHOICES;
	}
}
