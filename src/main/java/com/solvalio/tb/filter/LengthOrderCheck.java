package com.solvalio.tb.filter;

/**
 * This is a filter comparing the subtype of the context's name source with the
 * subtype of the name source of the context's node filter.
 */
public class LengthOrderCheck implements Filter {

	public static LengthOrderCheck INSTANCE = new LengthOrderCheck();

	private LengthOrderCheck() {
	}

	@Override
	public boolean matches(FontContext context) {
		// Matches when the context's subtype is less than or equal to the node filter's subtype,
		// so equal subtypes also pass.
		FontNameSource keyDictValueProvider = context.getFontNameSource();
		FontNameSource comparedValueProvider = context.getNodeFilter().getFontNameSource();

		if (keyDictValueProvider.getSubtype() <= comparedValueProvider.getSubtype()) {
			// The orders match.
			return true;
		} else {
			return false;
		}
	}

}
