/*
 * Centred-text editor for annotation text fields. Committing deactivates the widget component,
 * then asks its field action handler to commit and logs any failure; finishing an edit only
 * deactivates, and document changes are ignored.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.pdf.action.TextFieldEditor;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.util.LicenseValidator;

import java.awt.Point;

import javax.swing.text.SimpleAttributeSet;

public class TextEditAnnotation extends FormTextEditor {

	public TextEditAnnotation(TextFieldEditor action) {
		super(action);
	}

	@Override
	FormEditorKit createEditorKit(PDFDocumentBase doc, SimpleAttributeSet sas) {
		return new CenteredTextKit(doc, sas);		
	}
	
	@Override
	public void commitEdit() {
		
		((WidgetComponent)getEditorState()).deactivate();
		
		try {
			((WidgetComponent)getEditorState()).getFieldActionHandler().commitField(((WidgetComponent)getEditorState()));
		} catch (Throwable x) {
			LicenseValidator.logThrowable(x);
		}
	}

	@Override
	public void onDocumentChanged() {			
	}

	@Override
	public void onEditDone() {
		((TextFieldEditor)getEditorState()).deactivate();
	}

	@Override
	public Point getLocation() {		
		// File-select fields are placed at the origin; all other fields keep the inherited
		// location.
		return ((TextFieldWidget)((TextFieldEditor)getEditorState()).getWidgetModel()).isFileSelect() ? new Point(0, 0) : super.getLocation();
	}
}
