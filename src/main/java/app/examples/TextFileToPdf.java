/*
 * Reads a text file line by line, wraps each line to the width between the margins, and draws it
 * on 612 by 792 point pages, since inches are multiplied by 72. A new page starts whenever y
 * reaches the bottom margin, and blank lines only advance y by one line height.
 */
package app.examples;

import com.solvalio.graphics.PdfGraphics2D;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.AttributedString;

public class TextFileToPdf {
	public static void main(String[] args) {
		float pageWidthInches = 8.5f;
		float pageHeightInches = 11.0f;

		float leftMarginInches = 1.0f;
		float topMarginInches = 1.0f;
		float bottomMarginInches = 1.0f;
		float rightMarginInches = 1.0f;

		try {
			ProcessDocument doc = new ProcessDocument();
			Font f = PdfGraphics2D.PLAIN_FONT.deriveFont(Font.PLAIN, 11);
			PdfPage p = null;
			Graphics2D g2 = null;

			FontMetrics fm = null;
			float currentY = (topMarginInches*72);
			
			// calculate the line width using inches
			float lineWidth = (pageWidthInches - (leftMarginInches + rightMarginInches)) * 72;
			
			BufferedReader reader = new BufferedReader(new FileReader("C:\\myfolder\\input.txt"));
			String line = reader.readLine();							
			
			while (line != null) {
				
				// The first page is made only when the first line is read, so an empty input file
				// gives a document with no pages.
				if (p == null) {
					p = doc.addBlankPage(pageWidthInches * 72,  pageHeightInches * 72);
					g2 = p.getGraphics();
					g2.setFont(f);
					fm = g2.getFontMetrics(); 	
					currentY = (topMarginInches*72);
				}
				
				// if it is not a blank line
				if (line.length() > 0) {
				    AttributedString attrStr = new AttributedString(line);
				    attrStr.addAttribute(TextAttribute.FONT, f, 0, line.length());
				    // Measuring with the same font and the graphics' render context keeps the
				    // break points in line with what drawString renders.
				    LineBreakMeasurer lbm = new LineBreakMeasurer(attrStr.getIterator(), g2.getFontRenderContext());
				    int nextPos = 0;
				    
					while (nextPos < line.length()) {
		                // nextOffset returns the end of the longest run from the current position
		                // that fits 468 points, which is (8.5 - 2) * 72, but does not move the
		                // position, so the substring below still starts at getPosition.
		                nextPos = lbm.nextOffset(lineWidth);
					
		                g2.drawString(line.substring(lbm.getPosition(), nextPos), 
		                		leftMarginInches*72, currentY);
		                // Moving the position is what makes the measurer advance; the loop ends
		                // when nextPos reaches the line's length.
		                lbm.setPosition(nextPos);
		                
						// increment the currentY
						currentY += fm.getHeight();

						// if we have reached the bottom margin, create a new page
						if (currentY >= (pageHeightInches-bottomMarginInches)*72) {
							// The limit is (11 - 1) * 72 = 720 points; a new page needs fresh
							// graphics, font and metrics, and y goes back to 72.
							p = doc.addBlankPage(pageWidthInches * 72,  pageHeightInches * 72);
							g2 = p.getGraphics();
							g2.setFont(f);
							fm = g2.getFontMetrics(); 		
							currentY = (topMarginInches*72);
						}			
					}
				} else {
					// if it is a blank line, we just need to increment the y by the height
					currentY += fm.getHeight();

					// if we have reached the bottom margin, create a new page
					if (currentY >= (pageHeightInches-bottomMarginInches)*72) {
						p = doc.addBlankPage(pageWidthInches * 72,  pageHeightInches * 72);
						g2 = p.getGraphics();
						g2.setFont(f);
						fm = g2.getFontMetrics();
						currentY = (topMarginInches*72);
					}
				}

				// read next line
				line = reader.readLine();
			}			
			
			reader.close(); 

			doc.saveDocument("C:\\myfolder\\output.pdf");
		} catch (PDFException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
