package com.solvalio.format.number;

import java.util.List;

/**
 * Appends a comma "," to every third character digit of the sequence.
 *
 */
public class ThousandsGrouping extends DigitSequenceFormat {
	
	@Override
	protected void applyParts(List<TextNode> parts) {
		// Any comma from the base class is added before the grouping commas, and only CharText
		// nodes get a comma.
		super.applyParts(parts);
		int digit = 0;
		for(TextNode text : parts ) {
			// A comma goes after every third node except the first, counting from the front of the
			// list.
			if(digit > 0 && digit % 3 == 0) {
				if( text instanceof CharText) {
					text.appendText(",");
				}
			}
			digit++;
		}
	}
	
}
