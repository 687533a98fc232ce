/*
 * Reports when the dictionary that the signature annotation's resource returns from getPageState
 * has a Ref entry. In dirty mode it first passes an empty Vector to the resource's apply.
 */
package com.solvalio.tb.pdfa.checks2;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.g.annotations2.SignatureAnnotation;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.TextHandler;

import java.util.Vector;

/**
 * Checks for reference XObjects
 */
public class ReferenceXObjectCheck extends Check implements TextHandler {

    public static final ReferenceXObjectCheck INSTANCE = new ReferenceXObjectCheck();

    @Override
    public void visit(SignatureAnnotation annotation) throws PDFException {
	// Any Ref value triggers this, whatever its type, and the message is added in both modes.
	if (annotation.getResource().getPageState().getResolved("Ref") != null) {
	    if (annotation.isDirty()) {
		annotation.getResource().apply(new Vector<>(0));
	    }
	    annotation.addText(this, "Reference XObject used", true);
	}
    }

    @Override
    public String getTitle() {
	return "Reference XObjects";
    }

    @Override
    public String getCheckpointName() {
	return "PDFA_6_2_6";
    }

    @Override
    public void check(Visitor visitor) {
	visitor.visit(this);
    }
}
