/*
 * Checks a document's interactive form for checkpoint PDFA_6_9 and, when the canvas context is
 * dirty, also edits the form to remove what it reports. It reads the AcroForm dictionary from the
 * catalog and flags a true NeedAppearances entry. It then walks the Fields array, and each field's
 * Kids depth-first, flagging A and AA action entries. Each report is added whether or not the
 * document is changed. On a dirty context, a final pass clears the actions on every widget in the
 * source document's form field list.
 */
package com.solvalio.tb.k.d.c.forms;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;

import java.util.List;
import java.util.Vector;

/**
 * Conformance checker for ISO PDFA_6_9
 */
public class InteractiveFormsCheck extends Check implements PageHandler {

	/**
	 * Shared single instance; the class has no fields, so one object can serve every visit.
	 */
	public static final InteractiveFormsCheck instance = new InteractiveFormsCheck();
	
	
	@Override
	public void visit(CanvasContext context) throws PDFException, ConformanceException {
		PdfDictionary acroForm = (PdfDictionary) context.getDocument().catalog.getResolved("AcroForm");
		// A document without an interactive form has nothing to check, so the method returns
		// before any report or edit.
		if (acroForm == null) {
			return;
		}

		PdfBoolean needAppearances = (PdfBoolean) acroForm.getResolved("NeedAppearances");
		// A missing entry or a false value passes; only an explicit true is reported.
		if (needAppearances != null && needAppearances.getValue()) {
			
			if (context.isDirty()) {
				acroForm.remove("NeedAppearances");
			}

			context.addText(this, "NeedAppearances entry must be false", true);
		}

		PdfArray fields = (PdfArray) acroForm.getResolved("Fields");
		if (fields != null) {
			for (int i = 0; i < fields.size(); i++) {
				checkFormField((PdfDictionary) fields.get(i), context);
			}
		}

		// Clear the actions of every field widget
		if (context.isDirty()) {
			// This pass works on the source document's field and widget objects rather than on the
			// dictionaries edited above. For each widget it removes both the actions list and the
			// additional-actions map.
			Vector vector = context.getDocument().sourceDocument.getAcroForm().getFieldList();
			
			if (vector != null) {
				for (int i = 0; i < vector.size(); i++) {
					FormField formField = (FormField) vector.get(i);
					
					if (formField.getWidgets() != null) {
						for (int j = 0; j < formField.getWidgets().size(); j++) {
							FieldWidget widget = (FieldWidget) formField.getWidgets().get(j);
							widget.setActions((List) null);
							widget.setAdditionalActions((ActionEventMap) null);
						}
					}
					
				}
				
			}
		}
	}

	/**
	 * Reports A and AA on one field dictionary and removes them on a dirty context. It then
	 * recurses into each Kids entry, so nested fields are covered top-down; a field with no Kids
	 * ends the recursion.
	 */
	private void checkFormField(PdfDictionary formField, CanvasContext context) throws PDFException {

		if (formField.getResolved("A") != null) {
			if (context.isDirty()) {
				formField.remove("A");
			}

			context.addText(this, "Form Field must not contain /A actions", true);
		}

		if (formField.getResolved("AA") != null) {
			if (context.isDirty()) {
				formField.remove("AA");
			}

			context.addText(this, "Form Field must not contain /AA actions", true);
		}
		
		//Check the same for any kids
		PdfArray kids = (PdfArray) formField.getResolved("Kids");
		if (kids == null) {
			return;
		}

		for (int i = 0; i < kids.size(); i++) {
			checkFormField((PdfDictionary) kids.get(i), context);
		}

	}


	@Override
	public String getTitle() {
		return "Interactive Forms";
	}


	@Override
	public String getCheckpointName() {
		return  "PDFA_6_9";
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}
}
