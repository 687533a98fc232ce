package com.solvalio.pdf.form.field;

import com.solvalio.xml.Attributes2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.javascript.Event;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfValue;
import com.solvalio.pdf.form.FieldInterface;
import com.solvalio.util.DebugLog;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.rb.document.PDFDocumentBase;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * Base class for choice form fields, i.e. combo and list boxes
 */
public abstract class ChoiceField extends FormField implements FieldInterface{
	/**
	 * Used to store export values of fields from the options array
	 */
	protected Vector<String> exportValues;
	/**
	 * Used to store display values of fields from the options array
	 */
	protected Vector<String> displayValues;
	/**
	 * Display number of first item that should appear at the top of the list
	 */
	protected int topIndex;
	/**
	 * Stores currently selected values
	 */
	protected Vector<String> selectedValues;

	/**
	 * Created lazily by addListener, so it stays null until the first listener is added; the fire
	 * methods must check for null.
	 */
	private Vector<FieldListener> fieldListeners;

	public static final String CHOICE_TYPE = "Ch"; //$NON-NLS-1$

	protected ChoiceField(AcroForm form, FormField parent, PdfDictionary dict, PageResources pageResources,
			int tabIndex, int rotation, NamedDestinations namedDests) throws PDFException {
		super(form, parent, dict, pageResources, tabIndex, rotation, namedDests);
	}

	@Override
	public String getFieldType() {
		return CHOICE_TYPE;
	}

