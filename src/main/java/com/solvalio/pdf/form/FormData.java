package com.solvalio.pdf.form;

import com.solvalio.pdf.PDFException;
import com.solvalio.xml.Attributes2;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The interactive form of a document: its fields, and their export and import as FDF, XFDF, XDP, XML, CSV and tab-delimited text.
 */
public interface FormData {

	/**
	 * Every export takes includeHidden, which says whether hidden fields are written as well.
	 */
	public void exportToFile(String fileName, boolean includeHidden) throws PDFException;

	public void exportFdfFile(String fileName, boolean includeHidden) throws PDFException, IOException;

	public void exportXdpFile(String fileName, boolean includeHidden) throws PDFException, IOException;

	/**
	 * Writes to a stream where exportXdpFile writes to a named file.
	 */
	public void writeXdp(OutputStream out, String source, boolean includeHidden) throws PDFException, IOException;

	public void exportTabDelimited(OutputStream out, boolean includeHidden) throws IOException;

	public void exportTabDelimitedFile(String fileName, boolean includeHidden) throws IOException;

	public void exportCsv(OutputStream out, boolean includeHidden) throws IOException;

	public void exportCsvFile(String fileName, boolean includeHidden) throws IOException;

	/**
	 * exportValues is a separate flag from includeHidden; the XML export alone has it.
	 */
	public void exportXmlFile(String fileName, boolean exportValues, boolean includeHidden) throws IOException;

	public void exportXml(OutputStream fos, boolean exportValues, boolean includeHidden) throws IOException;

	/**
	 * writeXfdf can fail only with PDFException, while writeFdf can also throw IOException.
	 */
	public void writeXfdf(OutputStream out, String fileAttribute, boolean includeHidden) throws PDFException;

	public void writeFdf(OutputStream out, String fileAttribute, boolean includeHidden) throws PDFException, IOException;

	/**
	 * getFieldList below holds only the top-level fields; getField looks one up by name.
	 */
	public Vector<AcroFormField> getFields();

	/**
	 * @return the top-level fields of the form.
	 */
	public Vector<AcroFormField> getFieldList();

	public AcroFormField getField(String fieldName);

	public void importFdfFile(String fileName) throws PDFException;

	public void importFdf(InputStream fdfStream) throws PDFException;

	public void importXdpFile(String fileName) throws PDFException, IOException;

	public void importXdp(InputStream inStream) throws PDFException, IOException;

	public void importXfdfFile(String fileName) throws PDFException;

	public void importXfdf(InputStream inStream) throws PDFException;

	/**
	 * Imports from an XML element already parsed, not from a stream or file.
	 */
	public void importXmlFields(Attributes2 rootElem) throws PDFException;

	public void resetAllFields() throws PDFException;

	public Vector<com.solvalio.pdf.form.field.SignatureWidget> getSignatureFields();

	public boolean isXfa();

	/**
	 * True when the form is locked by a signature: a signed signature field covers the form, so
	 * fields must not be added or copied.
	 */
	public boolean isLocked();

	/**
	 * Three XFA checks (isXfa, isFullXfa, isXfaOnly) that callers can tell apart.
	 */
	public boolean isFullXfa();

	public boolean isXfaOnly();

	/**
	 * Declares no checked exception, unlike the imports and resets.
	 */
	public void removeXfa();

	/**
	 * The fields as a separate ordered list, apart from getFields.
	 */
	public Vector<AcroFormField> getCalculationOrder();
}
