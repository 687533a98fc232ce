package com.solvalio.pdf.form.field;

import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.rb.document.PageInfo;
import com.solvalio.font3.StandardFont;
import com.solvalio.font3.FontMappings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.pdf.actions.HideFieldsAction;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.actions.ResetFormAction;
import com.solvalio.pdf.actions.SubmitFormAction;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.action.ActionUtil;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.annotation.DirtyArrayList;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.pdf.form.ButtonField;
import com.solvalio.pdf.form.FormData;
import com.solvalio.pdf.io.ByteSource;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io.FileUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.io2.ObjectEntry;
import com.solvalio.pdf.io2.OffsetObjectRef;
import com.solvalio.pdf.io2.FdfDocument;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.crypto.SignatureEntry;
import com.solvalio.pdf.crypto.SignatureValidator;
import com.solvalio.pdf.crypto.SignatureXrefParser;
import com.solvalio.pdf.source.RandomAccessSource;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;
import com.solvalio.xml.AttributeException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * AcroForm represents the acroform portion of a pdf document.  It contains
 * the fields that make up the acroform and administrative operations for 
 * data import / export.
 */
public class AcroForm implements FormData {
	/**
	 * Acroform dictionary
	 */
	private PdfDictionary acroFormDict;

	/**
	 * Vector of AcroFormFields
	 */
	private Vector<AcroFormField> fields;

	/**
	 * Hashtable of fields by their fully qualified name
	 */
	private Hashtable<String, AcroFormField> fieldsByName;

	/**
	 * The document we belong to
	 */
	private IPDFDocument document;

	/**
	 * Value of focus property from the acroform
	 */
	private int focusIndex = 0;

	/**
	 * XFA-only flag given when the form was loaded, see isXfaOnly()
	 */
	private boolean xfaOnly = false;

	private boolean needAppearances = false;

	/**
	 * Does the Sig flags contain the SigExistsFlag
	 */
	public static final int SIG_EXISTS = 0x1;

	/**
	 * Does the Sig flags contain the AppendOnly flag
	 */
	public static final int APPEND_ONLY = 0x2;

	/**
	 * Sigflags value
	 */
	public int sigFlags = 0;

	/**
	 * if present, then this is an XFA Form
	 */
	private XfaForm xfaForm;

	public static final String FIELDS_KEY = "fields";

	public static final String FIELD_KEY = "field";

	public static final String NAME_KEY = "name";

	public static final String VALUE_KEY = "value";
	
	public static final String VALUE_RICHTEXT_KEY = "value-richtext";	

	public final static byte[] CONTENTS_BYTES = { (byte)'C', (byte)'o', (byte)'n', (byte)'t', (byte)'e', (byte)'n', (byte)'t', (byte)'s' };
	public final static byte[] GT_BYTES = {(byte)'>'};
	public final static byte[] LT_BYTES = {(byte)'<'};
	public final static byte[] EOF_BYTES = {(byte)'%', (byte)'%', (byte)'E', (byte)'O', (byte)'F'};
	public static final byte[] LF_BYTES = {(byte)'\n'};
	public static final byte[] CR_BYTES = {(byte)'\r'};

	//default appearance property
	private String defaultAppearance;

	/**
	 * Number of imported text fields in a demo document after which the next
	 * imported text value is replaced by demo text.
	 */
	final static int DEMO_FIELD_THRESHOLD = 5;

	private int parseState;

	/**
	 * Hang onto the Calculation Order fields
	 */
	private Vector<AcroFormField> calculationOrder;

	/**
	 * Constructs an empty acroform
	 * @param document the document it will belong to
	 */
	public AcroForm(IPDFDocument document, NamedDestinations resourceLoader) {
		acroFormDict = new PdfDictionary();
		// A new form starts with an empty Fields array and a DR that holds the two standard fonts.
		// A font failure leaves DR out but still builds the form.
		acroFormDict.putEntry("Fields", new PdfArray());
		
		try {
			PdfDictionary dr = new PdfDictionary();
			PdfDictionary fonts = new PdfDictionary();
			dr.putEntry("Font", fonts);
			
			fonts.addIndirect("ZapfDingbats", FontMappings.getStandardFont("zapfdingbats").toPdfFontDictionary());
			fonts.addIndirect("Helvetica", FontMappings.getStandardFont("helvetica").toPdfFontDictionary());
			
			acroFormDict.putEntry("DR", dr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		fields = new Vector<AcroFormField>();
		fieldsByName = new Hashtable<String, AcroFormField>();
		this.document = document;
		this.resourceLoader = resourceLoader;
	}

	/**
	 * Constructs an AcroForm from an Acroform dictionary
	 * @param acroForm acroform dictionary
	 */
	public AcroForm(IPDFDocument document, DocumentParser parser, PdfDictionary acroForm, NamedDestinations resourceLoader, boolean xfaOnly) throws PDFException {
		xfaForm = XfaForm.fromDictionary(acroForm);
		this.xfaOnly = xfaOnly;

		acroFormDict = acroForm;
		fields = new Vector<AcroFormField>();
		fieldsByName = new Hashtable<String, AcroFormField>();
		this.document = document;
		this.resourceLoader = resourceLoader;

		//read property DA
		PdfObject da = acroForm.getResolved("DA");
		if (da != null)
			defaultAppearance = da.getText();

		//read property Q
		if (acroForm.getResolved("Q") != null)
			setFocusIndex(StringUtil.getInt(acroForm.getResolved("Q")));

		// SigFlags and NeedAppearances default to 0 and false when absent or unreadable.
		sigFlags = StringUtil.getIntOrDefault(acroForm.getResolved("SigFlags"), 0);
		needAppearances = StringUtil.getBooleanOrDefault(acroForm.getResolved("NeedAppearances"), false);
		
		//make sure the DR entry is present and has a font dictionary.
		try {
			PdfDictionary dr;
			PdfObject drObj = acroForm.getResolved("DR");
			if (drObj != null && drObj instanceof PdfDictionary) {
				dr = (PdfDictionary)drObj;
			} else {
				dr = new PdfDictionary();
				acroFormDict.putEntry("DR", dr);
			}
			if (dr.getResolved("Font") == null) {
				PdfDictionary fonts = new PdfDictionary();
				dr.putEntry("Font", fonts);
				fonts.addIndirect("ZapfDingbats", FontMappings.getStandardFont("zapfdingbats").toPdfFontDictionary());
				fonts.addIndirect("Helvetica", FontMappings.getStandardFont("helvetica").toPdfFontDictionary());
			}
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
		}

		PdfArray fieldsArray = null;
		PdfObject fieldsObj = acroForm.getResolved("Fields");

		if (fieldsObj instanceof PdfArray) {
			fieldsArray = (PdfArray) fieldsObj;
		} else {
			LicenseValidator.debugPrint("Invalid Fields reference in AcroForm: " + fieldsObj);
		}

		// iterate through the set of fields
		parseState = 0;
		// Resources are built once and shared by every field created below. They are null if DR is
		// missing or is not a dictionary.
		PageResources resources = resourcesFrom(acroForm);

		if (fieldsArray != null && fieldsArray.size() > 0) {
			Set occurences = new HashSet();
			for (int i = 0; i < fieldsArray.size(); i++) {
				PdfObject object = fieldsArray.getItem(i);
				// Only indirect references are loaded. The set drops repeated references, so a
				// field listed twice in Fields is created once.
				if (object instanceof PdfReference && !occurences.contains(object)) {
					occurences.add(object); //prevent adding duplicate form fields.
					
					FormField field = addField(resources, (PdfReference) object, resourceLoader);
					if (field == null)
						if (LicenseValidator.isDebugEnabled())
							System.out.println("Couldn't Add AcroForm Field " + (i + 1));
				}
			}
		}

		// The calculation order keeps only CO entries whose qualified name resolves to a loaded
		// field. Unknown entries are dropped, and the order of the rest is kept.
		PdfArray calcOrder = (PdfArray) acroFormDict.getResolved("CO");
		if (calcOrder != null && calcOrder.size() > 0) {
			calculationOrder = new Vector<AcroFormField>();
			for (int i = 0; i < calcOrder.size(); i++) {
				PdfObject field = calcOrder.getResolved(i);
				if (field instanceof PdfDictionary) {
					String fieldName = FormField.getQualifiedName((PdfDictionary) field);
					if (fieldsByName.get(fieldName) != null)
						calculationOrder.add(fieldsByName.get(fieldName));
				}
			}
		}
	}

	/**
	 * @return a new page resources object for the default resources of this acroform
	 */
	public PageResources getResources() throws PDFException {
		return resourcesFrom(acroFormDict);
	}

	/**
	 * @param acroForm -
	 * @return the resources associated with this acroform (not an indirect object)
	 * @throws PDFException -
	 */
	public static PageResources resourcesFrom(PdfDictionary acroForm) throws PDFException {

		if (acroForm == null)
			return null;

		PdfObject dr = acroForm.getResolved("DR");
		// PageResources reads DR from the acroform dictionary itself, so null is returned unless
		// DR is a dictionary.
		if (dr == null || !(dr instanceof PdfDictionary))
			return null;

		return new PageResources(acroForm, "DR", null);
	}

	/**
	 * @return the PDFDocument from this FormData
	 */
	public PageResourceManager getPdfDocument() {
		if (document instanceof PDFDocumentBase) {
			return ((PDFDocumentBase) document).getLayerContext();
		}

		return null;
	}

	/**
	 * Given a Reference to a PdfDictionary for either a Widget Annotation or Field, add that reference
	 * to ourselves.
	 */
	public FormField addWidgetField(PdfReference reference, NamedDestinations loader) throws PDFException {
		FormField field = addField(resourcesFrom(acroFormDict), reference, loader);
		if (field == null)
			if (LicenseValidator.isDebugEnabled())
				System.out.println("Couldn't Add AcroForm Field.");

		return field;
	}

	/**
	 * Add a field to ourselves
	 */
	public FormField addField(PageResources resources, PdfReference reference, NamedDestinations loader) throws PDFException {
		PdfObject obj = reference.getObject();
		if (obj == null || !(obj instanceof PdfDictionary))
			return null;

		FormField field = FormField.createField(this, null, (PdfDictionary) obj, resources, reference.getObjectNumber(), reference.getGeneration(), loader);
		if (field != null) {
			fields.add(field);
			// The name map takes the field and all its descendants, keyed by full name. A later
			// field with the same full name replaces the earlier mapping.
			fieldsByName.putAll(field.getAllFields());
		}

		return field;
	}

	/**
	 * export the FormData to a file in XFDF
	 * @param fileName file name to export to 
	 */
	@Override
	public void exportToFile(String fileName, boolean includeHidden) throws PDFException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			writeXfdf(fos, FileUtils.relativePathToSource(new File(fileName).getCanonicalFile(), document.getPDFSource()), includeHidden);
		} catch (IOException e) {
			throw new PDFException("Error writing to file " + fileName + " (" + e.getMessage() + ")");
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (Throwable e) {
				}
		}
	}

