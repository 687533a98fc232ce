package selroria;

import com.solvalio.office.ExcelDocument;
import com.solvalio.pdf.TIFFOptions;

public class ExcelToTiffSample {

	/**
	 * Reads input.xlsx and writes output.tif relative to the working directory; any failure,
	 * including errors, is only printed.
	 */
	public static void main(String[] args) {
		try {
			/* Open the Excel file from the local system */
			ExcelDocument doc = new ExcelDocument("input.xlsx", SampleConverterPanel.createExcelOptions()); //$NON-NLS-1$
			
			/* Export the document as a TIFF file to the local file system */
			doc.saveDocumentAsTIFF("output.tif", new TIFFOptions(150, "CCITT T.6")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
