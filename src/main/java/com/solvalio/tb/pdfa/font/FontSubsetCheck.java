/*
 * Visits form field annotations, and for embedded subset fonts sends an EmbeddedFont to the
 * SubsetRule and a SimpleFont2 to the FontProgramHandler. After that, if the annotation reports
 * itself embedded, a dirty annotation goes to the fix step, which throws ConformanceException;
 * otherwise a message that not all referenced glyphs are defined is added. Fonts that are not
 * embedded subsets take the same embedded-and-dirty path without the handler calls.
 */
package com.solvalio.tb.pdfa.font;

import com.solvalio.font3.EmbeddedFont;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.SimpleFont2;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visit.OperatorVisitor;

/**
 * Checks that fonts, subsetted or not, define all glyphs referenced by the text.
 */
public class FontSubsetCheck extends Check implements OperatorVisitor {

	private FontProgramHandler fontProgramHandler;

	private SubsetRule subsetHandler;

	public FontSubsetCheck(SubsetRule subsetHandler, FontProgramHandler fontProgramHandler) {
		this.subsetHandler = subsetHandler;
		this.fontProgramHandler = fontProgramHandler;
	}

	@Override
	public String getTitle() {
		return "Font subsets";
	}

	@Override
	public String getCheckpointName() {
		return "PDA_6_3_5";
	}

	@Override
	public void visit(FormFieldAnnotation ffa) throws ConformanceException {
		
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace")) {
			System.out.println("Check:  " + getCheckpointName());
		}

		FontBase2 font = ffa.getField().getFont();
		
		// Both conditions must hold. A subset that is not embedded, or an embedded full font,
		// falls to the else branch.
		if (font.isSubsetFont() && font.isEmbedded()) {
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
	}

	/**
	 * Always throws after the optional trace line, so the addText calls in visit run only when the
	 * annotation is not dirty.
	 */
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
