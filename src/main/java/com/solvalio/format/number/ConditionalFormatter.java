package com.solvalio.format.number;

import com.solvalio.format.FormatPart;
import com.solvalio.format.FormatSelector;

/**
 * Very simple conditional format which tests the number for >= 0. if the number is >= 0
 * positiveFormat is applied if not negativeFormat is applied.
 * 
 *
 */
public class ConditionalFormatter implements FormatSelector {
	private FormatSelector positiveFormat;
	private FormatSelector negativeFormat;
	
	/**
	 * Zero counts as positive, since the test is >= 0.
	 */
	public ConditionalFormatter(FormatSelector positiveFormat, FormatSelector negativeFormat) {
		this.positiveFormat = positiveFormat;
		this.negativeFormat = negativeFormat;
	}

	@Override
	public FormatPart selectPart(String text) {
		
		// Throws NumberFormatException if the text does not parse as a double.
		double doubleValue = Double.parseDouble(text);
		
		if(doubleValue >= 0.)
			return positiveFormat.selectPart(text);
		else
			return negativeFormat.selectPart(text);
	}

}
