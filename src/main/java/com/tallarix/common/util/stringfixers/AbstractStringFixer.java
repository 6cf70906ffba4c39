package com.tallarix.common.util.stringfixers;

import com.tallarix.common.util.ISimpleContext;

/**
 * Replaces every literal occurrence of a fixed search string with a value computed per call by
 * getReplacement.
 */
public abstract class AbstractStringFixer implements IStringFixer {

	private String searchString;
	private String suffixString;

	public AbstractStringFixer(String searchString) {
		this(searchString, null);
	}

	public AbstractStringFixer(String searchString, String suffix) {
		this.searchString = searchString;
		this.suffixString = suffix;
	}

	@Override
	public String fixID(String id, ISimpleContext context) {
		// id and the search string must not be null. getReplacement is only called when the search
		// string occurs.
		if (id.indexOf(this.searchString) >= 0) {

			Object replacement = this.getReplacement(context);

			// If there is a replacement value and a suffix string, then make sure that suffix string exists at the
			// end of the replacement string.
			if (replacement != null && this.suffixString != null) {
				// Appends the suffix only when it is missing: "/opt/app" becomes "/opt/app/",
				// while "/opt/app/" stays as is.
				if (!replacement.toString().endsWith(this.suffixString)) {
					replacement = replacement.toString() + this.suffixString;
				}
			}
			else if ((replacement == null)) {
				// If there is no replacement value, replace the search string with the empty string
				replacement = "";
			}

			id = id.replace(this.searchString, replacement.toString());
		}
		
		return id;
	}

	/**
	 * Override this method to determine the replacement value that will be used in the
	 * {@link #fixID(String, ISimpleContext)}
	 * @param context - The ISimpleContext from the fixID used to calculate the replacement value
	 * @return the replacement value that will be used in the {@link #fixID(String, ISimpleContext)}
	 */
	abstract protected Object getReplacement(ISimpleContext context);
}
