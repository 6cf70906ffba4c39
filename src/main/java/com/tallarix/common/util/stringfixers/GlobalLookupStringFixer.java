package com.tallarix.common.util.stringfixers;

import com.tallarix.common.util.ISimpleContext;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This IStringFixer implementation replaces '%const['foo']%' with the value of the corresponding entry in the lookup
 * map stored in the 'lookup' context attribute.  For example, this will replace '%const['foo']%' with 'bar' in
 * 'hello-%const['foo']%-world' given the following lookup map: { foo: "bar" }
 * 
 */
public class GlobalLookupStringFixer extends StringFixerRegex {

	// A Pattern that matches '%const['KEY']%' substrings, where KEY
	// is a sequence of ASCII letters, digits, underscores, dots and dashes.
	protected static String REG_GLOBAL_LOOKUP = "\\Q%const['\\E([A-Za-z0-9_.\\-]+)\\Q']%\\E";

	public GlobalLookupStringFixer() {
		super(Pattern.compile(REG_GLOBAL_LOOKUP));
	}

	@Override
	protected String getReplacementValue(ISimpleContext context, Matcher match) {
		// A missing or non-Map 'lookup' attribute, an absent key or a null value all yield null,
		// and the marker is then removed.
		Object obj = context.getAttribute("lookup");
		if (obj instanceof Map<?, ?>) {
			Object value = (((Map<?, ?>) obj).get(match.group(1)));
			if (value != null) {
				// Non-String values are inserted via toString.
				return value.toString();
			}
		}
		return null;
	}

}
