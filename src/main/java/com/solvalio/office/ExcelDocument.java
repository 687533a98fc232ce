/*
 * Converts an Excel workbook through one ExcelConverter, which each constructor builds at once
 * from a file or a stream. Every later call delegates to that converter or to the PDF document it
 * holds: choosing sheets, saving plain or encrypted PDF, page count, printing, TIFF output and the
 * Printable callback. A PDFException while building, printing or writing TIFF is rethrown as
 * OfficeException, or as PrinterException in the Printable callback. The save methods let
 * PDFException through. Only convertStream assigns the converter, so a constructor that throws
 * leaves no usable object.
 */
package com.solvalio.office;

import com.solvalio.font2.ExcelConverter;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.version.ProductVersionPrinter1;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Page-based wrapper around an ExcelConverter: the constructors read the workbook at once, and
 * the save, print and render calls all work on that one converter. Which worksheets are
 * converted can be chosen before saving.
 */
public class ExcelDocument implements Printable {
	/**
	 * Set by convertStream during construction; every public method other than the static
	 * getVersion dereferences it without a check.
	 */
	private ExcelConverter converter = null;
	private static final String PRODUCT_NAME = "jOfficeConvert"; //$NON-NLS-1$

	static private final String VERSION = ProductVersionPrinter1.FULL_VERSION;
	static private final String VERSION_STRING = PRODUCT_NAME + ' ' + VERSION;
	static private final String DEMO_VERSION_STRING = VERSION_STRING + " - Demo Version";

	/**
	 * The file stream is closed in finally, whether the conversion succeeded or threw.
	 */
	public ExcelDocument(String file, ExcelConvertOptions convertOptions) throws IOException, OfficeException {
		InputStream is = new BufferedInputStream(new FileInputStream(file));
		try {
			convertStream(is, convertOptions);
		} finally {
			is.close();
		}
	}

	public ExcelDocument(String file) throws IOException, OfficeException {
		this(file, null);
	}

	/**
	 * Neither this constructor nor convertStream closes the caller's stream.
	 */
	public ExcelDocument(InputStream in, ExcelConvertOptions convertOptions) throws IOException, OfficeException {
		convertStream(in, convertOptions);
	}

	public ExcelDocument(InputStream in) throws IOException, OfficeException {
		convertStream(in, null);
	}

	/**
	 * When the converter reports restricted use, this gives the full version string with " - Demo
	 * Version" appended; otherwise it gives the product name, a space and the version.
	 */
	static public String getVersion() {
		if (ExcelConverter.isRestricted()) {
			return DEMO_VERSION_STRING;
		} else {
			return VERSION_STRING;
		}
	}

	/**
	 * Names of all worksheets of the workbook, in workbook order.
	 */
	public List<String> getWorkSheetNames() {
		return converter.getSheetNames();
	}

	/**
	 * Only the named worksheets are converted, in the given order; null converts all of them.
	 */
	public void setWorksheetsToConvert(List<String> sheetNames) {
		converter.setSheetNames(sheetNames);
	}

	public void saveAsPDF(String file) throws IOException, PDFException {
		converter.saveAs(file);
	}

	public void saveAsPDF(OutputStream out) throws IOException, PDFException {
		converter.writeTo(out);
	}

	public void saveAsPDF(String file, PDFSecuritySettings key) throws PDFException, IOException {
		converter.saveAsEncrypted(file, key);
	}

	public void saveAsPDF(OutputStream out, PDFSecuritySettings key) throws PDFException, IOException {
		converter.writeEncrypted(out, key);
	}

	public int getPageCount() throws PDFException {
		return converter.getPageCount();
	}

	/**
	 * True when the conversion stopped at the options' maximum page count.
	 */
	public boolean isPageLimitReached() {
		return converter.isPageLimitReached();
	}

	/**
	 * Null printOptions reaches the document as null settings through toPrintSettings. A
	 * PDFException becomes an OfficeException that keeps only its message.
	 */
	public void print(PrintOptions printOptions) throws PrinterException, OfficeException {
		try {
			converter.getPdfDocument().print(toPrintSettings(printOptions));
		} catch (PDFException e) {
			throw new OfficeException(e.getMessage());
		}
	}

	public void print(String printerName, PrintOptions printOptions) throws PrinterException, OfficeException {
		try {
			converter.getPdfDocument().printTo(printerName, toPrintSettings(printOptions));
		} catch (PDFException e) {
			throw new OfficeException(e.getMessage());
		}
	}

	/**
	 * A null printer name is passed to printTo; this method relies on that for the default
	 * printer.
	 */
	public void printToDefaultPrinter(PrintOptions printOptions) throws PrinterException, OfficeException {
		try {
			converter.getPdfDocument().printTo(null, toPrintSettings(printOptions));
		} catch (PDFException e) {
			throw new OfficeException(e.getMessage());
		}
	}

	/**
	 * FileOutputStream creates or truncates the file. The stream overload writes it, and the file
	 * is closed in finally even when writing fails.
	 */
	public void saveDocumentAsTIFF(String file, TIFFOptions tiffOptions) throws IOException, OfficeException {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			saveDocumentAsTIFF(fos, tiffOptions);
		} finally {
			fos.close();
		}
	}

	public void saveDocumentAsTIFF(OutputStream out, TIFFOptions tiffOptions) throws IOException, OfficeException {
		try {
			converter.getPdfDocument().writeTIFF(out, tiffOptions);
		} catch (PDFException e) {
			throw new OfficeException(e.getMessage());
		}
	}

	/**
	 * Printable callback for a Java print job. It returns whatever the PDF document's print
	 * returns for pageIndex, and it wraps PDFException in PrinterException, the only checked
	 * exception this signature allows.
	 */
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		try {
			return converter.getPdfDocument().print(graphics, pageFormat, pageIndex);
		} catch (PDFException e) {
			throw new PrinterException(e.getMessage());
		}
	}

	/**
	 * The four flags go into PrintSettings in this order: auto-rotate, shrink to margins, expand
	 * to margins, center in page. Null options give null settings.
	 */
	private static PrintSettings toPrintSettings(PrintOptions printOptions) {
		if (printOptions == null) {
			return null;
		}
		return new PrintSettings(printOptions.isAutoRotate(), printOptions.isShrinkToMargins(),
				printOptions.isExpandToMargins(), printOptions.isCenterInPage());
	}

	/**
	 * Null options become a default ExcelConvertOptions (normal paging, no size or orientation
	 * override, Integer.MAX_VALUE page limit, bookmarks on), so the converter is never handed
	 * null.
	 */
	private void convertStream(InputStream stream, ExcelConvertOptions convertOptions) throws IOException, OfficeException {
		if (convertOptions == null) {
			convertOptions = new ExcelConvertOptions();
		}
		try {
			converter = new ExcelConverter(stream, convertOptions);
		} catch (PDFException e) {
			// Unlike the print and TIFF paths, this wrap keeps the PDFException as the cause.
			throw new OfficeException(e.getMessage(), e);
		}
	}
}
