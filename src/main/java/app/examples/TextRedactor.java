package app.examples;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.annotation.AnnotationFactory;
import com.solvalio.pdf.annotation.RedactAnnotation;

import java.awt.geom.Point2D;
import java.util.Vector;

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
				PdfPage page = pdd.getPage(i);
			
				// For each matching text
				for (TextPosition tp: page.findText("abcd", false, false)) {
					
					// Add a redaction annotation over the matching text
					page.addAnnotation((RedactAnnotation) ((AnnotationFactory) pdd.getAnnotationFactory()).createRedact("Redaction sample", new Vector<Point2D[]>(tp.getPDFQuadrilaterals())));
				}
				
				// Apply the redactions on this page
				page.applyRedactions();
			}
			
			// Save the result
			pdd.saveDocument("output.pdf");
		} catch (PDFException pe) {
		} catch (IOException ioe) {
		}
	}
	
}
