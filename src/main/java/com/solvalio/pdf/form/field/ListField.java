package com.solvalio.pdf.form.field;

import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.form.CheckBoxField;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.xml.Attributes2;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Check box button field. Its value is the on-state name or "Off" and is written to /V as a PDF
 * name.
 */
public class ListField extends FormFieldBase implements CheckBoxField {

	/**
	 * Field type for check box
	 */
	public static final String CHECK_BOX_TYPE = "CheckBox"; //$NON-NLS-1$

	/**
	 * current value
	 */
	private String value;

	protected ListField(AcroForm form, FormField parent, PdfDictionary fdict, PageResources resources, int pageNum, int fieldNum,
			NamedDestinations formRes) throws PDFException {
		super(form, parent, fdict, resources, pageNum, fieldNum, formRes);
	}

	@Override
	public String getValue() {
		return value;
	}

	/**
	 * update the query string with this field's current value
	 * @throws UnsupportedEncodingException 
	 */
	@Override
	protected void appendValueXml(StringBuffer xml, boolean allFields) throws UnsupportedEncodingException{
		// Skip fields without a value unless all fields are requested
		if (!allFields && hasValue()){
			return;
		}
		// With no value this is reached only when allFields is set, and the field is then sent as
		// an empty value.
		String str = !hasValue() ? getValue() :""; //$NON-NLS-1$
		// Name and value are URL-encoded as UTF-8, so a value "A B" is sent as "A+B".
		xml.append(URLEncoder.encode(getFullName(), "UTF-8") + "=" + URLEncoder.encode(str, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean hasValue() {
		return StringUtil.isEmpty((Object) value);
	}

	@Override
	protected String describeType() {
		return getValue();
	}

	@Override
	protected void setJsDict(Attributes2 dict){
		Attributes2 data = new Attributes2("value"); //$NON-NLS-1$
		data.setText(getValue());
		dict.addChild(data);
	}

	@Override
	protected void setJsOption(Attributes2 root, boolean writeValue){
		Attributes2 data = new Attributes2(getSafeName());
		data.setText(getValue());
		root.addChild(data);
	}
	
	@Override
	protected void loadFieldProps(Attributes2 dict) throws PDFException{
		Attributes2 value = dict.getChild("value"); //$NON-NLS-1$
		if (value != null){
			setValue(StringUtil.asString((Object) value.getText()));
		}

	}

	@Override
	protected void writeContent(ContentWriter writer) throws IOException {
		// A null value writes no /V entry at all.
		if (getValue() != null){
			writer.print("/V "); //$NON-NLS-1$
			PdfName.writeEscaped(writer, getValue());
			writer.print("\n"); //$NON-NLS-1$
		}
	}

	@Override
	protected void updateChildDict(FormField parent, PdfDictionary dict) throws PDFException {
		// get the value for the current button
		PdfObject val = dict.getEntry("V"); //$NON-NLS-1$
		// A missing /V means unchecked, so the value becomes "Off" rather than null.
		if (val != null){
			value = val.getText();
		}else{
			// if there is no /V, use Off as a value
			value = "Off"; //$NON-NLS-1$
		}

		// get the default value for the current button
		val = dict.getEntry("DV"); //$NON-NLS-1$
		// Without /DV the previous default value is kept.
		if (val != null){
			defaultValue = val.getText();
		}
	}

	/**
	 * Resets the field to its default value, or to Off if there is none
	 * @throws PDFException 
	 */
	@Override
	public void resetAll() throws PDFException {
		super.resetAll();
		// A reset sends no JS events, and with no default the box ends up unchecked.
		if (getDefaultValue() != null){
			applyValue(defaultValue, false);
		} else{
			applyValue("Off", false); //$NON-NLS-1$
		}
	}

	@Override
	public void setValue(String value) throws PDFException{
		applyValue(value, true);
	}

	/**
	 * Applies the given value to the field
	 * 
	 * @param value new value
	 * @param sendJSEvents if true, the document is notified of the change
	 * @throws PDFException 
	 */
	public void applyValue(String value, boolean sendJSEvents) throws PDFException{
		// Do absolutely nothing if the value is the same
		if (StringUtil.stringsEqual(value, this.value)){
			return;
		}

		// This runs only for a real change, so setting the same value needs no fill permission and
		// fires no events or listeners.
		PermissionChecks.ensureFillFormFields(getForm().getDocument());

		storeValue(value, sendJSEvents);
		// When a calculation node and a JS dictionary exist, the node's text replaces the value
		// just stored, turning the box on only if it matches the first item.
		setJsString(jsCalcDict, jsValue);
		// Update the display of the widgets of this field
		refreshWidgets();
	}

	private void storeValue(String value,boolean sendJSevent) throws PDFException {
		String oldValue = this.value;
		// The field and its /V entry are kept in step, and a null value removes /V instead of
		// writing an empty name.
		this.value = value;
		if (dict != null){
			if (this.value != null){
				dict.putEntry("V", new PdfName(value)); //$NON-NLS-1$
			}else{
				dict.removeIgnoreCase("V"); //$NON-NLS-1$
			}
		}
		// The document is told only on request, while listeners below are notified in either case
		// with the old and new values.
		if (sendJSevent){
			((PDFDocumentBase)getForm().getDocument()).runFieldActions(this);
		}
		notifyListeners(oldValue, this.value);
	}

	/**
	 * Writes the item text matching the current state (on, off or none) to the given node.
	 */
	@Override
	protected void setJsString(Attributes2 value, String dataGrid){
		// Nothing is written without a JS dictionary or a target node.
		if (jsDict == null || value == null){
			return;
		}
		// Text is cleared first so that, when dataGrid is set, the node holds no stale text beside
		// the attribute.
		value.setText(null);
		String value1 = null;
		String value2 = null;
		String value3 = null;

		// Items are read by position: the first is the on text, the second the off text and the
		// third the text for no value. Missing items stay null.
		Attributes2 items = jsDict.getChild("items"); //$NON-NLS-1$
		if (items != null){
			value1 = items.getChildren().get(0).getText();
			if (items.getChildCount() > 1){
				value2 = items.getChildren().get(1).getText();
			}
			if (items.getChildCount() > 2){
				value3 = items.getChildren().get(2).getText();
			}
		}
		
		// With dataGrid set the text goes into that attribute, otherwise into the node text. "Off"
		// is matched ignoring case, and any other non-null value counts as on.
		if (this.value == null){
			if (dataGrid != null){
				value.setAttribute(dataGrid, value3);
			}else{
				value.setText(value3);
			}
		} else if ("Off".equalsIgnoreCase(this.value)){ //$NON-NLS-1$
			if (dataGrid != null){
				value.setAttribute(dataGrid, value2);
			}else{
				value.setText(value2);
			}
		} else{
			if (dataGrid != null){
				value.setAttribute(dataGrid, value1);
			}else{
				value.setText(value1);
			}
		}
		// With a global binding all appearances in the form are refreshed.
		if (hasGlobalBinding()){
			form.refreshAppearances();
		}
	}

	@Override
	public void applyCalcResult(Attributes2 calc, Attributes2 value) throws PDFException {
		// Without a calculation node the value is left unchanged.
		if (calc != null){
			selectFromNode(calc.getText());
		}
	}

	@Override
	public void applyFormatResult(Attributes2 format, Attributes2 value, String dataGrid) throws PDFException {
		// Both a format node and a dataGrid attribute name are needed, and the value is read from
		// that attribute.
		if (format != null && dataGrid != null){
			selectFromNode(format.getAttribute(dataGrid).toString());
		}
	}

	/**
	 * Given a node value, select it as the field value
	 * @param node
	 * @throws PDFException 
	 */
	private void selectFromNode(String node) throws PDFException {
		// This always sends JS events, whatever the caller of applyValue asked for.
		selectExportValue(node, true);
	}

	/**
	 * Sets the field on if the export value matches the first item, otherwise Off.
	 *  
	 * @param exportValue
	 * @param sendJSEvent - boolean for allowing JS events
	 * @throws PDFException 
	 */
	private void selectExportValue(String exportValue, boolean sendJSEvent) throws PDFException{
		// Without a JS dictionary nothing happens, not even setting Off. This calls storeValue
		// directly, skipping applyValue's equality shortcut and permission check.
		if (jsDict != null){
			// Off is kept when the export value is null, the items are missing or the first item
			// does not match.
			String value = "Off"; //$NON-NLS-1$
			if (exportValue != null){
				Attributes2 items = jsDict.getChild("items"); //$NON-NLS-1$
				if (items != null){
					// Only the first item is compared, ignoring case. The export value is stored
					// as given, so "YES" matching "Yes" stores "YES".
					if (exportValue.equalsIgnoreCase(items.getChildren().get(0).getText()))
						value = exportValue;
				}
			}

			// Update the current value
			storeValue(value, sendJSEvent);
			refreshWidgets();
		}
	}

	
	/**
     * Using the JS dictionary, select the value from the node when the field has no value.
	 */
	@Override
	protected void refreshValue() throws PDFException{
		// Nothing to do without a JS dictionary or when a value is already set
		if (jsDict == null || !StringUtil.isEmpty((Object) getValue())){
			return;
		}

		// Get the value as a string
		String value = null;
		// Only the first child of the "Value" node is used, and a missing or empty node leaves the
		// value unset.
		Attributes2 valueDict = jsDict.getChild("value"); //$NON-NLS-1$
		if (valueDict != null && valueDict.getChildCount() > 0){
			value = valueDict.getChildren().get(0).getText();
			selectFromNode(value);
		}
	}

	/**
	 * return the field type
	 */
	@Override
	public String getFieldType() {
		return CHECK_BOX_TYPE;
	}

	@Override
	public boolean canSkipValidation() {
		// Check boxes are always validated, even when unchecked.
		return false;
	}
	
	@Override
	protected void setValue(Object value) throws PDFException{
		// Unlike setValue(String), this path sends no JS events.
		applyValue(StringUtil.asString(value), false);
	}
	
	@Override
	public void addWidgetToField(FieldWidget widget) throws PDFException{
		super.addWidgetToField(widget);
		
		// With a value the widget takes its state from the field; otherwise the field adopts any
		// widget state other than "Off".
		if (getValue() != null){
			widget.applyState();
		}else{
			if (!StringUtil.objectsEqual((Object) "Off", (Object) widget.getAppearanceState())){ //$NON-NLS-1$
				// This writes directly instead of through storeValue, so no listeners or JS events
				// are notified.
				value = widget.getAppearanceState();
				if (dict != null){
					if (value != null){
						dict.putEntry("V", new PdfName(value)); //$NON-NLS-1$
					}else{
						dict.removeIgnoreCase("V"); //$NON-NLS-1$
					}
				}
				setJsString(jsCalcDict, jsValue);
			}
		}
	}
	
	public static ListField createCheckBox(AcroForm acroForm, FormField parent, PdfDictionary dict, String fieldName, Rectangle2D rect, double pborder, int pageNumber) throws PDFException{
		if (dict == null){
			dict = new PdfDictionary();
			
			PdfDictionary mk = new PdfDictionary();
			PdfArray bc = new PdfArray();
			// One-element arrays are gray colors, giving a black border and a white background.
			bc.add(new PdfNumber(0.0));
			mk.putEntry("BC", bc); //$NON-NLS-1$
			
			PdfArray bg = new PdfArray();
			bg.add(new PdfNumber(1.0));
			mk.putEntry("BG", bg); //$NON-NLS-1$
			
			// Font size 0 in the default appearance means the text is auto-sized.
			FormField.initWidgetDict(dict, fieldName, BUTTON_TYPE, rect, pborder, mk, pageNumber, "/ZapfDingbats 0 Tf 0 g");
			// New boxes start in the "Off" appearance state.
			dict.putEntry("AS", new PdfName("Off")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return new ListField(acroForm, parent, dict, acroForm.getResources(), 0, 0, acroForm.getResourceLoader());
	}
	
	@Override
	public Attributes2 toXml() throws PDFException {
		// A "value" child is added after the base XML, and its text is null when the field has no
		// value.
		Attributes2 xml = super.toXml();
		
		Attributes2 value = new Attributes2("value"); //$NON-NLS-1$
		value.setText(getValue());
		xml.addChild(value);
		
		return xml;
	}
}
