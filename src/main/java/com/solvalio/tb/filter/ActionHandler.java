package com.solvalio.tb.filter;

/**
 * This is a common interface of all entities interested in reacting to whether
 * some specific entity matched or not.
 * 
 */
public interface ActionHandler {

	/**
	 * This method is called if a node filter matched the candidate node provided in
	 * the context parameter.
	 * 
	 * @param condition
	 *            the filter.
	 * @param context
	 *            the context in which the filter was triggered.
	 */
	void onPass(FilterAction condition, FontContext context);

	/**
	 * This method is called if a node filter did not match the candidate node
	 * provided in the context parameter.
	 * 
	 * @param condition
	 *            the filter.
	 * @param context
	 *            the context in which the filter was triggered.
	 */
	void onFail(FilterAction condition, FontContext context);
}
