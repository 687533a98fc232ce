/*
 * Checks that the decoded characters of each visited annotation carry usable Unicode values and
 * records the outcome per font dictionary. passedFonts belongs to this instance, while failedFonts
 * comes from the caller and can be shared. Once a dictionary is in passedFonts, this check does
 * not add it to failedFonts again.
 */
package com.solvalio.tb.pdfa.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visit.OperatorVisitor;

import java.util.HashSet;
import java.util.Set;

/**
 * Fonts need to have Unicode encoding available.
 */
public class UnicodeFontCheck extends Check implements OperatorVisitor {
	private Set<PdfDictionary> passedFonts = new HashSet<PdfDictionary>(); 
	private Set<PdfDictionary> failedFonts;
	
	public UnicodeFontCheck(Set<PdfDictionary> failedFonts) {
		this.failedFonts = failedFonts;
	}

	@Override
	public void check(Visitor v) {
		v.visit(this);
	}

	@Override
	public void visit(FormFieldAnnotation annotation) throws ConformanceException, PDFException {
		PdfDictionary fontDict = annotation.getFontProgram();

		// When the characters are invalid, the message is added with false and the dictionary
		// moves from failedFonts to passedFonts.
		if (!hasValidUnicodeChars(annotation)) {
			annotation.addText(this, "Unicode encoding info missing for font: " + annotation.getFontObject().getFontName(), false);

			failedFonts.remove(fontDict);
			passedFonts.add(fontDict);
		} else {
			// check if the font we detected can support unicode itself
			EmbeddableCheck embedCheck = new EmbeddableCheck(fontDict, annotation);
			// When the characters are valid but the EmbeddableCheck reports that no embedding is
			// needed, the same message is added with true.
			if (!embedCheck.needsEmbedding()) {
				annotation.addText(this, "Unicode encoding info missing for font: " + annotation.getFontObject().getFontName(), true);
				if (!passedFonts.contains(fontDict)) {
					failedFonts.add(fontDict);
				}
			}
		}
	}

	private boolean hasValidUnicodeChars(FormFieldAnnotation annotation) throws PDFException {
		char[] chars = annotation.getField().getCurrentOperation().getPath(annotation.getField().getState().imageParams).getChars(true);
		if (chars == null) return false;

		// 0, 0xFFFE and 0xFEFF are not valid Unicode values
		for (int i = 0; i < chars.length; ++i) {
			// For example, chars {0x41, 0xFEFF} fail at the second value. A null array also fails,
			// while an empty array passes.
			if (chars[i] == 0 || chars[i] == 0xFFFE || chars[i] == 0xFEFF) {
				return false;
			}
		}

		return true;
	}
	
	@Override
	public String getTitle() {
		return "Unicode";
	}

	@Override
	public String getCheckpointName() {
		return "Font Supports Unicode";
	}
}
