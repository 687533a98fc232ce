package com.solvalio.pdf.font3;

import com.solvalio.pdf.font2.OpenTypeFont;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.util.LicenseValidator;

import java.io.File;

/**
 * FallbackFontSet holds the bundled utility font, if it can be found.
 */
public class FallbackFontSet extends FontSet {

	/**
	 * Create a new FallbackFontSet
	 */
	public FallbackFontSet() {
		name = "Fallback";
		loadUtilityFont();
	}


	/**
	 * Include the qutil font in the set
	 */
	private void loadUtilityFont() {
		String fontRef = "/fonts/qutil.ttf";

		String fontPath = StringUtil.resolvePath(fontRef);
		// The font is added only if the resolved file exists and readFontTables returns true.
		// Exceptions are printed, not passed on.
		if (new File(fontPath).exists()) {
			OpenTypeFont otf = new OpenTypeFont(fontPath, -1);

			try {
				if (otf.readFontTables()) {
					otf.setLoaded(true);
					fonts.add(new FontSource(otf));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (LicenseValidator.isDebugEnabled()) {
				System.out.printf("Could not find utility font @ '%s'\n", fontRef);
			}
		}
	}
}
