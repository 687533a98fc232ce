/*
 * Wraps a WordConverter that turns a Word document into a PDF, and exposes that result as PDF
 * files, encrypted PDF, printer output and page images. Each constructor opens its input (a file
 * path, a stream, a byte array or a URL) and passes it to convertStream, which builds the
 * converter. Every instance method therefore assumes the converter already exists. The append
 * overloads load more input into the same converter, and output methods delegate either to the
 * converter or to its PDF document. Static methods set process-wide licensing, render mode, font
 * folders and the reported version string.
 */
package com.solvalio.office;

import com.solvalio.ab.LicenseCommand;
import com.solvalio.ab.LicenseValidator;
import com.solvalio.font2.ExcelConverter;
import com.solvalio.font2.WordConverter;
import com.solvalio.pdf.FontSettings;
import com.solvalio.pdf.LicenseException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.version.ProductVersionPrinter1;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import javax.print.attribute.PrintRequestAttributeSet;

public class WordDocument implements Printable {
	/**
	 * Set only by convertStream, which every constructor calls, so instance methods can use it
	 * without a null check; append adds to this same object instead of replacing it.
	 */
	private WordConverter converter = null;
	/**
	 * Stays null unless an options-taking constructor sets it; convertStream then replaces null
	 * with a default WordConvertOptions, so it is never null after construction.
	 */
	private WordConvertOptions convertOptions = null;
	private static final String PRODUCT_NAME = "jOfficeConvert"; //$NON-NLS-1$ 

	static private final String VERSION = ProductVersionPrinter1.FULL_VERSION;
	static private final String VERSION_STRING = PRODUCT_NAME + ' ' + VERSION;
	/**
	 * getVersion returns either this string or VERSION_STRING.
	 */
	static private final String DEMO_VERSION_STRING = VERSION_STRING + " - Demo Version";

	/**
	 * Returns whatever WordConverter.activateKey reports for the key.
	 */
	public static boolean setKey(String licenseString) {
		return WordConverter.activateKey(licenseString);
	}

	/**
	 * Applies the same vendor value to both WordConverter and ExcelConverter, so the two
	 * converters share one render mode.
	 */
	static void initLicense(int vendor) {
		WordConverter.setRenderMode(vendor);
		ExcelConverter.setRenderMode(vendor);
	}

	public static void loadLicense(InputStream is) throws LicenseException {
		LicenseValidator.loadLicense(is);
	}

	/**
	 * Same as the stream overload, but the validator reads the license from a file path, which can
	 * also fail with IOException.
	 */
	public static void loadLicense(String licenseFilePath) throws LicenseException, IOException {
		LicenseValidator.loadLicenseFile(licenseFilePath);
	}

	/**
	 * Loads a Word document from a file and converts it with the given options.
	 */
	public WordDocument(String file, WordConvertOptions convertOptions) throws IOException, OfficeException {
		super();
		// Must be assigned before convertStream runs, because convertStream reads this field and
		// falls back to default options when it is null.
		this.convertOptions = convertOptions;
		InputStream is = openFile(file);
		try {
			convertStream(is);
		} finally {
			// The constructor opened this stream, so it closes it here even when conversion
			// throws; streams passed in by a caller are left open for the caller to close.
			is.close();
		}

	}

	public WordDocument(String file) throws IOException, OfficeException {
		super();
		InputStream is = openFile(file);
		try {
			convertStream(is);
		} finally {
			is.close();
		}
	}

	/**
	 * Opens the file, loads it through append(InputStream) and closes it in finally, whether
	 * loading succeeds or not.
	 */
	public WordDocument append(String file) throws OfficeException, IOException {
		InputStream is = openFile(file);
		try {
			return append(is);
		} finally {
			is.close();
		}
	}

	public WordDocument(InputStream in, WordConvertOptions convertOptions) throws IOException, OfficeException {
		super();
		this.convertOptions = convertOptions;
		convertStream(in);

	}

	public WordDocument(InputStream in) throws IOException, OfficeException {
		super();
		convertStream(in);

	}

	/**
	 * Adds the stream's content to the existing converter and returns this, so calls can be
	 * chained as doc.append(a).append(b); the stream is not closed here.
	 */
	public WordDocument append(InputStream stream) throws OfficeException, IOException {
		try {
			converter.load(stream);
		} catch (PDFException e) {
			// Only the PDFException message goes into the OfficeException; unlike convertStream,
			// no cause is attached.
			throw new OfficeException(e.getMessage());
		}
		return this;
	}

	public WordDocument(byte[] data, WordConvertOptions convertOptions) throws IOException, OfficeException {
		super();
		this.convertOptions = convertOptions;
		// A ByteArrayInputStream holds no outside resource, so nothing needs closing after
		// conversion.
		convertStream(wrapBytes(data));
	}

	public WordDocument(byte[] data) throws IOException, OfficeException {
		super();
		convertStream(wrapBytes(data));
	}

	public WordDocument append(byte[] data) throws OfficeException, IOException {
		return append(wrapBytes(data));
	}

