/*
 * Produces text made of the stored value followed by a period.
 */
package com.solvalio.format.number;

public class DotText {
	private String value;
	
	public String text() {
		StringBuilder builder = new StringBuilder();
		builder.append(value).append(".");
		return builder.toString();
	}
	
}
