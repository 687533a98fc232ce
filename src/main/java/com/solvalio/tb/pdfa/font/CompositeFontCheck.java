/*
 * PDF/A checkpoint that compares the registry and ordering reported by a SimpleFont2 in a
 * form-field annotation and flags them when they differ. The repair hook always throws, so in the
 * dirty case the check ends with an exception instead of a message.
 */
package com.solvalio.tb.pdfa.font;

import com.solvalio.font3.FontBase2;
import com.solvalio.font3.SimpleFont2;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visit.OperatorVisitor;

public class CompositeFontCheck extends Check implements OperatorVisitor {
	public static final CompositeFontCheck INSTANCE = new CompositeFontCheck();

	@Override
	public String getTitle() {
		return "Composite fonts";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA_6_3_3_1";
	}

	@Override
	public void visit(FormFieldAnnotation annotation) throws ConformanceException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace")) {
			System.out.println("Check:  " + getCheckpointName());
		}
		FontBase2 font = annotation.getField().getFont();

		// Fonts other than SimpleFont2 are skipped without a message.
		if (!(font instanceof SimpleFont2))
			return;

		SimpleFont2 font3 = (SimpleFont2) font;

		// A null registry counts as a mismatch. A null ordering with a non-null registry also
		// fails, because equals(null) is false.
		String registry = font3.getRegistry();
		String ordering = font3.getOrdering();

		// Validate that the values match.
		if (registry == null || !registry.equals(ordering)) {
			if (annotation.isDirty()) {
				// fixCidSystemInfo always throws, so the message below is added only when the
				// annotation is not dirty.
				fixCidSystemInfo(annotation);
			}

			// The message names the registry as the CMap's value and the ordering as the font
			// dictionary's value.
			annotation.addText(this, "Font " + font.getFontName()
					+ " has incompatible CIDSystemInfo entries, CMap uses: " + registry + ", but font dictionary uses: "
					+ ordering, false);
		}

		return;
	}

	private void fixCidSystemInfo(FormFieldAnnotation annotation) throws ConformanceException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace")) {
			System.out.println("Fix:  " + getCheckpointName());
		}
		// No automatic fix is available for mismatched CIDSystemInfo entries.
		throw new ConformanceException("not implemented");
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}
}
