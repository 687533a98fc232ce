package app.printing;

import java.awt.Graphics2D;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.AttributedString;

import com.solvalio.graphics.PdfGraphics2D;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;

/**
 * Utility class to write a text file into a PDF document.
 *
 */
public class TextToPdf {
	public static void main(String[] args) {
		// Set the page size
		float pageWidth = 8.5f; // letter paper
		float pageHeight = 11f; // letter paper
		// Set the margins
		float topMargin = 1f;
		float bottomMargin = 1f;
		float leftMargin = 1f;
		float rightMargin = 1f;

		Paper paper = new Paper();
		// Paper area is set at 72 dpi. So letter size (8.5 x 11) will be set as 612 x 792
		paper.setSize(pageWidth * 72, pageHeight * 72);
		// The whole page is imageable; margins are applied when drawing instead.
		paper.setImageableArea(0, 0, pageWidth * 72, pageHeight * 72); // Set entire page printable

		PageFormat pf = new PageFormat();
		pf.setPaper(paper);

		try {
			// Pages are created one at a time while the content is laid out.
			ProcessDocument outputDoc = new ProcessDocument();
			// A plain 11-point font is set on every page, and the metrics are taken from that
			// page.
			java.awt.Font font = PdfGraphics2D.PLAIN_FONT.deriveFont(java.awt.Font.PLAIN, 11);
			PdfPage page = null;
			Graphics2D g2d = null;
			java.awt.FontMetrics fm = null;
			float nextY = topMargin * 72;
			// Example: (8.5 - (1 + 1)) * 72 = 468 points of line width.
			float workingWidth = (pageWidth - (leftMargin + rightMargin)) * 72;

			// Open the text or source data input file
			BufferedReader br = new BufferedReader(new FileReader("C:\\myfolder\\input.txt"));
			String line = br.readLine();
			while (line != null) {
				// Pages are created only when a line is read, so an empty input file yields no
				// pages.
				if (page == null) {
					// Each page must be created, when needed.
					page = new PdfPage(outputDoc, pf.getWidth(), pf.getHeight());
					outputDoc.addPage(page);
					g2d = page.getGraphics();
					g2d.setFont(font);
					fm = g2d.getFontMetrics();
					nextY = topMargin * 72; // reset for each page, so we have a top margin.
				}
				if (line.length() <= 0) {
					// Just move the next line down.
					nextY += fm.getHeight();
					if (nextY >= (pageHeight - bottomMargin) * 72) {
						// The next line read starts a new page.
						page = null;
					}
					line = br.readLine();
					continue; // skip all of the drawing.
				}

				// Break the line to fit the working width.
				AttributedString as = new AttributedString(line);
				as.addAttribute(TextAttribute.FONT, font, 0, line.length());
				// The measurer uses the page's render context, so breaks match how the text is
				// drawn.
				LineBreakMeasurer lbm = new LineBreakMeasurer(as.getIterator(), g2d.getFontRenderContext());
				int offset = 0;

				// Draw each part of this line.
				while (offset < line.length()) {
					// Each pass takes the longest segment from the current position that fits in
					// 468 points, draws it and advances the position to its end.
					offset = lbm.nextOffset(workingWidth);
					g2d.drawString(line.substring(lbm.getPosition(), offset), leftMargin * 72, nextY);
					lbm.setPosition(offset);
					nextY += fm.getHeight();
					// Example: (11 - 1) * 72 = 720, so a new page starts once a line reaches y =
					// 720.
					if (nextY >= (pageHeight - bottomMargin) * 72) {
						// Start a new page once the bottom margin is reached.
						page = new PdfPage(outputDoc, pf.getWidth(), pf.getHeight());
						outputDoc.addPage(page);
						g2d = page.getGraphics();
						g2d.setFont(font);
						fm = g2d.getFontMetrics();
						nextY = topMargin * 72; // reset for new page.
					}
				}

				line = br.readLine();
			}
			br.close();

			// Save the file
			outputDoc.saveDocument("C:\\myfolder\\output.pdf");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
