/*
 * A single action with no arguments and no result, run through execute.
 */
package com.solvalio.sign.api;

public interface Callback {
	void execute();
}
