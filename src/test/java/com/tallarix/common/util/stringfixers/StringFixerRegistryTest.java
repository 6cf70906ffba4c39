/*
 * Checks the singleton StringFixerRegistry. Each default marker is filled from context attributes
 * or system properties. Markers with no value are removed. A fixer that the context supplies as
 * 'idFixer' takes part in fixing. Fixing against a source and a destination context leaves
 * unchanged markers whose values agree. A MultiStringFixer keeps expanding text that replacements
 * produce.
 */
package com.tallarix.common.util.stringfixers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.common.util.ISimpleContext;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class StringFixerRegistryTest {

	private final StringFixerRegistry registry = StringFixerRegistry.getSingleton();

	private static ISimpleContext context(String id) {
		Map<String, Object> attributes = new HashMap<>();
		attributes.put("ContextPath", "/opt/panels/main");
		attributes.put("ContextID", id);
		attributes.put("FullyQualifiedID", "app." + id);
		attributes.put("lookup", Collections.singletonMap("host", "example.org"));
		attributes.put("idLookup-cam", Collections.singletonMap("ip", "127.0.0.1"));
		return attributes::get;
	}

	@Test
	public void replacesEveryDefaultMarker() {
		// setProperty returns the previous value, so finally can restore it or clear the property,
		// which keeps the fake install area out of other tests.
		String installArea = System.setProperty("osgi.install.area", "/opt/app");
		try {
			// %app-path%lib gives /opt/app/lib and %panel-path%x gives /opt/panels/main/x.
			// %panel-path[ img/a b.png]% drops the leading space, encodes the inner space as %20
			// and becomes a file URL.
			assertEquals("main app.main example.org 127.0.0.1 /opt/app/lib /opt/panels/main/x "
					+ "file:/opt/panels/main/img/a%20b.png,file:/opt/panels/main/b.png",
					registry.fixID((Object) ("%id% %fully-qualified-id% %const['host']% %const['cam']['ip']% "
							+ "%app-path%lib %panel-path%x %panel-path[ img/a b.png]%,%panel-path[b.png]%"),
							context("main")));
		} finally {
			if (installArea == null) {
				System.clearProperty("osgi.install.area");
			} else {
				System.setProperty("osgi.install.area", installArea);
			}
		}
	}

	@Test
	public void removesMarkerWithoutValue() {
		assertEquals("a--b", registry.fixID("a-%const['none']%-%const['cam']['none']%b", context("main")));
		// A context that answers null for every name still works, and the marker is simply
		// removed.
		assertEquals("[]", registry.fixID("[%const['x']%]", name -> null));
	}

	@Test
	public void contextFixerRunsFirstOnEveryPass() {
		IStringFixer own = new SimpleStringFixer("name", "%id%");
		ISimpleContext context = name -> "idFixer".equals(name) ? own : "ContextID".equals(name) ? "7" : null;
		assertEquals(own, registry.getContextFixer(context));
		// The context's fixer turns name into %id%, and that marker then becomes 7, so fixing goes
		// on over text the context fixer produced.
		assertEquals("panel-7", registry.fixID("panel-name", context));
	}

	@Test
	public void fixesForSourceOnlyWhereDestinationDiffers() {
		// Both contexts share the same lookup, so the const marker stays as it is. The ids differ,
		// a versus b, so %id% takes the source's value.
		assertEquals("%const['host']%", registry.fixID("%const['host']%", context("a"), context("b")));
		assertEquals("a", registry.fixID("%id%", context("a"), context("b")));
	}

	@Test
	public void multiFixerExpandsReplacementsOnLaterPasses() {
		MultiStringFixer fixer = new MultiStringFixer();
		fixer.registerFixer(new SimpleStringFixer("%outer%", "<%inner%>"));
		fixer.registerFixer(new SimpleStringFixer("%inner%", "%outer%!"));
		fixer.registerFixer(new SimpleStringFixer("%outer%!", "done"));
		// "done" appears only after text made by earlier replacements matches a later fixer, so
		// one pass would not reach <done>.
		assertEquals("<done>", fixer.fixID("%outer%", name -> null));

		fixer.registerFixer(new SimpleStringFixer("%self%", "x%self%"));
		// A fixer whose output contains its own marker never settles, so the test only needs the
		// call to return within five seconds with text ending in x%self%.
		assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> fixer.fixID("%self%", name -> null))
				.endsWith("x%self%"));
	}
}
