/*
 * Loads input.pptx with options from SampleConverterPanel and saves it as output.tif; any failure
 * is caught and its stack trace printed.
 */
package selroria;

import com.solvalio.office.PowerPointDocument;
import com.solvalio.pdf.TIFFOptions;

public class PptxTiffExport {
	public static void main(String[] args) {
		try {
			PowerPointDocument pptDoc = new PowerPointDocument("input.pptx", SampleConverterPanel.createPowerPointOptions());
			pptDoc.saveDocumentAsTIFF("output.tif", new TIFFOptions(150, "CCITT T.6"));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