	/**
	 * Export the FormData in FDF format to a file
	 * @param fileName File to export to
	 * @throws PDFException
	 */
	@Override
	public void exportFdfFile(String fileName, boolean includeHidden) throws PDFException, IOException {
		// write the FDF file
		FileOutputStream fdfStream = new FileOutputStream(fileName);
		try {
			writeFdf(fdfStream, FileUtils.relativePathToSource(new File(fileName).getCanonicalFile(), document.getPDFSource()), includeHidden);
		} finally {
			fdfStream.close();
		}
	}

	/**
	 * Export the XFA Form data in XDP format to a file
	 * @param fileName File to export to
	 * @throws PDFException, IOException
	 */
	@Override
	public void exportXdpFile(String fileName, boolean includeHidden) throws PDFException, IOException {
		// write the XDP file
		FileOutputStream xdpStream = new FileOutputStream(fileName);
		try {
			writeXdp(xdpStream, FileUtils.relativePathToSource(new File(fileName).getCanonicalFile(), document.getPDFSource()), includeHidden);
		} finally {
			xdpStream.close();
		}
	}

	/**
	 * Export the XFA Form to an XDP file.
	 */
	@Override
	public void writeXdp(OutputStream out, String source, boolean includeHidden) throws PDFException, IOException {
		if (xfaForm != null) {
			// The parse state is reset before each export walk.
			setParseState(0);
			// Text widgets prepare their values before the XFA datasets are written.
			flattenFieldList(fields);
			
			Attributes2 xdp = new Attributes2("xdp:xdp");
			xdp.setAttribute("xmlns:xdp", "http://ns.adobe.com/xdp/");
			xdp.appendChild(xfaForm.getDatasets());

			if (source != null) {
				Attributes2 pdf = new Attributes2("pdf");
				pdf.setAttribute("href", source);
				pdf.setAttribute("xmlns", "http://ns.adobe.com/xdp/pdf/");
				xdp.appendChild(pdf);
			}

			xdp.writeTo(out);
		} else {
			throw new PDFException("No XFA form present.");
		}
	}

	private void flattenFieldList(Vector<AcroFormField> fieldList) {
		for (AcroFormField field: fieldList) {
			if (field instanceof TextFieldWidget) {
				((TextFieldWidget)field).flushPendingValue();
			} else if (field instanceof ContainerField) {
				flattenFieldList(((ContainerField)field).getChildren());
			}
		}
	}

	@Override
	public void exportTabDelimited(OutputStream out, boolean includeHidden) throws IOException {
		writeDelimited(out, includeHidden, "\t", true, null);
	}

