/*
 * Checks that every file specification dictionary it visits has both F and UF entries.
 * check(Visitor) registers this object so that visit is called for each DictionaryNode. Failures
 * are stored on the node's options as RectangleItems with no page number and no bounds. A single
 * instance is shared through getInstance.
 */
package com.solvalio.tb.matterhorn.embedded;

import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.db.document.PageInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.g.visit.DictionaryNode;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.DrawingHandler;

public class EmbeddedFilesCheck extends Check implements DrawingHandler, ComplianceCheck{
	private static final EmbeddedFilesCheck INSTANCE = new EmbeddedFilesCheck();

	@Override
	public String getCheckpointName() {
		return "Embedded Files";
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 21: Embedded Files";
	}

	public static EmbeddedFilesCheck getInstance(){
		return INSTANCE;
	}

	@Override
	public void visit(DictionaryNode dn) throws PDFException {
		PdfDictionary d = dn.getDictionary();
		// The type is looked up under the lowercase key "type", and a null result skips the
		// dictionary.
		PdfName type = (PdfName) d.getResolved("type");
		// A report is made when either F or UF is missing, and also when both are. A dictionary
		// with both passes.
		if (type != null && type.isNameEqual("Filespec"))
			if (d.getResolved("F") == null || d.getResolved("UF") == null)
				reportError("The file specification dictionary for an embedded file does not contain F and UF keys.", dn);
	}

	/**
	 * Errors are reported unflagged.
	 */
	protected void reportError(String message, DictionaryNode contentNode) {
		report(message, contentNode, false);
	}

	protected void report(String message, DictionaryNode contentNode, boolean isFlagged) {
		contentNode.getOptions().addResult(createResult(message, contentNode, isFlagged));
	}

	protected PageInfo createResult(String p, DictionaryNode dn, boolean isFlagged){
		//using -1 since we are not reporting a page number
		return new RectangleItem(getCheckpointName(), p, -1, null, isFlagged, this);
	}

	@Override
	public void check(Visitor content){
		content.visit(this);
	}

	@Override
	public boolean check(DocumentProvider d){
		// Whether the check applies depends on equality with the document's model object.
		return equals(d.getModel());
	}

	@Override
	public String getConformanceLevel() {
		// The title string also serves as the conformance description.
		return getTitle();
	}
}
