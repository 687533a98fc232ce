/*
 * PDF/A checkpoint on the CMap of a SimpleFont2 used by a form-field annotation. A font with an
 * embedded CMap is checked for agreement of its WMode values. A font without one must use an
 * Identity CMap. When the annotation is dirty, a repair runs before the message: a WMode mismatch
 * always throws, while a missing CMap is embedded through the page's FontEmbedder.
 */
package com.solvalio.tb.pdfa.font;

import com.solvalio.font3.FontBase2;
import com.solvalio.font3.SimpleFont2;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visit.OperatorVisitor;

public class CidFontWModeCheck extends Check implements OperatorVisitor {
	public static final CidFontWModeCheck INSTANCE = new CidFontWModeCheck();

	@Override
	public String getTitle() {
		return "CIDFont Maps";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA_6_3_3_3";
	}

	@Override
	public void visit(FormFieldAnnotation annotation) throws ConformanceException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace")) {
			System.out.println("Check:  " + getCheckpointName());
		}
		FontBase2 font = annotation.getField().getFont();

		// Only SimpleFont2 fonts are examined; any other font type returns without a message.
		if (!(font instanceof SimpleFont2))
			return;

		SimpleFont2 builtIn = (SimpleFont2) font;

		// With a CMap resource only the WMode agreement is checked; the Identity-CMap test applies
		// only without one.
		if (builtIn.hasEmbeddedCMap()) {
			// Font has a CMap dictionary resource, validate WMode.
			if (!builtIn.hasExpectedWMode()) {
				// WMode in CMap did not match the WMode in the embedded CMap.
				if (annotation.isDirty()) {
					// fixWMode always throws, so in the dirty case the mismatch message below is
					// never added.
					fixWMode(annotation);
				}
				annotation.addText(this, "CID Font " + font.getFontName() + " has mismatched WModes in CMap dictionary and embedded CMap", false);
			}
		} else {
			if (!builtIn.hasIdentityCMap()) {
				// No CMap dictionary resource and not using Identity CMap.
				if (annotation.isDirty()) {
					// If embedding succeeds or is skipped, execution continues, and the
					// missing-CMap message is still added.
					embedCMap(annotation);
				}
				annotation.addText(this, "CID Font " + font.getFontName() + " does not have an embedded CMap.", true);
			}
		}

		return;
	}

	private void fixWMode(FormFieldAnnotation annotation) throws ConformanceException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace")) {
			System.out.println("Fix1:  " + getCheckpointName());
		}
		// No repair exists for mismatched WModes; the exception stops the visit.
		throw new ConformanceException("mismatched WModes");
	}

	private void embedCMap(FormFieldAnnotation annotation) throws ConformanceException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace")) {
			System.out.println("Fix2:  " + getCheckpointName());
		}
		FontBase2 font = annotation.getField().getFont();
		try {
			// The embedder comes from the annotation's page, so the page object must be a PdfPage
			// or the cast fails inside the try.
			FontEmbedder fontEmbedder = ImagePlacer.contentsOf((PdfPage) annotation.getPageInfo().getPage());

			PdfDictionary fontDict = (PdfDictionary) font.getFontDict().resolve();
			String encoding = fontDict.getResolved("Encoding").getStringValue();
			// An empty Encoding string leaves the font unchanged and returns without an error.
			if (encoding.isEmpty())
				return;
			fontEmbedder.embedCMap(fontDict, encoding);
		} catch (Exception e) {
			// Any failure, including a failed cast or lookup, is turned into a
			// ConformanceException that carries only the original message.
			throw new ConformanceException(String.format("Could not embed CMap: %s", e.getMessage()));
		}

	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}
}
