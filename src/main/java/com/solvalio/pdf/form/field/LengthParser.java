/*
 * Converts a length string with an optional unit suffix into millimetres.
 */
package com.solvalio.pdf.form.field;

import com.solvalio.pdf.io.StringUtil;

public class LengthParser extends XfaForm {
	public static String UNIT_MM = "mm"; //$NON-NLS-1$
	public static String UNIT_IN = "in"; //$NON-NLS-1$
	public static String UNIT_CM = "cm"; //$NON-NLS-1$
	public static String UNIT_PT = "pt"; //$NON-NLS-1$	
	
	/**
	 * Takes the leading digits and dots as the number. "12pt" gives 12 × 25.4 / 72 ≈ 4.23 and
	 * "2cm" gives 20, while "2" and "1.5in" fall through to inches and give 50.8 and 38.1. Null,
	 * or text that does not start with a digit or dot, gives 0.0.
	 */
	public static double parseLength(String val) {
		if (val != null) {
			// Pick off digits and decimal point. Leave mm/cm/pt suffix.
			int i = 0;
			while (i < val.length() && (Character.isDigit(val.charAt(i)) || val.charAt(i) == '.'))
				i++;
			
			if (i > 0) {
				double ret = StringUtil.toDouble(val.substring(0, i));
				
				if (i < val.length()) {
					String suffix = val.substring(i);
					// The mm check ignores case and looks at the suffix, but the cm and pt checks
					// search the whole string with case.
					if (suffix.toLowerCase().startsWith(UNIT_MM)) {
						return ret;
					}
					else if (val.indexOf(UNIT_CM) > 0) {
						return ret * 10;
					}
					else if (val.indexOf(UNIT_PT) > 0) {
						return ret * 25.4 / 72;
					}
				}

				// No recognised unit. Default is in.
				return ret * 25.4;
			}
		} 
		
		return 0.0;
	}
}
