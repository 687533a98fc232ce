package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.DashPattern;

/**
 * Reads the l, t, r and b attributes of an element. The values are
 * divided by 100000 to give proportions.
 * 
 *
 */
public class InsetsReader implements DashPattern {
	private XmlElement element;
	
	public InsetsReader(XmlElement node){
		element = node; 
	}
	
	/**
	 * A missing or non-integer attribute is read as zero, for example "25000" gives 0.25.
	 */
	private float insetValue(String string) {
		if (string != null){
			try {
				return Integer.parseInt(string)/100000F;
			} catch (NumberFormatException e){
				com.solvalio.util.LicenseValidator.logThrowable(e);
			}
		}
		return 0;
	}

	@Override
	public float[] getValues(){
		float l = insetValue(element.getAttribute("l"));
		float r = insetValue(element.getAttribute("r"));
		float t = insetValue(element.getAttribute("t"));
		float b = insetValue(element.getAttribute("b"));
		
		// The array is ordered left, top, right, bottom.
		return new float[]{l, t, r, b};
	}
}
