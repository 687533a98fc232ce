package app.examples;

import com.solvalio.graphics.c_2;
import com.solvalio.pdf.PrintSettings;

public class PdfPrinter {
	public static void main(String[] args) {
		// Any Throwable is caught and only printed; nothing is rethrown.
		try {
			c_2 doc = new c_2("input.pdf", null);
			doc.b("my printer", (PrintSettings) null);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
