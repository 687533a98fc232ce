/*
 * Combo-box choice field built on ChoiceField: it reports type ComboBox and turns scripting values
 * into a vector for setValues. It also asks the combo editors of its widgets to refresh.
 * createComboBox builds a default widget dictionary when none is given, then wraps it in a new
 * field at index 0, entry 0, using the form's resources and resource loader.
 */
package com.solvalio.pdf.form.field;

import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.ComboFieldComponent;
import com.solvalio.pdf.annotations.WidgetAnnotation;
import com.solvalio.pdf.form.ComboBoxField;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.javascript.QJSUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.font3.PageResources;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;

public class CheckField extends ChoiceField implements ComboBoxField {
	
	/*
	 * The required type value for a combo box form field.
	 */
	public static final String COMBO_BOX_TYPE = "ComboBox"; //$NON-NLS-1$


	/**
	 * create a Combo Field for the AcroForm
	 */
	public CheckField(AcroForm acroForm, FormField parent, PdfDictionary dict, PageResources resources, int pIndex, int entry,
			NamedDestinations formRes) throws PDFException {
		super(acroForm, parent, dict, resources, pIndex, entry, formRes);
	}
	
	@Override
	public boolean hasValue(){
		// Returns true when the first value is empty, and canSkipValidation returns this same
		// result.
		return StringUtil.isEmpty((Object) getFirstValue());
	}

	@Override
	public String getFieldType(){
		return COMBO_BOX_TYPE;
	}

	@Override
	public boolean canSkipValidation() {
		return hasValue();
	}
	
	@Override
	public void setValue(Object value) throws PDFException{
		setValues(QJSUtil.getVector(value), false, true);
	}

	public void refreshChildren() {
		Vector<WidgetAnnotation> widgets = getWidgets();
		for (int i = 0; i < widgets.size(); i++){
			JComponent comp = widgets.get(i).getComponent();
			// Widgets whose component is not a ComboFieldComponent are skipped.
			if (comp instanceof ComboFieldComponent){
				((ComboFieldComponent)comp).updateEditorState();
			}
		}
	}
	
	public static CheckField createComboBox(AcroForm acroForm, FormField parent, PdfDictionary dict, String fieldName, Rectangle2D rect, double pborder, int pageNumber) throws PDFException{
		if (dict == null){
			dict = new PdfDictionary();
			
			PdfDictionary mk = new PdfDictionary();
			PdfArray bg = new PdfArray();
			// A background array with one component is a gray level in PDF, so 1.0 gives white.
			bg.add(new PdfNumber(1.0));
			
			mk.putEntry("BG", bg); //$NON-NLS-1$
			
			FormField.initWidgetDict(dict, fieldName, "Ch", rect, pborder, mk, pageNumber, "/Helvetica 12 Tf 0 g");
			// (1 << 17) | (1 << 22) = 131072 + 4194304 = 4325376, which sets bits 18 (combo) and
			// 23 (do not spell-check) of the PDF choice-field flags, counting from 1.
			dict.putEntry("Ff", new PdfNumber2((1 << 17) | (1 << 22))); //$NON-NLS-1$
		}
		
		return new CheckField(acroForm, parent, dict, acroForm.getResources(), 0, 0, acroForm.getResourceLoader());
	}

}
