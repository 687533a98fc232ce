package app.examples;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextPosition;

import java.io.IOException;

public class TextRedactor {

	/**
	 * A PDFException or IOException ends the run with no message and no output. Each page's
	 * redactions are applied before the next page is searched.
	 */
	public static void main(String[] args) {
		try {
			// Open the file
			ProcessDocument pdd = new ProcessDocument("input.pdf", null);
			
			// For each page...
			for (int i = 0; i < pdd.getPageCount(); i++) {
				// Get the page
				PdfPage page = pdd.i(i);
			
				// For each matching text
				for (TextPosition tp: page.findText("abcd", false, false)) {
					
					// Add a redaction annotation over the matching text
					page.b((com.solvalio.pdf.c.jb) pdd.z().b("Redaction sample", tp.getPDFQuadrilaterals()));
				}
				
				// Apply the redactions on this page
				page.db();
			}
			
			// Save the result
			pdd.q("output.pdf");
		} catch (PDFException pe) {
		} catch (IOException ioe) {
		}
	}
	
}
