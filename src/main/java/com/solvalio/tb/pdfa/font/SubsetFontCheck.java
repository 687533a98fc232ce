/*
 * Visits form field annotations, and for embedded subset fonts first reports .notdef use when the
 * annotation has a font descriptor, then passes an EmbeddedFont to the SubsetRule or a SimpleFont2
 * to the FontProgramHandler. Any annotation that reports itself embedded then either reaches the
 * fix step when dirty, which throws, or gets a message that referenced glyphs are undefined. A
 * PDFException anywhere in the visit becomes a ConformanceException, so callers see one exception
 * type.
 */
package com.solvalio.tb.pdfa.font;

import com.solvalio.font3.EmbeddedFont;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.SimpleFont2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visit.OperatorVisitor;

/**
 * Checks that fonts, subsetted or not, define all glyphs referenced by the text,
 * and reports text that references the .notdef glyph.
 */
public class SubsetFontCheck extends Check implements OperatorVisitor {
	private FontProgramHandler fontProgramHandler;

	private SubsetRule subsetHandler;

	public SubsetFontCheck(SubsetRule subsetHandler, FontProgramHandler fontProgramHandler) {
		this.subsetHandler = subsetHandler;
		this.fontProgramHandler = fontProgramHandler;
	}

	@Override
	public String getTitle() {
		return "Font subsets";
	}

	@Override
	public String getCheckpointName() {
		return "PDF/A Subsetted Fonts";
	}

	@Override
	public void visit(FormFieldAnnotation ffa) throws ConformanceException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace")) {
			System.out.println("Check:  " + getCheckpointName());
		}
		try {
			FontBase2 font = ffa.getField().getFont();
	
			if (font.isSubsetFont() && font.isEmbedded()) {
				// The .notdef message depends only on the descriptor test and is added before the
				// handler calls run.
				if (ffa.hasFontDescriptor()) {
					ffa.addText(this, "Text references .notdef glyph.", false);			
				}
				if (font instanceof EmbeddedFont) {
					subsetHandler.check(ffa);
				} else if (font instanceof SimpleFont2) {
					fontProgramHandler.repairFont(ffa);
				}
	
				//	Check to see if the subsetHandler.check(ffa) found that we had bad fonts. If so we try to fix them.
				if (ffa.isEmbedded()) {
					if (ffa.isDirty()) {
						fixUndefinedGlyphs(ffa);
					}
					ffa.addText(this, "Subsetted font " + font.getFontName() + " does not define all referenced glyphs.", false);				
				}
				
			} else if (ffa.isEmbedded()) {
				if (ffa.isDirty()) {
					fixUndefinedGlyphs(ffa);
				}
				ffa.addText(this, "Font " + font.getFontName() + " does not define all referenced glyphs.", false);
	
			}
		} catch (PDFException pe) {
			// The PDFException is not attached as the cause; only the fixed message reaches the
			// caller.
			throw new ConformanceException("Error determining font type");
		}
	}

	private void fixUndefinedGlyphs(FormFieldAnnotation ffa) throws ConformanceException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace")) {
			System.out.println("Fix3:  " + getCheckpointName());
		}
		throw new ConformanceException("undefined glyphs");				
	}


	@Override
	public void check(Visitor v) {
		v.visit(this);
	}
}