	/**
	 * export the FormData to a tab-delimited file
	 * @param fileName file name to export to 
	 */
	@Override
	public void exportTabDelimitedFile(String fileName, boolean includeHidden) throws IOException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			exportTabDelimited(fos, includeHidden);
		} finally {
			if (fos != null)
				fos.close();
		}
	}

	@Override
	public void exportCsv(OutputStream out, boolean includeHidden) throws IOException {
		writeDelimited(out, includeHidden, ",", true, null);
	}

	/**
	 * export the FormData to a csv file
	 * @param fileName file name to export to 
	 */
	@Override
	public void exportCsvFile(String fileName, boolean includeHidden) throws IOException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			exportCsv(fos, includeHidden);
		} finally {
			if (fos != null)
				fos.close();
		}
	}

	/**
	 * Exports fields to a character-delimited format: a line of field names followed
	 * by a line of field values, optionally preceded by a byte order mark and a header line.
	 */
	public void writeDelimited(OutputStream outputStream, boolean includeHidden, String delimiter, boolean writeFieldHeader, String header) throws IOException {
		// The stream is UTF-8. Writing U+FEFF emits the three-byte UTF-8 BOM. This writer closes
		// outputStream at the end.
		OutputStreamWriter strm = new OutputStreamWriter(outputStream, "UTF8");
		if (writeFieldHeader) {
			//write a UTF-8 BOM
			strm.write(0xfeff);
		}
		if (header != null)
			strm.write(header + "\n");

		boolean firstField = true;
		List<AcroFormField> fields2 = new ArrayList<AcroFormField>();
		// fields2 grows while it is iterated: container children are appended to the end, so the
		// loop walks the whole tree breadth-first. Containers stay in the list and are skipped
		// when values are written.
		fields2.addAll(fields);
		// get the list of field names
		for (int i = 0; i < fields2.size(); i++) {
			AcroFormField field = fields2.get(i);

			if (field instanceof ContainerField){
				fields2.addAll(field.getChildren());
			} else {
				// remove all hidden fields
				if (!((FormField)field).isIncluded(includeHidden)) {
					continue;
				}
				
				// append the field name
				strm.write((firstField ? "" : delimiter) + field.getFullName());
				firstField = false;
			}
		}

		// end the field list

		strm.write("\n");

		// write field values
		firstField = true;
		for (AcroFormField field: fields2) {
			if (field instanceof ContainerField)
				continue;
			
			if (!((FormField)field).isIncluded(includeHidden))
				continue;
			
			String value = ((FormField)field).getExportValue();
			// Values holding a comma, tab or line break are quoted and inner quotes are doubled,
			// as in CSV. Example: a,"b becomes "a,""b". The tab format uses the same rule.
			if (value != null && (value.contains(",") || value.contains("\t") || value.contains("\n") || value.contains("\r"))) {
				value = value.replace("\"", "\"\"");
				value = "\"" + value + "\"";
			}
			// append the field value
			strm.write((firstField ? "" : delimiter) + ((value == null) ? "" : value));
			firstField = false;
		}

		// end the field value list
		strm.write("\n");
		strm.flush();
		strm.close(); //implicitly flushes
	}

	/**
	 * Export the FormData to an Xml document
	 * @throws IOException 
	 */
	@Override
	public void exportXmlFile(String fileName, boolean exportValues, boolean includeHidden) throws IOException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			exportXml(fos, exportValues, includeHidden);
		} finally {
			if (fos != null)
				fos.close();
		}
	}

	/**
	 * Exports all top-level fields as XML
	 * @throws IOException 
	 */
	@Override
	public void exportXml(OutputStream fos, boolean exportValues, boolean includeHidden) throws IOException {
		writeXmlTo(fos, exportValues, includeHidden, fields);
	}

	/**
	 * Formats an XML tree based on the Row Record idea.
	 * @throws IOException 
	 */
	public void writeXmlTo(OutputStream fos, boolean exportValues, boolean includeHidden, List<AcroFormField> fields2) throws IOException {
		Attributes2 root = buildXmlTree(exportValues, includeHidden, fields2, null);

		// A single top-level element is written as the document root without the synthetic Root
		// wrapper.
		if (root.getChildren().size() == 1) {
			root = root.getChildren().get(0);
			root.writeTo(fos);
		} else {
			root.writeTo(fos);
		}
	}

	/**
	 * Builds an XML tree based on the Row Record idea and the specified name.
	 */
	public Attributes2 buildXmlTree(boolean exportValues, boolean includeHidden, List<AcroFormField> fields2, String name) {
		// construct the tree structure from html/xml
		Attributes2 root = new Attributes2("Root");

		if (!StringUtil.isNullOrEmpty(name))
			root.setAttribute("documentName", name);

		setParseState(0);

		if (fields2 != null && fields2.size() > 0) {
			for (int i = 0; i < fields2.size(); i++) {
				FormField field = (FormField) fields2.get(i);
				if (!field.isIncluded(includeHidden))
					continue;

				field.setJsOption(root, exportValues);				
			}

		} else {
			//if this is an XFA form, use its data instead.
			if (xfaForm != null) {
				Attributes2 datasets = xfaForm.getDatasets().getChild("xfa:data");
				if (datasets != null)
					root = datasets.getChildren().get(0);
			}
		}

		return root;
	}

	/**
	 * Export the FormData to an OutputStream as XFDF.
	 * @param out The stream of output.
	 * @throws PDFException An error occurred when writing to the stream.
	 */
	@Override
	public void writeXfdf(OutputStream out, String fileAttribute, boolean includeHidden) throws PDFException  {
		writeXfdfWithFields(out, fileAttribute, includeHidden, fields);
	}

	/**
	 * Export the FormData to an OutputStream as XFDF.
	 * @param out The stream of output.
	 * @throws PDFException An error occurred when writing to the stream.
	 */
	public void writeXfdfWithFields(OutputStream out, String fileAttribute, boolean includeHidden, List<AcroFormField> fields2) throws PDFException {
		try {
			// write the header
			Attributes2 root = new Attributes2("xfdf");
			root.setAttribute("xmlns", "http://ns.adobe.com/xfdf/");
			root.setAttribute("xml:space", "preserve");

			// write the file reference
			if (!StringUtil.isNullOrEmpty(fileAttribute)) {
				Attributes2 file = new Attributes2("f");
				file.setAttribute("href", fileAttribute);
				root.appendChild(file);
			}
			// write the identification
			if (document != null) {
				Attributes2 ids = new Attributes2("ids");
				String original = document.getFileOriginalID();
				if (original != null) {
					ids.setAttribute("original", original);
				}
				String modified = document.getFileModifiedID();
				if (modified != null) {
					ids.setAttribute("modified", modified);
				}
				if (original != null || modified != null)
					root.appendChild(ids);
			}

			// start the field list
			Attributes2 fields = new Attributes2("fields");
			root.appendChild(fields);

			setParseState(0);
			
			//collect the value array
			for (int i = 0; i < fields2.size(); i++) {
				FormField field = (FormField) fields2.get(i);

				// remove all hidden fields
				if (!field.isIncluded(includeHidden))
					continue;

				// append xml for this field
				field.appendXfdf(fields);
			}

			// end the field list
			root.writeTo(out);
		} catch (IOException e) {
			throw new PDFException("Error writing to outputstream (" + e.getMessage() + ")");
		}
	}

	/**
	 * Writes the forms data as FDF into the specified output stream.
	 * @throws IOException 
	 */
	@Override
	public void writeFdf(OutputStream out, String fileAttribute, boolean includeHidden) throws PDFException, IOException {
		writeFdfTo(out, fileAttribute, includeHidden, fields);
	}

	/**
	 * Writes the forms data as FDF into the specified output stream.
	 * @throws IOException 
	 */
	public void writeFdfTo(OutputStream out, String fileAttribute, boolean includeHidden, List<AcroFormField> fields2) throws PDFException, IOException {

		ContentWriter strm = new ContentWriter(out);

		strm.write("%FDF-1.2\n");

		strm.write("1 0 obj\n");
		strm.write("<</FDF 2 0 R>>\n");
		strm.write("endobj\n");

		// write the object number of each field
		strm.write("2 0 obj\n");
		strm.write("<</Fields[");

		setParseState(0);
		// Objects 1 and 2 hold the catalog and the FDF dictionary, so field objects are numbered
		// from 3. The second loop below must number them in the same order with the same hidden
		// filter.
		int count = 3;
		for (int i = 0; i < fields2.size(); i++) {
			// remove all hidden fields
			if (!((FormField) fields2.get(i)).isIncluded(includeHidden))
				continue;

			strm.write(count + " 0 R ");
			count++;
		}

		// write the reference to this file
		strm.write("]");
		if (!StringUtil.isNullOrEmpty(fileAttribute)) {
			// escape the characters that would end the literal string early
			strm.write("/F(" + fileAttribute.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ")");
		}

		//write a file id
		if (document != null) {
			String original = document.getFileOriginalID();
			String modified = document.getFileModifiedID();
			// The ID array is written only when both IDs exist. XFDF above writes each ID on its
			// own.
			if (original != null && modified != null) {
				strm.write("/ID[<");
				strm.write(original);
				strm.write("><");
				strm.write(modified);
				strm.write(">]");
			}
		}

		strm.write(">>\n");
		strm.write("endobj\n");

		// write each field's name and value
		count = 3;
		for (int i = 0; i < fields2.size(); i++) {
			FormField field = (FormField) fields2.get(i);

			// remove all hidden fields
			if (!field.isIncluded(includeHidden))
				continue;

			// write the field object and value
			strm.write(count + " 0 obj\n");
			strm.write("<<\n");
			field.writeFdfEntry(strm);
			strm.write(">>\n");
			strm.write("endobj\n");

			count++;
		}

		strm.write("trailer\n");
		strm.write("<</Root 1 0 R>>\n");
		strm.write("%%EOF\n");
		strm.flush();
	}

	/**
	 * @return Vector of top-level fields 
	 */
	public Vector<AcroFormField> getFieldList() {
		return fields;
	}

	/**
	 * @return Vector of all fields contained in the AcroForm 
	 */
	@Override
	public Vector<AcroFormField> getFields() {
		return getFlatFields(false);
	}
	
	public Vector<AcroFormField> getFlatFields(boolean includeContainers) {
		if (fields == null)
			return null;

		Vector<AcroFormField> flatFields = new Vector<AcroFormField>();
		// scan through the fields
		for (int i = 0; i < fields.size(); i++) {
			// get the field
			FormField field = (FormField) fields.get(i);
			if (field instanceof ContainerField)
				collectFlatFields((ContainerField) field, flatFields, includeContainers);
			else
				flatFields.add(field);
		}

		return flatFields;
	}

	private void collectFlatFields(ContainerField field, Vector<AcroFormField> flatList, boolean includeContainers) {
		Vector children = field.getChildren();
		if (includeContainers)
			flatList.add(field);

		// scan through the fields
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				// get the field

				FormField child = (FormField) children.get(i);
				if (child instanceof ContainerField)
					collectFlatFields((ContainerField) child, flatList, includeContainers);
				else
					flatList.add(child);
			}
		}

	}

	/**
	 * @return an AcroFormField by name.
	 */
	@Override
	public AcroFormField getField(String fieldName) {
		if ((fieldName == null) || (fieldsByName == null))
			return null;

		return (FormField) fieldsByName.get(fieldName);
	}

	/**
	 * Imports data from an FDF file into the form data.
	 * @param fileName name of the FDF file to import (must be in MS format)
	 * @throws PDFException
	 */
	@Override
	public void importFdfFile(String fileName) throws PDFException {
		try {
			// open the stream and import the data
			BufferedInputStream fdfStream = new BufferedInputStream(new FileInputStream(fileName));
			importFdf(fdfStream);
			fdfStream.close();
		} catch (FileNotFoundException e) {
			throw new PDFException("File not found: " + fileName);
		} catch (IOException e) {
			throw new PDFException("Error reading FDF file: " + fileName);
		}
	}

	/**
	 * Imports data from an FDF stream into the form data.
	 * @param fdfStream the input stream to read from
	 * @throws PDFException
	 */
	@Override
	public void importFdf(InputStream fdfStream) throws PDFException {

		// Form actions are off during the import so each field value does not trigger
		// calculations. They are restored in finally and run once at the end, but only if they
		// were on before.
		boolean actionsEnabled = ((PDFDocumentBase) getDocument()).isFormActionsEnabled();
		((PDFDocumentBase) getDocument()).setFormActionsEnabled(false);

		try {
			int demoCounter = 0;
			// construct a parser for the FDF file
			FdfDocument fdfParser = new FdfDocument(fdfStream);
			// parse the FDF document
			PdfDictionary fdf = fdfParser.getTrailer();

			if (fdf == null) {
				throw new PDFException("Unable to parse document");
			}

			// get the values dictionary
			fdf = (PdfDictionary) fdf.getResolved("Root");
			fdf = (PdfDictionary) fdf.getResolved("FDF");

			// verify input
			if (fdf == null) {
				throw new PDFException("Invalid FDF File");
			}
			
			PdfDictionary js = (PdfDictionary)fdf.getResolved("JavaScript");
			if (js != null && js.getResolved("Before") != null) {
				if (((PDFDocumentBase)getDocument()).getJavaScriptHandler() != null) {
					PdfObject script = js.getResolved("Before");
					// A JavaScript Before entry given as a stream is ignored. Only a string script
					// is queued on the handler.
					if (script instanceof PdfStream) {
						//Not supporting JS stream	
					} else if (script instanceof PdfString) {
						((PDFDocumentBase)getDocument()).getJavaScriptHandler().addAction(new JavaScriptAction(script.getText()));
					}
				}
			}
			
			PdfObject fieldObj = fdf.getResolved("Fields");

			// get the fields array
			PdfArray fieldsArray = (PdfArray) fieldObj;

			// verify input
			if (fieldsArray != null && fieldsArray.size() > 0) {
				PdfDictionary field;
				PdfString name;
				FormField acroField;
				// scan through the fields
				for (int i = 0; i < fieldsArray.size(); i++) {
					// Each Fields entry must resolve to a dictionary with a string T; the name is
					// looked up as a fully qualified field name.
					field = (PdfDictionary) fieldsArray.getResolved(i);
					name = (PdfString) field.getResolved("T");
					if (name != null && name.getStringValue() != null) {
						acroField = (FormField) getField(name.getStringValue());
						if (acroField != null) {
							acroField.mergeDictionary(field);

							// The demo check runs after the import, so it replaces the value that
							// was just imported.
							if (DocumentUtils.isDemo((PDFDocumentBase)document) && acroField instanceof TextFieldWidget) {
								demoCounter = checkDemoLimit(demoCounter, (TextFieldWidget) acroField);
							}
						} else {
							LicenseValidator.debugPrint("Field not found: " + name.getStringValue());
						}
					} else {
						LicenseValidator.debugPrint("Empty Name for Field " + (i + 1));
					}
				}
			}
		} catch (IOException e) {
			if (LicenseValidator.isDebugEnabled())
				e.printStackTrace();

			throw new PDFException("Error reading FDF document.");
		} finally {
			((PDFDocumentBase) getDocument()).setFormActionsEnabled(actionsEnabled); 
			if (actionsEnabled)
				((PDFDocumentBase) getDocument()).runFieldActions(null);
		}
	}

	/**
	 * Text fields are counted while the counter is below DEMO_FIELD_THRESHOLD, or while the field
	 * already has a demo marker. The next eligible field with a value of 4 or more characters is
	 * overwritten, and the count restarts. Shorter or null values leave the counter unchanged, so
	 * the next field is tried.
	 */
	private int checkDemoLimit(int demoCounter, TextFieldWidget tfw) throws PDFException {
		if (demoCounter < DEMO_FIELD_THRESHOLD || tfw.getCalcAction() != null) {
			demoCounter++;
		} else {
			String value = tfw.getValue();

			if (value != null) {
				if (value.length() >= 12) {
					tfw.setTextValue("Demo Version");
					demoCounter = 0;
				} else if (value.length() >= 4) {
					tfw.setTextValue("Demo");
					demoCounter = 0;
				}
			}
		}
		return demoCounter;
	}

	/**
	 * Proxy for the API version of this that takes an InputStream.
	 * 
	 * @throws IOException
	 * @throws PDFException
	 */
	@Override
	public void importXdpFile(String fileName) throws PDFException, IOException {
		FileInputStream strm = new FileInputStream(fileName);
		importXdp(strm);
		strm.close();
	}

	/**
	 * Extracts from the stream the XDP containing XFA Form data, and imports it into this form.
	 * 
	 * @param inStream - stream parsed for the relevant data.
	 * @throws PDFException -
	 * @throws IOException -
	 */
	@Override
	public void importXdp(InputStream inStream) throws PDFException, IOException {
		if (xfaForm != null) {
			// add the existing XDP with the new XDP
			Attributes2 rootElement = new Attributes2();
			rootElement.readFrom(inStream);

			Attributes2 temp = rootElement.getChild("xfa:datasets");
			if (temp == null)
				throw new PDFException("Invalid XDP data.");

			xfaForm.setDatasets(temp);

			// import the field values
			Enumeration fieldElems = fieldsByName.elements();
			while (fieldElems.hasMoreElements()) {
				FormField field = (FormField) fieldElems.nextElement();
				field.setActions(xfaForm);
			}
		} else {
			throw new PDFException("No XFA Form Present.");
		}
	}

	/**
	 * Imports an XFDF file.
	 * 
	 * @param fileName name of the XFDF file
	 */
	@Override
	public void importXfdfFile(String fileName) throws PDFException {
		Attributes2 rootElem = null;

		try {
			rootElem = new Attributes2();
			rootElem.readFile(new File(fileName));

			importXmlFields(rootElem);
		} catch (IOException e) {
			throw new PDFException("Error reading " + fileName + "(" + e.getMessage() + ")");
		} catch (AttributeException e) {
			throw new PDFException(e.getMessage());
		}
	}

	/**
	 * Imports an XFDF file from the specified Input Stream.
	 */
	@Override
	public void importXfdf(InputStream inStream) throws PDFException {
		try {
			Attributes2 rootElem = new Attributes2();
			rootElem.readFrom(inStream);

			importXmlFields(rootElem);
		} catch (AttributeException e) {
			throw new PDFException(e.getMessage());
		} catch (IOException e) {
			throw new PDFException("Error reading from InputStream (" + e.getMessage() + ")");
		}

	}

	/**
	 * Import the field values of an XFDF tree.
	 * 
	 * @param rootElem root element of the XFDF tree
	 */
	@Override
	public void importXmlFields(Attributes2 rootElem) throws PDFException {
		// As in importFdf, actions are suspended while values are set and run once afterwards.
		// They are restored in finally, so an exception does not leave them disabled.
		boolean actionsEnabled = ((PDFDocumentBase) getDocument()).isFormActionsEnabled();
		((PDFDocumentBase) getDocument()).setFormActionsEnabled(false);

		try {
		int demoCounter = 0;
		if (rootElem != null) {
			Attributes2 xmlFieldsElem = rootElem.getChild(FIELDS_KEY);

			if (xmlFieldsElem != null) {
				Vector xmlFields = xmlFieldsElem.getChildrenNamed(FIELD_KEY);
				if (xmlFields != null) {
					for (int i = 0; i < xmlFields.size(); i++) {
						Attributes2 xmlField = (Attributes2) xmlFields.get(i);
						String fieldName = StringUtil.getString(xmlField.getAttribute("name"));
						if (fieldName != null) {
							FormField field = (FormField) getField(fieldName);
							if (field != null) {
								field.importXml(xmlField);

								if (DocumentUtils.isDemo((PDFDocumentBase)document) && field instanceof TextFieldWidget) {
									demoCounter = checkDemoLimit(demoCounter, (TextFieldWidget) field);
								}
							}
						}
					}
				}
			}
		}

		} finally {
			((PDFDocumentBase) getDocument()).setFormActionsEnabled(actionsEnabled);
			if (actionsEnabled)
				((PDFDocumentBase) getDocument()).runFieldActions(null);
		}
	}

	/**
	 * Returns the associated PDFDocument
	 */
	public IPDFDocument getDocument() {
		return document;
	}

	/**
	 * @return the acroform dictionary
	 */
	public PdfDictionary getAcroFormDict() {
		return acroFormDict;
	}

	/**
	 * Returns the document's default appearance
	 * @return - default appearance property
	 */
	public String getDefaultAppearance() {
		return defaultAppearance;
	}

	/**
	 * @param defaultAppearance the defaultAppearance to set
	 */
	public void setDefaultAppearance(String defaultAppearance) {
		this.defaultAppearance = defaultAppearance;

		//push the default appearance to the acroform
		if (acroFormDict != null) {
			if (defaultAppearance != null)
				acroFormDict.putEntry("DA", new PdfString(defaultAppearance));
			else
				acroFormDict.remove("DA");
		}
	}

	/**
	 * @return the default resources dictionary of the acroform, or null
	 */
	public PdfDictionary getDefaultResourcesDict() throws PDFException {
		if (acroFormDict != null) {
			PdfObject res = acroFormDict.getResolved("DR");
			return (res != null && res instanceof PdfDictionary) ? (PdfDictionary) res : null;
		}

		return null;
	}

	/**
	 * @param dr the default resources to set, null removes them
	 */
	public void setDefaultResourcesDict(PdfObject dr) throws PDFException {
		//push the default dr to the acroform
		if (acroFormDict != null) {
			// DR is stored as an indirect object.
			if (dr != null)
				acroFormDict.addIndirect("DR", dr);
			else
				acroFormDict.remove("DR");
		}
	}

	/**
	 * Fetches the focus index.
	 */
	public int getFocusIndex() {
		return focusIndex;
	}

	/**
	 * Reset the values of all fields.
	 * @throws PDFException
	 */
	@Override
	public void resetAllFields() throws PDFException {
		// scan through the fields
		for (int i = 0; i < fields.size(); i++) {
			// get the field
			FormField field = (FormField) fields.get(i);

			// reset the field
			field.resetAll();
		}

		// run the actions
		((PDFDocumentBase) document).runFieldActions(null);
	}

	/**
	 * Reset the values of all fields named in the list.
	 */
	public void resetFields(PdfArray resetFields, boolean bInclude) throws PDFException {
		List filteredFields = ActionUtil.filterByNames(bInclude, resetFields, fields);

		for (int i = 0; i < filteredFields.size(); i++) {
			FormField field = (FormField) filteredFields.get(i);

			// reset the field
			field.resetAll();
		}

		// run the actions
		((PDFDocumentBase) document).runFieldActions(null);
	}

	/**
	 * Removes the specified field.
	 * 
	 * @param field - field to remove
	 * @throws PDFException -
	 */
	public void removeField(FormField field) throws PDFException {
		// scan through the fields and try to remove it from the list
		if (!fields.remove(field)) {
			// could not find the field in the top level of the list
			// scan through each top level field and try to remove it recursively
			boolean removed = false;
			// Not found at the top level, so each top-level field in turn is asked to remove it
			// from its subtree. The search stops at the first success.
			for (int i = 0; i < fields.size() && !removed; i++)
				removed = ((FormField) fields.get(i)).removeChild(field);
		}

		// Removing a signature can change whether SigFlags should still be set.
		if (field instanceof SignatureWidget)
			updateSigFlags();

		// remove the field from the field map
		removeFieldMapping(field.getFullName());

		if (acroFormDict != null) {
			// remove the field from the acroform dictionary
			PdfArray acroFormFields = (PdfArray) acroFormDict.getResolved("Fields");
			if (acroFormFields != null)
				FormField.removeKid(acroFormFields, field.getDict());
		}
	}

	/**
	 * Removes the key, then the keys of all descendants, recursively. A key not in the map does
	 * nothing.
	 */
	private void removeFieldMapping(Object fieldKey) {
		if (fieldsByName.containsKey(fieldKey)) {
			FormField field = (FormField) fieldsByName.remove(fieldKey);

			if (field.getAllFields() != null) {
				Enumeration childFields = field.getAllFields().keys();

				while (childFields.hasMoreElements())
					removeFieldMapping(childFields.nextElement());
			}

		}
	}

	/**
	 * Removes the widget from its field, and if the field has no other widgets removes it also.
	 * 
	 * @param widget
	 * @throws PDFException
	 */
	public void removeWidget(FieldWidget widget) throws PDFException {
		// Check if the widget dict and the field dict are one in the same.
		if (widget.getDictionary() == ((FormField) widget.getField()).getDict()) {
			removeField((FormField) widget.getField());
			return;
		}

		// the widget has a separate dict
		// remove it from the field kids array
		PdfArray kidsArray = (PdfArray) ((FormField) widget.getField()).getDict().getResolved("Kids");
		if (kidsArray == null)
			return;

		// The field has other kids, so remove just the widget
		if (kidsArray.size() > 1) {
			// find the widget in the kids array and remove it.
			for (int i = 0; i < kidsArray.size(); i++) {
				if (kidsArray.getResolved(i) == widget.getDictionary()) {
					kidsArray.removeAt(i);
					break;
				}
			}
		} else {
			// The widget was the last kid so remove the field
			removeField((FormField) widget.getField());
		}
	}

	/**
	 * Sets the index of the active field.
	 * @param index index of the active field
	 */
	public void setFocusIndex(int index) {
		focusIndex = index;
	}

	/**
	 * Gets the sig flags.
	 */
	public int getSigFlags() {
		return sigFlags;
	}

	/**
	 * Sets the sigFlags property
	 */
	public void setSigFlags(int sigFlags) {
		this.sigFlags = sigFlags;

		//push the flags to the acroform
		if (acroFormDict != null) {
			// Zero or a negative value removes SigFlags instead of writing 0.
			if (sigFlags > 0)
				acroFormDict.putEntry("SigFlags", new PdfNumber2(sigFlags));
			else
				acroFormDict.remove("SigFlags");
		}
	}

	/**
	 * Sets the state for the fields selected by the lock fields definition of the signature:
	 * with the lock action 'Include' the listed fields, otherwise the fields not listed.
	 * 
	 * @param sig - SignatureWidget that has the lock field definition
	 * @param hidden - hidden state to set
	 */
	public void setSignatureFieldsHidden(SignatureWidget sig, boolean hidden) {
		if (sig.getLockAction() == null)
			return;

		Vector fields = getFlatFields(false);
		boolean include = StringUtil.stringEquals(sig.getLockAction(), "Include");
		Vector lockFields = sig.getLockFields();
		for (int i = 0; i < fields.size(); i++) {
			// With lock action Include the listed fields match; with any other action the unlisted
			// fields do. The hidden flag is applied through setRequired.
			if (lockFields.contains(((FormField) fields.get(i)).getFullName()) == include) {
				FormField field = (FormField) fields.get(i);
				field.setRequired(hidden);

				for (int j = 0; j < field.getWidgets().size(); j++) {
					JComponent comp = ((FieldWidget) field.getWidgets().get(j)).getComponent();
					if (comp instanceof WidgetComponent)
						((WidgetComponent) comp).refresh();
				}
			}
		}
	}

	/**
	 * @return the underlying xfa form, if present.
	 */
	public XfaForm getXfaForm() {
		return xfaForm;
	}

	/**
	 * Refresh any XFA content in the XDP
	 */
	public void refreshXfa() throws PDFException {
		if (xfaForm != null) {
			xfaForm.saveDatasets();
		}
	}
	
	public void refreshAppearances() {
		Vector vFields = getFields();
		for (int i = 0; i < vFields.size(); i++) {
			FormField field = (FormField)vFields.get(i);
			
			// Only fields with a pending result, event and a global binding are re-applied. A
			// format result wins over a calc result. A failure is printed and the loop goes on.
			if (field.jsCalcDict != null && field.jsDict != null && field.hasGlobalBinding()) {
				try {
					if (field.jsValue != null) {
						field.applyFormatResult(field.jsCalcDict, field.jsDict, field.jsValue);
					} else {
						field.applyCalcResult(field.jsCalcDict, field.jsDict);
					}
				} catch (PDFException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Does the AcroForm have a particular field
	 */
	public boolean containsField(FormField field) throws PDFException{
		if (acroFormDict == null)
			return false;
		
		PdfArray fieldArray = (PdfArray) acroFormDict.getResolved("Fields");
		if(fieldArray != null && fieldArray.size() > 0) {
			for (int i = 0; i < fieldArray.size(); i++) {
				PdfDictionary fieldDict = (PdfDictionary)fieldArray.getResolved(i);
				
				if (fieldDict == field.getDict())
					return true;
			}
			
			return false;
		}
			
		return false;
	}
	
	/**
	 * Register a field with the form, updating internal and external states.
	 */
	public void registerField(DocumentParser parser, PdfReference fieldRef, FormField field) throws PDFException {
		String originalName = field.getName();
		
		int counter = 1;
		// Appends _1, _2 and so on to the original partial name until the full name is unused.
		// Example: a clashing Text1 becomes Text1_1.
		while (fieldsByName.containsKey(field.getFullName())) {
			field.setName(originalName + "_" + counter++);
		}
		
		
		// A null fieldRef marks a new top-level field. That is the only case where it goes into
		// the list here and, below, into the Fields array.
		if (fieldRef == null)
			fields.add(field);
		if (field.getParent() != null) {
			if (!field.getParent().getChildren().contains(field)) {
				field.getParent().addChild(field);
			}
		}
		fieldsByName.putAll(field.getAllFields());
		
		field.form = this;
		
		
		if (acroFormDict == null)
			return;
		
		PdfArray fieldArray = (PdfArray) acroFormDict.getResolved("Fields");
		if (fieldArray == null) {
			fieldArray = new PdfArray();
			acroFormDict.putEntry("Fields", fieldArray);
		}
		
		linkFieldToParent(fieldRef, fieldArray, field.getDict());
		
		// A signature field sets the SIG_EXISTS bit and keeps any other bits.
		if (field instanceof SignatureWidget)
			setSigFlags(getSigFlags() | 0x1);
	
	}

	private void linkFieldToParent(PdfReference fieldRef, PdfArray fieldArray, PdfDictionary field) throws PDFException {
		//update field parent ref and the fields array to include the new field.
		PdfObject pObj = field.getRaw("Parent");
		// Parent is rewritten only when the dictionary already has one. For a new top-level field
		// fieldRef is null, so this sets Parent to null.
		if (pObj != null) {
			field.putEntry("Parent", fieldRef);
		}

		if (fieldRef == null)
			fieldArray.add(field);
	}

	/**
	 * The form is locked once it carries a signed signature.
	 */
	@Override
	public boolean isLocked() {
		return hasSignedSignature();
	}

	/**
	 * Returns true if the form has any signed signatures true and false otherwise.
	 */
	public boolean hasSignedSignature() {
		Vector fields = getFields();
		if (fields != null) {
			for (int i = 0; i < fields.size(); i++)
				if (fields.get(i) instanceof SignatureWidget && ((SignatureWidget) fields.get(i)).isSigned())
					return true;

			return false;
		}

		return false;
	}

	/**
	 * Returns the signature FormFields
	 */
	@Override
	public Vector<SignatureWidget> getSignatureFields() {
		return getFieldsByType(SignatureWidget.class);
	}

	/**
	 * Returns all the fields in the form of a type.
	 */
	public <T> Vector<T> getFieldsByType(Class<? extends T> clazz) {
		Vector fields = getFields();
		Vector sigFields = new Vector();

		for (int i = 0; i < fields.size(); i++)
			if (clazz.isAssignableFrom(fields.get(i).getClass()))
				sigFields.add(fields.get(i));

		return sigFields;
	}

	public void validateSignatureRanges(ByteSource src) throws IOException, PDFException {
		Vector fields = getFields();

		Vector<SignatureWidget> sigFields = new Vector<SignatureWidget>();

		for (int i = 0; i < fields.size(); i++) {
			if (!(fields.get(i) instanceof SignatureWidget))
				continue;

			SignatureWidget field = (SignatureWidget) fields.get(i);

			if (field.isSigned()) {
				SignatureValidator info = field.getSignatureInfo();
				// Signatures whose digest setup failed are left out. Only those that started
				// cleanly take part in the read loop and in finish().
				info.verify();
				if (info.getValidity().getException() == null)
					sigFields.add(field);
			}

		}

		if (sigFields.size() == 0)
			return;
		
		int bytes;
		int byteCount = 0;
		byte[] buf = new byte[1024];

		//read the entire file once and build digests for all signatures.
		bytes = src.read(buf);
		// Every signature's digest is fed from this one pass over the source, so the file is read
		// once however many signatures there are. byteCount is the absolute offset of buf[0].
		while (bytes >= 0) {
			for (int i = 0; i < sigFields.size(); i++) {
				sigFields.get(i).getSignatureInfo().update(buf, byteCount, bytes);
			}
			byteCount += bytes;
			bytes = src.read(buf);
		}
		
		SignatureXrefParser sv = new SignatureXrefParser(getDocument().getPDFSource());

		//Now we'll begin the extended signature validations
		for (int i = 0; i < sigFields.size(); i++) {
			SignatureWidget sw = sigFields.get(i);

			DocumentParser parser = DocumentUtils.parserOf((PDFDocumentBase)sw.getForm().getDocument());

			// The appended-content flag is cleared when the parser indexed the file normally and
			// the verifier does not permit the change.
			if (sw.getValidity().isContentAppended() && !parser.isManuallyIndexed() && !sv.isValidSignature(sw) )
				sw.getValidity().setContentAppended(false);

			// A manually indexed parser means the xref was rebuilt, which is recorded on every
			// signature's validity.
			if (parser.isManuallyIndexed())
				sw.getValidity().setDocReconstructed(true);

			if (sw.getByteRanges().size() > 0) {
				//The first range must start at position 0
				if (sw.getByteRanges().get(0).getStart() != 0) {
					sw.getValidity().setValidByteRange(false);
				}

				//the signature must have exactly two ranges
				if (sw.getByteRanges().size() == 2) {
					// The gap between the two byte ranges is the signature value. Example: ranges
					// [0,1000] and [1800,500] give 1800 - 1000 = 800 bytes for the <...> hex
					// string.
					long signatureLength = sw.getByteRanges().get(1).getStart() - sw.getByteRanges().get(0).getLength();
					// The size of the second range is taken as the total document length that the
					// signature covers; it is compared against the EOF position below.
					long documentLength = sw.getByteRanges().get(1).getEnd();

					//find both the actual beginning offset of the signature and its EOF value
					PdfObject vRef = sw.getDict().getRaw("V");

					ObjectEntry vEntry = parser.getEntries().get(vRef);
					if (vEntry instanceof OffsetObjectRef) {

						long offset = ((OffsetObjectRef)vEntry).offset;
						long length = ((OffsetObjectRef)vEntry).computeLength(parser); 

						// Search only inside the bytes of the signature value object, so a
						// Contents key elsewhere in the file cannot match.
						long searchPos = findByteSequence(CONTENTS_BYTES, parser.getByteSource(), offset, length);

						//Assume there are fewer than 10 chars between Contents and the <
						long endIndex = findByteSequence(LT_BYTES, parser.getByteSource(), searchPos, 10);
						// The first range must end exactly at this '<'; the check after the
						// searches depends on it.
						final long ltIndex = endIndex;

						//the > is searched within 'signatureLength' characters after the <
						endIndex = findByteSequence(GT_BYTES, parser.getByteSource(), endIndex, signatureLength);
						final long gtIndex = endIndex;

						// Finds the first %%EOF after the signature value. Its end, or the newline
						// after it, must equal the signed length.
						searchPos = findByteSequence(EOF_BYTES, parser.getByteSource(), endIndex, parser.getByteSource().length() - endIndex);
						// Index just past the five bytes of %%EOF. If no marker was found,
						// searchPos is -1 and this gives 4.
						final long eofByteIndex = searchPos + EOF_BYTES.length;

						//the EOF marker may be followed by a line feed or a carriage return
						long lfByteIndex = findByteSequence(LF_BYTES, parser.getByteSource(), searchPos, 7) + 1;
						if (lfByteIndex == 0)
							lfByteIndex = findByteSequence(CR_BYTES, parser.getByteSource(), searchPos, 7) + 1;

						//the byte ranges must match the <..> interval, and the document range must end
						//at the EOF marker or the newline after it.
						if ((sw.getByteRanges().get(0).getStart() + sw.getByteRanges().get(0).getLength() != ltIndex) ||
							(sw.getByteRanges().get(1).getStart() != gtIndex + 1)) {
								sw.getValidity().setValidByteRange(false);
						}
						// The range is valid when the signed length ends at the EOF marker or at
						// the newline after it. It is invalid only when both differ.
						if ((((eofByteIndex - documentLength) != 0) && ((lfByteIndex - documentLength) != 0))) {
							sw.getValidity().setValidByteRange(false);
						}

					}

				} else {
					sw.getValidity().setValidByteRange(false);
				}
			} else {
				sw.getValidity().setValidByteRange(false);
			}
		}
		// finish() runs only after all range checks, on the same signatures that were updated.
		for (int i = 0; i < sigFields.size(); i++) {
			sigFields.get(i).getSignatureInfo().verifySignature();
		}
	}

	/**
	 * Single-pass match without backtracking: on a mismatch the match restarts at 0 and the
	 * current byte is not rechecked as a new first byte. A negative offset searches the whole
	 * source. The window is clipped to the bytes available, and the method returns -1 when the
	 * window is empty or nothing matches.
	 */
	private long findByteSequence(byte[] searchArray, RandomAccessSource searchSource, long offset,
			long searchBoundary) throws IOException, PDFException {
		int searchArrayIndex = 0;
		
		long index = offset;
		long length = searchBoundary;
		if (offset < 0) {
			index = 0;
			length = (int) searchSource.length();
		}

		long available = searchSource.length() - index;
		if (length > available)
			length = available;
		if (length <= 0)
			return -1;

		// The whole window is read into memory at once. It is limited by searchBoundary or by the
		// source length, and the cast assumes it fits in an int.
		byte[] buf = new byte[(int) length];
		searchSource.readAt(buf, index);
		
		for (int i = 0; i < buf.length; i++) {

			if (buf[i] == searchArray[searchArrayIndex]) {
				searchArrayIndex++;

				if (searchArrayIndex == searchArray.length) {
					// Returns the absolute offset of the first byte of the match. Example: index
					// 100, match ending at i=7 for length 3 gives 105.
					return index + i - searchArray.length + 1;
				}
			} else {
				searchArrayIndex = 0;
			}
		}

		return -1;
	}

	/**
	 * Same digest pass as validateSignatureRanges, but for a single signature and without the
	 * byte-range checks. An unsigned field skips start() and is still updated and finished.
	 */
	public void updateSignatureContent(SignatureWidget field, ByteSource src) throws IOException, PDFException {
		if (field.isSigned()) {
			SignatureValidator info = field.getSignatureInfo();
			info.verify();
			if (info.getValidity().getException() != null)
				return;
		}

		int bytes;
		int byteCount = 0;
		byte[] buf = new byte[1024];

		//read the entire file once and build the digest for the signature.
		bytes = src.read(buf);
		while (bytes >= 0) {
			field.getSignatureInfo().update(buf, byteCount, bytes);
			byteCount += bytes;
			bytes = src.read(buf);
		}

		SignatureXrefParser sv = new SignatureXrefParser(getDocument().getPDFSource());

		if (field.getValidity().isContentAppended() && !sv.isValidSignature(field))
			field.getValidity().setContentAppended(false);
		
		field.getSignatureInfo().verifySignature();
	}

	/**
	 * Returns the given annotations in field order for XFA forms, otherwise sorted
	 * by reading order when the direction is valid.
	 */
	public Vector<Annotation> collectFieldsInOrder(Vector<Annotation> annotations, String direction, int pageRotation) {
		
		// For XFA forms the order is the depth-first field tree. Only widgets in the given
		// annotations are kept, and the sort by direction is skipped.
		if (xfaForm != null) {
			Vector<AcroFormField> fieldList = new Vector<AcroFormField>();
			for (int j = 0; j < fields.size(); j++) {
				FormField field = (FormField)fields.get(j);
				fieldList.add(field);
				field.buildTabOrder(fieldList);
			}
			
			Vector objectsOnPage = new Vector();
			Set annots = new HashSet(annotations);
			
			for (int i = 0; i < fieldList.size(); i++) {
				FormField field = (FormField)fieldList.get(i);
				
				if(field.hasWidgets()) {
					for (int j = 0; j < field.getWidgets().size(); j++) {
						FieldWidget fw = (FieldWidget)field.getWidgets().get(j);
						
						if (annots.contains(fw))
							objectsOnPage.add(fw);
					}
				}
			}
			
			return objectsOnPage;
		}
		Vector<Annotation> temp = new Vector<Annotation>();
		temp.addAll(annotations);
		// An unknown direction returns a copy in the original order.
		if (ReadingOrderComparator.isValidOrientation(direction)) {
			ReadingOrderComparator comp = new ReadingOrderComparator(direction, pageRotation);
			Collections.sort(temp, comp);
		}

		return temp;
	}

	/**
	 * Is the NeedsAppearances flag currently set?
	 */
	public boolean isNeedAppearances() {
		return needAppearances;
	}

	/**
	 * Set the NeedsAppearances flag
	 */
	public void setNeedAppearances(boolean na) {
		if (needAppearances != na) {
			needAppearances = na;
			if (na) {
				// The entry is written only when the flag changes. False removes the key and does
				// not write false.
				getAcroFormDict().putEntry("NeedAppearances", new PdfBoolean(true));
			} else {
				getAcroFormDict().remove("NeedAppearances");
			}
		}
	}
	
	public void dumpAllFields() {
		for (int i = 0; i < fields.size(); i++) {
			dumpFieldTree(fields.get(i));
		}
	}
	
	public void dumpFieldTree(AcroFormField f) {
		System.out.println(f.getFullName());
		for (int i = 0; i < f.getChildren().size(); i++) {
			dumpFieldTree(f.getChildren().get(i));
		}
	}
	
	/**
	 * Gets the fields from another AcroForm and merges them into our current AcroForm
	 * @param fromForm form to take the fields from
	 * @param parser parser used to copy the field objects
	 * @param resourceLoader loader for the new fields
	 * @param referenceMap map of copied objects to their new references
	 * @param groupFields whether to put the merged fields under a new root field
	 */
	public void mergeFieldsFrom(AcroForm fromForm, DocumentParser parser, NamedDestinations resourceLoader, Hashtable<PdfObject, PdfReference> referenceMap, boolean groupFields) throws PDFException {

		this.resourceLoader = resourceLoader;
		
		PdfArray inFieldsArray = (PdfArray) fromForm.acroFormDict.getResolved("Fields");
		if (inFieldsArray == null || inFieldsArray.size() == 0)
			return;
		
		PdfArray outFieldsArray = (PdfArray) acroFormDict.getResolved("Fields");
		if (outFieldsArray == null) {
			outFieldsArray = new PdfArray();
			acroFormDict.putEntry("Fields", outFieldsArray);
		} 
		
		// Grouping happens only when this form already has fields. The incoming fields become kids
		// of a new root named form1[0], form2[0] and so on, and their names, actions and
		// calculation order get that prefix.
		if (groupFields && fields.size() > 0) {
			String rootFieldName = uniqueFieldName("form", null);
			PdfDictionary rootField = new PdfDictionary();
			outFieldsArray.add(rootField);
			rootField.putEntry("T", new PdfString(rootFieldName));
			PdfArray rootFieldKids = new PdfArray();
			rootField.putEntry("Kids", rootFieldKids);
			
			for (int i = 0; i < inFieldsArray.size(); i++) {
				// referenceMap is checked first so an object already copied into this document is
				// reused and not copied twice.
				PdfReference fieldRef = referenceMap.get(inFieldsArray.getItem(i));
				if (fieldRef == null) {
					PdfObject obj = inFieldsArray.getResolved(i);
					if (obj instanceof PdfDictionary) {
						PdfReference ref = ((PdfDictionary)obj).getReference();
						if (ref != null) {
							fieldRef = parser.addField(ref, obj, referenceMap);
						}
					}
				}
				
				if (fieldRef != null) {
					PdfDictionary fieldDict = (PdfDictionary)fieldRef.resolve();
					rootFieldKids.addReference(fieldRef);
					fieldDict.putEntry("Parent", rootField.getReference());
				}
			}
				
			FormField newField  = addWidgetField(rootField.getReference(), resourceLoader);
			prefixFieldNames(newField, rootFieldName + ".", null);
			mergeCalculationOrder(fromForm, rootFieldName + ".");
		} else {
			// Clash renaming is worked out once per source form; after that getRenamedFields is
			// not null and the existing map is reused.
			if (!groupFields && getFieldList() != null && getFieldList().size() > 0 && fromForm.getRenamedFields() == null)
				fromForm.renameClashingFields(this);
		
			for (int i = 0; i < inFieldsArray.size(); i++) {

				//Get the field we're adding in
				PdfReference fieldRef = referenceMap.get(inFieldsArray.getItem(i));
				if (fieldRef == null) {
					PdfObject obj = inFieldsArray.getResolved(i);
					if (obj instanceof PdfDictionary) {
						PdfReference ref = ((PdfDictionary)obj).getReference();
						if (ref != null) {
							fieldRef = parser.addField(ref, obj, referenceMap);
						}
					}
				}


				if (fieldRef != null) {
					PdfDictionary fieldDict = (PdfDictionary)fieldRef.resolve();

					// Assumes every merged top-level field has a T entry. A new name is added as a
					// new top-level field; a name already used is merged into the existing field.
					String fieldName = fieldDict.getResolved("T").getText(); 

					if (getField(fieldName) == null) {
						outFieldsArray.addReference(fieldRef);
						FormField newField  = addWidgetField(fieldRef, resourceLoader);

						//apply the renamed field names to the new field
						if (fromForm.getRenamedFields() != null)
							prefixFieldNames(newField, "", fromForm.getRenamedFields());					
					} else {
						mergeFieldEntry(fieldName, fieldDict, outFieldsArray, resourceLoader, fieldRef, fromForm);					
					}
				}
			}
			
			mergeCalculationOrder(fromForm, "");
		}
		
		PdfDictionary outResources = getDefaultResourcesDict();
		PdfDictionary inResources = fromForm.getDefaultResourcesDict();
		if (inResources != null) {
			// Missing default resources are adopted whole. Otherwise the incoming entries are
			// merged into ours.
			if (outResources == null)
				acroFormDict.addIndirect("DR", inResources);
			else
				outResources.mergeFrom(inResources, referenceMap);
		}
		
		// The existing DA is kept. The incoming one is used only when we have none. This writes
		// the dictionary but not the defaultAppearance field.
		if (getDefaultAppearance() == null && fromForm.getDefaultAppearance() != null) {
			acroFormDict.putEntry("DA", new PdfString(fromForm.getDefaultAppearance()));
		}
	}

	
	private void mergeFieldEntry(String targetFieldName, PdfDictionary inField, PdfArray outFieldsArray, NamedDestinations resourceLoader, PdfReference fieldRef, AcroForm fromForm)
				throws PDFException {
	
		FormField outField = (FormField)getField(targetFieldName);
	
		// Names that were not renamed are merged into the existing field: kids of a container are
		// merged recursively, and other entries become widgets. Renamed names get a new field with
		// the new last name segment.
		if (fromForm.getRenamedFields() == null || !fromForm.getRenamedFields().containsKey(targetFieldName)) {
			if (outField instanceof ContainerField && 
				inField.getResolved("FT") == null && 
				inField.getResolved("Kids") != null)
			{
				PdfArray inKids = (PdfArray)inField.getResolved("Kids");
				
				for (int j = 0; j < inKids.size(); j++) {
					PdfDictionary inKidField = (PdfDictionary)inKids.getResolved(j);
					String fieldName = targetFieldName + "." + inKidField.getResolved("T").getText();
					
					if (getField(fieldName) == null) {
						FormField field = FormField.createField(this, outField, inKidField, getResources(), inKidField.getReference().getObjectNumber(), inKidField.getReference().getGeneration(), resourceLoader);
						if (field != null) {
							outField.addChild(field);
							if (fromForm.getRenamedFields() != null) {
								prefixFieldNames(field, "", fromForm.getRenamedFields());
							}
							inKidField.putEntry("Parent", outField.getDict().getReference());
						}
					} else {
						mergeFieldEntry(fieldName, inKidField, null, resourceLoader, inKidField.getReference(), fromForm);
					}
				}
			} else if (!StringUtil.objectsEqual(inField.getResolved("Subtype"), "Widget")) {
				// A field dictionary that is not a widget has its kids taken as extra widgets of
				// the existing field. Without Kids this throws.
				PdfArray inKids = (PdfArray) inField.getResolved("Kids");
				for (int j = 0; j < inKids.size(); j++) {
					PdfDictionary inKidField = (PdfDictionary)inKids.getResolved(j);
					FieldWidget widget = FieldWidget.createWidget(outField, inKidField, getPdfDocument(), this.resourceLoader, getResources(), inKidField.getReference().getObjectNumber(), inKidField.getReference().getGeneration());
					if (widget != null) {
						outField.addWidget(widget);
						if (fromForm.getRenamedFields() != null) {
							prefixWidgetNames(widget, "", fromForm.getRenamedFields());
						}
						widget.notifyListener();
					}
				}
			} else {
			
				//the entry itself is a widget of the existing field. 
				FieldWidget newWidget = FieldWidget.createWidget(outField, inField, getPdfDocument(), this.resourceLoader, getResources(), inField.getReference().getObjectNumber(), inField.getReference().getGeneration());
				
				if (newWidget != null) {
					// The entry is a widget merged into its field, so field-level keys are moved
					// out of the widget before it joins the existing field.
					newWidget.moveFieldKeys(null);
					outField.addWidget(newWidget);
					if (fromForm.getRenamedFields() != null) {
						prefixWidgetNames(newWidget, "", fromForm.getRenamedFields());
					}
					newWidget.notifyListener();
				}
			}
		} else {
			
			String newFieldName = fromForm.getRenamedFields().get(targetFieldName).toString();
			inField.putEntry("T", new PdfString(newFieldName.substring(newFieldName.lastIndexOf(".")+1)));
			
			// A null outFieldsArray marks a recursive call for a kid. The renamed copy is then
			// attached to the existing field's parent and not to the top-level array.
			if (outFieldsArray != null) {
				outFieldsArray.addReference(fieldRef);
				FormField newField = addWidgetField(fieldRef, resourceLoader);
				prefixFieldNames(newField, "", fromForm.getRenamedFields());
			} else {
				FormField field = FormField.createField(this, outField.getParent(), inField, getResources(), inField.getReference().getObjectNumber(), inField.getReference().getGeneration(), resourceLoader);
				if (field != null) {
					outField.getParent().addChild(field);
					inField.putEntry("Parent", outField.getParent().getDict().getReference());
					prefixFieldNames(field, "", fromForm.getRenamedFields());
				}
			}
		}
	}
		
	
	
	@Override
	public boolean isXfa() {
		if (xfaForm != null)
			return true;
		
		return false;
	}

	@Override
	public boolean isFullXfa() {
		if (isXfa())
			return !isXfaOnly();
		else
			return false;
	}

	@Override
	public boolean isXfaOnly() {
		if (isXfa())
			return xfaOnly;
		else
			return false;
	}

	@Override
	public void removeXfa() {
		if (isXfa()) {
			if (acroFormDict != null) {
				acroFormDict.remove("XFA");
			}
		}
	}

	
	/**
	 * Figure out an unused field name of the form base + index + "[0]". An existing container
	 * field whose label equals schemaName is reused.
	 */
	public String uniqueFieldName(String base, String schemaName) {
		int index = 1;
		
		while (true) {			
			String testName = base + index + "[0]";
			
			AcroFormField existing = getField(testName);
			// An existing container whose label equals schemaName counts as free, so repeated
			// merges of one schema reuse one root.
			if (existing == null || schemaName != null && existing instanceof ContainerField && StringUtil.stringEquals(((ContainerField)existing).getLabel(), schemaName))
				return testName;
			
			index++;
		}		
	}
	
	/**
	 * @return Vector of Acrofields representing the calculation order set 
	 */
	@Override
	public Vector<AcroFormField> getCalculationOrder() {
		return calculationOrder;
	}
	
	public PdfDictionary getOrCreateFont(StandardFont font, boolean addToResources) throws PDFException {
		PdfDictionary dr = getDefaultResourcesDict();
		
		if (dr == null) {
			dr = new PdfDictionary();
			setDefaultResourcesDict(dr);
		}
		
		PdfDictionary fonts = (PdfDictionary) dr.getResolved("Font");
		if (fonts == null) {
			fonts = new PdfDictionary();
			dr.putEntry("Font", fonts);
		}
		
		Enumeration fontEnum = fonts.getValues();
		while (fontEnum.hasMoreElements()) {
			PdfObject dictRes = (PdfObject) fontEnum.nextElement();
			// An existing font is reused when its BaseFont equals the standard name. A match holds
			// whether the entry is stored directly or by reference. An entry without BaseFont
			// throws.
			if (dictRes != null && dictRes instanceof PdfReference) {
				PdfObject dictObj = dictRes.resolve();
				if (dictObj instanceof PdfDictionary) {
					if (StringUtil.objectsEqual(font.getStandardName(), ((PdfDictionary)dictObj).getResolved("BaseFont").getText())) {
						return (PdfDictionary)dictObj;
					}
				}
				
			} else if (dictRes != null && dictRes instanceof PdfDictionary) {
				if (StringUtil.objectsEqual(font.getStandardName(), ((PdfDictionary)dictRes).getResolved("BaseFont").getText())) {
					return (PdfDictionary)dictRes;
				}
			}
		}

		PdfDictionary fontDict = font.toPdfFontDictionary();
		// When addToResources is false the new dictionary is returned but not registered, so a
		// later call makes another one.
		if (addToResources)
			fonts.addIndirect(font.getBaseFontName(), fontDict);
		
		return fontDict;
	}
	
	public void addFontResource(PdfDictionary dict, String name) throws PDFException {
		PdfDictionary dr = getDefaultResourcesDict();
		
		if (dr == null) {
			dr = new PdfDictionary();
			setDefaultResourcesDict(dr);
		}
		
		PdfDictionary fonts = (PdfDictionary) dr.getResolved("Font");
		if (fonts == null) {
			fonts = new PdfDictionary();
			dr.putEntry("Font", fonts);
		}
		
		Enumeration fontEnum = fonts.getValues();
		while (fontEnum.hasMoreElements()) {
			PdfObject dictRes = (PdfObject) fontEnum.nextElement();
			if (dictRes != null && dictRes instanceof PdfReference) {
				PdfObject dictObj = dictRes.resolve();
				// The instanceof test is on the argument, so it only rules out a null dict;
				// entries are compared with objectsEqual.
				if (dict instanceof PdfDictionary) {
					if (StringUtil.objectsEqual(dictObj, dict)) {
						return;
					}
				}
				
			} else if (dictRes != null && dictRes instanceof PdfDictionary) {
				if (StringUtil.objectsEqual(dictRes, dict)) {
					return;
				}
			}
		}

		fonts.addIndirect(name, dict);
	}

	/**
	 * Returns the next available field name
	 * 
	 * @return next available field name
	 */
	public String nextFieldName(String fieldName) {
		String curName = fieldName + "1";
		int i = 1;
		Vector fields = getFieldList();
		if (fields != null) {
			while (hasFieldNamed(curName, fields)) {
				i++;
				curName = fieldName + i;
			}

			return curName;
		}

		return curName;
	}
	
	public String nextSignatureName(String fieldName) {
		String curName = fieldName;
		int i = 1;
		Vector fields = getSignatureFields();
		if (fields != null) {
			while (hasFieldNamed(curName, fields)) {
				i++;
				// Later candidates ignore the fieldName argument and are always Signature2,
				// Signature3 and so on.
				curName = "Signature" + i;
			}

			return curName;
		}

		return curName;
	}

	private boolean hasFieldNamed(String fieldName, Vector<? extends AcroFormField> fields) {
		for (int i = 0; i < fields.size(); i++) {
			// Compares partial names without case, so Text1 and text1 clash.
			if (fieldName.equalsIgnoreCase(fields.get(i).getName()))
				return true;
		}
		return false;
	}

	public void renameField(String oldFQFieldName) {
		
		if (fieldsByName == null || !fieldsByName.containsKey(oldFQFieldName))
			return;
		
		AcroFormField field = getField(oldFQFieldName);
		// Called after the field's name has changed; the field is re-keyed under its new full
		// name. Its descendants are not re-keyed.
		fieldsByName.put(field.getFullName(), field);
		fieldsByName.remove(oldFQFieldName);
	}

	/**
	 * Move or remove the specified field in the calculation order
	 * @param field AcroFormField to move
	 * @param remove boolean to remove
	 * @param newIndex new position, -1 to append
	 * @return previous position of field in the calculation order
	 */
	public int moveInCalculationOrder(FormField field, boolean remove, int newIndex) {
		if (calculationOrder == null)
			calculationOrder = new Vector<AcroFormField>();
		
		int index = calculationOrder.indexOf(field);
		
		try {
			PdfArray coArray = (PdfArray)acroFormDict.getResolved("CO");
			if (coArray == null) {
				coArray = new PdfArray();
				acroFormDict.putEntry("CO", coArray);
			}
			
			// The Vector and the CO array are kept index for index, so each change is made to both
			// at the same position.
			if (index != -1) {
				calculationOrder.remove(index);
				coArray.removeAt(index);
			}
			
			if (!remove) {
				if (newIndex == -1) {
					calculationOrder.add(field);
					coArray.add(field.getDict());
					
				} else {
					// An index past the end appends. Errors are swallowed and the old index is
					// still returned, with -1 when the field was not in the order.
					newIndex = Math.min(newIndex, calculationOrder.size());
					calculationOrder.insertElementAt(field, newIndex);
					coArray.insertAt(field.getDict(), newIndex);
				}
			} else if (coArray.size() == 0) {
				acroFormDict.remove("CO");
			}
			
		} catch (Exception e) {
		}	
		return index;
	}

	/**
	 * Set the calculation order based on Vector of AcroFormFields
	 */
	public void setCalculationOrder(Vector<AcroFormField> calcOrder) throws PDFException {
		calculationOrder = calcOrder;
		
		PdfArray coArray = new PdfArray();
		acroFormDict.putEntry("CO", coArray);

		for (int i = 0; i < calculationOrder.size(); i++) {
			coArray.add(((FormField)calculationOrder.get(i)).getDict());
		}
	}
	
	
	public FormField getOrCreateField(String name) throws PDFException {
		
		// Only an existing container is returned. A name in use by a terminal field falls through
		// and a new container is created.
		if (getField(name) != null && getField(name) instanceof ContainerField) {
			return (FormField)getField(name);
		}
		// Dotted names create the missing ancestors first, one container per segment. Example:
		// a.b.c makes a, then b under a, then c under b.
		if (name.indexOf(".") != -1) {
			FormField parent = getOrCreateField(name.substring(0, name.lastIndexOf(".")));
			FormField field = ContainerField.createContainer(this, parent, name.substring(name.lastIndexOf(".") + 1));
			parent.addChild(field);
			field.getDict().putEntry("Parent", parent.getDict().getReference());
			return field;
		}
		ContainerField field = ContainerField.createContainer(this, null, name);
		registerField(null, null, field);
		return field;
	}
	
	public void mergeFieldMap(FormField mergeField) {
		fieldsByName.putAll(mergeField.getAllFields());
	}
	
	private NamedDestinations resourceLoader;

	/**
	 * @return the resourceLoader
	 */
	public NamedDestinations getResourceLoader() {
		return resourceLoader;
	}

	/**
	 * @param resourceLoader the resourceLoader to set
	 */
	public void setResourceLoader(NamedDestinations resourceLoader) {
		this.resourceLoader = resourceLoader;
	}

	private String documentName = null;
	
	/**
	 * @param name
	 */
	public void setDocumentName(String name) {
		documentName = name;
	}

	/**
	 * @return the document name
	 */
	public String getDocumentName() {
		return documentName;
	}

	/**
	 * Holds the renamed fields that were duplicate without matching field types with the target form.
	 */
	private Hashtable<String, String> renamedFields = null;

	/**
	 * @return the renamedFields
	 */
	public Hashtable<String, String> getRenamedFields() {
		return renamedFields;
	}

	public void renameClashingFields(AcroForm targetForm) {
		renameClashingFieldsIn(getFieldList(), targetForm);
	}

	/**
	 * @param fields3
	 * @param targetForm
	 */
	private void renameClashingFieldsIn(Vector<AcroFormField> fields3, AcroForm targetForm) {
		for (int i = 0; i < fields3.size(); i++) {
			FormField field = (FormField)fields3.get(i);
			
			if (targetForm.getField(field.getFullName()) != null) {
				if (field instanceof SignatureWidget 
					|| field.getClass() != targetForm.getField(field.getFullName()).getClass()) {
					if (renamedFields == null)
						renamedFields = new Hashtable<String, String>();
					
					// Signatures always get renamed on a clash, as do fields of a different class.
					// A same-class container is searched for deeper clashes. Example: Text1 gets
					// _0, or _1 and so on if taken.
					renamedFields.put(field.getFullName(), field.getFullName() + uniqueNameSuffix(targetForm, field.getFullName(), field.getSubFilterName()));
				} else {
					if (field instanceof ContainerField)
						renameClashingFieldsIn(field.getChildren(), targetForm);
				}
			}
		}
	}

	/**
	 * @param targetForm
	 * @param name
	 * @param suffix
	 * @return a suffix that makes the name unique in the target form
	 */
	public String uniqueNameSuffix(AcroForm targetForm, String name, String suffix) {
		// The suffix is _ plus the subfilter name (or nothing), plus the first free counter from
		// 0.
		suffix = "_" + (suffix == null ? "" : suffix);
		int i = 0; 
		
		while (targetForm.getField(name + suffix + i) != null) {
			i++;
		}

		return suffix + i;
	}

	public void mergeCalculationOrder(AcroForm fromForm, String parentName) throws PDFException {
		
		if (fromForm.getCalculationOrder() == null || fromForm.getCalculationOrder().size() == 0)
			return;
	
		PdfArray coArray = (PdfArray)acroFormDict.getResolved("CO");
		if (coArray == null) {
			coArray = new PdfArray();
			acroFormDict.putEntry("CO", coArray);
		}
		
		if (calculationOrder == null)
			calculationOrder = new Vector<AcroFormField>();
		
		//copy all the fields from the other CO into our CO
		for (int i = 0; i < fromForm.getCalculationOrder().size(); i++) {
			String fullName = ((FormField)fromForm.getCalculationOrder().get(i)).getFullName();
			
			if (fromForm.getRenamedFields() != null && fromForm.getRenamedFields().containsKey(fullName))
				fullName = fromForm.getRenamedFields().get(fullName).toString();
			
			// The source's names are mapped through its renames and the group prefix, so they
			// match the fields as they now exist here. Names without a match are skipped.
			FormField field = (FormField)getField(parentName + fullName);
			if (field != null) {
				if (!calculationOrder.contains(field)) {
					calculationOrder.add(field);
					coArray.add(field.getDict());
				}
				
				// The field's JavaScript dictionary is cleared once the field is in the merged
				// order.
				field.setJsDict(null);
			}
		}
	}
	
	public void prefixFieldNames(FormField field, String parentName, Hashtable<String, String> renamedFields2) throws PDFException {
		for (int i = 0; i < field.getChildren().size(); i++) {
			prefixFieldNames((FormField)field.getChildren().get(i), parentName, renamedFields2);
		}
		
		for (int i = 0; i < field.getWidgets().size(); i++) {
			prefixWidgetNames((FieldWidget)field.getWidgets().get(i), parentName, renamedFields2);
		}
		
		prefixActionMap(null, field.getActions(), parentName, field, renamedFields2);
	}
	
	/**
	 * Prefixes the field names used by the widget's actions and updates its page dictionary.
	 * @throws PDFException 
	 */
	public void prefixWidgetNames(FieldWidget widget, String parentName, Hashtable<String, String> renamedFields2) throws PDFException {
		prefixActionMap((DirtyArrayList)widget.getActions(), widget.getAdditionalActions(), parentName, null, renamedFields2);
		
		try {
			PdfDictionary rootDict = null;
			
			PdfDictionary pdict = (PdfDictionary)widget.getDictionary().getResolved("P");
			try {
				if (pdict != null) {
					rootDict = PageInfo.findRootNode((PdfDictionary)widget.getDictionary().getResolved("P"));
				}
			} catch (Exception e) { 
				if (LicenseValidator.isVerbose())
					e.printStackTrace();
			}

			widget.updateActions(rootDict);
			
		} catch (Exception e) {
			if(LicenseValidator.isVerbose())
				e.printStackTrace();
		}
	}

	private void prefixActionMap(DirtyArrayList actions, ActionEventMap actionMap, String parentName, FormField field, Hashtable<String, String> renamedFields2) throws PDFException {
		if (actions != null) {
			for (int i = 0; i < actions.size(); i++) {
				prefixAction(actions.get(i), parentName, renamedFields2);
			}
			
			// Marks the widget's action list as already renamed.
			actions.setDirty(true);
		}
		
		if (actionMap != null) {
			Enumeration evtKey = actionMap.keys();
			while (evtKey.hasMoreElements()) {
				Object key = evtKey.nextElement();
				if(actionMap.get(key) != null) {
					if (actionMap.get(key) instanceof Vector) {
						for (int j = 0; j < ((Vector)actionMap.get(key)).size(); j++) {
							prefixAction((Action2)(((Vector)actionMap.get(key)).get(j)), parentName, renamedFields2);
						}
						
						if (field != null) {
							// Each event key with a list of actions is also recorded with the
							// field through appendTabOrder.
							field.commitAction(key.toString());
						}
					}
				}
			}
		}
	}

	private void prefixAction(Action2 action, String parentName, Hashtable<String, String> renamedFields2) throws PDFException {
		if (action instanceof JavaScriptAction) {
			JavaScriptAction jsAction = (JavaScriptAction)action;
			
			String js =  jsAction.getScript();
			if (StringUtil.isNullOrEmpty(js))
				return;
			
			// The field list follows the first "Array (". Splitting on quotes gives the names
			// between the ", " separators and the closing "));", which are copied unchanged while
			// each name gets the prefix or its new name.
			if (js.startsWith("AFSimple_Calculate(")) {
				String fieldList = js.substring(js.indexOf("Array (") + "Array (".length());
				js = js.substring(0, js.indexOf("Array (") + "Array (".length());
				
				StringTokenizer tok = new StringTokenizer(fieldList, "\"");
				while (tok.hasMoreElements()) {
					String fieldName = tok.nextToken();
					if (StringUtil.stringEquals(fieldName,  ", ") || StringUtil.stringEquals(fieldName, "));")) {
						js += "\"" + fieldName;
					} else if (renamedFields2 != null && renamedFields2.containsKey(fieldName)){
						js += "\"" + parentName + renamedFields2.get(fieldName);
					} else {
						js += "\"" + parentName + fieldName;
					}
				}	
			} else if (js.indexOf("/** BVCALC") > -1) {
				String fieldList = js.substring(js.indexOf("/** BVCALC ") + "/** BVCALC ".length(), js.indexOf(" EVCALC **/"));
				String script = js.substring(js.indexOf(" EVCALC **/"));
				js = "/** BVCALC ";
				
				StringTokenizer tok = new StringTokenizer(fieldList, " ");
				while (tok.hasMoreElements()) {
					String fieldName = tok.nextToken();
					
					// Operator tokens and non-zero numbers are kept. A literal 0 is in the
					// operator string, so it is kept too. Other tokens are taken as field names.
					if ("%^*+-/!==()[]':0<>?,.".contains(fieldName) || StringUtil.parseDouble(fieldName) != 0) {
						js += fieldName + " ";
					} else if (renamedFields2 != null && renamedFields2.containsKey(fieldName)){
						js +=  parentName + renamedFields2.get(fieldName) + " ";
					} else {
						js += parentName + fieldName + " ";
					}
				}	
				
				js += script;
			}
			
			if (renamedFields2 != null) {
				int index = 0;
				// Each getField("name") argument is replaced by its new name plus the prefix. The
				// search resumes at the closing quote so inserted text is not matched again. A
				// getField without a closing quote and parenthesis throws.
				while (js.indexOf("getField(\"", index) != -1) {
					index = js.indexOf("getField(\"", index);
					int start = index + "getField(\"".length();
							
					String rename = js.substring(start, js.indexOf("\")", start));
					if(renamedFields2.containsKey(rename)){
						rename = renamedFields2.get(rename).toString();
					}
					rename = parentName + rename;
					js = js.substring(0, start) + rename + js.substring(js.indexOf("\")", start));
					index = js.indexOf("\")", start);
				}

			} else { 
				//Prefix action field list with name
				js = js.replaceAll("getField\\(\"", "getField(\"" + parentName);
			}
		
			jsAction.setScript(js);
		} else if (action instanceof ResetFormAction) {
			List resetFields = ((ResetFormAction)action).getFields();
			
			if (resetFields == null)
				return;
			
			List prefixList = new Vector();		
			for (int j = 0; j < resetFields.size(); j++) {
				String rename = (String)resetFields.get(j);
				if(renamedFields2 != null && renamedFields2.containsKey(rename)){
					rename = renamedFields2.get(rename);
				}
				prefixList.add(parentName + rename);
			}
			((ResetFormAction)action).setFields(prefixList);
		} else if (action instanceof SubmitFormAction) {
			List submitFields = ((SubmitFormAction)action).getFields();
						
			if (submitFields == null)
				return;
			
			List prefixList = new Vector();		
			for (int j = 0; j < submitFields.size(); j++) {
				String rename = (String)submitFields.get(j);
				if(renamedFields2 != null && renamedFields2.containsKey(rename)){
					rename = renamedFields2.get(rename);
				}
				prefixList.add(parentName + rename);
			}
			((SubmitFormAction)action).setFields(prefixList);
		} else if (action instanceof HideFieldsAction) {
			Vector hideFields = ((HideFieldsAction)action).getFieldNames();
			
			if (hideFields == null)
				return;
			
			for (int i = 0; i < hideFields.size(); i++) {
				if (renamedFields2 != null && renamedFields2.containsKey(hideFields.get(i))) {
					hideFields.set(i, parentName + renamedFields2.get(hideFields.get(i)));
				} else {
					hideFields.set(i, parentName + (String) hideFields.get(i));
				}
			}
		}
	}

	/**
	 * @param base resource name of the font
	 * @return the font dictionary with that name in the default resources, or null
	 * @throws PDFException 
	 */
	public PdfDictionary findFontResource(String base) throws PDFException {
		PdfDictionary defaultResources = getDefaultResourcesDict();
		if (defaultResources != null) {
			PdfDictionary fonts = (PdfDictionary)defaultResources.getResolved("Font");
			if (fonts != null) {
				Enumeration fontKeys = fonts.getKeys();
				while (fontKeys.hasMoreElements()) {
					String key = (String)fontKeys.nextElement();
					
					if (StringUtil.stringEquals(key, base)) {
						PdfObject fontObj = fonts.getResolved(key);
						// The key must match exactly. A key whose value does not resolve to a
						// dictionary is skipped, and the search goes on to the end.
						fontObj = fontObj.resolve();
						if (fontObj instanceof PdfDictionary)
							return (PdfDictionary)fontObj;
					}
				}
				
				return null;
			}
		}
		
		return null;
	}

	/**
	 * @return the parseState
	 */
	int getParseState() {
		return parseState;
	}

	/**
	 * @param parseState the parseState to set
	 */
	void setParseState(int parseState) {
		this.parseState = parseState;
	}
	
	public Attributes2 exportFieldsDict() throws PDFException {
		Attributes2 root = new Attributes2("fields");
		
		for (int i = 0; i < fields.size(); i++) {
			AcroFormField field = fields.get(i);
			root.appendChild(((FormField)field).toXml());
		}
		
		return root;
	}
	
	public void importFieldsDict(Attributes2 datasets) throws PDFException {
		Vector children = datasets.getChildrenNamed(FIELD_KEY);

		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				Attributes2 fieldDict = (Attributes2) children.get(i);
				String name = StringUtil.getString(fieldDict.getAttribute(NAME_KEY));
				if (name != null) {
					FormField field = (FormField)getField(name);
					if (field != null) {
						field.importXml(fieldDict);
					}
				}
			}
		}
	}
	
	public void updateSigFlags() {
		boolean foundSignature = false;
		boolean signed = false;
		
		Vector fields = getFields();
		if (fields != null) {
			for (int i = 0; i < fields.size(); i++) {
				if (fields.get(i) instanceof SignatureWidget) {
					foundSignature = true;
					
					if (((SignatureWidget) fields.get(i)).isSigned()) {
						signed = true;
						break;
					}
				}
			}
		}

		// With any signed signature the flags are left as they are. Otherwise they are SIG_EXISTS
		// when a signature field exists, or cleared.
		if (signed)
			return;

		if (foundSignature)
			setSigFlags(1);
		else
			setSigFlags(0);
	}
}
