/*
 * Tests HttpUtils against two local JDK HTTP servers that run for the whole class. /echo answers
 * with JSON holding the request body, the X-Token header and the query. /fail answers 500, and the
 * /moved paths answer 308 to one server or the other. The cases cover GET returning raw text, POST
 * parsing the JSON answer into a map along with the response code, what a redirect carries across
 * to the same or another origin, and the range of good response codes.
 */
package com.tallarix.common.util.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpUtilsTest {

	private static HttpServer server;
	private static HttpServer other;

	private static HttpServer start() throws IOException {
		// Port 0 lets the OS choose a free port, so the two servers get different ports and count
		// as different origins.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// answers {"message": <request body or null>, "token": "<X-Token header>", "query": "<query>"}
		s.createContext("/echo", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				int b;
				while ((b = in.read()) != -1) {
					body.write(b);
				}
			}
			// An empty body is written as the literal null so the answer stays valid JSON. Any
			// other body goes in raw, so it must itself be JSON.
			String message = body.size() == 0 ? "null" : body.toString("UTF-8");
			// When the header is missing, getFirst gives null, and string concatenation writes
			// "null" inside the quotes.
			respond(exchange, 200, "{\"message\": " + message + ", \"token\": \""
					+ exchange.getRequestHeaders().getFirst("X-Token") + "\", \"query\": \""
					+ exchange.getRequestURI().getQuery() + "\"}");
		});
		s.createContext("/fail", exchange -> respond(exchange, 500, "{\"error\": \"x\"}"));
		s.start();
		return s;
	}

	private static void respond(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void redirect(String path, String location) {
		server.createContext(path, exchange -> {
			exchange.getResponseHeaders().set(HTTPConstants.HEADER_LOCATION, location);
			// 308 keeps the method and body on the redirected request, and -1 sends no response
			// body.
			exchange.sendResponseHeaders(308, -1);
			exchange.close();
		});
	}

	private static URL url(HttpServer s, String path) throws IOException {
		return new URL("http://127.0.0.1:" + s.getAddress().getPort() + path);
	}

	@BeforeAll
	public static void startServers() throws IOException {
		server = start();
		other = start();
		// The redirects are added only after both servers start, because each Location needs the
		// target server's port.
		redirect("/moved", url(server, "/echo").toString());
		redirect("/moved-away", url(other, "/echo").toString());
	}

	@AfterAll
	public static void stopServers() {
		server.stop(0);
		other.stop(0);
	}

	@Test
	public void getReturnsBodyAndCarriesQueryThroughRedirect() throws IOException {
		// getQuery decodes %C3%A9, so the echoed query reads café.
		assertEquals("{\"message\": null, \"token\": \"null\", \"query\": \"caf\u00e9\"}",
				HttpUtils.doHttpGet(url(server, "/echo?caf%C3%A9"), 1000, 1000));
		// The Location holds no query, yet a=1&b=2 arrives at /echo, so doHttpGet carries the
		// original query across the redirect.
		assertTrue(HttpUtils.doHttpGet(url(server, "/moved?a=1&b=2"), 1000, 1000).endsWith("\"query\": \"a=1&b=2\"}"));
	}

	@Test
	public void postReadsJsonAnswerIntoMapWithResponseCode() throws IOException {
		Map<String, Object> result = HttpUtils.doHttpPost(url(server, "/echo"),
				Collections.singletonMap("X-Token", "secret"), Collections.singletonMap("n", "caf\u00e9"));
		assertEquals(200, result.get(HTTPConstants.RESPONSE_CODE_KEY));
		assertEquals(Collections.singletonMap("n", "caf\u00e9"), result.get("message"));
		assertEquals("secret", result.get("token"));

		// On a 500 the result holds only the response code, and the error body is not read into
		// the map.
		assertEquals(Collections.singletonMap(HTTPConstants.RESPONSE_CODE_KEY, 500),
				HttpUtils.doHttpPost(url(server, "/fail"), Collections.emptyMap(), null));
	}

	@Test
	public void postRedirectResendsMessageAndCallerHeadersOnlyToSameOrigin() throws IOException {
		Map<String, String> headers = Collections.singletonMap("X-Token", "secret");
		Map<String, Object> message = Collections.singletonMap("n", 5);
		Map<String, Object> same = HttpUtils.doHttpPost(url(server, "/moved"), headers, message);
		assertEquals("secret", same.get("token"));
		// The redirect crosses to the other port. The message is still sent, but X-Token is
		// dropped and echoes as "null".
		Map<String, Object> away = HttpUtils.doHttpPost(url(server, "/moved-away"), headers, message);
		assertEquals(message, away.get("message"));
		assertEquals("null", away.get("token"));
		assertEquals(200, away.get(HTTPConstants.RESPONSE_CODE_KEY));
	}

	@Test
	public void goodResponseIsTwoHundreds() {
		assertTrue(HttpUtils.isGoodResponse(200));
		assertTrue(HttpUtils.isGoodResponse(299));
		assertFalse(HttpUtils.isGoodResponse(300));
		assertFalse(HttpUtils.isGoodResponse(199));
	}
}
