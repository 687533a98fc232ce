/*
 * Checks a document's tagging against the "PDF/A A level conformance" checkpoint. It reads the
 * catalog's MarkInfo dictionary and reports these cases: the dictionary is missing, Marked is not
 * true, or UserProperties or Suspects is not a boolean or is true. It then builds a structure tree
 * from the catalog's StructTreeRoot and walks its elements recursively, reporting each type the
 * tree's role resolver does not treat as standard. Every finding is added as text to the canvas,
 * so one report does not stop the later checks.
 */
package com.solvalio.tb.k.d.c.tagged;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.structure.RoleResolver;
import com.solvalio.tb.structure.StructTree;
import com.solvalio.tb.structure.StructTreeRoot;
import com.solvalio.tb.structure.StructNode;
import com.solvalio.tb.visitor.node.PageHandler;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.content.Canvas;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.parser.ConformanceException;

import java.util.List;

public class TaggedPdfRule extends Check implements PageHandler {

	@Override
	public String getCheckpointName() {
		return "PDF/A A level conformance"; //$NON-NLS-1$
	}

	@Override
	public String getTitle() {
		return "Tagged PDF";//$NON-NLS-1$
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}

	@Override
	public void visit(CanvasContext canvas) throws PDFException, ConformanceException {
		/* Mark information dictionary */
		PdfObject mark_dict_obj = canvas.getDocument().catalog.getResolved("MarkInfo");
		// An instanceof test is false for null, so a missing MarkInfo entry and one of the wrong
		// type both give this same report.
		if (!(mark_dict_obj instanceof PdfDictionary))
			canvas.addText(this, "MarkInfo dictionary is not present", false); //$NON-NLS-1$
		else {
			PdfDictionary mark_dict = (PdfDictionary) mark_dict_obj;
			PdfObject marked_obj = mark_dict.getResolved("Marked");
			// An absent Marked entry, a non-boolean one and an explicit false all fail the same
			// way.
			if (!(marked_obj instanceof PdfBoolean) || !((PdfBoolean) marked_obj).getValue())
				canvas.addText(this, "Marked entry in MarkInfo dictionary must be true", false); //$NON-NLS-1$

			PdfObject user_properties = mark_dict.getResolved("UserProperties");
			// UserProperties is optional. If it is null it is skipped. If present and not a
			// boolean it is reported as invalid. If true it is reported as a violation. If false
			// it passes.
			if (user_properties != null) {
				if (!(user_properties instanceof PdfBoolean))
					canvas.addText(this, "UserProperties entry in MarkInfo is invalid", false); //$NON-NLS-1$
				else if (((PdfBoolean) user_properties).getValue())
					canvas.addText(this, "UserProperties entry in MarkInfo must not be true", false); //$NON-NLS-1$
			}

			// Suspects follows the same three-way rule as UserProperties.
			PdfObject suspects = mark_dict.getResolved("Suspects");
			if (suspects != null) {
				if (!(suspects instanceof PdfBoolean))
					canvas.addText(this, "Suspects entry in MarkInfo is invalid", false); //$NON-NLS-1$
				else if (((PdfBoolean) suspects).getValue())
					canvas.addText(this, "Suspects entry in MarkInfo must not be true", false); //$NON-NLS-1$
			}
		}

		/* Structure tree root */
		PdfObject struct_obj = canvas.getDocument().catalog.getResolved("StructTreeRoot");
		// Without a root dictionary no tree can be built, so the method ends here; any MarkInfo
		// reports made above remain.
		if (!(struct_obj instanceof PdfDictionary)) {
			canvas.addText(this, "Structure Tree Root missing.", false); //$NON-NLS-1$
			return;
		}

		// The tree is built from the root dictionary together with the catalog, and its role
		// resolver decides which type names count as standard.
		StructTree tree = new StructTreeRoot((PdfDictionary) struct_obj, canvas.getDocument().catalog);
		checkElements(tree.getElements(), tree.getRoleResolver(), canvas);
	}

	/**
	 * Walks the tree depth-first: each element is tested before its children, so reports follow
	 * tree order from parent to descendants.
	 */
	private void checkElements(List<StructNode> elements, RoleResolver resolver, Canvas canvas) {
		for (StructNode element : elements) {
			if (!resolver.isStandardType(element.getType())) {
				canvas.addText(
						this,
						"Structure Element with name \"" + element.getType() //$NON-NLS-1$
								+ "\" is not a standard element type in Tagged PDF nor is it mapped to one.", false); //$NON-NLS-1$
			}
			checkElements(element.getChildren(), resolver, canvas);
		}
	}

}
