package app.examples;

import com.solvalio.graphics.ProcessDocument;

public class PdfOptionsSample { 	

	public static void main(String[] args) {
		// Any Throwable is caught and only printed; nothing is rethrown.
		try {
			ProcessDocument pDoc = new ProcessDocument("input.pdf", null);
			
			pDoc.b(false, false);
			
			pDoc.saveDocument("output.pdf");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