	/**
	 * @return true if this is a combo box field, false if this is a list box field.
	 */
	@Override
	public boolean isCombo() {
		// Bit 18 of the field flags (0x20000) marks a combo box; when clear, the field is a list
		// box.
		if ((getFlags() & 0x20000) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true if this choice field is editable, i.e. can
	 * have values that are not in the field options list
	 */
	@Override
	public boolean isEdit() {
		// Bit 19 (0x40000) allows text that is not in the options list.
		if ((getFlags() & 0x40000) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Turns on/off the ability to add custom text that is not in the list of options
	 */
	public void setEdit(boolean editable) {
		if (editable) {
			setFlags(getFlags() | 0x40000);
		} else {
			setFlags(getFlags() & ~0x40000);
		}
		fireFlagsChanged();
	}

	/**
	 * Returns true if this Choice field can have multiple selection, false otherwise
	 */
	@Override
	public boolean isMultiSelect() {
		// Bit 22 (0x200000) allows several selected values.
		if ((getFlags() & 0x200000) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Turns on/off the ability to select multiple values from the list
	 *
	 * @param isMulti allow this choice to have multiple selections
	 */
	public void setMultiSelect(boolean isMulti) {
		if (isMulti) {
			setFlags(getFlags() | 0x200000);
		} else {
			setFlags(getFlags() & ~0x200000);
		}
		fireFlagsChanged();
	}

	/**
	 * @return true if this field has spell checking
	 */
	@Override
	public boolean isSpellCheck() {
		// The flag bit (0x400000) means "do not spell check", so spell checking is on when the bit
		// is clear.
		if ((getFlags() & 0x400000) == 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setDoNotSpellCheck(boolean dontSpellCheck) {
		if (dontSpellCheck) {
			setFlags(getFlags() | 0x400000);
		} else {
			setFlags(getFlags() & ~0x400000);
		}
	}

	/**
	 * @return true if this field commits as soon as the value
	 *         is chosen. For a list box field, the commit would be
	 *         as soon as the selection changes.
	 */
	public boolean isCommitOnChange() {
		// Bit 27 (0x4000000) commits the value as soon as the selection changes.
		if ((getFlags() & 0x4000000) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setCommitOnChange(boolean commitOnChange) {
		if (commitOnChange) {
			setFlags(getFlags() | 0x4000000);
		} else {
			setFlags(getFlags() & ~0x4000000);
		}
	}

	public boolean isSort() {
		// Bit 20 (0x80000) asks for the options to be sorted.
		if ((getFlags() & 0x80000) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setSort(boolean sort) {
		if (sort) {
			setFlags(getFlags() | 0x80000);
		} else {
			setFlags(getFlags() & ~0x80000);
		}
	}

	@Override
	public Vector<String> getExportValues() {
		return exportValues;
	}

	/**
	 * @return a vector of display values for this Choice field
	 */
	@Override
	public Vector<String> getDisplayValues() {
		return displayValues;
	}

	/**
	 * Display number of first item that should appear at the top of the list
	 */
	public int getTopIndex() {
		return topIndex;
	}

	@Override
	public Vector<String> getSelectedValues() {
		return selectedValues;
	}

	@Override
	public void resetAll() throws PDFException {
		super.resetAll();

		if (getDefaultValue() != null) {
			// Both branches pass notifyDoc false, so a reset never calls notifyFieldChanged on the
			// document.
			setValue(defaultValue, false, false);
		} else {
			setValue((String)null, false, false);
		}
	}

	@Override
	public void setOptions(Vector<String> displayValues, Vector<String> exportValues) {
		// Whichever list is missing is shared with the other one, so a single list serves as both
		// display and export values; with both null, the field gets two empty lists.
		if (displayValues == null && exportValues == null) {
			displayValues = new Vector<String>();
			exportValues = new Vector<String>();
		} else if (exportValues == null) {
			exportValues = displayValues;
		} else if (displayValues == null) {
			displayValues = exportValues;
		}

		this.exportValues = exportValues;
		this.displayValues = displayValues;
		if (dict != null) {
			PdfArray newOpts = new PdfArray();
			if (displayValues != null) {
				// Only pairs present in both lists are written, so with 3 display and 2 export
				// values the Opt array holds 2 pairs.
				int numOpts = Math.min(displayValues.size(), exportValues.size());
				for (int item = 0; item < numOpts; item++) {
					PdfArray subOpt = new PdfArray();
					subOpt.add(new PdfString(StringUtil.toText((Object) displayValues.get(item))));
					subOpt.add(new PdfString(StringUtil.toText((Object) exportValues.get(item))));
					newOpts.add(subOpt);
				}
			}
			dict.putEntry("Opt", newOpts); //$NON-NLS-1$
		}
		{
			//If we have items in our list, check that our values are part of the list.
			if(this.displayValues.size() > 0){
				if(getSelectedValues() != null && getSelectedValues().size() > 0){
					for (int i = 0; i < getSelectedValues().size(); i++) {
						if(!this.displayValues.contains(getSelectedValues().get(i))){
							// Step back after removing so the element that shifted into slot i is
							// also checked.
							getSelectedValues().remove(i);
							i--;
						}
					}
					//If we removed any options and we have no selectedValues left, set one to a default option.
					if (getSelectedValues().size() == 0) {

						//If there is a default value check that it is a valid option
						if(getDefaultValue() != null && this.displayValues.contains(getDefaultValue())){
							setDefaultValue(getDefaultValue());
						} else {
							// When nothing valid is left, the first option becomes the value, so a
							// non-empty list never ends up with no selection here.
							setDefaultValue(this.displayValues.get(0));
						}

					}
				} else if(getDefaultValue() != null && this.displayValues.contains(getDefaultValue())){
					setDefaultValue(getDefaultValue());
				} else {
					setDefaultValue(this.displayValues.get(0));
				}
			} else {
				// Clearing the value goes through setValue, which reads selectedValues.size(), so
				// selectedValues must already be non-null.
				setDefaultValue(null);
			}
		}

		try {
			refreshWidgets();
		} catch (PDFException x) {
			DebugLog.logThrowable(x);
		}
		fireOptionsChanged();
	}

	public void setTopIndex(int topIndex) {
		this.topIndex = topIndex;
		if (dict != null) {
			dict.putEntry("TI", new PdfNumber2(topIndex)); //$NON-NLS-1$
		}
	}

	@Override
	public void setValues(Vector<String> selectedValues) throws PDFException {
		setValues(selectedValues, true, false);
	}

	public void setValues(Vector<String> newValues, boolean notifyDoc, boolean refreshVis) throws PDFException {
		// Nothing is written and no scripts or listeners run when the selection is unchanged; only
		// a widget refresh happens, and only if it was asked for.
		if(StringUtil.areEqual(newValues, selectedValues)) {
			if(refreshVis) {
				refreshWidgets();
			}
			return;
		}
		
		PermissionChecks.ensureFillFormFields(getForm().getDocument());
		// Keystroke and validate scripts run only for combo boxes, and only on the first value's
		// export value; either script may replace the value it checks.
		if (isCombo() && newValues != null && newValues.size() > 0) {
			String v = getExportValueFor(newValues.get(0));
			Event keyEvent = runKeystroke(v);
			if (keyEvent != null) {
				v = keyEvent.jsGet_value().toString();
			}
			Event validateEvent = runValidate(v);
			if (validateEvent != null) {
				v = validateEvent.jsGet_value().toString();
			}

			// If either script's return code is false, the selection is left unchanged and focus
			// goes back to the widget.
			if ((keyEvent != null && !keyEvent.jsGet_rc().booleanValue()) || (validateEvent != null && !validateEvent.jsGet_rc().booleanValue())) {
				focusWidget(v);
				return;
			}
		}
		Vector<String> prevSel = selectedValues;
		selectedValues = newValues;

		if (dict != null) {
			if (selectedValues == null || selectedValues.size() == 0) {
				// An empty or null selection removes V instead of writing an empty string.
				dict.removeIgnoreCase("V"); //$NON-NLS-1$
				dict.removeIgnoreCase("I"); //$NON-NLS-1$
			} else if (isMultiSelect() && selectedValues.size() > 1) {
				PdfArray pdfArray = new PdfArray();
				for (int slctIdx = 0; slctIdx < selectedValues.size(); slctIdx++) {
					pdfArray.add(new PdfString(StringUtil.toStr((Object) newValues.get(slctIdx))));
				}
				dict.putEntry("V", pdfArray); //$NON-NLS-1$

				dict.putEntry("I", buildIndexArray(newValues, dict)); //$NON-NLS-1$
			} else {
				PdfString value = new PdfString(selectedValues.get(0).toString());
				dict.putEntry("V", value); //$NON-NLS-1$

				dict.removeIgnoreCase("I"); //$NON-NLS-1$
			}
		}

		// Uses the field's current script state; in turn applyCalcResult calls setValues, which
		// stops at the equality check when nothing has changed.
		setJsString(jsCalcDict, jsValue);
		refreshWidgets();

		if (notifyDoc) {
			((PDFDocumentBase) getForm().getDocument()).runFieldActions(this);
		}

		notifyListeners(prevSel, selectedValues);
	}

	@Override
	protected void applyCalcResult(Attributes2 calcDict, Attributes2 fieldDict) throws PDFException {
		if (calcDict != null) {
			Vector<?> children = calcDict.getChildList();
			if (children != null && children.size() > 0) {
				Vector<String> values = new Vector<String>();
				for (int i=0;i<children.size();i++)
					values.add(((Attributes2)children.get(i)).getValue());

				// Several child values replace the selection; with no children the element's own
				// value becomes a single selection.
				setValues(values);

			} else {
				setDefaultValue(calcDict.getValue());
			}
		}
	}

	@Override
	protected void applyFormatResult(Attributes2 fmtDict, Attributes2 fieldDict, String name) throws PDFException {
		if (fmtDict != null && name != null) {
			setDefaultValue(fmtDict.getAttribute(name).toString());
		}
	}

	@Override
	protected void refreshValue() throws PDFException {
		// A script value is copied only while the field has no value of its own, so an existing
		// selection is kept.
		if (jsDict != null && StringUtil.isEmpty((Object) getFirstValue())) {
			Attributes2 value = jsDict.getChild("value"); //$NON-NLS-1$
			if (value != null && value.childCount() > 0) {
				setDefaultValue(value.getChildList().get(0).getValue());
			}
		}
	}

	@Override
	protected void setJsString(Attributes2 ele, String event) {
		if (ele != null) {
			if (isMultiSelect()) {
				ele.setValue((String) null);

				Vector<?> children = ele.getChildList();
				if (children != null) {
					for (int i = 0; i < children.size(); i++) {
						// Removing while stepping forward through a live child list can skip
						// elements, depending on how getChildList returns the list.
						ele.removeChild((Attributes2) children.get(i));
					}
				}

				if (selectedValues != null) {
					for (int i = 0; i < selectedValues.size(); i++) {
						Attributes2 valEle = new Attributes2("value"); //$NON-NLS-1$
						valEle.setValue(selectedValues.get(i).toString());
						ele.appendChild(valEle);
					}
				}
			} else {
				if (selectedValues != null && selectedValues.size() > 0) {
					if (jsValue != null)
						jsCalcDict.setValue(jsValue, selectedValues.get(0).toString());
					else
						jsCalcDict.setValue(selectedValues.get(0).toString());
				}
				else
					jsCalcDict.setValue((String)null);
			}

			if (hasGlobalBinding()) {
				form.refreshAppearances();
			}
		}
	}

	/**
	 * @return the corresponding Export value for the provided user friendly display text
	 */
	@Override
	public String getExportValueFor(String displayValue) {
		if (displayValues != null) {
			int displayIdx = displayValues.indexOf(displayValue);
			// The index bound guards against an export list that is shorter than the display list;
			// a value with no match comes back unchanged.
			if (exportValues != null && displayIdx >= 0 && displayIdx < exportValues.size()) {
				return exportValues.get(displayIdx);
			}
		}
		return displayValue;
	}

	/**
	 * @return the corresponding Display value for the provided control export value
	 */
	@Override
	public String getDisplayValueFor(String exportValue) {
		if (exportValues != null) {
			int exportIdx = exportValues.indexOf(exportValue);
			if (displayValues != null && exportIdx >= 0 && exportIdx < displayValues.size()) {
				return displayValues.get(exportIdx);
			}
		}
		// Unlike getExportValueFor, an unmatched export value gives null, not the input.
		return null;
	}

	@Override
	public void setDefaultValue(String value) {
		// FormField.setDefaultValue throws no checked exception; a failure to store the value is
		// passed on unchecked.
		try {
			setValue(value, true, false);
		} catch (PDFException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public void setValue(String value, boolean notifyDoc, boolean refreshVis) throws PDFException {
		// selectedValues must be non-null here, or this throws a NullPointerException.
		if(selectedValues.size() == 1 && StringUtil.areEqual(value, selectedValues.get(0))) {
			if(refreshVis) {
				refreshWidgets();
			}
			return;
		}
		
		PermissionChecks.ensureFillFormFields(getForm().getDocument());
		Vector<String> ln = new Vector<String>();
		// A null value becomes an empty selection, which removes V from the dictionary.
		if(value != null) {
			ln.add(value);
		}

		setValues(ln, notifyDoc, refreshVis);
	}

	@Override
	public String getFirstValue() {
		Vector<String> vec = getSelectedValues();
		if (vec != null && vec.size() > 0) {
			return vec.get(0);
		}

		return null;
	}

	@Override
	protected String describeType() {
		return getFirstValue();
	}

	/**
	 * Given an index into the array of display values, return the
	 * export value from the same index inside the exportValues Vector
	 */
	public String getExportValue(int dispIdx) {
		// Negative indices are not checked and make Vector.get throw.
		if (exportValues != null && dispIdx < exportValues.size())
			return exportValues.get(dispIdx);

		return null;
	}
	
	/**
	 * Returns the indices of the given values in the display values list
	 */
	public int[] getIndices(Vector<String> selectedValues) {
		int[] indices;
		// Every slot starts at 0, so when displayValues is null the result is all zeros, not -1.
		if (selectedValues == null || selectedValues.size() == 0) {
			indices = new int[0];
		} else {
			indices = new int[selectedValues.size()];
		}
		if (displayValues != null && selectedValues != null && selectedValues.size() > 0) {
			for (int i = 0; i < selectedValues.size(); i++) {
				indices[i] = displayValues.indexOf(selectedValues.get(i));
			}
		}
		return indices;
	}

	/**
	 * Creates the index array
	 *
	 * @return the I entry
	 */
	private PdfArray buildIndexArray(Vector<String> selectedValues, PdfValue value) {

		// New array for the 'I' entry
		PdfArray indices = new PdfArray();

		// Put in all indices for selected items
		int []selectedItems = getIndices(selectedValues);
		if (selectedItems != null) {
			for (int i = 0; i < selectedItems.length; i++) {
				indices.add(new PdfNumber2(selectedItems[i]));
			}
		}
		return indices;
	}
	
	/**
	 * Given an array of indexes into the options list, return
	 * a vector of display values corresponding to each index.
	 *
	 * @return A vector of selected items, or null if there are no display values.
	 */
	public Vector<String> getDisplayValues(int[] idx) {
		if (displayValues != null) {
			Vector<String> slctItems = new Vector<String>();
			// Indices out of range are skipped, so the result can be shorter than idx.
			for (int i = 0; i < idx.length; i++) {
				if (idx[i] >= 0 && idx[i] < displayValues.size()) {
					slctItems.add(displayValues.get(idx[i]));
				}
			}
			return slctItems;
		}
		return null;
	}

	protected int indexOfDisplayValue(String value) {
		if (displayValues != null && value != null) {
			return displayValues.indexOf(value);
		}

		return -1;
	}

	@Override
	protected void setJsDict(Attributes2 ele) {
		Vector<String> slctValues = getSelectedValues();
		if (slctValues != null) {
			for (int ii = 0; ii < slctValues.size(); ii++) {
				Attributes2 valEle = new Attributes2("value"); //$NON-NLS-1$
				valEle.setValue(StringUtil.toText((Object) slctValues.get(ii)));
				ele.appendChild(valEle);
			}
		}
	}

	/**
	 * Sets the JS options using the given selected values
	 *
	 * @param ele
	 *            The JS option attributes
	 */
	@Override
	protected void setJsOption(Attributes2 ele, boolean jsSemantics) {
		Attributes2 jsOpt = new Attributes2(getSafeName());
		Vector<String> slctValues = getSelectedValues();
		if (slctValues != null) {
			StringBuffer bf = new StringBuffer();
			for (int ii = 0; ii < slctValues.size(); ii++) {
				// The values are joined with commas and nothing is escaped, so a value that itself
				// contains a comma cannot be split back out.
				if (ii > 0)
					bf.append(","); //$NON-NLS-1$
				bf.append(StringUtil.toText((Object) slctValues.get(ii)));
			}
			jsOpt.setValue(bf.toString());
		}
		ele.appendChild(jsOpt);
	}

	/**
	 * Overriding mergeDictionary to also set the "I" entry in the dictionary
	 */
	@Override
	protected void mergeDictionary(PdfDictionary srcDict) throws PDFException {
		super.mergeDictionary(srcDict);

		if (dict != null) {
			dict.putEntry("I", buildIndexArray(getSelectedValues(), dict)); //$NON-NLS-1$
		}
	}

	@Override
	protected void loadFieldProps(Attributes2 eltField) throws PDFException {
		// A null child list leaves the current selection alone, while an empty list clears it.
		Vector<?> values = eltField.getChildrenNamed("value"); //$NON-NLS-1$

		if (values != null) {
			Vector<String> valueVec = new Vector<String>();
			for (int vidx = 0; vidx < values.size(); vidx++) {
				Attributes2 valueElt = (Attributes2) values.get(vidx);
				if (valueElt != null) {
					valueVec.add(StringUtil.toText((Object) valueElt.getValue()));
				}
			}

			setValues(valueVec);
		}
	}

	@Override
	protected void writeContent(ContentWriter xfdfWriter) throws IOException {
		Vector<String> values = getSelectedValues();

		if (values != null && values.size() > 0) {
			if (values.size() == 1) {
				xfdfWriter.writeText("/V ("); //$NON-NLS-1$
				PdfString val = new PdfString(values.get(0));
				xfdfWriter.write(PdfString.encode(val.getBytes(), false, false));

				xfdfWriter.writeText(")\n"); //$NON-NLS-1$
			} else {
				xfdfWriter.writeText("/V\n"); //$NON-NLS-1$
				ValueWriter.writeStringArray(values, xfdfWriter);
			}
		}
	}

	@Override
	protected void appendValueXml(StringBuffer bf, boolean jsSemantics) throws UnsupportedEncodingException {
		Vector<String> values = getSelectedValues();

		if (values == null || values.size() <= 0)
			return;

		for (int idx = 0; idx < values.size(); idx++) {
			if (idx > 0)
				bf.append("&"); //$NON-NLS-1$

			bf.append(URLEncoder.encode(getFieldName(), "UTF-8") + "=" + URLEncoder.encode(values.get(idx).toString(), "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	@Override
	protected void updateChildDict(FormField child, PdfDictionary chdDict) throws PDFException {
		// A cast exception is thrown if Opt resolves to anything other than an array.
		PdfArray opts = (PdfArray) chdDict.getResolved("Opt"); //$NON-NLS-1$
		if (opts != null) {
			Vector<String> export = new Vector<String>();
			Vector<String> display = new Vector<String>();

			for (int oidx = 0; oidx < opts.size(); oidx++) {
				PdfObject opt = opts.get(oidx);

				if (opt instanceof PdfArray) {
					// A pair entry is read as [display, export]; a plain string entry serves as
					// both.
					String disp = ((PdfArray) opt).get(0).getText();
					String expt = ((PdfArray) opt).get(1).getText();

					display.add(disp);
					export.add(expt);
				} else {
					String val = opt.getText();
					export.add(val);
					display.add(val);
				}
			}

			this.exportValues = export;
			this.displayValues = display;
		} else if (getParent() != null && getParent() instanceof ChoiceField) {
			ChoiceField parent = (ChoiceField) getParent();

			// The child shares the parent's option lists by reference, so setOptions on either one
			// affects both.
			this.exportValues = parent.getExportValues();
			this.displayValues = parent.getDisplayValues();
		} else {
			if (exportValues == null) {
				exportValues = new Vector<String>();
			}

			if (displayValues == null) {
				displayValues = new Vector<String>();
			}
		}

		topIndex = StringUtil.toInt(chdDict.getResolved("TI")); //$NON-NLS-1$

		PdfObject dv = chdDict.getResolved("DV"); //$NON-NLS-1$
		if (dv != null) {
			defaultValue = dv.getText();
		}

		Vector<String> selectedValues = new Vector<String>();
		try {
			PdfObject val = chdDict.getResolved("V"); //$NON-NLS-1$
			if (val != null) {
				if (val instanceof PdfArray) {
					PdfArray selValues = (PdfArray) val;
					for (int s = 0; s < selValues.size(); s++) {
						String value = selValues.get(s).getText();

						selectedValues.add(value);
					}
				} else {
					selectedValues.add(val.getText());
				}
			}
			// If resolving V throws, the earlier selectedValues are kept, which may still be null.
			this.selectedValues = selectedValues;
		} catch (PDFException x) {
			// DO nothing
		}
	}

	public void addListener(FieldListener fl) {
		if (this.fieldListeners == null) {
			this.fieldListeners = new Vector<FieldListener>();
		}
		fieldListeners.add(fl);
	}

	private void fireOptionsChanged() {
		if (this.fieldListeners == null) {
			return;
		}
		for (int i = 0; i < fieldListeners.size(); i++) {
			fieldListeners.get(i).notifyOptionsChanged();
		}
	}

	public void fireFlagsChanged() {
		if (this.fieldListeners == null) {
			return;
		}
		for (int i = 0; i < fieldListeners.size(); i++) {
			fieldListeners.get(i).notifyFlagsChanged();
		}

	}

	@Override
	public Attributes2 toXml() throws PDFException {
		Attributes2 eltField = super.toXml();

		// The names are swapped: the "export" XML elements hold display values and the "display"
		// elements hold export values.
		Vector<String> exportValues = getDisplayValues();
		Vector<String> displayValues = getExportValues();
		if (exportValues != null && displayValues != null) {
			for (int vidx = 0; vidx < exportValues.size()
					&& vidx <  displayValues.size(); vidx++) {
				Attributes2 xmlOption = new Attributes2("option"); //$NON-NLS-1$

				Attributes2 xmlExportVal = new Attributes2("export"); //$NON-NLS-1$

				xmlExportVal.setValue(StringUtil.toText((Object) exportValues.get(vidx)));
				xmlOption.appendChild(xmlExportVal);

				Attributes2 xmlDisplayVal = new Attributes2("display"); //$NON-NLS-1$
				xmlDisplayVal.setValue(StringUtil.toText((Object) displayValues.get(vidx)));
				xmlOption.appendChild(xmlDisplayVal);

				eltField.appendChild(xmlOption);
			}
		}

		Vector<String> selectedValues = getSelectedValues();
		if (selectedValues != null) {
			for(int sidx = 0; sidx < selectedValues.size(); sidx++){
				Attributes2 xmlSelValue = new Attributes2("value"); //$NON-NLS-1$
				xmlSelValue.setValue(StringUtil.toText((Object) selectedValues.get(sidx)));
				eltField.appendChild(xmlSelValue);
			}
		}

		return eltField;
	}
}
