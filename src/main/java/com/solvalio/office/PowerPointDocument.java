/*
 * Converts a PowerPoint presentation through one PowerPointConverter, which each constructor
 * builds at once from a file or a stream. Saving as plain or encrypted PDF, the page count and
 * TIFF output all delegate to that converter. Options are passed to it as given, null included. A
 * PDFException while building or writing TIFF becomes an OfficeException, while the save methods
 * let PDFException through.
 */
package com.solvalio.office;

import com.solvalio.font2.PowerPointConverter;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TIFFOptions;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Page-based wrapper around a PowerPointConverter: the constructors read the presentation at
 * once, and the save calls all work on that one converter.
 */
public class PowerPointDocument {
	private PowerPointConverter converter = null;

	/**
	 * The file stream is closed in finally, whether the conversion succeeded or threw.
	 */
	public PowerPointDocument(String file, PowerPointConvertOptions convertOptions) throws IOException, OfficeException {
		InputStream is = new BufferedInputStream(new FileInputStream(file));
		try {
			convertStream(is, convertOptions);
		} finally {
			is.close();
		}
	}

	/**
	 * The null options reach the PowerPointConverter unchanged; no defaults are filled in here.
	 */
	public PowerPointDocument(String file) throws IOException, OfficeException {
		this(file, null);
	}

	public PowerPointDocument(InputStream in, PowerPointConvertOptions convertOptions) throws IOException, OfficeException {
		convertStream(in, convertOptions);
	}

	public void saveAsPDF(String file) throws IOException, PDFException {
		converter.save(file);
	}

	public void saveAsPDF(OutputStream out) throws IOException, PDFException {
		converter.save(out);
	}

	public void saveAsPDF(String file, PDFSecuritySettings key) throws PDFException, IOException {
		converter.saveEncrypted(file, key);
	}

	public void saveAsPDF(OutputStream out, PDFSecuritySettings key) throws PDFException, IOException {
		converter.saveEncrypted(out, key);
	}

	public int getPageCount() throws PDFException {
		return converter.getPageCount();
	}

	/**
	 * FileOutputStream creates or truncates the file, and it is closed in finally even when
	 * writing fails.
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
			// A PDFException is rethrown as an OfficeException keeping only its message.
			converter.getDocument().writeTIFF(out, tiffOptions);
		} catch (PDFException e) {
			throw new OfficeException(e.getMessage());
		}
	}

	/**
	 * Neither this method nor the constructors close the caller's stream.
	 */
	private void convertStream(InputStream stream, PowerPointConvertOptions convertOptions) throws IOException, OfficeException {
		try {
			converter = new PowerPointConverter(stream, convertOptions);
		} catch (PDFException e) {
			throw new OfficeException(e.getMessage(), e);
		}
	}
}
