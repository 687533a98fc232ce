package selroria;

import com.solvalio.office.WordDocument;

public class WordPrintSample {

	public static void main(String[] args) {
		// Prints twice, first to the default printer and then to the printer named "my printer";
		// any failure is only printed.
		try {
			/* Open the Word file form the local system */
			WordDocument doc = new WordDocument("input.doc", SampleConverterPanel.createWordOptions()); //$NON-NLS-1$

			/* Print the document to the default printer (without showing the print dialog) */
			doc.printToDefaultPrinter(null);

			/* Print the document to the printer with the given name (without showing the print dialog) */
			doc.print("my printer", null); //$NON-NLS-1$
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
