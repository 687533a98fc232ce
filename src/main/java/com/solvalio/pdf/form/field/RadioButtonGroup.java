/*
 * Models a radio-button group whose selection is a string in value: either a widget's on-state
 * name or, when the field dictionary has an Opt array, the decimal index of an option. applyValue
 * is the main setter: it writes /V, copies the export value into the bound XFA data node,
 * refreshes widgets, can run field actions and notifies listeners. getExportValue turns an index
 * back into its option text, and that text is what the PDF, form-data and XML writers emit.
 * updateChildDict loads options, value and default from the PDF dictionary. applyWidgetSource lets
 * the first added widget not in the "Off" state choose the value while none is set.
 */
package com.solvalio.pdf.form.field;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.RadioButtonField;
import com.solvalio.pdf.form.ChoiceField;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.xml.Attributes2;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

public class RadioButtonGroup extends FormFieldBase implements ChoiceField {
	/**
	 * The current value
	 */
	private String value;
	/**
	 * The options collection; if null, this is not bound.
	 */
	private Vector<String> options;
	
	public static final String GROUP_TYPE = "RadioButtonGroup";

	/**
	 * Create a new Radio button group field
	 */
	public RadioButtonGroup(AcroForm form, FormField parent, PdfDictionary fDict, PageResources pageResources,
                     int pageNum, int pageHeight, NamedDestinations resourceLoader) throws PDFException {
		super(form, parent, fDict, pageResources, pageNum, pageHeight, resourceLoader);
	}
	
