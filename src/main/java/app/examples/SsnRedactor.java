/*
 * Checks each page for text matching a US social security number format, adds one redaction
 * annotation per match built from its quadrilaterals, applies that page's redactions, then saves.
 */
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

public class SsnRedactor {
	public static void main(String[] args) {
		try {
			ProcessDocument doc = new ProcessDocument("input.pdf", null);
			// Rejects area numbers 000, 666 and 900 to 999, group 00 and serial 0000, so
			// "123-45-6789" matches but "666-12-3456" does not.
			final String SOCIAL_SECURITY_PATTERN = "^(?!666|000|9\\d{2})\\d{3}-(?!00)\\d{2}-(?!0{4})\\d{4}$";
			for (int pageCount = 0; pageCount < doc.getPageCount(); pageCount++) {
				PdfPage page = doc.getPage(pageCount);
				for (TextPosition tp : page.findTextUsingRegex(SOCIAL_SECURITY_PATTERN)) {				
					RedactAnnotation redaction = (RedactAnnotation)((AnnotationFactory) doc.getAnnotationFactory()).createRedact("Redaction sample", new Vector<Point2D[]>(tp.getPDFQuadrilaterals()));
					page.addAnnotation(redaction);
				}
				// Runs after all of the page's matches are annotated, so one call covers them all.
				page.applyRedactions();
			}
			
			doc.saveDocument("output.pdf");
		} catch (PDFException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
