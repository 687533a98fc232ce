package com.solvalio.ooxml.source;

import com.solvalio.SpreadsheetException;
import com.solvalio.ooxml.opc.OpcPackage;

import java.io.InputStream;

/**
 * Opens an Excel (XLSX) stream as an OPC package for the workbook reader.
 */
public class ExcelFileAdapter extends OpcPackage {

	/**
	 * Adds nothing to OpcPackage; the stream is handed over as given.
	 */
	public ExcelFileAdapter(InputStream is) throws SpreadsheetException {
		super(is);
	}
}
