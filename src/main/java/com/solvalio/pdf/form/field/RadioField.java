/*
 * List-box choice field built on ChoiceField: it reports type List and rebuilds its selection from
 * the value children of a data node. It treats a missing or empty selection as the true case of
 * hasValue. createListBox builds a default widget dictionary of type Ch with a white gray-level
 * background and wraps it in a new field at index 0, entry 0.
 */
package com.solvalio.pdf.form.field;

import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.ListBoxField;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.javascript.QJSUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.xml.Attributes2;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class RadioField extends ChoiceField implements ListBoxField {
	
	/*
	 * The required type value for a list box form field.
	 */
	public static final String LIST_BOX_TYPE = "List"; //$NON-NLS-1$

	/**-----------------------------------------------------------------------------------------------------------------
	 * create a List Field for the AcroForm
	 * 
	 * @throws PDFException 
	 */	
	public RadioField(AcroForm acroForm, FormField parent, PdfDictionary dict, PageResources resources, int pIndex, int entry,
			NamedDestinations formRes) throws PDFException {
		super(acroForm, parent, dict, resources, pIndex, entry, formRes);
	}
	
	@Override
	protected void loadFieldProps(Attributes2 dict) throws PDFException{
		Vector<Attributes2> valNodes = dict.getChildrenByName("value"); //$NON-NLS-1$
		
		// Each non-null value node adds its text, so with no nodes setValues still receives an
		// empty vector.
		Vector<String> vals = new Vector<String>();
		
		if (valNodes != null){
			for (int i = 0; i < valNodes.size(); i++){
				Attributes2 val = valNodes.get(i);
				
				if (val != null){
					vals.add(StringUtil.asString((Object) val.getText()));
				}
			}
		}
		
		setValues(vals);
	}
	
	@Override
	protected boolean hasValue(){
		// A null selection and an empty selection both give true; one or more selected entries
		// give false.
		Vector<String> val = getSelectedValues();
		if (val != null){
			if (val.size() == 0){
				return true;
			}else{
				return false;
			}
		}else{
			return true;
		}
	}

	@Override
	public String getFieldType(){
		return LIST_BOX_TYPE;
	}

	@Override
	public boolean canSkipValidation() {
		return false;
	}
	
	@Override
	public void setValue(Object value) throws PDFException{
		// This is the same conversion as the combo field, but here the last setValues flag is
		// false instead of true.
		setValues(QJSUtil.getVector(value), false, false);
	}
	
	public static RadioField createListBox(AcroForm acroForm, FormField parent, PdfDictionary dict, String fieldName, Rectangle2D rect, double pborder, int pageNumber) throws PDFException{
		if (dict == null){
			dict = new PdfDictionary();
			
			PdfDictionary mk = new PdfDictionary();
			PdfArray bg = new PdfArray();
			bg.add(new PdfNumber(1.0));
			
			mk.putEntry("BG", bg); //$NON-NLS-1$
			
			// Unlike createComboBox, no Ff entry is added, so the combo flag bit is not set for a
			// new list box.
			FormField.initWidgetDict(dict, fieldName, "Ch", rect, pborder, mk, pageNumber, "/Helvetica 12 Tf 0 g");
		}
		
		return new RadioField(acroForm, parent, dict, acroForm.getResources(), 0, 0, acroForm.getResourceLoader());
	}

}
