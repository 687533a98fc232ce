/*
 * Opens input.pdf and sends it to the print service named "my printer", with null print settings.
 */
package app.examples;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PrintSettings;

public class PdfPrinter {
	public static void main(String[] args) {
		try {
			ProcessDocument doc = new ProcessDocument("input.pdf", null);
			// The cast selects the overload that takes PrintSettings when null is passed.
			doc.printToNamedService("my printer", (PrintSettings) null, null);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
