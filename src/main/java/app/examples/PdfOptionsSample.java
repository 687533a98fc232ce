package app.examples;

import com.solvalio.graphics.ProcessDocument;

public class PdfOptionsSample { 	

	public static void main(String[] args) {
		// Any Throwable is caught and only printed; nothing is rethrown.
		try {
			ProcessDocument pDoc = new ProcessDocument("input.pdf", null);
			
			// b(boolean, boolean): the document's one public two-flag operation a sample can show
			// (refresh(false, false) would do nothing): flatten the form fields, keeping the form.
			pDoc.flattenFormFields(false, false);
			
			pDoc.saveDocument("output.pdf");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
