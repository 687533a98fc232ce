/*
 * Holds four font measurements that are set once in the constructor and never changed by any
 * method; toString joins them into one labelled line, e.g. "height:12.0 leading:2.0 ascent:9.0
 * descent:3.0".
 */
package com.solvalio.pdf.font3;

public class FontMetrics2 {
	
	private float height;
	private float leading;
	private float ascent;
	private float descent;
	
	public FontMetrics2(float height, float leading, float ascent, float descent) {
		this.height = height;
		this.leading = leading;
		this.ascent = ascent;
		this.descent = descent;
	}
	
	
	public float getHeight() {
		return height;
	}


	public float getLeading() {
		return leading;
	}


	public float getAscent() {
		return ascent;
	}


	public float getDescent() {
		return descent;
	}
	
	
	@Override
	public String toString() {
		return "height:" + getHeight() + " leading:" + getLeading() + " ascent:" + getAscent() + " descent:" + getDescent(); 
	}
}
