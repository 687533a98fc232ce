/*
 * Flags embedded files in two places: the catalog's Names dictionary, checked on page visits, and
 * every Filespec dictionary met on drawing visits. Finding an EmbeddedFiles or EF entry adds a
 * result. When the compliance option for embedded files is 0 and the visited node is dirty, that
 * entry is also removed. The shared INSTANCE carries no state.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.db.compliance.ComplianceOptions;
import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.g.visit.DictionaryNode;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.DrawingHandler;
import com.solvalio.tb.visitor.node.PageHandler;

public class EmbeddedFilesNameChecker extends Check implements DrawingHandler, PageHandler {

	public final static EmbeddedFilesNameChecker INSTANCE = new EmbeddedFilesNameChecker();

	@Override
	public String getTitle() {
		return "Embedded Files";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA_6_1_11";
	}


	private PageInfo namesKeyError(PdfDictionary dict, CanvasContext page) {
		// An option value of 0 both allows the removal and is passed as the last PageEntry
		// argument; any other value only reports.
		boolean defaultMode = ((ComplianceOptions) page.getDatabase().getSignatureInfo()).getEmbeddedFilesOption() == 0;
		if (page.isDirty() && defaultMode) {
			dict.removeIgnoreCase("EmbeddedFiles");
		}
		// Names matches EmbeddedFiles through getResolved, but removal goes through
		// removeIgnoreCase.
		return new PageEntry(getTitle(), "EmbeddedFiles key not allowed in Name dictionary", -1, true, defaultMode);
	}

	private PageInfo filespecKeyError(PdfDictionary dict, DictionaryNode filespec) {
		boolean defaultMode = ((ComplianceOptions) filespec.getDatabase().getSignatureInfo()).getEmbeddedFilesOption() == 0;
		if (filespec.isDirty() && defaultMode) {
			dict.removeIgnoreCase("EF");
		}
		return new PageEntry(getTitle(), "EF key not allowed in Filespec dictionary", -1, true, defaultMode);
	}

	@Override
	public void visit(DictionaryNode node) throws PDFException {
		PdfDictionary dict = node.getDictionary();
		PdfName type = (PdfName) dict.getResolved("type");
		if (type != null && type.isNameEqual("Filespec")) {
			if (dict.getResolved("EF") != null) {
				node.getOptions().addResult(filespecKeyError(dict, node));
			}
		}
	}

	@Override
	public void visit(CanvasContext context) throws PDFException {
		// Reads the catalog's Names rather than anything on the page, so the outcome depends only
		// on the document.
		PdfDictionary names = (PdfDictionary) context.getDocument().catalog.getResolved("Names");
		if (names != null) {
			if (names.getResolved("EmbeddedFiles") != null) {
				context.getOptions().addResult(namesKeyError(names, context));
			}
		}
	}

	@Override
	public void check(Visitor visitor) {
		// The casts choose the page and the drawing visit overloads, registering this check for
		// both.
		visitor.visit((PageHandler) this);
		visitor.visit((DrawingHandler) this);
	}

}
