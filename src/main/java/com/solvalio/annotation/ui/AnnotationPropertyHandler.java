/*
 * Flag setter that turns real changes into undoable edits on the viewer's undo manager and passes
 * no-op changes to the superclass. For a widget, a differing value between the widget and its form
 * field produces a SetFieldValueEdit. For annotation flags, a change of state produces a
 * SetFlagCommand whose failure is reported in an error dialog. clearFlag is setFlag with false.
 */
package com.solvalio.annotation.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.undo.SetFieldValueEdit;
import com.solvalio.n.undo.SetFlagCommand;
import com.solvalio.pdf.action.AnnotationFlags;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.annotation.FlagSetter;
import com.solvalio.pdf.form.field.CheckField;
import com.solvalio.pdf.form.field.RadioField;
import com.solvalio.pdf.form.field.TextFieldWidget;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.StringUtil;

public class AnnotationPropertyHandler extends FlagSetter {
	/**
	 * Viewer that supplies the undo manager and acts as parent of the error dialog.
	 */
	private NotesViewer document;

	public AnnotationPropertyHandler(NotesViewer document) {
		this.document = document;
	}

	@Override
	public void clearFlag(WidgetComponent wac) throws PDFException {
		setFlag(wac, false);
	}

	@Override
	public void setFlag(WidgetComponent wac, boolean b) throws PDFException {
		// The test compares the widget's value with its field's value and ignores b.
		if (hasChanged(wac)) {
			SetFieldValueEdit editInstance = new SetFieldValueEdit(wac, b);
			document.getUndoManager().execute(editInstance);
		} else {
			super.setFlag(wac, b);
		}
	}

	@Override
	public void setFlag(AnnotationFlags aac, boolean b) {
		// Only a flag whose current state differs from b becomes an undoable command; an equal
		// state goes to the superclass.
		if (aac.isFlagSet() != b) {
			SetFlagCommand editInstance = new SetFlagCommand(aac, b);
			try {
				document.getUndoManager().execute(editInstance);
			} catch (Exception e) {
				MessageDialog2.showErrorWithException(document, editInstance.getName(), e.getMessage(), e);
			}
		} else {
			super.setFlag(aac, b);
		}
	}

	// Compares the widget's value with the current value of its field
	private boolean hasChanged(WidgetComponent wac) {
		Object fieldValue;

		// Radio fields give their selected values, check fields their first value and text fields
		// their current value; any other field type counts as unchanged.
		if (wac.getWidgetModel().getField() instanceof RadioField) {
			fieldValue = ((RadioField) wac.getWidgetModel().getField()).getSelectedValues();
		} else if (wac.getWidgetModel().getField() instanceof CheckField) {
			fieldValue = ((CheckField) wac.getWidgetModel().getField()).getFirstValue();
		} else if (wac.getWidgetModel().getField() instanceof TextFieldWidget) {
			fieldValue = ((TextFieldWidget) wac.getWidgetModel().getField()).getCurrentValue();
		} else {
			return false;
		}

		// An empty widget value is a change only when the field value is not empty, so empty
		// against empty stays unchanged.
		if (StringUtil.isEmpty(wac.getValue())) {
			return !StringUtil.isEmpty(fieldValue);
		}

		return !wac.getValue().equals(fieldValue);
	}
}
