/*
 * Runs the library once from end to end. It builds a context out of a plain map and fixes an id
 * string full of markers against it. It then turns JSON text into a map and back, asks whether the
 * OS is macOS Big Sur or older, and sends one debug message through the shared reporter.
 */
import com.tallarix.common.util.ISimpleContext;
import com.tallarix.common.util.MacOSVersionChecker;
import com.tallarix.common.util.debug.DebugReporterFactory;
import com.tallarix.common.util.json.JsonParserUtils;
import com.tallarix.common.util.stringfixers.StringFixerRegistry;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Uses the library as its caller does. Run it as the README says.
 */
public class Example {

	public static void main(String[] args) {
		Map<String, Object> attributes = new HashMap<>();
		attributes.put("ContextPath", "/opt/panels/main");
		attributes.put("ContextID", "main");
		attributes.put("lookup", Collections.singletonMap("host", "example.org"));
		// ISimpleContext has a single method, so the map's get serves as getAttribute, and any key
		// that is not in the map reads as null.
		ISimpleContext context = attributes::get;

		// The markers draw on ContextID, on the 'host' entry of the 'lookup' map and on
		// ContextPath. The bracketed path holds a space, so that part comes out URL-encoded.
		String id = "%id%@%const['host']%:%panel-path%index.html %panel-path[img/a b.png]%";
		System.out.println("fixed id: " + StringFixerRegistry.getSingleton().fixID(id, context));

		Map<String, Object> map = JsonParserUtils.getDefault().jsonToMap("{\"name\": \"panel\", \"size\": [1, 2.5]}");
		// JSON arrays come back as Object[], so the value is cast before printing.
		System.out.println("JSON to map: " + map.keySet() + " size " + Arrays.toString((Object[]) map.get("size")));
		System.out.println("map to JSON: " + JsonParserUtils.getDefault().serializeJSON(map));

		System.out.println("macOS Big Sur or older: " + new MacOSVersionChecker().isMacOSBigSurOrOlder());
		DebugReporterFactory.getShared().getDebugMessageListener().reportMessage("debug: example done");
	}
}
