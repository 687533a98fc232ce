/*
 * A shared singleton check. For each visited annotation whose font is both embedded and symbolic,
 * it adds an invalid font file message and, if the annotation is dirty, attempts the fix, which
 * always ends in ConformanceException. Other fonts pass with no message.
 */
package com.solvalio.tb.pdfa.font;

import com.solvalio.font3.FontBase2;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visit.OperatorVisitor;

/**
 * Font types: reports embedded fonts whose font file is invalid.
 */
public class FontTypeCheck extends Check implements OperatorVisitor {
	public static final FontTypeCheck INSTANCE = new FontTypeCheck();

	@Override
	public String getTitle() {
		return "Font types";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA_6_3_2";
	}

	@Override
	public void visit(FormFieldAnnotation ffa) throws ConformanceException	{
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace")) {
			System.out.println("Check:  " + getCheckpointName());
		}
		FontBase2 font = ffa.getField().getFont();
		// The message is added before the fix, so it is recorded even when the fix throws.
		if (font.isEmbedded() && font.isSymbolic()) {
			// if the font file is invalid, report an error and try to fix.
			ffa.addText(this, "Font " + font.getFontName() + "'s font file is invalid.", false);
			if (ffa.isDirty()) {
				fixFontFile(ffa);
			}
		}
	}

	/**
	 * No repair is made here; the exception carries the font name to the caller.
	 */
	private void fixFontFile(FormFieldAnnotation ffa) throws ConformanceException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace")) {
			System.out.println("Fix:  " + getCheckpointName());
		}
		throw new ConformanceException("Can not fix invalid font file for font " + ffa.getField().getFont().getFontName());
	}

	@Override
	public void check(Visitor v) {
		v.visit(this);
	}
}
