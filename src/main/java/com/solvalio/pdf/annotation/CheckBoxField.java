package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotations.CheckboxAnnotation;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.form.field.ListField;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.xml.Attributes2;

import java.awt.geom.Point2D;
import java.util.Hashtable;

import javax.swing.JComponent;

/**
 * Check box widget annotation that belongs to a form field.
 */

public class CheckBoxField extends CheckBoxWidget implements CheckboxAnnotation {

	/**
	 * Creates the check box widget for the given form field.
	 * 
	 * @param pageHeight
	 * @param formField
	 * @param uRsrcMgr
	 */
	public CheckBoxField(double pageHeight, FormField formField, PageResourceManager uRsrcMgr) {
		super(pageHeight, formField, uRsrcMgr);
	}

	@Override
	public JComponent createComponent(Point2D pntZoomRef, ActionVisitor actVis) {
		return new com.solvalio.pdf.action.CheckBoxWidget(this, pntZoomRef, actVis);
	}

	/**
	 * Applies the field value as the state of this widget, or "Off" when the field has no value.
	 */
	@Override
	public void applyState() {
		// The field value becomes the appearance state (AS), as setState's rule keeps it: a null
		// value, or a value without an appearance, shows "Off". setState itself renames the on
		// state, so it is not the way to show a value.
		String stTemp = ((ListField) field).getValue();
		String shown = "Off";
		if (stTemp != null) {
			Object states = getAppearance() != null ? getAppearance().getContent() : null;
			if (!(states instanceof Hashtable<?, ?>) || ((Hashtable<?, ?>) states).get(stTemp) != null)
				shown = stTemp;
		}
		setAppearanceState(shown);
	}

	/**
	 * Sets the state of the widget. When appearance states are defined, a state without an appearance is replaced
	 * by "Off".
	 * 
	 * @param state
	 *            - i.e. on or off
	 */
	@Override
	public void setState(String state) {

		// With appearance states defined, only a state that has an entry in the table is kept, and
		// anything else becomes "Off". If the content is not a Hashtable, the state is left
		// unchanged.
		if (getAppearance() != null) {

			Object states = getAppearance().getContent();
			if (states instanceof Hashtable<?, ?>) {
				// This is an appearance state.
				if (((Hashtable<?, ?>) states).get(state) != null) {
					super.setState(state);
				} else {
					// Use Off for all other values
					super.setState("Off");
				}
			}
		} else {

			super.setState(state);

		}
	}

	/**
	 * Returns the caption to be placed in the checkbox, "4" by default
	 **/
	@Override
	public String getCaption() {
		if (caption == null) {
			caption = "4";
		}

		return caption;

	}

	/**
	 * Sets the caption for this annotation and updates the CA entry; the default caption removes the entry.
	 */
	@Override
	public void setCaption(String newCap) {
		if (!StringUtil.isEqual(newCap, caption)) {
			caption = newCap;

			// The default "4" is not written. The CA entry is removed instead, which matches
			// getCaption returning "4" when no caption is set.
			if (!StringUtil.isEqual(caption, "4"))
				setMKEntry("CA", new PdfString(newCap));
			else
				setMKEntry("CA", (PdfObject) null);
		}
	}

	@Override
	protected String defaultOnState() {
		return "Yes";
	}

	/**
	 * Returns the localized type name of this widget.
	 */
	@Override
	public String defaultSubject() {
		return Messages.Localizer.localize("CheckBox");
	}

	@Override
	public Attributes2 describe() throws PDFException {
		Attributes2 attributes = super.describe();

		attributes.put("type", "checkbox");
		// This reports the current state, which may be "Off".
		attributes.put("onvalue", getState());
		return attributes;
	}
}
