package app.examples;

import com.solvalio.graphics.b_2;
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
			doc.i(0).b("NEW TEXT", 
					b_2.m.deriveFont(12.0f),
					Color.BLUE, 494.0, 14.0, null);
			
			// Save the document
			doc.q("C:\\myfolder\\output.pdf");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
