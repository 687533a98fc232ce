package com.solvalio.pdf.form;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.pdf.annotations.WidgetAnnotation;
import com.solvalio.pdf.form.field.FieldListener;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 * A field of an interactive form (AcroForm): its names, flags, widgets, actions and listeners.
 */
public interface AcroFormField {

	public Vector<AcroFormField> getChildren();

	public Vector<WidgetAnnotation> getWidgets();

	public boolean hasWidgets();

	public String getFieldType();

	public String getName();

	public void setName(String name);

	/**
	 * @return the fully qualified name of the field (the partial names of its parents and its own,
	 *         joined by dots).
	 */
	public String getFullName();

	/**
	 * Delegates to getFullName, so the qualified name is defined there alone.
	 */
	public default String getFieldName() {
		return getFullName();
	}

	public String getAltName();

	/**
	 * Delegates to getAltName; implementations change only getAltName.
	 */
	public default String getAlternateName() {
		return getAltName();
	}

	public void setAltName(String name);

	public String getMappingName();

	public void setMappingName(String name);

	public String getTooltip();

	public void setTooltip(String t);

	public boolean isHidden();

	public void setHidden(boolean hide);

	public boolean isRequired();

	public void setRequired(boolean required);

	public boolean isReadOnly();

	public void setReadOnly(boolean readOnly);

	/**
	 * @return true when the user may change the field's value.
	 */
	public default boolean isEditable() {
		// Only the read-only flag decides: hidden or required fields still count as editable.
		return !isReadOnly();
	}

	public int getFlags();

	public void setFlags(int flags);

	/**
	 * Like commit, can fail with PDFException; the flag and listener setters cannot.
	 */
	public void resetAll() throws PDFException;

	public void setEnabledAll(boolean state);

	/**
	 * Visible and hidden have separate setters, each taking a state.
	 */
	public void setWidgetsVisible(boolean state);

	public void setWidgetsHidden(boolean state);

	public void addListener(FieldListener listener);

	public void removeListener(FieldListener listener);

	public void addMouseListener(MouseListener l);

	public void addKeyListener(KeyListener l);

	public void commit() throws PDFException;

	public ActionEventMap getActions();

	public void setAdditionalActions(ActionEventMap actions);
}
