/*
 * Checks the default JsonParserUtils. jsonToMap gives a map only for a JSON object and null for an
 * array or broken text, while parseJSON takes any value but throws ParseException. The tests also
 * cover compact and pretty serialization and moving values into and out of a Rhino scope with
 * wrap, unwrap and mapFromNative.
 */
package com.tallarix.common.util.json;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.json.JsonParser.ParseException;

public class JsonParserUtilsTest {

	private final JsonParserUtils utils = JsonParserUtils.getDefault();

	@Test
	public void jsonToMapGivesMapOnlyForAnObject() {
		Map<String, Object> map = utils.jsonToMap("{\"a\": {\"b\": 2.0}, \"list\": [1, \"x\", 2.5]}");
		// 2.0 comes back equal to Integer 2, so numbers with no fraction turn into integers.
		assertEquals(Collections.singletonMap("b", 2), map.get("a"));
		assertArrayEquals(new Object[] { 1, "x", 2.5 }, (Object[]) map.get("list"));
		assertNull(utils.jsonToMap("[1, 2]"));
		assertNull(utils.jsonToMap("{\"a\": "));
	}

	@Test
	public void parseJsonTakesAnyValueAndThrowsOnBrokenText() throws ParseException {
		assertArrayEquals(new Object[] { true, 3 }, (Object[]) utils.parseJSON("[true, 3]"));
		assertThrows(ParseException.class, () -> utils.parseJSON("{\"a\" 1}"));
	}

	@Test
	public void serializeJsonCompactAndPretty() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("a", 1);
		map.put("b", new Object[] { "x" });
		assertEquals("{\"a\":1,\"b\":[\"x\"]}", utils.serializeJSON(map));
		String pretty = utils.serializeJSON(map, true);
		// No key or string in the map holds whitespace, so removing all whitespace from the pretty
		// form must give the compact form.
		assertEquals(utils.serializeJSON(map), pretty.replaceAll("\\s", ""));
		assertEquals(true, pretty.contains("\n"));
	}

	@Test
	public void wrapAndUnwrapScriptValues() {
		// Context.enter binds a Rhino context to this thread, and exit in finally releases it even
		// when an assertion fails.
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			Map<String, Object> map = new LinkedHashMap<>();
			map.put("inner", Collections.singletonMap("n", 2));
			map.put("list", new String[] { "a", "b" });
			scope.put("v", scope, utils.wrap(map, scope));
			// The script adds 1 to the wrapped 2, and unwrap must give an Integer 3 for equals to
			// pass.
			assertEquals(3, utils.unwrap(cx.evaluateString(scope, "v.inner.n + 1", "test", 1, null)));
			assertEquals("b", utils.unwrap(cx.evaluateString(scope, "v.list[1]", "test", 1, null)));
			Map<String, Object> back = utils.mapFromNative((NativeObject) scope.get("v", scope));
			assertEquals(map.get("inner"), back.get("inner"));
			// The String[] comes back from the native object as Object[].
			assertArrayEquals(new Object[] { "a", "b" }, (Object[]) back.get("list"));
		} finally {
			Context.exit();
		}
	}
}
