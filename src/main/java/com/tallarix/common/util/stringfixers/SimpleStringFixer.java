/*
 * Replaces every occurrence of a fixed search string with a fixed replacement, and a null
 * replacement makes the base class remove the search string.
 */
package com.tallarix.common.util.stringfixers;

import com.tallarix.common.util.ISimpleContext;

public class SimpleStringFixer extends AbstractStringFixer {

	private String replacement;

	public SimpleStringFixer(String searchString, String replacement) {
		super(searchString);
		this.replacement = replacement;
	}

	@Override
	protected String getReplacement(ISimpleContext context) {
		return this.replacement;
	}
}
