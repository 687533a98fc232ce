/*
 * Width table data for FontBase: the first code covered, the widths starting from it, and a
 * missing width where -1 means none.
 */
package com.solvalio.font3;

public class FontResources {
	public int firstChar;
	public int lastChar;
	public double [] widths;
	public int missingWidth = -1;
	
	public FontResources() {
		
	}

	public FontResources(int firstChar, double[] widths, int missingWidth) {
		this.firstChar = firstChar;
		this.widths = widths;
		this.missingWidth = missingWidth;
	}
	
	
}
