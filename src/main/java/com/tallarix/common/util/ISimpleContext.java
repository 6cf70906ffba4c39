package com.tallarix.common.util;

/**
 * The context that ids are fixed in. The caller of the library implements it and hands it in.
 */
public interface ISimpleContext {

	/**
	 * @param name The attribute key, for instance 'ContextID' or 'idFixer'
	 * @return the attribute value, or <code>null</code> if the context has none
	 */
	public Object getAttribute(String name);

}
