/*
 * Exposes a form field, or one widget annotation of a field, to document JavaScript as a Rhino
 * "Field" object, so scripts can read and change its value, option lists, trigger actions, flags
 * and widget appearance. jsConstructor stores either the field alone or a widget together with its
 * parent field. When m_Widget is set, widget accessors act on that single widget. Otherwise they
 * use the field's first widget (getWidget) or every widget of its terminal descendants
 * (getWidgets). Methods named jsFunction_, jsGet_ and jsSet_ follow Rhino's defineClass
 * convention. New Field and SignatureInfo objects are built through the current Context in the
 * parent scope, so those classes must be defined there first.
 */
package com.solvalio.pdf.javascript;

import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.RadioButtonField;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.AnnotationFlags;
import com.solvalio.pdf.widgets.swing.AnnotationHandler;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.action.ImageTool;
import com.solvalio.pdf.annotations.WidgetAnnotation;
import com.solvalio.pdf.annotations.ButtonAppearance;
import com.solvalio.pdf.form.field.ChoiceField;
import com.solvalio.pdf.form.field.ListField;
import com.solvalio.pdf.form.field.RadioField;
import com.solvalio.pdf.form.field.RadioButtonGroup;
import com.solvalio.pdf.form.field.PushButton;
import com.solvalio.pdf.form.field.CheckField;
import com.solvalio.pdf.form.field.SignatureWidget;
import com.solvalio.pdf.form.field.TextFieldWidget;
import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.pdf.form.ButtonField;
import com.solvalio.pdf.form.FieldInterface;
import com.solvalio.pdf.form.ComboBoxField;
import com.solvalio.pdf.form.ListBoxField;
import com.solvalio.pdf.form.ButtonField2;
import com.solvalio.pdf.form.CheckBoxField;
import com.solvalio.pdf.form.TextField;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Component;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class Field extends ScriptableObject {

	/**
	 * The form field that every property reads and writes. The constructor sets it either directly
	 * or from the widget's getField.
	 */
	private AcroFormField m_Field;
	/**
	 * Non-null only when the object was built from a widget annotation. Widget-level accessors
	 * then see just this widget rather than the field's widget list.
	 */
	private WidgetAnnotation m_Widget;

	/**
	 * Accepts an AcroFormField or a WidgetAnnotation. The AcroFormField branch is tested first.
	 * Any other argument leaves both members null.
	 */
	public void jsConstructor(Object field) {
		if (field instanceof AcroFormField) {
			m_Field = (AcroFormField) field;
		} else if (field instanceof WidgetAnnotation) {
			m_Widget = (WidgetAnnotation) field;
			m_Field = m_Widget.getField();
		}

	}

	/**
	 * Rhino registers the prototype under this name, and createField's newObject call looks it up
	 * by the same string.
	 */
	public String getClassName() {
		return "Field"; //$NON-NLS-1$
	}

	/**
	 * Maps the trigger name, ignoring case, to an ActionEventMap key. Keystroke, Validate,
	 * Calculate and Format are stored on the field. The mouse and focus triggers are stored on the
	 * widget from getWidget. An unrecognized name returns before anything changes.
	 */
	public void jsFunction_setAction(String cTrigger, String cScript) {

		ActionEventMap actions = null;
		String eAction = null;
		// Stays true for mouse and focus triggers; field-level triggers clear it so the field is
		// refreshed after the map is updated.
		boolean bWidget = true;
		if (cTrigger.equalsIgnoreCase("Keystroke")) {//$NON-NLS-1$
			eAction = ActionEventMap.ON_KEYSTROKE;
			bWidget = false;
			actions = getFieldTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("Validate")) {//$NON-NLS-1$
			eAction = ActionEventMap.ON_VALIDATE;
			actions = getFieldTriggerActions();
			bWidget = false;
		} else if (cTrigger.equalsIgnoreCase("Calculate")) {//$NON-NLS-1$
			eAction = ActionEventMap.ON_CALCULATE;
			actions = getFieldTriggerActions();
			bWidget = false;
		} else if (cTrigger.equalsIgnoreCase("Format")) {//$NON-NLS-1$
			eAction = ActionEventMap.ON_FORMAT;
			actions = getFieldTriggerActions();
			bWidget = false;
		} else if (cTrigger.equalsIgnoreCase("MouseUp")) {//$NON-NLS-1$
			eAction = ActionEventMap.MOUSE_UP;
			actions = getWidgetTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("MouseDown")) {//$NON-NLS-1$
			eAction = ActionEventMap.MOUSE_DOWN;
			actions = getWidgetTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("MouseEnter")) {//$NON-NLS-1$
			eAction = ActionEventMap.MOUSE_ENTER;
			actions = getWidgetTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("MouseExit")) {//$NON-NLS-1$
			eAction = ActionEventMap.MOUSE_EXIT;
			actions = getWidgetTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("OnFocus")) {//$NON-NLS-1$
			eAction = ActionEventMap.ON_FOCUS;
			actions = getWidgetTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("OnBlur")) {//$NON-NLS-1$
			eAction = ActionEventMap.ON_BLUR;
			actions = getWidgetTriggerActions();
		} else {
			// Names must match exactly apart from case, so for example "Blur" without the "On"
			// prefix is ignored.
			return;
		}

		// A fresh one-element vector is put under the key, so calling twice for the same trigger
		// replaces the earlier script instead of adding to it.
		Vector actionVector = new Vector();
		actionVector.add(new JavaScriptAction(cScript));
		actions.put(eAction, actionVector);
		
		// Only field-level triggers refresh the field. The cast requires m_Field to be a
		// FormField.
		if (!bWidget) {
			((com.solvalio.pdf.form.field.FormField) m_Field).refresh();
		}

	}

	/**
	 * Creates and attaches an empty map when the field has none, so setAction always has a map to
	 * put into. It reads through getActions but attaches through setAdditionalActions.
	 */
	private ActionEventMap getFieldTriggerActions() {
		ActionEventMap actions = m_Field.getActions();
		if (actions == null) {
			actions = new ActionEventMap();
			m_Field.setAdditionalActions(actions);
		}
		return actions;
	}

	/**
	 * Same lazy creation as above for the widget's map. getWidget returns null when there is no
	 * m_Widget and the field has no widgets, so this needs at least one widget.
	 */
	private ActionEventMap getWidgetTriggerActions() {
		WidgetAnnotation widget = getWidget();
		ActionEventMap actions = widget.getAdditionalActions();
		if (actions == null) {
			actions = new ActionEventMap();
			widget.setAdditionalActions(actions);
		}
		return actions;
	}

	/**
	 * nWidget indexes the flattened list from getWidgets, which holds only m_Widget when it is
	 * set, so only index 0 works then. An index at or past the list size does nothing. Only
	 * annotation-level CheckBoxWidget entries are affected.
	 */
	public void jsFunction_checkThisBox(Integer nWidget, Boolean bCheckIt) {
		Vector<WidgetAnnotation> widgets = getWidgets();
		if (widgets.size() > nWidget.intValue()) {
			WidgetAnnotation widget = widgets.get(nWidget);
			if (widget instanceof com.solvalio.pdf.annotation.CheckBoxWidget) {
				AnnotationFlags flags = (AnnotationFlags)((com.solvalio.pdf.annotation.CheckBoxWidget)widget).getComponent();
				// An omitted (null) bCheckIt means check the box.
				boolean checked = bCheckIt == null ? true : bCheckIt.booleanValue();
				// Check boxes and radio buttons each apply the state in their own way.
				if (flags instanceof com.solvalio.pdf.action.CheckBoxWidget) {
					((com.solvalio.pdf.action.CheckBoxWidget) flags).applyState(checked);
				} else if (flags instanceof com.solvalio.pdf.action.RadioButtonWidget) {
					((com.solvalio.pdf.action.RadioButtonWidget) flags).applyState(checked);
				}
			}
		}
	}

	/**
	 * For a field with children, this builds one new Field per terminal descendant, depth-first in
	 * child order. Example: parent a with leaf a.b and with a.c holding leaves c1 and c2 gives
	 * [a.b, c1, c2]. A field with null or empty children returns an array holding this object
	 * itself.
	 */
	public Field[] jsFunction_getArray() {
		Vector<AcroFormField> children = m_Field.getChildren();
		if (children != null) {
			if (children.size() > 0) {
				Vector<AcroFormField> fields = new Vector<AcroFormField>();
				getTerminalFields(fields, m_Field);
				Field[] araFields = new Field[fields.size()];
				for (int i = 0; i < fields.size(); i++) {
					araFields[i] = createField(fields.get(i));
				}
				return araFields;
			}
		}
		return new Field[] { this };
	}

	/**
	 * Recursive pre-order walk that appends only leaf fields to the caller's vector. Intermediate
	 * nodes are never added.
	 */
	private void getTerminalFields(Vector<AcroFormField> fields, AcroFormField field) {
		Vector<AcroFormField> children = field.getChildren();
		if (children == null || children.size() <= 0) {
			fields.add(field);
		} else {
			for (int i = 0; i < children.size(); i++) {
				getTerminalFields(fields, children.get(i));
			}
		}
	}

	/**
	 * A null index defaults to 0 and a null flag to false. An index of -1 selects the last entry.
	 * Example with display [Red, Green] and export [R, G]: (1, true) gives "G", (-1, false) gives
	 * "Green", and (5, false) gives "".
	 */
	public String jsFunction_getItemAt(Integer nIdx, Boolean bExportValue) {
		int nIndex = 0;
		if (nIdx != null) {
			nIndex = nIdx.intValue();
		}

		boolean bIsExport = false;
		if (bExportValue != null) {
			bIsExport = bExportValue.booleanValue();
		}

		if (m_Field instanceof FieldInterface) {
			FieldInterface ffield = (FieldInterface) m_Field;
			// When export values are requested and exist, an out-of-range index returns "" rather
			// than falling back to the display list. The fallback happens only when the export
			// list is null or empty.
			if (bIsExport && ffield.getExportValues() != null && ffield.getExportValues().size() > 0) {
				if (nIndex == -1) {
					return ffield.getExportValues().get(ffield.getExportValues().size() - 1);
				} else if (nIndex >= 0 && nIndex < ffield.getExportValues().size()) {
					return ffield.getExportValues().get(nIndex);
				}
			} else if (ffield.getDisplayValues() != null && ffield.getDisplayValues().size() > 0) {
				if (nIndex == -1) {
					return ffield.getDisplayValues().get(ffield.getDisplayValues().size() - 1);
				} else if (nIndex >= 0 && nIndex < ffield.getDisplayValues().size()) {
					return ffield.getDisplayValues().get(nIndex);
				}
			}
		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * Keeps display and export lists aligned by index. When the field has no export list, one is
	 * seeded from the display values. Example with display [A, B]: insertItemAt("C", undefined,
	 * -1) appends C to both lists.
	 */
	public void jsFunction_insertItemAt(String cName, String cExport, Integer nIdx) {
		if (!(m_Field instanceof FieldInterface)) {
			return;
		}

		FieldInterface ffield = (FieldInterface) m_Field;

		Vector<String> displayValues = ffield.getDisplayValues();
		if (displayValues == null) {
			displayValues = new Vector<String>();
		}

		Vector<String> exportValues = ffield.getExportValues();
		if (exportValues == null) {
			exportValues = new Vector<String>();
			exportValues.addAll(displayValues);
		}

		// When the script omits cExport, Rhino converts undefined to the string "undefined" for a
		// String parameter, so both forms fall back to the display name.
		if (cExport == null || cExport.equals("undefined")) { //$NON-NLS-1$
			cExport = cName;
		}

		// A null index means 0, so the item is inserted at the front.
		int nIndex = 0;
		if (nIdx != null) {
			nIndex = nIdx.intValue();
		}

		// -1 appends to both lists. Indexes 0 to size insert at that position. Any other index
		// leaves the lists as they were, but setOptions still runs.
		if (nIndex == -1) {
			displayValues.insertElementAt(cName, displayValues.size());
			exportValues.insertElementAt(cExport, exportValues.size());
		} else if (nIndex >= 0 && nIndex <= displayValues.size()) {
			displayValues.insertElementAt(cName, nIndex);
			exportValues.insertElementAt(cExport, nIndex);
		}

		// setOptions takes the export list first and the display list second.
		ffield.setOptions(exportValues, displayValues);
	}

	/**
	 * Checkbox widgets count as checked unless their appearance state is "Off", compared ignoring
	 * case. For a form ChoiceField, a widget counts as checked when the group value equals that
	 * widget's state. Both branches index m_Field.getWidgets directly, not the flattened list, and
	 * ignore m_Widget.
	 */
	public Boolean jsFunction_isBoxChecked(Integer nWidget) {
		if (m_Field instanceof CheckBoxField) {
			com.solvalio.pdf.annotation.CheckBoxWidget widget = (com.solvalio.pdf.annotation.CheckBoxWidget) m_Field.getWidgets().get(nWidget.intValue());
			return (widget.getAppearanceState().equalsIgnoreCase("Off")) ? Boolean.FALSE : //$NON-NLS-1$
					Boolean.TRUE;
		} else if (m_Field instanceof com.solvalio.pdf.form.ChoiceField) {
			com.solvalio.pdf.form.ChoiceField radioGroup = (com.solvalio.pdf.form.ChoiceField) m_Field;
			RadioButtonField widget = (RadioButtonField) radioGroup.getWidgets().get(nWidget);
			if (radioGroup.getValue() != null && radioGroup.getValue().equals(widget.getState())) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		}

		return Boolean.FALSE;
	}

	/**
	 * Only face 0 on push buttons is applied, to every widget of the field. Other faces and other
	 * field types change nothing.
	 */
	public void jsFunction_buttonSetCaption(String cCaption, Integer nFace) {
		Vector<WidgetAnnotation> widgets = m_Field.getWidgets();
		for (int i = 0; i < widgets.size(); i++) {
			if (m_Field instanceof PushButton && nFace.intValue() == 0) {
				widgets.get(i).setCaption(cCaption);
			}
		}
	}

	/**
	 * Reads the caption of m_Widget or the field's first widget.
	 */
	public String jsFunction_buttonGetCaption() {
		return getWidget().getCaption();
	}

	/**
	 * Acts only when popups are allowed and the field is a push button. Only when both arguments
	 * are absent does it call the component's loadImageFile with null and -1. If either argument
	 * is given, nothing happens.
	 */
	public void jsFunction_buttonImportIcon(Object cName, Object nPageNum) {
		if (!JavaScriptSettings.isAllowPopups() || !(m_Field instanceof PushButton)) {
			return;
		}

		if ((cName == null || cName instanceof Undefined) && (nPageNum == null || nPageNum instanceof Undefined)) {
			((ImageTool) getWidget().getComponent()).loadImageFile((String) null, -1);
		}
	}

	/**
	 * Passes null for both lists. Any exception is printed and swallowed, so scripts see no error.
	 */
	public void jsFunction_clearItems() {
		try {
			if (m_Field instanceof FieldInterface) {
				((FieldInterface) m_Field).setOptions(null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies only to form.field ChoiceField. Each list is bounds-checked separately, so -1 or an
	 * index past the end removes nothing, unlike getItemAt where -1 means the last item.
	 */
	public void jsFunction_deleteItemAt(Integer nIdx) {
		if (!(m_Field instanceof ChoiceField)) {
			return;
		}
		FieldInterface ffield = (FieldInterface) m_Field;
		int nIndex = nIdx.intValue();

		Vector<String> slDisplay = ffield.getDisplayValues();
		if (nIndex > -1 && nIndex < slDisplay.size()) {
			slDisplay.remove(nIndex);
		}

		Vector<String> slExport = ffield.getExportValues();
		if (nIndex > -1 && nIndex < slExport.size()) {
			slExport.remove(nIndex);
		}

		ffield.setOptions(slExport, slDisplay);
	}

	/**
	 * Accepts a JS array or a Java array. Each element is either a pair read as [display, export]
	 * or a single value used for both. Example: [["Red","R"], "Blue"] gives display [Red, Blue]
	 * and export [R, Blue], and then selects Red.
	 */
	public void jsFunction_setItems(Object oItems) throws PDFException {
		if (!(m_Field instanceof FieldInterface)) {
			return;
		}

		FieldInterface ffield = (FieldInterface) m_Field;

		Vector<String> display = new Vector<String>();
		Vector<String> exports = new Vector<String>();

		Object[] fieldNames = null;
		if (oItems instanceof NativeArray) {
			fieldNames = ((NativeArray) oItems).toArray();
		} else if (oItems instanceof Object[]) {
			fieldNames = (Object[]) oItems;
		}

		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i] instanceof NativeArray) {
				Object[] option = ((NativeArray) fieldNames[i]).toArray();
				// Element 0 of a pair is the display text and element 1 the export value.
				display.add(option[0].toString());
				exports.add(option[1].toString());
			} else if (fieldNames[i] instanceof Object[]) {
				Object[] option = (Object[]) fieldNames[i];
				display.add(option[0].toString());
				exports.add(option[1].toString());
			} else {
				display.add(fieldNames[i].toString());
				exports.add(fieldNames[i].toString());
			}
		}

		ffield.setOptions(exports, display);

		// After replacing the options, the first display entry becomes the current value. An empty
		// item list leaves the value untouched.
		if (display.size() > 0) {
			((ChoiceField) ffield).setValue(display.get(0).toString(), true, true);
		}
	}

	/**
	 * Returns a SignatureInfo only for SignatureWidget fields and null for every other type.
	 */
	public Object jsFunction_signatureInfo() {
		if (m_Field instanceof SignatureWidget) {
			return createSignatureInfo();
		}
		return null;
	}

	/**
	 * Builds the object through Rhino so it gets the scope's SignatureInfo prototype, with the
	 * field passed as the constructor argument. Context.enter is paired with exit in finally, so
	 * the thread's context count is restored even if newObject throws.
	 */
	public SignatureInfo createSignatureInfo() {
		Context cx = Context.enter();
		try {
			Object[] cargs = new Object[1];
			cargs[0] = m_Field;
			SignatureInfo signatureInfo = (SignatureInfo) cx.newObject(getParentScope(), "SignatureInfo", cargs); //$NON-NLS-1$

			return signatureInfo;
		} finally {
			Context.exit();
		}
	}

	/**
	 * borderColor is an alias that delegates both ways to strokeColor.
	 */
	public Object[] jsGet_borderColor() {
		return jsGet_strokeColor();
	}

	public void jsSet_borderColor(Object oColor) {
		jsSet_strokeColor(oColor);
	}

	/**
	 * Maps the widget's single-letter line style back to a Border name. An unrecognized letter
	 * reports solid, and a missing widget gives null.
	 */
	public String jsGet_borderStyle() {
		WidgetAnnotation widget = getWidget();
		if (widget == null) {
			return null;
		}

		switch (widget.getLineStyle()) {
		case 'S':
			return Border.s;
		case 'D':
			return Border.d;
		case 'B':
			return Border.b;
		case 'I':
			return Border.i;
		case 'U':
			return Border.u;
		}
		return Border.s;
	}

	/**
	 * Names are checked by Border.validate before any widget changes, so an invalid name is a
	 * no-op. Each widget of m_Field is updated, even when this object wraps one widget, and its
	 * appearance is recomputed.
	 */
	public void jsSet_borderStyle(String cBorder) {
		Vector<WidgetAnnotation> widgets = m_Field.getWidgets();
		if (!Border.validate(cBorder)) {
			return;
		}

		for (int i = 0; i < widgets.size(); i++) {
			widgets.get(i).setLineStyle(Border.getBorderStyleChar(cBorder));
			widgets.get(i).recomputeAppearance();
		}
	}

	/**
	 * borderWidth delegates both ways to lineWidth.
	 */
	public Integer jsGet_borderWidth() {
		return jsGet_lineWidth();
	}

	public void jsSet_borderWidth(Integer nWidth) {
		jsSet_lineWidth(nWidth);
	}

	/**
	 * Position of this field in the form's field list, matched by full name. Example: fields [a,
	 * b, c] for field b gives 1. Returns null when the name is absent or the form has no list.
	 */
	public Integer jsGet_calcOrderIndex() {
		Vector<AcroFormField> fields = ((com.solvalio.pdf.form.field.FormField) m_Field).getForm().getFields();
		if (fields != null) {
			for (int i = 0; i < fields.size(); i++) {
				if (fields.get(i).getFullName().equals(m_Field.getFullName())) {
					return Integer.valueOf(i);
				}
			}
		}
		return null;
	}

	/**
	 * Only form.field TextFieldWidget fields have a limit. Other types report null.
	 */
	public Integer jsGet_charLimit() {
		if (m_Field instanceof TextFieldWidget) {
			return ((TextFieldWidget) m_Field).getMaxLength();
		}

		return null;
	}

	/**
	 * Stores the limit on the field and copies it onto each annotation-level text widget, so both
	 * levels hold the same value.
	 */
	public void jsSet_charLimit(Integer nLimit) {
		if (m_Field instanceof TextFieldWidget) {
			((TextFieldWidget) m_Field).setMaxLength(nLimit.intValue());

			Vector<WidgetAnnotation> widgets = m_Field.getWidgets();
			for (int i = 0; i < widgets.size(); i++) {
				if (widgets.get(i) instanceof com.solvalio.pdf.annotation.TextFieldWidget) {
					((com.solvalio.pdf.annotation.TextFieldWidget) widgets.get(i)).setMaxLength(nLimit);
				}
			}
		}
	}

	/**
	 * Non-text fields report false instead of null.
	 */
	public Boolean jsGet_comb() {
		return m_Field instanceof TextFieldWidget && ((TextFieldWidget) m_Field).isComb() ? Boolean.TRUE
				: Boolean.FALSE;
	}

	/**
	 * A null argument or a non-text field leaves the flag unchanged.
	 */
	public void jsSet_comb(Boolean bComb) {
		if (m_Field instanceof TextFieldWidget && bComb != null) {
			((TextFieldWidget) m_Field).setComb(bComb.booleanValue());
		}
	}

	/**
	 * Returns the choice field's flag, or false for other field types.
	 */
	public Boolean jsGet_commitOnSelChange() {
		if (m_Field instanceof ChoiceField) {
			return ((ChoiceField) m_Field).isCommitOnChange();
		}

		return Boolean.FALSE;
	}

	public void jsSet_commitOnSelChange(Boolean bChange) {
		if (m_Field instanceof ChoiceField) {
			((ChoiceField) m_Field).setCommitOnChange(bChange);
		}
	}

	/**
	 * One selected value is returned as a plain int, and several as an Integer array. Example:
	 * options [Red, Green, Blue] with Green selected gives 1, and Red plus Blue gives [0, 2]. A
	 * non-choice field or null selection gives -1.
	 */
	public Object jsGet_currentValueIndices() {
		if (m_Field instanceof ChoiceField) {
			Vector<String> values = ((ChoiceField) m_Field).getSelectedValues();
			if (values != null) {

				int[] indices = ((ChoiceField) m_Field).getIndices(values);
				if (indices.length == 1) {
					return indices[0];
				}

				Integer ret[] = new Integer[indices.length];
				for (int i = 0; i < indices.length; i++) {
					ret[i] = indices[i];
				}

				return ret;
			}
		}

		return -1;
	}

	/**
	 * Accepts one Number, a Number[], or a JS array whose elements are cast to Number. Any other
	 * input is ignored. The indexes are turned into display values and passed to setValues.
	 */
	public void jsSet_currentValueIndices(Object oIndices) throws PDFException {
		if (!(m_Field instanceof ChoiceField)) {
			return;
		}

		ChoiceField choiceField = (ChoiceField) m_Field;

		int[] indices;
		if (oIndices instanceof Number) {
			indices = new int[] { ((Number) oIndices).intValue() };
		} else if (oIndices instanceof Number[]) {
			Number[] numbers = (Number[]) oIndices;
			indices = new int[numbers.length];
			for (int i = 0; i < numbers.length; i++) {
				indices[i] = numbers[i].intValue();
			}
		} else if (oIndices instanceof NativeArray) {
			Object[] objects = ((NativeArray) oIndices).toArray();
			indices = new int[objects.length];
			for (int i = 0; i < objects.length; i++) {
				indices[i] = ((Number) objects[i]).intValue();
			}
		} else {
			return;
		}

		Vector<String> values = choiceField.getDisplayValues(indices);
		choiceField.setValues(values);
	}

	/**
	 * The type checks run in the order shown and the first match wins. Unmatched types give null.
	 */
	public String jsGet_defaultValue() {
		if (m_Field instanceof ListField) {
			return ((ListField) m_Field).getDefaultValue();
		} else if (m_Field instanceof RadioButtonGroup) {
			return ((RadioButtonGroup) m_Field).getDefaultValue();
		} else if (m_Field instanceof ChoiceField) {
			return ((ChoiceField) m_Field).getDefaultValue();
		} else if (m_Field instanceof TextFieldWidget) {
			return ((TextFieldWidget) m_Field).getDefaultValue();
		}
		return null;
	}

	/**
	 * Uses the same type order as the getter. Unmatched types are left unchanged.
	 */
	public void jsSet_defaultValue(String cDefault) {
		if (m_Field instanceof ListField) {
			((ListField) m_Field).setDefaultValue(cDefault);
		} else if (m_Field instanceof RadioButtonGroup) {
			((RadioButtonGroup) m_Field).setDefaultValue(cDefault);
		} else if (m_Field instanceof ChoiceField) {
			((ChoiceField) m_Field).setDefaultValue(cDefault);
		} else if (m_Field instanceof TextFieldWidget) {
			((TextFieldWidget) m_Field).setDefaultValue(cDefault);
		}
	}

	/**
	 * Only text fields can report true.
	 */
	public Boolean jsGet_doNotScroll() {
		return m_Field instanceof TextFieldWidget && ((TextFieldWidget) m_Field).isDoNotScroll()
				? Boolean.TRUE
				: Boolean.FALSE;
	}

	public void jsSet_doNotScroll(Boolean bDoNotScroll) {
		if (m_Field instanceof TextFieldWidget && bDoNotScroll != null) {
			((TextFieldWidget) m_Field).setDoNotScroll(bDoNotScroll.booleanValue());
		}
	}

	/**
	 * CheckField stores the opposite sense, so its spell-check flag is negated here.
	 */
	public Boolean jsGet_doNotSpellCheck() {
		if (m_Field instanceof TextFieldWidget) {
			return ((TextFieldWidget) m_Field).isDoNotSpellCheck();
		} else if (m_Field instanceof CheckField) {
			return !((CheckField) m_Field).isSpellCheck();
		}

		return Boolean.FALSE;
	}

	public void jsSet_doNotSpellCheck(Boolean bCheck) {
		if (m_Field instanceof TextFieldWidget && bCheck != null) {
			((TextFieldWidget) m_Field).setDoNotSpellCheck(bCheck.booleanValue());
		} else if (m_Field instanceof CheckField && bCheck != null) {
			((CheckField) m_Field).setDoNotSpellCheck(bCheck);
		}
	}

	/**
	 * Always false. The matching setter below ignores its argument.
	 */
	public Boolean jsGet_delay() {
		return Boolean.FALSE;
	}

	public void jsSet_delay(Boolean bDelay) {
	}

	/**
	 * Derived from one widget. Hidden takes precedence. Otherwise a non-printing widget is
	 * noPrint, and a printing widget is noView or visible depending on its noView flag. This needs
	 * getWidget to return a widget.
	 */
	public Integer jsGet_display() {
		WidgetAnnotation widget = getWidget();
		if (widget.isHidden()) {
			return Display.hidden;
		} else {
			if (widget.isPrint()) {
				if (widget.isNoView()) {
					return Display.noView;
				} else {
					return Display.visible;
				}
			} else {
				return Display.noPrint;
			}
		}
	}

	/**
	 * Applies the chosen flags to every widget from getWidgets. A value outside the four Display
	 * codes leaves the flags alone but still runs the component step below.
	 */
	public void jsSet_display(Integer nDisplay) {
		Vector<WidgetAnnotation> widgets = getWidgets();
		for (int i = 0; i < widgets.size(); i++) {
			if (Display.visible.equals(nDisplay)) {
				widgets.get(i).setHidden(false);
				widgets.get(i).setPrint(true);
			} else if (Display.noView.equals(nDisplay)) {
				widgets.get(i).setNoView(true);
				widgets.get(i).setHidden(true);
				widgets.get(i).setPrint(true);
			} else if (Display.noPrint.equals(nDisplay)) {
				widgets.get(i).setHidden(false);
				widgets.get(i).setPrint(false);
			} else if (Display.hidden.equals(nDisplay)) {
				widgets.get(i).setHidden(true);
				widgets.get(i).setPrint(false);
			}

			// Only a Swing component whose parent is a PageView is synced with the viewer. When
			// ClientProperties.isFlagG holds for the viewer, the component is forced visible
			// whatever the flags say.
			Component comp = widgets.get(i).getComponent();
			if (comp != null && comp.getParent() instanceof PageView) {
				PdfViewerPanel dm = ((PageView) comp.getParent()).getDocumentModel();
				if (ClientProperties.isFlagG(dm)) {
					comp.setVisible(true);
				}

				if (dm.getAnnotationHandler() instanceof AnnotationHandler) {

					boolean bSelect = false;
					// For noView or hidden, the component is added to the handler's selected set
					// if missing. For any other value, it is removed if present.
					if (nDisplay == Display.noView || nDisplay == Display.hidden) {
						if (!((AnnotationHandler) dm.getAnnotationHandler()).getSelectedComponents().contains(comp)) {
							bSelect = true;
						}
					} else if (((AnnotationHandler) dm.getAnnotationHandler()).getSelectedComponents().contains(comp)) {
						((AnnotationHandler) dm.getAnnotationHandler()).getSelectedComponents().remove(comp);
						bSelect = false;
					}

					if (bSelect) {
						((AnnotationHandler) dm.getAnnotationHandler()).getSelectedComponents().add(comp);
					}

				}
			}
		}
	}

	/**
	 * Always null; no document object is returned.
	 */
	public Object jsGet_doc() {
		return null;
	}

	/**
	 * Only CheckField fields report this flag. Every other type gives false.
	 */
	public Boolean jsGet_editable() {
		return m_Field instanceof CheckField && ((CheckField) m_Field).isEdit() ? Boolean.TRUE : Boolean.FALSE;
	}

	public void jsSet_editable(Boolean b) {
		if (m_Field instanceof CheckField && b != null) {
			((CheckField) m_Field).setEdit(b.booleanValue());
		}
	}

	/**
	 * For a ListField, the state name of each widget is read through a cast to ButtonAppearance. A
	 * RadioButtonGroup gives its option strings. Every other type gives an empty array.
	 */
	public String[] jsGet_exportValues() {
		if (m_Field instanceof ListField) {
			Vector options = ((ListField) m_Field).getWidgets();
			String[] values = new String[options.size()];
			for (int i = 0; i < options.size(); i++) {
				values[i] = ((ButtonAppearance) options.get(i)).getState();
			}
			return values;
		} else if (m_Field instanceof RadioButtonGroup) {
			Vector<String> options = ((RadioButtonGroup) m_Field).getOptions();
			String[] values = new String[options.size()];
			for (int i = 0; i < options.size(); i++) {
				values[i] = options.get(i).toString();
			}
			return values;
		}

		return new String[0];
	}

	/**
	 * A JS array is converted to an array, and any other value is cast to Object[].
	 */
	public void jsSet_exportValues(Object oObj) {
		Object[] options;
		if (oObj instanceof NativeArray) {
			options = ((NativeArray) oObj).toArray();
		} else {
			options = (Object[]) oObj;
		}

		if (m_Field instanceof CheckBoxField) {
			Vector<WidgetAnnotation> widgets = ((CheckBoxField) m_Field).getWidgets();
			int nCount = Math.max(options.length, widgets.size());
			for (int i = 0; i < nCount; i++) {

			}
		} else if (m_Field instanceof com.solvalio.pdf.form.ChoiceField) {
			// The vector returned by getOptions is cleared and refilled in place, with each
			// element cast to String. No setter is called afterwards.
			Vector<String> options2 = ((com.solvalio.pdf.form.ChoiceField) m_Field).getOptions();
			options2.removeAllElements();

			for (int i = 0; i < options.length; i++) {
				options2.add((String) options[i]);
			}
		}

	}

	public Boolean jsGet_fileSelect() {
		return m_Field instanceof TextFieldWidget && ((TextFieldWidget) m_Field).isFileSelect()
				? Boolean.TRUE
				: Boolean.FALSE;
	}

	public void jsSet_fileSelect(Boolean bFileSelect) {
		if (m_Field instanceof TextFieldWidget && bFileSelect != null) {
			((TextFieldWidget) m_Field).setFileSelect(bFileSelect.booleanValue());
		}
	}

	/**
	 * Color of m_Widget or the first widget, converted to a script array by Color.getColorArray.
	 */
	public Object[] jsGet_fillColor() {
		return Color.getColorArray(getWidget().getFillColor());
	}

	/**
	 * Converts the script value for each widget of m_Field and recomputes that widget's
	 * appearance.
	 */
	public void jsSet_fillColor(Object nFill) {
		Vector<WidgetAnnotation> widgets = m_Field.getWidgets();
		for (int i = 0; i < widgets.size(); i++) {
			widgets.get(i).setFillColor(Color.getJavaColor(QJSUtil.getArray(nFill)));
			widgets.get(i).recomputeAppearance();
		}
	}

	/**
	 * A widget-backed object reports its own flag. Otherwise the result is true when any widget of
	 * the field is hidden, and false when there are none.
	 */
	public Boolean jsGet_hidden() {
		if (m_Widget != null) {
			return m_Widget.isHidden();
		}

		boolean hidden = false;
		Vector<WidgetAnnotation> widgets = m_Field.getWidgets();
		for (int i = 0; i < m_Field.getWidgets().size(); i++) {
			if (widgets.get(i).isHidden()) {
				hidden = true;
			}
		}

		return hidden;
	}

	/**
	 * Sets the flag on each widget from getWidgets. Hidden components are added to the viewer
	 * handler's selected set and shown ones are removed, as in jsSet_display.
	 */
	public void jsSet_hidden(Boolean b) {
		Vector<WidgetAnnotation> widgets = getWidgets();
		for (int i = 0; i < widgets.size(); i++) {
			widgets.get(i).setHidden(b.booleanValue());

			Component comp = widgets.get(i).getComponent();
			if (comp != null && comp.getParent() instanceof PageView) {
				PdfViewerPanel dm = ((PageView) comp.getParent()).getDocumentModel();
				if (ClientProperties.isFlagG(dm)) {
					comp.setVisible(true);
				}

				if (dm.getAnnotationHandler() instanceof AnnotationHandler) {

					if (b && !((AnnotationHandler) dm.getAnnotationHandler()).getSelectedComponents().contains(comp)) {
						((AnnotationHandler) dm.getAnnotationHandler()).getSelectedComponents().add(comp);
					} else if (!b && ((AnnotationHandler) dm.getAnnotationHandler()).getSelectedComponents().contains(comp)) {
						((AnnotationHandler) dm.getAnnotationHandler()).getSelectedComponents().remove(comp);
					}
				}
			}

		}
	}

	/**
	 * The stored double is truncated by the int cast; for example 2.7 reads back as 2.
	 */
	public Integer jsGet_lineWidth() {
		return (int) getWidget().getOpacity();
	}

	/**
	 * Writes the value to each widget of m_Field and recomputes its appearance.
	 */
	public void jsSet_lineWidth(Integer nLine) {
		Vector<WidgetAnnotation> widgets = m_Field.getWidgets();
		for (int i = 0; i < widgets.size(); i++) {
			widgets.get(i).setOpacity(nLine.doubleValue());
			widgets.get(i).recomputeAppearance();
		}
	}

	/**
	 * Only text fields can report true.
	 */
	public Boolean jsGet_multiline() {
		return m_Field instanceof TextFieldWidget && ((TextFieldWidget) m_Field).isMultiline() ? Boolean.TRUE
				: Boolean.FALSE;
	}

	/**
	 * Only RadioField fields can report true.
	 */
	public Boolean jsGet_multipleSelection() {
		return m_Field instanceof RadioField && ((RadioField) m_Field).isMultiSelect() ? Boolean.TRUE : Boolean.FALSE;
	}

	public void jsSet_multipleSelection(Boolean bMulti) {
		if (m_Field instanceof RadioField && bMulti != null) {
			((RadioField) m_Field).setMultiSelect(bMulti.booleanValue());
		}
	}

	/**
	 * A widget-backed object on a field with several widgets gets the full name plus its index,
	 * for example "group.1" for the second widget. Otherwise, including when m_Widget is not in
	 * the list, the plain full name is returned.
	 */
	public String jsGet_name() {
		if (m_Widget != null) {
			if (m_Field.getWidgets().size() > 1) {
				Vector<WidgetAnnotation> widgets = m_Field.getWidgets();
				for (int i = 0; i < widgets.size(); i++) {
					if (widgets.get(i).equals(m_Widget)) {
						return m_Field.getFullName() + "." + i; //$NON-NLS-1$
					}
				}
			}
		}

		return m_Field.getFullName();
	}

	/**
	 * Counts the display values of a choice field. Other fields, or a null list, give 0.
	 */
	public Integer jsGet_numItems() {
		if (m_Field instanceof ChoiceField) {
			Vector<String> displayValues = ((ChoiceField) m_Field).getDisplayValues();
			if (displayValues != null) {
				return Integer.valueOf(displayValues.size());
			}
		}

		return Integer.valueOf(0);
	}

	/**
	 * One widget gives a single page index, and several give an array in widget order. No widgets,
	 * or a null list, gives -1. Each result is wrapped with Context.javaToJS for the parent scope.
	 */
	public Object jsGet_page() throws PDFException {
		Vector<WidgetAnnotation> widgets = m_Field.getWidgets();
		if (widgets != null && widgets.size() == 1) {
			return Context.javaToJS(getWidgetPageNumber(widgets.get(0)), getParentScope());
		} else if (widgets != null && widgets.size() > 1) {

			Integer[] pages = new Integer[widgets.size()];
			for (int i = 0; i < widgets.size(); i++) {
				pages[i] = Integer.valueOf(getWidgetPageNumber(widgets.get(i)));
			}

			return Context.javaToJS(pages, getParentScope());
		}
		return Context.javaToJS(-1, getParentScope());
	}

	/**
	 * Uses the live component's page when there is one. Otherwise it scans pages from 0 for an
	 * annotation list containing the widget, costing one lookup per page. It returns -1 when none
	 * matches or a PDFException is thrown, printing the exception.
	 */
	private int getWidgetPageNumber(WidgetAnnotation widget) {
		WidgetComponent comp = (WidgetComponent) widget.getComponent();
		if (comp != null) {
			return comp.getPage().getPageIndex();
		} else {
			IPDFDocument doc = ((com.solvalio.pdf.form.field.FormField) m_Field).getForm().getDocument();
			int nPageCount = doc.getPageCount();
			try {
				for (int i = 0; i < nPageCount; i++) {
					if (doc.getIPage(i).getAnnotations().contains(widget)) {
						return i;
					}
				}
			} catch (PDFException e) {
				e.printStackTrace();
			}
			return -1;
		}
	}

	/**
	 * Only text fields can report true.
	 */
	public Boolean jsGet_password() {
		return m_Field instanceof TextFieldWidget && ((TextFieldWidget) m_Field).isPassword() ? Boolean.TRUE
				: Boolean.FALSE;
	}

	public void jsSet_password(Boolean bPassword) {
		if (m_Field instanceof TextFieldWidget && bPassword != null) {
			((TextFieldWidget) m_Field).setPassword(bPassword.booleanValue());
		}
	}

	public Boolean jsGet_readonly() {
		return m_Field.isRequired() ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * A null argument leaves the flag unchanged.
	 */
	public void jsSet_readonly(Boolean b) {
		if (b != null) {
			m_Field.setRequired(b.booleanValue());
		}
	}

	public Boolean jsGet_required() {
		return m_Field.isReadOnly() ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Bounds of the first widget as [minX, minY, maxX, maxY]. Example: x=10, y=20, width 100,
	 * height 30 gives [10, 20, 110, 50].
	 */
	public Double[] jsGet_rect() {
		Rectangle2D rec = getWidget().getBounds();
		return new Double[] { Double.valueOf(rec.getMinX()), Double.valueOf(rec.getMinY()), Double.valueOf(rec.getMaxX()),
				Double.valueOf(rec.getMaxY()) };
	}

	/**
	 * A null argument leaves the flag unchanged.
	 */
	public void jsSet_required(Boolean b) {
		if (b != null) {
			((com.solvalio.pdf.form.field.FormField) m_Field).setReadOnly(b.booleanValue());
		}
	}

	/**
	 * Border color of m_Widget or the first widget, as a script color array.
	 */
	public Object[] jsGet_strokeColor() {
		return Color.getColorArray(getWidget().getBorderColor());
	}

	/**
	 * Applies to every widget of m_Field. A widget with no border color and zero opacity first
	 * gets opacity 1. The appearance is then recomputed and the Swing component refreshed, and
	 * this setter is the only caller of updateComponent.
	 */
	public void jsSet_strokeColor(Object oColor) {
		Vector<WidgetAnnotation> widgets = m_Field.getWidgets();

		for (int i = 0; i < widgets.size(); i++) {
			WidgetAnnotation widget = widgets.get(i);
			if (widget.getBorderColor() == null && widget.getOpacity() == 0) {
				widget.setOpacity(1);
			}

			widget.setBorderColor(Color.getJavaColor(QJSUtil.getArray(oColor)));
			widget.recomputeAppearance();

			updateComponent(widget);
		}
	}

	/**
	 * Checkbox and radio widgets keep their style character as the caption, one of the Field.Style
	 * constants. Other widgets give null.
	 */
	public String jsGet_style() {
		WidgetAnnotation widget = getWidget();
		if (widget instanceof com.solvalio.pdf.annotation.CheckBoxWidget || widget instanceof RadioButtonField) {
			return widget.getCaption();
		}

		return null;
	}

	/**
	 * Changes only m_Widget or the first widget, not every widget of the field.
	 */
	public void jsSet_style(String cAppearance) {
		WidgetAnnotation widget = getWidget();
		if (widget instanceof com.solvalio.pdf.annotation.CheckBoxWidget || widget instanceof RadioButtonField) {
			widget.setCaption(cAppearance);
			widget.recomputeAppearance();
		}
	}

	/**
	 * Always an empty string. The setter below ignores its argument.
	 */
	public String jsGet_submitName() {
		return ""; //$NON-NLS-1$
	}

	public void jsSet_submitName(String cName) {
	}

	/**
	 * The widget must be a FieldWidget for the cast to succeed.
	 */
	public Object[] jsGet_textColor() {
		FieldWidget widget = (FieldWidget) getWidget();
		return Color.getColorArray(widget.getTextColor());
	}

	/**
	 * Each widget takes the new color. Appearance is recomputed only when the argument is not
	 * already a java.awt.Color and an earlier color existed and differs. Example: black changed to
	 * red recomputes, while a widget with no earlier color does not.
	 */
	public void jsSet_textColor(Object oColor) {
		Vector<WidgetAnnotation> widgets = m_Field.getWidgets();
		for (int i = 0; i < widgets.size(); i++) {
			FieldWidget widget = (FieldWidget) widgets.get(i);
			java.awt.Color fc = Color.getJavaColor(QJSUtil.getArray(oColor));

			java.awt.Color origColor = widget.getTextColor();
			widget.setTextColor(fc);

			if (!(oColor instanceof java.awt.Color) && origColor != null && !origColor.equals(fc)) {
				widget.recomputeAppearance();
			}
		}
	}

	/**
	 * The type checks run in the order shown, the first match decides, and no match gives
	 * "unknown".
	 */
	public String jsGet_type() {
		if (m_Field instanceof TextField) {
			return "text"; //$NON-NLS-1$
		}

		if (m_Field instanceof CheckBoxField) {
			return "checkbox"; //$NON-NLS-1$
		}

		if (m_Field instanceof com.solvalio.pdf.form.ChoiceField) {
			return "radiobutton"; //$NON-NLS-1$
		}

		if (m_Field instanceof ButtonField) {
			return "signature"; //$NON-NLS-1$
		}

		if (m_Field instanceof ComboBoxField) {
			return "combobox"; //$NON-NLS-1$
		}

		if (m_Field instanceof ListBoxField) {
			return "listbox"; //$NON-NLS-1$
		}

		if (m_Field instanceof ButtonField2) {
			return "button";//$NON-NLS-1$
		}

		return "unknown";//$NON-NLS-1$
	}

	/**
	 * userName reads and writes the field's alternate name.
	 */
	public String jsGet_userName() {
		return m_Field.getAltName();
	}

	public void jsSet_userName(String cName) {
		m_Field.setAltName(cName);
	}

	/**
	 * Text, checkbox and form choice values pass through QJSUtil.parse. A ButtonField gives
	 * "signature" when signed and "" otherwise. Other FieldInterface fields give a JS array for
	 * several selections, one parsed value for a single selection, and null for none.
	 */
	public Object jsGet_value() {
		if (m_Field instanceof TextField) {
			return QJSUtil.parse(((TextField) m_Field).getValue());
		}

		if (m_Field instanceof CheckBoxField) {
			return QJSUtil.parse(((CheckBoxField) m_Field).getValue());
		}

		if (m_Field instanceof com.solvalio.pdf.form.ChoiceField) {
			return QJSUtil.parse(((com.solvalio.pdf.form.ChoiceField) m_Field).getValue());
		}

		if (m_Field instanceof ButtonField) {
			if (((ButtonField) m_Field).isSigned()) {
				return "signature";//$NON-NLS-1$
			}
			return ""; //$NON-NLS-1$;
		}

		if (m_Field instanceof FieldInterface) {
			Vector<String> selectedValues = ((FieldInterface) m_Field).getSelectedValues();
			if (selectedValues != null && selectedValues.size() > 1) {
				// The array is created in this object's scope through the current Context.
				return Context.getCurrentContext().newArray(this, selectedValues.toArray());
			} else if (selectedValues != null && selectedValues.size() > 0) {
				return QJSUtil.parse(selectedValues.get(0));
			}
		}

		return null;
	}

	/**
	 * Text fields convert the value with QJSUtil.toString, and the other branches use toString.
	 * For multi-select fields, a Java array must really be a String[], and JS array elements are
	 * each cast to String. Any other value is set as a single selection.
	 */
	public void jsSet_value(Object oValue) throws PDFException {
		String value = oValue == null ? null : oValue.toString();
		if (m_Field instanceof TextField) {
			((TextFieldWidget) m_Field).setValue(oValue == null ? null : QJSUtil.toString(oValue));
		} else if (m_Field instanceof CheckBoxField) {
			((ListField) m_Field).setValue(value);
		} else if (m_Field instanceof com.solvalio.pdf.form.ChoiceField) {
			((RadioButtonGroup) m_Field).setValue(value);
		} else if (m_Field instanceof FieldInterface) {
			if (oValue instanceof Object[]) {
				String[] values = (String[]) oValue;
				Vector<String> vecvalues = new Vector<String>(Arrays.asList(values));
				((ChoiceField) m_Field).setValues(vecvalues);
			} else if (oValue instanceof NativeArray) {
				Vector<String> vValues = new Vector<String>();
				NativeArray a = (NativeArray) oValue;
				for (int i = 0; i < a.size(); i++) {
					vValues.add((String) a.get(i));
				}

				((ChoiceField) m_Field).setValues(vValues);
			} else {
				((ChoiceField) m_Field).setValue(value, true, true);
			}
		}
	}

	public String jsGet_valueAsString() {
		if (m_Field instanceof TextField) {
			return StringUtil.valueToString((Object) ((TextField) m_Field).getValue());
		}

		if (m_Field instanceof CheckBoxField) {
			return StringUtil.valueToString((Object) ((CheckBoxField) m_Field).getValue());
		}

		if (m_Field instanceof com.solvalio.pdf.form.ChoiceField) {
			return StringUtil.valueToString((Object) ((com.solvalio.pdf.form.ChoiceField) m_Field).getValue());
		}

		if (m_Field instanceof ButtonField) {
			return "signature";//$NON-NLS-1$
		}

		if (m_Field instanceof FieldInterface) {
			// Joins the selected values with QJSUtil.arrayToString.
			return QJSUtil.arrayToString(((FieldInterface) m_Field).getSelectedValues().toArray());
		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * Activation is queued on the Swing event dispatch thread. The component is read when the task
	 * runs, so a component that is null at that moment means nothing happens.
	 */
	public void jsFunction_setFocus() {
		final WidgetAnnotation widget = getWidget();
		if (widget != null) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					if (widget.getComponent() != null) {
						((WidgetComponent) widget.getComponent()).activate(true);
					}
				}
			});
		}
	}

	/**
	 * Prefers m_Widget, then the first widget of m_Field itself, not of its children. Returns null
	 * when neither exists, so callers that dereference the result need a widget.
	 */
	private WidgetAnnotation getWidget() {
		if (m_Widget != null) {
			return m_Widget;
		}

		Vector<WidgetAnnotation> widgets = m_Field.getWidgets();
		if (widgets != null && widgets.size() > 0) {
			return widgets.get(0);
		}

		return null;
	}

	/**
	 * Builds a Field in the parent scope with the given field as the constructor argument, and
	 * pairs Context.enter with exit in finally.
	 */
	private Field createField(AcroFormField acroFormField) {
		Context cx = Context.enter();
		try {
			Object[] cargs = new Object[1];
			cargs[0] = acroFormField;
			Field field = (Field) cx.newObject(getParentScope(), "Field", cargs); //$NON-NLS-1$

			return field;
		} finally {
			Context.exit();
		}
	}

	/**
	 * Always returns a new vector, so callers can change it without touching the field's own list.
	 * It holds m_Widget alone, or the widgets of every terminal descendant.
	 */
	private Vector<WidgetAnnotation> getWidgets() {
		Vector<WidgetAnnotation> widgets = new Vector<WidgetAnnotation>();
		if (m_Widget != null) {
			widgets.add(m_Widget);
		} else {
			addWidgets(widgets, m_Field);
		}

		return widgets;
	}

	/**
	 * Only leaf fields contribute widgets. A field that has children adds none of its own.
	 */
	private void addWidgets(Vector<WidgetAnnotation> widgets, AcroFormField acrofield) {
		// If this is a terminal field, then just add its widgets
		if (acrofield.getChildren() == null || acrofield.getChildren().size() <= 0) {
			widgets.addAll(acrofield.getWidgets());
		} else {
			Vector<AcroFormField> children = acrofield.getChildren();
			for (int i = 0; i < children.size(); i++) {
				addWidgets(widgets, children.get(i));
			}
		}
	}

	/**
	 * Only AbstractWidget components are refreshed. Components of other types are left alone.
	 */
	private void updateComponent(WidgetAnnotation widget) {
		JComponent comp = widget.getComponent();
		if (comp instanceof AbstractWidget) {
			((AbstractWidget) comp).refresh();
		}
	}

	/**
	 * Style constants for checkbox and radio widgets. Each getter returns a one-character string,
	 * which jsSet_style stores as the widget caption.
	 */
	public static class Style extends ScriptableObject {

		public static final String CHECK = "4"; //$NON-NLS-1$
		public static final String CROSS = "8"; //$NON-NLS-1$
		public static final String DIAMOND = "u"; //$NON-NLS-1$
		public static final String CIRCLE = "l"; //$NON-NLS-1$
		public static final String SQUARE = "n"; //$NON-NLS-1$
		public static final String STAR = "H"; //$NON-NLS-1$

		@Override
		public String getClassName() {
			return "Field.Style"; //$NON-NLS-1$
		}

		public String jsGet_ch() {
			return CHECK;
		}

		public String jsGet_cr() {
			return CROSS;
		}

		public String jsGet_di() {
			return DIAMOND;
		}

		public String jsGet_ci() {
			return CIRCLE;
		}

		public String jsGet_sq() {
			return SQUARE;
		}

		public String jsGet_st() {
			return STAR;
		}

	}

	/**
	 * Border style names for scripts. getBorderStyleChar turns a name into the widget's
	 * single-letter line style, and jsGet_borderStyle maps the letter back.
	 */
	public static class Border extends ScriptableObject {

		public static final String s = "solid"; //$NON-NLS-1$
		public static final String d = "dashed"; //$NON-NLS-1$
		public static final String b = "beveled"; //$NON-NLS-1$
		public static final String i = "inset"; //$NON-NLS-1$
		public static final String u = "underline"; //$NON-NLS-1$

		@Override
		public String getClassName() {
			return "Field.Border"; //$NON-NLS-1$
		}

		public String jsGet_s() {
			return s;
		}

		public String jsGet_d() {
			return d;
		}

		public String jsGet_b() {
			return b;
		}

		public String jsGet_i() {
			return i;
		}

		public String jsGet_u() {
			return u;
		}

		/**
		 * Any name other than dashed, beveled, inset or underline, including solid, maps to 'S'.
		 */
		public static char getBorderStyleChar(String cBorder) {
			if (cBorder.equals(d)) {
				return 'D';
			} else if (cBorder.equals(b)) {
				return 'B';
			} else if (cBorder.equals(i)) {
				return 'I';
			} else if (cBorder.equals(u)) {
				return 'U';
			}

			return 'S';
		}

		/**
		 * The match is exact and case-sensitive, so "Solid" is rejected. Null is rejected too.
		 */
		public static boolean validate(String cBorder) {
			boolean valid = false;
			if (cBorder == null) {
				valid = false;
			} else if (cBorder.equals(b) || cBorder.equals(d) || cBorder.equals(i) || cBorder.equals(s) || cBorder.equals(u)) {
				valid = true;
			}

			return valid;
		}
	}

	/**
	 * Display codes 0 to 3 that jsGet_display returns and jsSet_display accepts.
	 */
	public static class Display extends ScriptableObject {
		public static final Integer visible = Integer.valueOf(0);
		public static final Integer hidden = Integer.valueOf(1);
		public static final Integer noPrint = Integer.valueOf(2);
		public static final Integer noView = Integer.valueOf(3);

		@Override
		public String getClassName() {
			return "Field.Display"; //$NON-NLS-1$
		}

		public Integer jsGet_visible() {
			return visible;
		}

		public Integer jsGet_hidden() {
			return hidden;
		}

		public Integer jsGet_noView() {
			return noView;
		}

		public Integer jsGet_noPrint() {
			return noPrint;
		}
	}

}
