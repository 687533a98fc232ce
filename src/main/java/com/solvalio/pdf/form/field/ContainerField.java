/*
 * Models a form field that only groups child fields and holds no value of its own. Output and
 * import are passed down to the children: value XML, FDF /Kids entries, JavaScript option trees,
 * XFDF and XML are each built by walking the children list in order. The value, calculation and
 * format hooks inherited from FormField do nothing here, and hasValue reports false.
 */
package com.solvalio.pdf.form.field;

import com.solvalio.pdf.form.AcroFormField;

import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.xml.Attributes2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class ContainerField extends FormField 
{
	public static final String TYPE_NAME = "Container"; //$NON-NLS-1$
	
	/**
	 * A label for this container.
	 */
	private String label = null;

	
	protected ContainerField(AcroForm acroForm, FormField parent, PdfDictionary field, PageResources resources,
			int defaultQ, int defaultFf, NamedDestinations dests) 
	throws PDFException
	{
		super(acroForm, parent, field, resources, defaultQ, defaultFf, dests);
	}

	@Override
	protected void appendValueXml(StringBuffer sb, boolean v)
			throws UnsupportedEncodingException {
		// The '&' is appended only before a rendered child, and only after some earlier child has
		// been written. A child that is not renderable adds nothing, not even a separator.
		boolean comma = false;
		if (children != null && children.size() > 0) {
			for (int i=0; i < children.size(); i++) {
				FormField child = (FormField) children.get(i);
				if (child.isRenderable(v)) {
					if (comma)
						sb.append('&');
					child.appendValueXml(sb, v);
					comma = true;
				}
			}
		}
	}

	
	/**
	 * Creates a container whose field dictionary holds only its /T name, using the form's
	 * resources, zero for defaultQ and defaultFf, and no named destinations.
	 */
	public static ContainerField createContainer(AcroForm acroForm, FormField parent, String name) throws PDFException {
		PdfDictionary fieldDict = new PdfDictionary();
		fieldDict.putEntry("T", new PdfString(name)); //$NON-NLS-1$
		return new ContainerField(acroForm, parent, fieldDict, acroForm.getResources(), 0, 0, null);
	}
	
	/**
	 * Writes each child as its own dictionary inside a /Kids array. With a null children list
	 * nothing is written, and an empty list gives an empty array.
	 */
	@Override
	protected void writeContent(ContentWriter fdf) throws PDFException, IOException {
		if (children != null) {
			fdf.write("/Kids [\n"); //$NON-NLS-1$
			
			for (int i=0; i < children.size(); i++) {
				FormField child = (FormField) children.get(i);
				fdf.write("<<\n"); //$NON-NLS-1$
				child.writeFdfEntry(fdf);
				fdf.write(">>\n"); //$NON-NLS-1$
			}
			
			fdf.write("]\n"); //$NON-NLS-1$
		}
	}

	
	@Override
	protected void setValue(Object jsobj) throws PDFException {
		//do nothing
	}
	
	@Override
	protected void applyCalcResult(Attributes2 calc, Attributes2 js)
			throws PDFException {
		// do nothing
	}
	
	@Override
	protected void applyFormatResult(Attributes2 format, Attributes2 js, String text)
		throws PDFException
	{
		//do nothing
	}

	protected String getDefaultValue2() {
		return null;
	}

	@Override
	public String getFieldType() {
		return null;
	}

	public boolean isButton() {
		return false;
	}

	public String getTypeName() {
		return TYPE_NAME;
	}

	@Override
	protected boolean hasValue() {
		return false;
	}

	/**
	 * Set a label for this container.
	 * @param label
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * Get the label for this container.
	 * @return
	 */
	public String getLabel()
	{
		return label;
	}

	@Override
	protected void setJsString(Attributes2 field, String value)
	{	
	}

	/**
	 * With insertOption, a new element named by getSafeName is added and the children write into
	 * it, so their options nest under this container; without it they write straight into field.
	 */
	@Override
	protected void setJsOption(Attributes2 field, boolean insertOption)
	{
		if (insertOption)
		{
			Attributes2 childField = new Attributes2(getSafeName());
			field.addChild(childField);
			
			field = childField;
		}
		
		if (children != null)
		{
			for (int i=0; i < children.size(); i++)
			{
				((FormField) children.get(i)).setJsOption(field, insertOption);
			}
		}
	}

	/**
	 * Only the children add XFDF; the container adds no entry of its own.
	 */
	@Override
	protected void setJsDict(Attributes2 field)
	{
		if (children != null)
		{
			for (int i=0; i < children.size(); i++)
			{
				((FormField) children.get(i)).appendXfdf(field);	
			}
		}		
	}

	@Override
	protected void updateChildDict(FormField formField,
			PdfDictionary child) 
	{
		//do nothing
	}

	@Override
	protected String describeType() 
	{
		//do nothing
		return null;
	}

	@Override
	protected void refreshValue() throws PDFException { 
		//do nothing
	}

	/**
	 * Looks up each imported field element by its name attribute and hands it to that child.
	 * Elements with no name, or with a name that findField does not resolve, are skipped.
	 */
	@Override
	protected void loadFieldProps(Attributes2 importFdf) throws PDFException
	{
		Vector<?> kids = importFdf.getChildrenNamed("field"); //$NON-NLS-1$
		
		if (kids != null && kids.size() > 0)
		{
			int kidCount = kids.size();
			for (int i=0; i< kidCount; i++)
			{
				Attributes2 kid = (Attributes2)kids.get(i);
				if (kid != null)
				{
					String kidName = StringUtil.asString(kid.getAttribute("name")); //$NON-NLS-1$
			
					if (kidName != null)
					{
						FormField child = (FormField) findField(kidName);
						
						if (child != null)
						{
							child.importXml(kid);
						}
					}
				}
			}
		}
	}

	/**
	 * Nests each child's XML element, in child order, under the element built by FormField.
	 */
	@Override
	public Attributes2 toXml() throws PDFException 
	{
		Attributes2 field = super.toXml();
		
		if (children != null)
		{
			for (AcroFormField kid: children)
			{
				Attributes2 kidEl = ((FormField) kid).toXml();
				field.addChild(kidEl);
			}
		}
		
		return field;
	}
}
