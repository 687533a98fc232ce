/*
 * Visits form field annotations and hands the annotation to the injected FontEmbedCheck when its
 * font is rendered but is either not embedded or embedded from a font collection. The embedding
 * check does the reporting.
 */
package com.solvalio.tb.pdfa.font;

import com.solvalio.font3.FontBase2;
import com.solvalio.jb.f.path.TextElement;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visit.OperatorVisitor;

/**
 * Ensure all rendered fonts are embedded.
 */
public class EmbeddedFontCheck extends Check implements OperatorVisitor {

	private FontEmbedCheck embeddingCheck;

	/**
	 * The embedding check is required, so a null argument fails construction with
	 * IllegalArgumentException instead of failing later in visit.
	 */
	public EmbeddedFontCheck(FontEmbedCheck embeddingCheck) {
		if (embeddingCheck == null) {
			throw new IllegalArgumentException();
		}
		this.embeddingCheck = embeddingCheck;
	}
	
	@Override
	public String getTitle() {
		return "Embedded fonts";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA_6_3_4";
	}

	@Override
	public void visit(FormFieldAnnotation ffa) throws ConformanceException {

		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace")) {
			System.out.println("Check:  " + getCheckpointName());
		}
		
		TextElement tee = ffa.getField();
		
		// Text in an invisible render mode draws nothing, so its font needs no embedding check.
		if (tee.isInvisibleRenderMode()) {
			// doesn't render
			return;
		}
		
		FontBase2 font = tee.getFont();
		// Fonts that are not embedded, and embedded ones from a font collection, go to the embedding
		// check.
		if (!font.isEmbedded() || font.isCollectionFont()) {
			embeddingCheck.checkEmbedding(ffa);
		}
	}

	@Override
	public void check(Visitor v) {
		v.visit(this);
	}
}
