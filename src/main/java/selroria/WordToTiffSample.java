package selroria;

import com.solvalio.office.WordDocument;
import com.solvalio.pdf.TIFFOptions;

public class WordToTiffSample {

	/**
	 * Reads input.doc and writes output.tif relative to the working directory; any failure,
	 * including errors, is only printed.
	 */
	public static void main(String[] args) {
		try {
			/* Open the Word file form the local system */
			WordDocument doc = new WordDocument("input.doc", SampleConverterPanel.createWordOptions()); //$NON-NLS-1$
			
			/* Export the document as a TIFF file to the local file system */
			doc.saveDocumentAsTIFF("output.tif", new TIFFOptions(150, "CCITT T.6")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
