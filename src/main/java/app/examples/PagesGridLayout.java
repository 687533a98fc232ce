package app.examples;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;

import java.io.IOException;

public class PagesGridLayout {
	public static void main(String[] args) {
		try {

			ProcessDocument doc = new ProcessDocument("C:/temp/manchester.pdf", null);
			ProcessDocument outDoc = new ProcessDocument();
			PdfPage p = null;

			// defaulting to 2x2
			int rows = 2;
			int cols = 2;
			
			for (int pageCount = 0; pageCount < doc.getPageCount(); pageCount++) {
				PdfPage newFromPage = doc.getPage(pageCount);
				
				// getting index location in 4-page set
				int pagePlacement = pageCount % (rows * cols);
				if (pagePlacement == 0) {
					// only creating page every 4 pages
					p = outDoc.addBlankPage(612, 792);
				}

				// scale so that a grid of pages this size fits on the output page
				double newPageWidth = newFromPage.getDisplayWidth() * cols;
				double newPageHeight = newFromPage.getDisplayHeight() * rows;
				// The smaller ratio keeps the aspect; e.g. a 612 x 792 source gives a 1224 x 1584
				// grid and scale 0.5.
				double scaleFactor = Math.min(p.getDisplayWidth() / newPageWidth, p.getDisplayHeight() / newPageHeight);
									
				// The column is placement % cols and the row is placement / cols, each offset by
				// the scaled source size.
				p.drawPage(newFromPage, newFromPage.getDisplayWidth() * scaleFactor * (pagePlacement % cols), 
										newFromPage.getDisplayHeight() * scaleFactor * (pagePlacement / cols), 
										scaleFactor, scaleFactor, null);			
			}

			outDoc.saveDocument("C:/temp/out.pdf");
			System.out.println("Done!");
		} catch (PDFException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
