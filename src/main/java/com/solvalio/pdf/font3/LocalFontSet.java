package com.solvalio.pdf.font3;

import com.solvalio.pdf.LocalFont;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font2.LocalFonts;
import com.solvalio.pdf.font2.OpenTypeFont;

/**
 * LocalFontSet contains a collection of the system fonts.
 */
public class LocalFontSet extends FontSet {

	/**
	 * Create a new LocalFontSet with the system fonts
	 */
	public LocalFontSet() {
		name = "Local";
		loadLocalFonts();
	}


	/**
	 * Read in the system fonts.
	 * @see com.solvalio.pdf.font2.LocalFonts#getAllFonts()
	 */
	private void loadLocalFonts() {
		try {
			for (LocalFont f : LocalFonts.getAllFonts()) {
				FontSource fs = new FontSource(((OpenTypeFont) f));
				
				fonts.add(fs);
			}
		} catch (PDFException x) {
		}
	}
}
