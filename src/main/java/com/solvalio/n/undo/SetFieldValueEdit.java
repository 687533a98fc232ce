/*
 * Stores an old and a new value for a form field and writes one or the other back, choosing the
 * setter by the field's runtime type. The value shape depends on the type: a String for list,
 * radio-group and text fields, and a Vector for other choice fields. The widget constructor reads
 * the old value from the field and the new one from the widget.
 */
package com.solvalio.n.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.field.CheckField;
import com.solvalio.pdf.form.field.ChoiceField;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.form.field.ListField;
import com.solvalio.pdf.form.field.RadioButtonGroup;
import com.solvalio.pdf.form.field.RadioField;
import com.solvalio.pdf.form.field.TextFieldWidget;
import com.solvalio.pdf.action.WidgetComponent;

import java.util.Vector;

public class SetFieldValueEdit extends AbstractCommand {
	protected FormField field;
	protected Object oldValue;
	protected Object newValue;
	private boolean firstChange = false;

	/**
	 * When firstChange is true, the first execute on a text field calls setTextValue instead of
	 * setValue.
	 */
	public SetFieldValueEdit(WidgetComponent widget, boolean firstChange) {
		super();

		field = (FormField) widget.getWidgetModel().getField();
		oldValue = readFieldValue(field);
		newValue = widget.getValue();

		setName(NoteLabels.translator.getString("SetFieldValue")); //$NON-NLS-1$
		this.firstChange = firstChange;
	}

	public SetFieldValueEdit(FormField field, Object oldValue, Object newValue) {
		this.field = field;
		this.oldValue = oldValue;
		this.newValue = newValue;
		setName(NoteLabels.translator.getString("SetFieldValue")); //$NON-NLS-1$
	}

	public void execute() throws PDFException {
		// The instanceof checks run in order, so the first matching branch decides the setter for
		// a field that matches more than one type.
		if (field instanceof ListField) {
			((ListField) field).setValue((String) newValue);
		} else if (field instanceof RadioButtonGroup) {
			((RadioButtonGroup) field).setValue((String) newValue);
		} else if (field instanceof RadioField) {
			((ChoiceField) field).setValues((Vector<String>) newValue);
		} else if (field instanceof CheckField) {
			// A check field's single value is wrapped in a Vector; a null value yields an empty
			// Vector.
			Vector v = new Vector();
			if (newValue != null) {
				v.add(newValue);
			}
			((ChoiceField) field).setValues(v);
		} else if (field instanceof TextFieldWidget) {
			// The flag is cleared so that redo goes through setValue like undo does.
			if (firstChange) {
				firstChange = false;
				((TextFieldWidget) field).setTextValue((String) newValue);
			} else {
				((TextFieldWidget) field).setValue((String) newValue);
			}
		}
	}

	public void undo() throws PDFException {
		// Undo has one ChoiceField branch where execute has separate RadioField and CheckField
		// branches, so oldValue must already hold a Vector for those fields.
		if (field instanceof ListField) {
			((ListField) field).setValue((String) oldValue);
		} else if (field instanceof RadioButtonGroup) {
			((RadioButtonGroup) field).setValue((String) oldValue);
		} else if (field instanceof ChoiceField) {
			((ChoiceField) field).setValues((Vector<String>) oldValue);
		} else if (field instanceof TextFieldWidget) {
			((TextFieldWidget) field).setValue((String) oldValue);
		}
	}

	/**
	 * Returns the value in the shape that execute and undo cast to, checking ChoiceField before
	 * the other types.
	 */
	private Object readFieldValue(FormField field) {
		if (field instanceof ChoiceField) {
			return ((ChoiceField) field).getSelectedValues();
		}
		if (field instanceof TextFieldWidget) {
			return ((TextFieldWidget) field).getValue();
		}
		if (field instanceof ListField) {
			return ((ListField) field).getValue();
		}
		if (field instanceof RadioButtonGroup) {
			return ((RadioButtonGroup) field).getValue();
		}

		// Other field types give null, and a null old value is what undo writes back.
		return null;
	}
}
