/*
 * Replaces each %const['NAME']['KEY']% marker with the KEY entry of the map held in the context
 * attribute idLookup-NAME, and the regex base class removes the marker when this returns null.
 */
package com.tallarix.common.util.stringfixers;

import com.tallarix.common.util.ISimpleContext;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivateLookupStringFixer extends StringFixerRegex {

	private static String REG_PRIVATE_LOOKUP = "\\Q%const['\\E([A-Za-z0-9_.\\-]+)\\Q']['\\E([A-Za-z0-9_.\\-]+)\\Q']%\\E";

	public PrivateLookupStringFixer() {
		super(Pattern.compile(REG_PRIVATE_LOOKUP));
	}

	@Override
	protected String getReplacementValue(ISimpleContext context, Matcher match) {

		// Example: %const['a']['b']% reads key b from the map in attribute idLookup-a.
		String attributeName = "idLookup-" + match.group(1);
		Object obj = context.getAttribute(attributeName);
		if (obj instanceof Map<?, ?>) {
			Object value = (((Map<?, ?>) obj).get(match.group(2)));
			if (value != null) {
				return value.toString();
			}
		}
		return null;
	}

}
