/*
 * PDF/A width checkpoint: a form-field annotation is flagged when its text is visible, its font is
 * embedded, and the annotation reports that its widths are not fixed. The repair hook always
 * throws, so in the dirty case the check ends with a ConformanceException instead of a message.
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

public class FontWidthCheck extends Check implements OperatorVisitor {
	public static final FontWidthCheck INSTANCE = new FontWidthCheck();

	@Override
	public String getTitle() {
		return "Fonts";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA_6_3_6";
	}

	@Override
	public void visit(FormFieldAnnotation annotation) throws ConformanceException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace")) {
			System.out.println("Check:  " + getCheckpointName());
		}
		TextElement txt = annotation.getField();
		FontBase2 font = txt.getFont();
		// Text in an invisible render mode and fonts that are not embedded are never flagged,
		// whatever their widths.
		if (!txt.isInvisibleRenderMode() && font.isEmbedded() && !annotation.isFixedWidth()) {
			if (annotation.isDirty()) {
				// fixFontWidths always throws, so the message below is added only when the
				// annotation is not dirty.
				fixFontWidths(annotation);
			}
			annotation.addText(this,
					"Font widths must be the same in both the font dictionary and the embedded font file.", false);
		}
	}

	private void fixFontWidths(FormFieldAnnotation annotation) throws ConformanceException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace")) {
			System.out.println("Fix:  " + getCheckpointName());
		}
		// No width repair exists; the exception carries the reason to the caller.
		throw new ConformanceException("font widths don't match embedded font file");
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}

}
