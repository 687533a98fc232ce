/*
 * Read-only float measurements of a text line: ascent, descent, leading, baseline, height,
 * trailing and space width.
 */
package com.solvalio.bb.text;

public interface MarginMetrics {
	public float getTrailing();
	public float getDescent();
	public float getAscent();
	public float getSpaceWidth();
	public float getBaseline();
	public float getLeading();
	public float getHeight();
}
