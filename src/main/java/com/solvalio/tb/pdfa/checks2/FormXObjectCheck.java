/*
 * Reports an OPI entry in the dictionary that the signature annotation's resource returns from
 * getPageState, and removes that entry when the annotation is dirty.
 */
package com.solvalio.tb.pdfa.checks2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.g.annotations2.SignatureAnnotation;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.TextHandler;

/**
 * Checks Form XObjects for OPI entries
 */
public class FormXObjectCheck extends Check implements TextHandler {

    public static final FormXObjectCheck INSTANCE = new FormXObjectCheck();

    @Override
    public String getTitle() {
	return "Form Xobjects";
    }

    @Override
    public String getCheckpointName() {
	return "PDFA_6_2_5";
    }

    @Override
    public void visit(SignatureAnnotation annotation) throws PDFException {
	PdfDictionary dict = annotation.getResource().getPageState();

	// Presence alone triggers the report. The value of OPI is not inspected, and the message is
	// added in both dirty and clean modes.
	if (dict.getResolved("OPI") != null) {
	    if (annotation.isDirty()) {
		dict.removeIgnoreCase("OPI");
	    }
	    annotation.addText(this, "Form XObject with OPI used", true);
	}
    }

    @Override
    public void check(Visitor visitor) {
	visitor.visit(this);
    }
}
