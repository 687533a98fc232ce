/*
 * Loads the XFA part of a PDF form and keeps its datasets and template as XML trees.
 * fromDictionary reads the XFA entry either as an array of name and stream pairs or as a single
 * stream holding the whole XFA document, then binds data to template fields through FieldBinder.
 * saveDatasets writes the current datasets back into the same PDF object. setDatasets binds again
 * at once, so getNodeBinding and getNamedBinding see the new data.
 */
package com.solvalio.pdf.form.field;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class XfaForm
{
	private PdfObject xfaObject;
	private Attributes2 datasets;
	private Attributes2 template;
	private FieldBinder binder;
	
	/**
	 * Returns null when the dictionary has no XFA entry. In the array form, an absent datasets or
	 * template packet still yields an empty element. In the stream form template may be null, and
	 * datasets is looked up under both its plain and its xfa: prefixed name.
	 */
	public static XfaForm fromDictionary(PdfDictionary acroForm) throws PDFException
	{
		PdfObject xfaObject = acroForm.getResolved("XFA");  //$NON-NLS-1$
		if (xfaObject != null)
		{
			XfaForm xfa = new XfaForm();
			xfa.xfaObject = xfaObject;
			
			if (xfaObject instanceof PdfArray)
			{
				PdfStream datasetsStream = getArrayEntry((PdfArray)xfaObject, "datasets");  //$NON-NLS-1$
				PdfStream templateStream = getArrayEntry((PdfArray)xfaObject, "template");  //$NON-NLS-1$
				
				xfa.datasets = new Attributes2("datasets"); //$NON-NLS-1$
				xfa.template = new Attributes2("template"); //$NON-NLS-1$
				
				try
				{
					if (datasetsStream != null)
					{
						xfa.datasets.parse(datasetsStream.getDecodedStream());
					}
					if (templateStream != null)
					{
						xfa.template.parse(templateStream.getDecodedStream());
					}
				}
				catch (IOException ex)
				{
					throw new PDFException("Error reading XFA form.");  //$NON-NLS-1$
				}

				xfa.bindData();
			}
			else
			{
				try
				{
					Attributes2 bootstrap = new Attributes2();
					
					bootstrap.parse(((PdfStream)xfaObject).getDecodedStream());
					
					xfa.datasets = bootstrap.getChild("datasets"); //$NON-NLS-1$
					if (xfa.datasets == null)
					{
						xfa.datasets = bootstrap.getChild("xfa:datasets"); //$NON-NLS-1$
					}
					xfa.template = bootstrap.getChild("template"); //$NON-NLS-1$

					xfa.bindData();
				}
				catch (IOException ex)
				{
					throw new PDFException("Error reading XFA form.");  //$NON-NLS-1$
				}
			}
			
			return xfa;
		}
		
		return null;
	}
	
	/**
	 * Builds a FieldBinder only when there is a template and the datasets hold an xfa:data element
	 * with at least one child, and that first child becomes the data root. Otherwise it returns
	 * without building a binder.
	 */
	private void bindData() 
	{
		if (template == null)
		{
			return;
		}
		
		if (datasets != null)
		{
			Attributes2 dataRoot = datasets.getChild("xfa:data"); //$NON-NLS-1$
			if (dataRoot == null || dataRoot.getChildren().size() == 0)
			{
				return;
			}
			
			Attributes2 rootData = dataRoot.getChildren().get(0);
			
			binder = new FieldBinder(template, new FieldNode(rootData, null));
			binder.bindFields();
		}
	}
	
	/**
	 * Both lookups return null until a binder exists.
	 */
	public TemplateNode getNodeBinding(FormField field)
	{
		return binder != null ? binder.resolveNode(field) : null;
	}

	public TemplateNode getNamedBinding(String name)
	{
		return binder != null ? binder.findNodeByName(name) : null;
	}
	
	/**
	 * Treats the array as alternating name strings and values, stepping by two, and returns the
	 * stream after the first matching name. If that value is not a stream a debug message is
	 * printed; that case, a name in the last slot, or no match gives null.
	 */
	private static PdfStream getArrayEntry(PdfArray array, String name) throws PDFException
	{
		for (int i=0; i < array.size(); i+=2)
		{
			if (StringUtil.objectsEqual((Object) ((PdfString)array.get(i)).getValue(), (Object) name))
			{
				if (i + 1 < array.size())
				{ 
					if (array.get(i + 1) instanceof PdfStream)
					{
						return (PdfStream)array.get(i+1);
					}
					else
					{
						LicenseValidator.debugPrint("com.solvalio.pdf.form.priv.XFAForm.getArrayEntry() - Invalid XFA array entry for \"" + name + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
				
				return null;
			}
		}
		return null;
	}

	public Attributes2 getDatasets()
	{
		return datasets;
	}

	public void setDatasets(Attributes2 datasets)
	{
		this.datasets = datasets;
		bindData();
	}

	public Attributes2 getTemplate()
	{
		return template;
	}

	/**
	 * Does nothing when there is no XFA object or no datasets.
	 */
	public void saveDatasets() throws PDFException
	{
		if (xfaObject == null || datasets  == null)
			return;
		
		if (xfaObject instanceof PdfArray)
		{
			try
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				datasets.write(bos, false);
				
				PdfArray xfaArray = (PdfArray)xfaObject;
				
				PdfStream datasetStream = getArrayEntry(xfaArray, "datasets");  //$NON-NLS-1$
				
				// When there is no datasets packet yet, a new stream goes before the postamble
				// packet, or at the end if there is none. The reference is inserted first and the
				// name at the same position, so the name ends up ahead of it: [..., "postamble",
				// p] becomes [..., "datasets", ref, "postamble", p].
				if (datasetStream == null)
				{
					int pos = xfaArray.size();
					for (int i=0; i < xfaArray.size(); i+=2)
					{
						if (StringUtil.objectsEqual((Object) ((PdfString)xfaArray.get(i)).getValue(), (Object) "postamble"))  //$NON-NLS-1$
						{
							pos = i;
							break;
						}
					}
				
					datasetStream = new PdfStream();
					
					// The stream is added as an indirect object through the array's reference
					// target, and the array stores the returned reference.
					PdfReference dsRef = xfaObject.getRefTarget().addObject(datasetStream);
					
					((PdfArray)xfaObject).insert(dsRef, pos);
					((PdfArray)xfaObject).insert(new PdfString("datasets"), pos); //$NON-NLS-1$
				}
				
				datasetStream.setData(bos.toByteArray());
			}
			catch (IOException ex)
			{
				throw new PDFException("Error reading XFA form.");  //$NON-NLS-1$
			}
		}
		else if (xfaObject instanceof PdfStream)
		{
			// The single stream is parsed again and its old datasets element removed, trying the
			// plain name first and then the xfa: name. The current datasets are appended as the
			// last child, and the whole document is written back.
			try
			{
				Attributes2 xfa = new Attributes2();
				xfa.parse(((PdfStream)xfaObject).getDecodedStream());
			
				Attributes2 datasetsEl = xfa.getChild("datasets"); //$NON-NLS-1$
				if (datasetsEl != null)
				{
					xfa.removeChild(datasetsEl);
				}
				else
				{
					datasetsEl = xfa.getChild("xfa:datasets"); //$NON-NLS-1$
					if (datasetsEl != null)
					{
						xfa.removeChild(datasetsEl);
					}
				}
				xfa.addChild(datasets);
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				xfa.write(bos, false);
				
				((PdfStream)xfaObject).setData(bos.toByteArray());
			}
			catch (IOException ex)
			{
				throw new PDFException("Error reading XFA form.");  //$NON-NLS-1$
			}
		}
	}

	/**
	 * Writes dataset.xml and template.xml into outDir; both datasets and template must be
	 * non-null.
	 */
	public void exportFiles(File outDir) throws IOException
	{
		datasets.writeToFile(new File(outDir, "dataset.xml")); //$NON-NLS-1$
		template.writeToFile(new File(outDir, "template.xml")); //$NON-NLS-1$
	}
}
