/*
 * Subset rule for fonts whose program has a CharSet entry. It compares the glyph names of the
 * EmbeddedFont, minus .notdef, with the CharSet read through FontCharSetAccessor. The result is
 * cached per GlyphKey, so later annotations using the same font reuse the first verdict. When the
 * annotation is dirty, the CharSet is rewritten from the embedded glyphs and the key is marked
 * COMPLETE; otherwise MISSING or INCOMPLETE is reported.
 */
package com.solvalio.tb.pdfa.font;

import com.solvalio.font3.EmbeddedFont;
import com.solvalio.font3.FontBase2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.util.LicenseValidator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FontSubsetCheck2 implements SubsetRule {
	private enum SubsetState {
		COMPLETE, MISSING, INCOMPLETE
	}

	/**
	 * One entry per font key. It is never cleared here, so a verdict stays for the lifetime of
	 * this rule object.
	 */
	private Map<GlyphKey, SubsetState> states = new HashMap<GlyphKey, SubsetState>();

	public FontSubsetCheck2() {
	}

	@Override
	public void check(FormFieldAnnotation annotation) {
		try {
			PdfDictionary fd = annotation.getFontProgram();
			FontCharSetAccessor accessor = new FontCharSetAccessor(fd);
			GlyphKey key = accessor.getFontKey();

			FontBase2 fontBase = annotation.getField().getFont();
			// A font that is not an EmbeddedFont is skipped after rethrowIfDev, before any state
			// is stored.
			if (!(fontBase instanceof EmbeddedFont)) {
				LicenseValidator.rethrowIfDev(new RuntimeException("Wrong Font type: should be Type1: " + fontBase));
				return;
			}

			EmbeddedFont embedded = (EmbeddedFont) fontBase;

			SubsetState state = resolveState(key, accessor, embedded);
			if (state == SubsetState.COMPLETE) {
				return;
			}

			if (annotation.isDirty()) {
				// After the rewrite, the key is cached as COMPLETE, so later annotations with the
				// same font return early without being reported.
				markComplete(key, accessor, embedded);
			} else {
				String text = "Type1 font subset: " + embedded.getFontName();
				if (state == SubsetState.MISSING) {
					text += " missing Charset.";
				} else {
					text += " CharSet incomplete.";
				}
				annotation.addField("Font Subsets", text, true);
			}

		} catch (PDFException ex) {
			LicenseValidator.rethrowIfDev(new RuntimeException(ex));
		}
	}

	private void markComplete(GlyphKey key, FontCharSetAccessor accessor, EmbeddedFont embedded) throws PDFException {
		Set<String> glyphs = embedded.getCharSet();
		// .notdef is left out of the written CharSet, just as it is left out of the comparison in
		// resolveState.
		glyphs.remove(".notdef");

		accessor.setCharSet(glyphs);
		states.put(key, SubsetState.COMPLETE);
	}

	private SubsetState resolveState(GlyphKey key, FontCharSetAccessor accessor, EmbeddedFont embedded)
			throws PDFException {

		// A cached verdict is returned without reading the font again, so a MISSING or INCOMPLETE
		// font is reported on each annotation that uses it.
		SubsetState state = states.get(key);
		if (state != null) {
			return state;
		}

		Set<String> chars = accessor.getCharSet();
		Set<String> glyphs = embedded.getCharSet();
		glyphs.remove(".notdef");

		// Example: a CharSet of {A, B} against embedded glyphs {.notdef, A, B, C} becomes {A, B,
		// C} after removal, so the result is INCOMPLETE. Extra names in the CharSet do not matter.
		if (chars == null) {
			state = SubsetState.MISSING;
		} else if (!chars.containsAll(glyphs)) {
			state = SubsetState.INCOMPLETE;
		} else {
			state = SubsetState.COMPLETE;
		}

		states.put(key, state);
		return state;
	}

}