	public WordDocument(URL urlToSpreadsheet, WordConvertOptions convertOptions) throws IOException, OfficeException {
		super();
		this.convertOptions = convertOptions;

		InputStream is = openUrl(urlToSpreadsheet);
		try {
			convertStream(is);
		} finally {
			is.close();
		}

	}

	public WordDocument(URL urlToSpreadsheet) throws IOException, OfficeException {
		super();
		InputStream is = openUrl(urlToSpreadsheet);
		try {
			convertStream(is);
		} finally {
			is.close();
		}
	}

	public WordDocument append(URL urlToSpreadsheet) throws OfficeException, IOException {
		InputStream is = openUrl(urlToSpreadsheet);
		try {
			return append(is);
		} finally {
			is.close();
		}
	}

	/**
	 * Adds the demo suffix whenever WordConverter.isRestricted() reports true; otherwise returns
	 * the plain name and version.
	 */
	static public String getVersion() {
		if (WordConverter.isRestricted()) {
			return DEMO_VERSION_STRING;
		} else {
			return VERSION_STRING;
		}
	}

	public void saveAsPDF(String file) throws IOException, PDFException {
		converter.saveAs(file);
	}

	public void saveAsPDF(OutputStream out) throws IOException, PDFException {
		converter.writeTo(out);
	}

	/**
	 * With PDFSecuritySettings the converter writes an encrypted PDF instead of a plain one.
	 */
	public void saveAsPDF(String file, PDFSecuritySettings key) throws PDFException, IOException {
		converter.saveAsEncrypted(file, key);
	}

	public void saveAsPDF(OutputStream out, PDFSecuritySettings key) throws PDFException, IOException {
		converter.writeEncrypted(out, key);
	}

	public int getPageCount() {
		return converter.getPageCount();
	}

	/**
	 * A null printOptions passes a null PrintSettings through; otherwise the four flags are copied
	 * in the order autoRotate, shrinkToMargins, expandToMargins, centerInPage, which the
	 * PrintSettings constructor depends on.
	 */
	public void print(PrintOptions printOptions) throws PrinterException, OfficeException {
		try {
			PrintSettings pset = null;
			if (printOptions != null) {
				pset = new PrintSettings(printOptions.isAutoRotate(), printOptions.isShrinkToMargins(),
						printOptions.isExpandToMargins(), printOptions.isCenterInPage());
			}
			converter.getPdfDocument().print(pset);

		} catch (PDFException e) {
			throw new OfficeException(e.getMessage());
		}
	}

	public void print(String printerName, PrintOptions printOptions) throws PrinterException, OfficeException {
		try {
			PrintSettings pset = null;
			if (printOptions != null) {
				pset = new PrintSettings(printOptions.isAutoRotate(), printOptions.isShrinkToMargins(),
						printOptions.isExpandToMargins(), printOptions.isCenterInPage());
			}
			converter.getPdfDocument().printTo(printerName, pset);
		} catch (PDFException e) {
			throw new OfficeException(e.getMessage());
		}
	}

	/**
	 * Same as print(String, PrintOptions), but also forwards the javax.print attribute set to
	 * printTo.
	 */
	public void print(String printerName, PrintOptions printOptions, PrintRequestAttributeSet printAttributes)
			throws PrinterException, OfficeException {
		try {
			PrintSettings pset = null;
			if (printOptions != null) {
				pset = new PrintSettings(printOptions.isAutoRotate(), printOptions.isShrinkToMargins(),
						printOptions.isExpandToMargins(), printOptions.isCenterInPage());
			}

			converter.getPdfDocument().printTo(printerName, pset, printAttributes);
		} catch (PDFException e) {
			throw new OfficeException(e.getMessage());
		}
	}

	public void printToDefaultPrinter(PrintOptions printOptions) throws PrinterException, OfficeException {
		try {
			PrintSettings pset = null;
			if (printOptions != null) {
				pset = new PrintSettings(printOptions.isAutoRotate(), printOptions.isShrinkToMargins(),
						printOptions.isExpandToMargins(), printOptions.isCenterInPage());
			}
			// Passes null as the printer name; apart from that it is the same call as
			// print(String, PrintOptions).
			converter.getPdfDocument().printTo(null, pset);
		} catch (PDFException e) {
			throw new OfficeException(e.getMessage());
		}
	}

	/**
	 * pageIndex goes straight to getPage and dpi sets the raster resolution; the caller's stream
	 * stays open.
	 */
	public void savePageAsPNG(int pageIndex, OutputStream out, int dpi) throws IOException, OfficeException {

		try {
			converter.getPdfDocument().getPage(pageIndex).writePNG(out, dpi);
		} catch (PDFException e) {
			throw new OfficeException(e.getMessage());
		}

	}

