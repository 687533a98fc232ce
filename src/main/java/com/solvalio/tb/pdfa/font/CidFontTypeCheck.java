/*
 * PDF/A checkpoint for form-field annotations whose font is a CidFontBase: it reports a font that
 * has no CIDToGIDMap. When the annotation is dirty, it first tries to set an Identity map, which
 * works only for the Adobe-Identity registry. For any other registry the repair throws a
 * ConformanceException, so visit exits before the message is added.
 */
package com.solvalio.tb.pdfa.font;

import com.solvalio.font3.CidFontBase;
import com.solvalio.font3.FontBase2;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visit.OperatorVisitor;

public class CidFontTypeCheck extends Check implements OperatorVisitor {
	public static final CidFontTypeCheck INSTANCE = new CidFontTypeCheck();

	@Override
	public String getTitle() {
		return "CIDFonts";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA_6_3_3_2";
	}

	@Override
	public void visit(FormFieldAnnotation annotation) throws ConformanceException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace")) {
			System.out.println("Check:  " + getCheckpointName());
		}
		FontBase2 font = annotation.getField().getFont();

		// Fonts other than CidFontBase are outside this checkpoint and pass silently.
		if (!(font instanceof CidFontBase))
			return;

		CidFontBase cidFont = (CidFontBase) font;

		if (!cidFont.hasCidToGidMap()) {
			if (annotation.isDirty()) {
				setIdentityCidToGid(cidFont);
			}
			// In the dirty case this is reached only after the repair returned normally, meaning
			// the registry was Adobe-Identity.
			annotation.addText(this, "Type 2 Font " + font.getFontName() + " does not have a CIDToGIDMap.", true);
		}

		return;
	}

	private void setIdentityCidToGid(CidFontBase cidFont) throws ConformanceException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace")) {
			System.out.println("Fix:  " + getCheckpointName());
		}
		// The Identity name is written straight into DescendantFonts[0]. Any exception while
		// writing is swallowed, so the caller carries on as if the repair worked.
		if (cidFont.getRegistry().equals("Adobe-Identity")) {
			try {
				PdfDictionary fontDict = (PdfDictionary) cidFont.getFontDict().resolve();
				PdfArray descendants = (PdfArray) fontDict.getResolved("DescendantFonts");
				PdfDictionary cidFontDict = (PdfDictionary) descendants.get(0);
				cidFontDict.setEntry("CIDToGIDMap", new PdfName("Identity"));

			} catch (Exception ey) {
				// ignore
			}
			return;
		}

		// Reached for every registry other than Adobe-Identity; the exception propagates out of
		// visit.
		throw new ConformanceException("Missing CIDToGIDMap");
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}
}
