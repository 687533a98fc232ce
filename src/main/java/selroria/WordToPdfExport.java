/*
 * Converts input.doc to output.pdf using the panel's Word options, printing the stack trace of any
 * failure.
 */
package selroria;

import com.solvalio.office.WordDocument;

public class WordToPdfExport {
	public static void main(String[] args) {
		try {
			WordDocument wordDoc = new WordDocument("input.doc", SampleConverterPanel.createWordOptions());
			wordDoc.saveAsPDF("output.pdf");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
