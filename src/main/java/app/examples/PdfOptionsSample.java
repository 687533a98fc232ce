package app.examples;

import com.solvalio.graphics.c_2;

public class PdfOptionsSample { 	

	public static void main(String[] args) {
		// Any Throwable is caught and only printed; nothing is rethrown.
		try {
			c_2 pDoc = new c_2("input.pdf", null);
			
			pDoc.b(false, false);
			
			pDoc.q("output.pdf");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
