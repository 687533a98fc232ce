package com.solvalio.tb.pdfa.font;

import com.solvalio.db.compliance.ComplianceOptions;
import com.solvalio.font3.FontBase2;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;

/**
 * Reports fonts that are not embedded or are embedded using a TrueType Collection (TTC)
 * font file, and whether a font program could be found to embed instead.
 *
 */
public class TtcFontEmbedCheck extends FontEmbedder {
	private ComplianceOptions mappingConfig;

	@Override
	public void checkEmbedding(FormFieldAnnotation ffa) {
		// The mapping config is taken from the first annotation's database and reused afterwards.
		if (mappingConfig == null) {
			mappingConfig = (ComplianceOptions)ffa.getDatabase().getSignatureInfo();
		}
		
		FontBase2 font = ffa.getField().getFont();
		String candidateMsg = "Font " + font.getFontName();
		// Fonts with embedded data are reported as TTC; all others as not embedded.
		if (isTrueTypeCollection(font)) {
			candidateMsg += " is embedded using a TrueType Collection (TTC) font file, which is not officially supported in PDF.";
		} else {
			candidateMsg += " is not embedded.";
		}

		StringBuilder reason = new StringBuilder();
		com.solvalio.pdf.font3.FontEmbedder.EmbedCallback embedResults = findEmbeddedFont(ffa, reason, mappingConfig);
		// The issue counts as fixable only when a font program to embed was found.
		ffa.addField("Embedded Fonts", candidateMsg + " " + reason.toString(), embedResults != null);
	}

	private boolean isTrueTypeCollection(FontBase2 font) {
		return font.isCollectionFont();
	}
}
