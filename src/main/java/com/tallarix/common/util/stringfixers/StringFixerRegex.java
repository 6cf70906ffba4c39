package com.tallarix.common.util.stringfixers;

import com.tallarix.common.util.ISimpleContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is a regex-based variation of the IStringFixer. Concrete subclasses pass a Pattern
 * to the constructor. The Pattern is used to identify replacements, and the
 * getReplacementValue method is required to extract the replacement value from a regex match.
 */
public abstract class StringFixerRegex implements IStringFixer {

	private Pattern pat = null;

	public StringFixerRegex(Pattern p) {
		this.pat = p;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String fixID(String id, ISimpleContext context) {

		Matcher match = pat.matcher(id);

		// find() keeps scanning the original id while id is rewritten. replace removes every copy
		// of the matched text at once, so a repeated marker is looked up again but replaces
		// nothing further.
		while (match.find()) {

			String replacement = getReplacementValue(context, match);

			if (replacement != null)
				id = id.replace(match.group(0), replacement);
			else
				id = id.replace(match.group(0), "");
		}

		return id;
	}

	protected abstract String getReplacementValue(ISimpleContext context, Matcher match);

}
