package com.tallarix.common.util.stringfixers;

import com.tallarix.common.util.ISimpleContext;

/**
 * A internal utility classes responsible for handling string replacements anywhere in the stack.
 */
public interface IStringFixer {

	/** The wrapper for ID replacements. */
	public static final String ID_REPLACEMENT_MARKER = "%";

	/**
	 * Used to change 'id' parameters before using that 'id' to determine the correct data to display to the user.
	 * 
	 * @param id     The id that might need changes
	 * @param context The context to be used when changing the id
	 * @return The changed 'id'
	 */
	public String fixID(String id, ISimpleContext context);

}
