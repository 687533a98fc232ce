package com.solvalio.pdf.actions;

import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.pdf.io.Messages;

import java.util.Vector;

/**
 * The HideFieldAction defines an object encapsulating a field hide action. This
 * action can hide or show a set of fields on the document depending on the hide
 * flag. This hide flag can be true or false (true=hide,false=show)
 * 
 * @see Action2
 */
public class HideFieldsAction extends Action2 {
	// vector of documents field names to hide/show
	private Vector<String> fieldNames;
	// true if the fields should be hidden. False otherwise (shown)
	private boolean hide;
	private Vector<AcroFormField> fields;

	public static String DESCRIPTION = Messages.INSTANCE.getString("ShowHideafield"); //$NON-NLS-1$

	/**
	 * Creates a new field hide action with given field names vector and hide
	 * flag
	 * 
	 * @param fieldNames
	 * @param hide
	 */
	public HideFieldsAction(Vector<String> fieldNames, boolean hide) {
		this.fieldNames = fieldNames;
		this.hide = hide;
	}

	/**
	 * Returns the field names to be shown/hidden
	 * 
	 * @return field names vector
	 */
	public Vector<String> getFieldNames() {
		// Once fields are set, names are taken from them and the constructor names are ignored.
		if (fields == null)
			return fieldNames;

		Vector<String> ret = new Vector<String>();

		for (int i = 0; i < fields.size(); ++i) {
			ret.add(fields.get(i).getName());
		}

		return ret;
	}

	/**
	 * Returns true is the fields should be hidden, false if they should be
	 * shown
	 * 
	 * @return true if hidden, false if shown
	 */
	public boolean isHide() {
		return hide;
	}

	/**
	 * Returns the string representing the action type
	 */
	@Override
	public String getType() {
		return "Hide"; //$NON-NLS-1$
	}

	/**
	 * @return the fields
	 */
	public Vector<AcroFormField> getFields() {
		return fields;
	}

	/**
	 * @param fields
	 *            the fields to set
	 */
	public void setFields(Vector<AcroFormField> fields) {
		this.fields = fields;
	}

	/**
	 * Returns description of hide fields action
	 */
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * Returns a string descriptor of the action
	 */
	@Override
	public String toString() {
		String val = ""; //$NON-NLS-1$
		// getFieldNames is called again on every pass and may build a new vector each time.
		for (int i = 0; i < getFieldNames().size(); ++i)
			val += " " + getFieldNames().get(i) + ','; //$NON-NLS-1$

		// Removes the final comma; Math.max keeps an empty list from giving a negative index.
		val = val.substring(0, Math.max(0, val.length() - 1));
		if (hide)
			return Messages.INSTANCE.getString("Hide") + val; //$NON-NLS-1$
		else
			return Messages.INSTANCE.getString("Show") + val; //$NON-NLS-1$
	}
}
