package com.tallarix.common.util.stringfixers;

import com.tallarix.common.util.ISimpleContext;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This string fixer is a combination of several replacement fixers.
 * 
 * This fixer executes the registered replacement fixers until the result is
 * identical to the input string (or contains no more replacement markers),
 * for at most {@link #MAX_PASSES} passes.
 * The markers are processed in the order of registration. 
 */
public class MultiStringFixer implements IStringFixer {

	/**
	 * Passes after which fixID stops, so a value that holds its own marker cannot loop forever.
	 */
	private static final int MAX_PASSES = 10;

	/**
	 * Iteration order is registration order, which is the order fixers are applied. Registering an
	 * equal fixer again has no effect.
	 */
	private Set<IStringFixer> registeredFixers = new LinkedHashSet<>();

	/**
	 * Register a replacement fixer for the MultiStringFixer. "Inner" or more
	 * specific patches of the replacement markers should be registered first,
	 * followed up by more general replacement markers.
	 *
	 * @param fixer The string fixer instance to register.
	 */
	public void registerFixer(IStringFixer fixer) {
		this.registeredFixers.add(fixer);
	}

	/**
	 * This method is used to look for remaining replacement markers
	 * in the passed string.
	 *
	 * @param str The string that will contain/contains replacement markers.
	 * @return <code>true</code>, if replacement markers have been found,
	 * <code>false</code>, otherwise.
	 */
	protected boolean isReplacementMarkerFound(String str) {
		// Any '%' counts, including one that no fixer consumes, such as "50%". Such strings still
		// go through every fixer on each pass.
		if (str.indexOf(IStringFixer.ID_REPLACEMENT_MARKER) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * The String will be checked until there are no replacement markers found in it,
	 * or the generated string is equal to the string before applying the
	 * replacement rule, or {@link #MAX_PASSES} passes are done.
	 */	
	@Override
	public String fixID(String id, ISimpleContext context) {
		String before;
		int passes = 0;
		// Repeats whole passes until one changes nothing, so replacement values that contain
		// markers are expanded on later passes.
		do {
			before = id;
			id = fixSinglePass(id, context);
		} while ((id != null) && (!before.equals(id)) && (++passes < MAX_PASSES));		      
		return id;
	}

	/**
	 * Apply known replacements patterns on the passed id string - one more time.
	 * The {@link IStringFixer#fixID(String, ISimpleContext) fixID(id, context)}
	 * call will fix the String until there are no markers found in it, or the
	 * new String is identical to the last one.
	 *
	 * @param id The id string which should be "fixed". May contain new
	 * replacement markers after a pass.
	 * @param context The context which might have influence to bindings to
	 * concrete instances which should replace the found markers.
	 *
	 * @return The "fixed" id string - but probably it still contains new
	 * markers.
	 */	
	public String fixSinglePass(String id, ISimpleContext context) {
		if (id == null) {
			return null;
		}
		// Strings without '%' skip all fixers.
		if (!isReplacementMarkerFound(id)) {
			return id;
		}
		// Each fixer sees the output of the previous one.
		for (IStringFixer fixer: this.registeredFixers) {
			id = fixer.fixID(id, context);
		}
		return id;
	}

}
