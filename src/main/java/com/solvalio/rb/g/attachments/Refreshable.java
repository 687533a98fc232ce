/*
 * A one-method contract: implementers provide refresh(), with no arguments or result.
 */
package com.solvalio.rb.g.attachments;

public interface Refreshable {
	public void refresh();
}