	public void savePageAsPNG(int pageIndex, String file, int dpi) throws IOException, OfficeException {
		// FileOutputStream creates the file, or truncates one that already exists, before the page
		// is rendered.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			converter.getPdfDocument().getPage(pageIndex).writePNG(fos, dpi);
		} catch (PDFException e) {
			throw new OfficeException(e.getMessage());
		}
		fos.close();
	}

	public void savePageAsGIF(int pageIndex, OutputStream out, int dpi) throws IOException, OfficeException {

		try {
			converter.getPdfDocument().getPage(pageIndex).writeGIF(out, dpi);
		} catch (PDFException e) {
			throw new OfficeException(e.getMessage());
		}

	}

	public void savePageAsGIF(int pageIndex, String file, int dpi) throws IOException, OfficeException {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			converter.getPdfDocument().getPage(pageIndex).writeGIF(fos, dpi);
		} catch (PDFException e) {
			throw new OfficeException(e.getMessage());
		}
		fos.close();
	}

	/**
	 * quality is passed unchanged to writeJPEG along with dpi.
	 */
	public void savePageAsJPEG(int pageIndex, OutputStream out, int dpi,float quality) throws IOException, OfficeException {

		try {
			converter.getPdfDocument().getPage(pageIndex).writeJPEG(out, dpi, quality);
		} catch (PDFException e) {
			throw new OfficeException(e.getMessage());
		}

	}

	public void savePageAsJPEG(int pageIndex, String file, int dpi, float quality) throws IOException, OfficeException {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			converter.getPdfDocument().getPage(pageIndex).writeJPEG(fos, dpi, quality);
		} catch (PDFException e) {
			throw new OfficeException(e.getMessage());
		} 
		fos.close();
	}

	public void savePageAsTIFF(int pageIndex, String file, TIFFOptions tiffOptions) throws IOException, OfficeException {
		// Starts as null so the finally block can tell whether opening the file failed before
		// there was anything to close.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			converter.getPdfDocument().getPage(pageIndex).writeTIFF(fos, tiffOptions);
		} catch (PDFException e) {
			throw new OfficeException(e.getMessage());
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	public void savePageAsTIFF(int pageIndex, OutputStream out, TIFFOptions tiffOptions) throws IOException,
			OfficeException {
		try {
			converter.getPdfDocument().getPage(pageIndex).writeTIFF(out, tiffOptions);
		} catch (PDFException e) {
			throw new OfficeException(e.getMessage());
		}
	}

	public void saveDocumentAsTIFF(String file, TIFFOptions tiffOptions) throws IOException, OfficeException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// Writes all pages of the converted document into one TIFF, unlike savePageAsTIFF,
			// which writes a single page.
			converter.getPdfDocument().writeTIFF(fos, tiffOptions);
		} catch (PDFException e) {
			throw new OfficeException(e.getMessage());
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
		fos.close();
	}

	public void saveDocumentAsTIFF(OutputStream out, TIFFOptions tiffOptions) throws IOException, OfficeException {
		try {
			converter.getPdfDocument().writeTIFF(out, tiffOptions);
		} catch (PDFException e) {
			throw new OfficeException(e.getMessage());
		}
	}

	/**
	 * Printable callback for java.awt.print: a PrinterJob calls it once per page, and the result,
	 * PAGE_EXISTS or NO_SUCH_PAGE, comes from the converter's PDF document.
	 */
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		return converter.getPdfDocument().print(graphics, pageFormat, pageIndex);
	}

	private static InputStream openFile(String file) throws FileNotFoundException {
		// Throws FileNotFoundException straight away if the path cannot be opened, before any
		// conversion starts.
		return new BufferedInputStream(new FileInputStream(file));
	}

	private static InputStream wrapBytes(byte[] bytes) {
		return new ByteArrayInputStream(bytes);
	}

	private static InputStream openUrl(URL urlToSpreadsheet) throws IOException {
		// URL.openStream opens the connection, and the buffer wraps it for the converter.
		return new BufferedInputStream(urlToSpreadsheet.openStream());

	}

	/**
	 * Builds a fresh converter from the stream using convertOptions, filling in default options
	 * first if none were given.
	 */
	private void convertStream(InputStream stream) throws IOException, OfficeException {
		try {
			if (convertOptions == null) {
				convertOptions = new WordConvertOptions();
			}
			converter = new WordConverter(stream,convertOptions);
		} catch (PDFException e) {
			// Unlike the append and output methods, this keeps the original PDFException as the
			// cause.
			throw new OfficeException(e.getMessage(),e);
		}

	}

	/**
	 * Hands the list to the shared static FontSettings, so it applies across the whole process
	 * rather than to one document.
	 */
	public static void setUserFontDirectories(List<String> fontDir) {
		FontSettings.setUserFontDirectories(fontDir);
	}

	/**
	 * Command-line tool that passes its arguments, together with fixed product constants, to the
	 * dispatch method inherited from LicenseCommand.
	 */
	public static class KeyInfoWordConvert extends LicenseCommand {
		/**
		 * Command-line entry point of the key information tool.
		 * 
		 * @param args
		 *            the command-line arguments
		 */
		public static void main(String[] args) {
			KeyInfoWordConvert kiwc = new KeyInfoWordConvert();
			kiwc.dispatch(args, PRODUCT_NAME, "v2022R1", "15", (byte) 0x30, "jOfficeConvert.keyreq",
					"jOfficeConvert.jar");

		}
	}

}
