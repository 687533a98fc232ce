/*
 * Looks for PostScript in the dictionary that the signature annotation's resource returns from
 * getPageState, using three independent tests: Subtype PS, a PS key and Subtype2 PS. In dirty mode
 * the two subtype tests pass an empty Vector to the resource's apply, and the PS key is removed.
 * The message is added in every case.
 */
package com.solvalio.tb.pdfa.checks2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.g.annotations2.SignatureAnnotation;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.TextHandler;

import java.util.Vector;

/**
 * Checks for PostScript XObjects
 */
public class PostScriptXObjectCheck extends Check implements TextHandler {

    public static final PostScriptXObjectCheck INSTANCE = new PostScriptXObjectCheck();

    @Override
    public String getTitle() {
	return "PostScript XObjects";
    }

    @Override
    public String getCheckpointName() {
	return "PDFA_6_2_7";
    }

    @Override
    public void visit(SignatureAnnotation annotation) throws PDFException {
	PdfDictionary dict = annotation.getResource().getPageState();
	PdfObject subtype = dict.getResolved("Subtype");
	// Only this Subtype PS message uses false as its final flag; the other two use true.
	if (subtype instanceof PdfName && subtype.isNameEqual("PS")) {
	    if (annotation.isDirty()) {
		annotation.getResource().apply(new Vector<>(0));
	    }
	    annotation.addText(this, "PostScript XObject used", false);
	}

	// Any value under the PS key triggers this test, whatever its type.
	if (dict.getResolved("PS") != null) {
	    if (annotation.isDirty()) {
		dict.removeIgnoreCase("PS");
	    }
	    annotation.addText(this, "Form XObject with PS used", true);
	}

	PdfObject subtype2 = dict.getResolved("Subtype2");
	if (subtype2 instanceof PdfName && subtype2.isNameEqual("PS")) {
	    if (annotation.isDirty()) {
		annotation.getResource().apply(new Vector<>(0));
	    }
	    annotation.addText(this, "PostScript XObject used with subtype2", true);
	}
    }

    @Override
    public void check(Visitor visitor) {
	visitor.visit(this);
    }
}
