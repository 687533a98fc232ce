/*
 * Reports TR entries and non-Default TR2 entries in ExtGState dictionaries reached through the
 * visitor, removing them first when the node is dirty.
 */
package com.solvalio.tb.pdfa.checks2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.g.visit.DictionaryNode;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.DrawingHandler;

/**
 * Checks ExtGState dictionaries for disallowed transfer function entries
 */
public class ExtGStateCheck extends Check implements DrawingHandler {

    public static final ExtGStateCheck INSTANCE = new ExtGStateCheck();

    @Override
    public String getTitle() {
	return "Extended graphics state";
    }

    @Override
    public String getCheckpointName() {
	return "PDFA_6_2_8";
    }

    @Override
    public void visit(DictionaryNode node) throws PDFException {
	PdfDictionary dict = node.getDictionary();
	PdfName type = (PdfName) dict.getResolved("Type");
	// Dictionaries whose Type is missing or not ExtGState are skipped, so an ExtGState without a
	// Type key is never examined.
	if (type != null && type.isNameEqual("ExtGState")) {
	    if (dict.getResolved("TR") != null) {
		// Removal comes before the report, and the report is added whether or not the node is
		// dirty.
		if (node.isDirty()) {
		    dict.removeIgnoreCase("TR");
		}
		node.addText(this, "ExtGState uses TR", true);
	    }
	    PdfObject tr2 = dict.getResolved("TR2");
	    // TR2 passes only as the name Default. Any other name, or any non-name value such as a
	    // function, is removed in dirty mode and reported in both modes.
	    if (tr2 instanceof PdfName) {
		if (!((PdfName) tr2).isNameEqual("Default")) {
		    if (node.isDirty()) {
			dict.removeIgnoreCase("TR2");
		    }
		    node.addText(this, "ExtGState uses TR2 other than Default", true);
		}
	    } else if (tr2 != null) {
		if (node.isDirty()) {
		    dict.removeIgnoreCase("TR2");
		}
		node.addText(this, "ExtGState uses TR2 other than Default", true);
	    }
	}
    }

    @Override
    public void check(Visitor visitor) {
	visitor.visit(this);
    }

}
