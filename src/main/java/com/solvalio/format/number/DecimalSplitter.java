package com.solvalio.format.number;

import com.solvalio.format.FormatPart;
import com.solvalio.format.FormatSelector;

/**
 * rewrites the number text into plain integer.fraction form
 * before passing it to the target selector
 *
 */
public class DecimalSplitter implements FormatSelector {
	private FormatSelector target;
	
	public DecimalSplitter(FormatSelector target){
		this.target = target;
	}
	@Override
	public FormatPart selectPart(String text) {
		// Exponent forms are expanded first: "1.5E2" reaches the target as "150.".
		FloatParts parsed = new FloatParts(text);
		return target.selectPart(parsed.getIntegerPart() + "." + parsed.getFractionPart());
	}

}
