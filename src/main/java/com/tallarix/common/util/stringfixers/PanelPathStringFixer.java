package com.tallarix.common.util.stringfixers;

import com.tallarix.common.util.ContextUtils;
import com.tallarix.common.util.ISimpleContext;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PanelPathStringFixer extends StringFixerRegex {

	/**
	 * (.+?) is reluctant, so each marker in a string ends at its own first "]%". Leading spaces
	 * after '[' are skipped.
	 */
	private final static String REG_PANEL_REL = "\\Q%panel-path[\\E *(.+?)\\Q]%\\E";

	public PanelPathStringFixer() {
		super(Pattern.compile(PanelPathStringFixer.REG_PANEL_REL));
	}

	@Override
	protected String getReplacementValue(ISimpleContext context, Matcher match) {
		try {
			return ContextUtils.getFromPath(context, match.group(1)).toURI().toASCIIString().replace(" ", "%20");
		}
		catch (MalformedURLException | URISyntaxException e) {
			return null;
		}
	}

}
