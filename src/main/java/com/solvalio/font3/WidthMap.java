/*
 * Glyph widths in thousandths of the font size, with one default and per-code overrides; getWidth
 * scales either one by size/1000.
 */
package com.solvalio.font3;

import java.util.HashMap;
import java.util.Map;

public class WidthMap {
	private Map<Integer, Integer> overrides = new HashMap<Integer, Integer>();

	private float defaultWidth;
	
	public WidthMap(int defaultWidth) {
		this.defaultWidth = defaultWidth;
	}
	
	public void putOverride(int code, int value) {
		overrides.put(code, value);
	}
	
	/**
	 * With a default of 1000 at size 12 this returns 12.0; an override of 500 gives 6.0.
	 */
	public double getWidth(int code, float size) {
		Integer width = overrides.get(code);
		if (width == null)
			return defaultWidth * size/1000f;
		return width * size/1000f;		
	}

	public boolean hasOverride(int code) {
		return overrides.containsKey(code);
	}
}
