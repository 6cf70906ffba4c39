package com.tallarix.common.util.stringfixers;

import com.tallarix.common.util.ContextUtils;
import com.tallarix.common.util.ISimpleContext;

/**
 * This string fixer is a combination of several global runtime values
 * and several context-specific values.
 */
public class StringFixerRegistry extends MultiStringFixer {

	private static volatile StringFixerRegistry singleton;

	/**
	 * Retrieve instance and do double-locking
	 *
	 * @return The singleton instance of the string fixer registry.
	 */
	public static StringFixerRegistry getSingleton() {

		if (StringFixerRegistry.singleton == null) {

			synchronized (StringFixerRegistry.class) {

				if (StringFixerRegistry.singleton == null) {

					// Published only once its defaults are registered.
					StringFixerRegistry registry = new StringFixerRegistry();
					registry.registerDefaults();
					StringFixerRegistry.singleton = registry;
				}
			}
		}
		return StringFixerRegistry.singleton;

	}

	private StringFixerRegistry() {
		// PRIVATE
	}

	/**
	 * Registers default fixers
	 */
	private void registerDefaults() {
		// The two lookup patterns cannot both match one marker, because the global one needs "]%"
		// right after the first key.
		super.registerFixer(new GlobalLookupStringFixer());
		super.registerFixer(new PanelPathStringFixer());
		super.registerFixer(new PrivateLookupStringFixer());

		// The "/" suffix lets a relative path follow the marker: with osgi.install.area
		// "/opt/app", "%app-path%lib" becomes "/opt/app/lib". An unset property removes the
		// marker.
		super.registerFixer(new AbstractStringFixer("%app-path%", "/") {
			@Override
			protected String getReplacement(ISimpleContext context) {
				return System.getProperty("osgi.install.area");

			}
		});

		super.registerFixer(new AbstractStringFixer("%panel-path%", "/") {
			@Override
			protected String getReplacement(ISimpleContext context) {
				return ContextUtils.getContextPath(context);
			}
		});

		super.registerFixer(new AbstractStringFixer("%id%") {
			@Override
			protected Object getReplacement(ISimpleContext context) {
				// Non-String attributes are inserted via toString. A missing attribute removes the
				// marker.
				return context.getAttribute("ContextID");
			}
		});
		super.registerFixer(new AbstractStringFixer("%fully-qualified-id%") {
			@Override
			protected Object getReplacement(ISimpleContext context) {
				return context.getAttribute("FullyQualifiedID");
			}
		});
	}

	/**
	 * Fixes the string representation of the passed object.
	 */
	public String fixID(Object id, ISimpleContext context) {
		if (id == null) {
			return null;
		}
		return this.fixID(id.toString(), context);
	}

	/**
	 * This method manages the use of srcContext and dstContext to not just do the
	 * normal replacement - i.e. using only the srcContext to replace markers in
	 * the id string - but it tries to distinguish between different variants of
	 * the replaced id. If both contexts produce the same result, the data is
	 * returned unchanged.
	 */
	public String fixID(String data, ISimpleContext srcContext, ISimpleContext dstContext) {
		if (data == null) {
			return null;
		}
		if ((dstContext == null) || (srcContext == null)) {
			return this.fixID(data, srcContext);
		}
		// Each call runs the full multi-pass fix. When both contexts give the same result, the
		// markers are left in place. Only ids whose result depends on the context are fixed with
		// srcContext.
		if (this.fixID(data, srcContext).equals(this.fixID(data, dstContext))) {
			// No Replacement, if this is ambiguous !!!
			return data;
		}
		return this.fixID(data, srcContext);
	}


	/**
	 * Retrieve the context specific string fixer out of the context.
	 *
	 * @param context The context to retrieve the fixer for.
	 * @return the context specific fixer instance or <code>null</code>, if no
	 * fixer found. The fixer is stored in the context with the attribute key 'idFixer'.
	 */
	public IStringFixer getContextFixer(ISimpleContext context) {
		if (context == null) {
			return null;
		}
		Object obj = context.getAttribute("idFixer");
		// Any other attribute type is ignored.
		if (obj instanceof IStringFixer) {
			return (IStringFixer) obj;
		}
		return null;
	}

	/**
	 * Retrieves the context specific fixer and does a fix on the passed id before general
	 * replacement rules are applied. The context fixer will be immediately used to
	 * modify the passed id. This result "id" will than be used for general
	 * replacement.
	 */

	@Override
	public String fixSinglePass(String id, ISimpleContext context) {
		// The context's own fixer runs on every pass before the '%' check, so it applies even to
		// ids without markers.
		IStringFixer contextFixer = this.getContextFixer(context);
		if (contextFixer != null) {
			id = contextFixer.fixID(id, context);
		}
		return super.fixSinglePass(id, context);
	}

}