	@Override
	protected void writeContent(ContentWriter cwOut) throws IOException {
		// The escaped name is the export value, so with options the option text is written rather
		// than its index.
		if (getValue() != null) {
			cwOut.write("/V "); //$NON-NLS-1$
			PdfName.writeEscaped(cwOut, getExportValue());
			cwOut.write("\n"); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the current value of this button group.
	 */
	@Override
	public String getValue(){
		return value;
	}

	@Override
	protected void appendValueXml(StringBuffer form, boolean exportEmptyFields) throws UnsupportedEncodingException {
		// Since hasValue() returns StringUtil.isEmpty(value), a pair is written when
		// exportEmptyFields is set or that check is false; data is then "" when the check is true
		// and the export value otherwise.
		if (exportEmptyFields || !hasValue()) {
			String data = hasValue() ? "" : getExportValue(); //$NON-NLS-1$
			form.append(URLEncoder.encode(getFullName(), "UTF-8") + "=" //$NON-NLS-1$ //$NON-NLS-2$
					+ URLEncoder.encode(data, "UTF-8")); //$NON-NLS-1$
		}
	}

	@Override
	protected boolean hasValue() {
		return StringUtil.isEmpty(value);
	}

	@Override
	protected String describeType() {
		return getExportValue(); // should be the on-value of the current
									// selection
	}

	@Override
	public void setValue(String v) throws PDFException {
		applyValue(v, true);
	}

	public void applyValue(String v, boolean OCPerformed) throws PDFException {
		// An unchanged value returns before the permission check, so re-selecting the current
		// option runs no actions and calls no listeners.
		if (StringUtil.equalsString(v, value))
			return;

		// The check comes before any state change, so if it throws, value and the dictionary keep
		// their old state.
		PermissionChecks.ensureFillFormFields(getForm().getDocument());

		String oldValue = value;
		value = v;
		if (dict != null) {
			// A null value removes /V instead of writing an empty name.
			if (value != null) {
				dict.putEntry("V", new PdfName(v)); //$NON-NLS-1$
			} else {
				dict.removeIgnoreCase("V"); //$NON-NLS-1$
			}
		}

		// The data node and widgets are updated before actions run, so actions see the new state;
		// oldValue is kept for the listeners.
		setJsString(jsCalcDict, jsValue);
		refreshWidgets();
		// resetAll and setValue(Object) pass false, so those paths skip field actions but still
		// notify listeners.
		if( OCPerformed){
			((PDFDocumentBase)getForm().getDocument()).runFieldActions(this);
		}
		notifyListeners(oldValue, value);
	}

	@Override
	protected void applyCalcResult(Attributes2 vDict, Attributes2 sDict) throws PDFException {
		if (vDict != null) {
			selectByValue(vDict.getValue());
		}
	}

	@Override
	protected void applyFormatResult(Attributes2 calcDict, Attributes2 vJSDict, String key) throws PDFException {
		if (calcDict != null && key != null) {
			selectByValue(calcDict.getAttribute(key).toString());
		}
	}

	/**
	 * Sets the button state from the widget with the given value.
	 * 
	 * @param v
	 *            The value of the widget
	 */
	@Override
	public void selectByValue(String v) throws PDFException {
		// Always passes true, so selection through this method runs the field's actions.
		selectOption(v, true);
	}
	
	/**
	 * Maps the given option string to its index when options are present,
	 * then applies the value.
	 */
	private void selectOption(String v1, boolean OCPerformed) throws PDFException {
		// With options, option text becomes its index; for options ["Red","Blue"], "Blue" is
		// applied as "1", and text not in the list is applied unchanged.
		if(options == null){
			applyValue(v1, OCPerformed);
		} else {
			String v = indexOfOption(v1);
			applyValue(v != null? v: v1, OCPerformed);
		}
	}

	/**
	 * Returns the index of string v, if found in the option list.
	 */
	private String indexOfOption(String v1) {
		if(options != null){
			for( int i = 0; i < options.size(); ++i){
				if(StringUtil.equalsObject(v1, options.get(i))){
					// The first equal option wins, so duplicate option strings always map to the
					// lower index.
					return Integer.toString(i);
				}
			}
		} 
		
		return null;
	}
	
	/**
	 * custom field loading. assign default state to the field.
	 */
	@Override
	protected void refreshValue() throws PDFException {
		// Only fills an empty group from the template's first value item; a group that already
		// holds a value is left alone.
		if (jsDict != null && StringUtil.isEmpty(getValue())) {
			Attributes2 attr = jsDict.getChild("value"); //$NON-NLS-1$
			if (attr != null) {
				if (attr.size() > 0) {
					setValue(attr.getItems().get(0).getValue());
				}
			}
		}
	}

	@Override
	protected void setJsString(final Attributes2 vDict, final String entry) {
		if (vDict != null) {
			if (entry != null) {
				// entry names an attribute on the data node; without it, the node's text value
				// receives the export value.
				vDict.setAttribute(entry, getExportValue());
			} else {
				vDict.setValue(getExportValue());
			}
			// With a global binding, appearances of the whole form are refreshed after the data
			// node changes.
			if (hasGlobalBinding()) {
				form.refreshAppearances();
			}
		}
	}

	/**
	 * Return the list of options present for this group.
	 */
	@Override
	public Vector<String> getOptions() {
		// If there are bound options, return them
		if( options != null){
			return options;
		}
		
		// otherwise, return the list of choices, from widgets!
		return getOptionValues();
	}

	@Override
	public Vector<String> getOptionValues() {
		Vector<String> values = new Vector<String>();
		// Each widget is cast to RadioButtonField and gives one state in widget order, with
		// duplicates kept.
		for (int i = 0; i < widgets.size(); i++) {
			RadioButtonField widget = (RadioButtonField) widgets.get(i);
			values.add(widget.getState());
		}
		return values;
	}

	@Override
	protected void setJsOption(Attributes2 parentNode, boolean annotsOnly) {
		// annotsOnly does not change the output; the child is named by getSafeName and carries the
		// export value.
		final Attributes2 cNode = new Attributes2(getSafeName());
		cNode.setValue(getExportValue());
		parentNode.addChild(cNode);
	}

	@Override
	protected void setJsDict(Attributes2 fieldNode) {
		final Attributes2 value = new Attributes2("value"); //$NON-NLS-1$
		value.setValue(getExportValue());
		fieldNode.addChild(value);
	}

	@Override
	public String getExportValue() {
		// For options ["Red","Blue"] and value "1" this returns "Blue"; a non-numeric value such
		// as "Off" or an index outside the list throws, and the raw value is returned instead.
		if (options != null && value != null) {
			try {
				// try to parse the value
				// just return value string, in case of exception
				int index = Integer.parseInt(value);
				return options.get(index);
			} catch (Throwable t) {
			}
		}
		return value;
	}

	@Override
	protected void loadFieldProps(Attributes2 cbField) throws PDFException {
		final Attributes2 value = cbField.getChild("value"); //$NON-NLS-1$
		if (value != null) {
			selectByValue(StringUtil.asString(value.getValue()));
		}
	}

	@Override
	protected void updateChildDict(FormField parent, PdfDictionary dict) throws PDFException {
		
		// Each Opt entry is cast to PdfString; without Opt, options stays null and the group works
		// with widget state names.
		PdfArray array = (PdfArray) dict.getResolved("Opt"); //$NON-NLS-1$
		if (array != null) {
			options = new Vector<String>();
			for (int i = 0; i < array.size(); ++i) {
				PdfString option = (PdfString) array.get(i);
				options.add(option.getString());
			}
		}

		PdfObject v = dict.getResolved("V"); //$NON-NLS-1$
		if (v != null) {
			value = v.getText();
		} else {
			// A missing /V leaves the group at "Off" rather than null.
			value = "Off"; //$NON-NLS-1$
		}
		
		PdfObject dv = dict.getResolved("DV"); //$NON-NLS-1$
		if(dv != null){
			defaultValue = dv.getText();
		}
	}

	@Override
	protected void mergeDictionary(PdfDictionary acroDict) throws PDFException {
		super.mergeDictionary(acroDict);

		// With options, the incoming /V text becomes its index, and text not among the options
		// sets value to null; this path skips applyValue, so no /V write, actions or listeners.
		PdfObject vatt = acroDict.getResolved("V"); //$NON-NLS-1$
		if (vatt != null && options != null) {
			String opt = indexOfOption(vatt.getText());
			value = opt;
		}
		refreshWidgets();
	}

	@Override
	public void resetAll() throws PDFException {
		// Falls back to "Off" without a /DV default, and passes false so no field actions run.
		super.resetAll();
		
		if(getDefaultValue() != null){
			applyValue(defaultValue, false);
		} else {
			applyValue("Off", false);
		}
	}
	 
	@Override
	public String getFieldType() {
		return GROUP_TYPE;
	}
	
	@Override
	public boolean isEmpty() {
		return hasValue();
	}

	@Override
	protected void setValue(Object comboValue) throws PDFException {
		// Converts the object with StringUtil.asString and skips field actions.
		applyValue(StringUtil.asString(comboValue), false);
	}
	
	@Override
	public void applyWidgetSource(FieldWidget buttonSource) throws PDFException {
		// The widget is registered before its state is compared with the group's value.
		super.addWidget(buttonSource);
		
		if (getValue() != null) {
			// This radio button field has been selected, ignore the new widget
			buttonSource.setAppearanceState("Off"); //$NON-NLS-1$
		} else if (!StringUtil.equalsObject("Off", buttonSource.getAppearanceState())) {
			// This radio button field hasn't been selected, select the new widget
			value = buttonSource.getAppearanceState();
			if (dict != null) {
				if (value != null) {
					dict.putEntry("V", new PdfName(value)); //$NON-NLS-1$
				} else {
					dict.removeIgnoreCase("V"); //$NON-NLS-1$
				}
			}

			// Copies the new value into the data node, but widgets are not refreshed and listeners
			// are not called on this path.
			setJsString(jsCalcDict, jsValue);

		}
	}

	/**
	 * A given dictionary is used unchanged; a null one gets a new widget dictionary with AS set to
	 * Off, so no widget starts selected.
	 */
	public static RadioButtonGroup createRadioGroup(AcroForm form, FormField parent, PdfDictionary dict, String fldName, Rectangle2D bbox, double lineWidth, int flags) throws PDFException {
		if (dict == null) {
			dict = new PdfDictionary();

			PdfDictionary mkDict = new PdfDictionary();

			PdfArray bcArray = new PdfArray();
			bcArray.add(new PdfNumber(0.0));
			mkDict.putEntry("BC", bcArray); //$NON-NLS-1$

			PdfArray bgArray = new PdfArray();
			bgArray.add(new PdfNumber(1.0));
			mkDict.putEntry("BG", bgArray); //$NON-NLS-1$
			
			FormField.initWidgetDict(dict, fldName, "Btn", bbox, lineWidth, mkDict,  //$NON-NLS-1$
					flags, "/ZapfDingbats 0 Tf 0 g");  //$NON-NLS-1$ //$NON-NLS-2$

			// Ff is Radio + NoToggleToOff
			dict.putEntry("Ff", new PdfNumber2(49152)); //$NON-NLS-1$
			// The flag value 49152 is 32768 plus 16384.
			dict.putEntry("AS", new PdfName("Off")); //$NON-NLS-1$//$NON-NLS-2$
			
			PdfDictionary bsDict = new PdfDictionary();
			
			bsDict.putEntry("S", new PdfName("I")); //$NON-NLS-1$ //$NON-NLS-2$
			bsDict.putEntry("W", new PdfNumber2(1));  //$NON-NLS-1$
			
			dict.putEntry("BS", bsDict); //$NON-NLS-1$
		}
		
		return new RadioButtonGroup(form, parent, dict, form.getResources(), 0, 0, form.getResourceLoader());
	}

	@Override
	public Attributes2 buildDictionary() throws PDFException {
		// Builds on super.toXml() and appends a value child holding the export value, the same
		// shape setJsDict adds.
		Attributes2 fieldNode = super.toXml();
		
		final Attributes2 value = new Attributes2("value"); //$NON-NLS-1$
		value.setValue(getExportValue());
		fieldNode.addChild(value);	
		
		return fieldNode;
	}
	
	
}
