/*
 * Returns the text encoding held by the given font.
 */
package com.solvalio.font3;

import com.solvalio.font.embed.TextEncoding;

public class FontUtils {

	public static TextEncoding getFontEncoding(FontBase2 base) {
		return base.getEncoding();
	}

}
