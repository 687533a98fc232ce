package app.examples;

import com.solvalio.graphics.PdfGraphics2D;
import com.solvalio.graphics.ProcessDocument;

import java.awt.Color;

/*
 * This example demonstrates how to stamp extra text on a PDF page. 
 */

public class TextStampSample {

	public static void main(String[] args) {
		try {
			// Open the document
			ProcessDocument doc = new ProcessDocument("C:\\myfolder\\input.pdf", null);
	
			// Only page index 0 gets the text. deriveFont returns a new 12-point Font and leaves
			// the shared source font unchanged.
			doc.getPage(0).drawText("NEW TEXT", 
					PdfGraphics2D.PLAIN_FONT.deriveFont(12.0f),
					Color.BLUE, 494.0, 14.0, null);
			
			// Save the document
			doc.saveDocument("C:\\myfolder\\output.pdf");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
