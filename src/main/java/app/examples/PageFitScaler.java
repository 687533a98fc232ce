package app.examples;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.graphics.PdfPage;

public class PageFitScaler {

	/**
	 * 612 x 792 points is 8.5 x 11 inches at 72 points per inch.
	 */
	private static final int PAGE_WIDTH = 612;
	private static final int PAGE_HEIGHT = 792;

	public static void main(String[] args) {
		try {
			ProcessDocument doc = new ProcessDocument("input.pdf", null);
			
			// each source page is drawn, scaled, onto a page of a new document
			ProcessDocument newDoc = new ProcessDocument();
			
			for (int i = 0; i < doc.getPageCount(); i++) {
				// Every source page gets exactly one new page, in the same order.
				PdfPage newPage = newDoc.addBlankPage(PAGE_WIDTH, PAGE_HEIGHT);
				// get the page to perform the shrink on
				PdfPage oldPage = doc.getPage(i);
				double scaleFactor = computeScale(oldPage);
				
				newPage.drawPage(oldPage, 0, 0, scaleFactor, scaleFactor, null);
			}
			
			newDoc.saveDocument("output.pdf");
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
	}
	
	/**
	 * Returns at most 1: pages that already fit, or have a zero side, stay at 1, and larger ones
	 * shrink.
	 */
	private static double computeScale(PdfPage page) {
		// my desired width and height are 612 x 792
		double desiredWidth = PAGE_WIDTH;
		double desiredHeight = PAGE_HEIGHT;
		
		double currentWidth = page.getDisplayWidth();
		double currentHeight = page.getDisplayHeight();
		
		// if the page is smaller than desired width and height, we do not need a scale
		if (desiredWidth - currentWidth >= 0 && desiredHeight - currentHeight >= 0)
			return 1;
		
		// make sure current width and height are not zero
		if (currentWidth == 0 || currentHeight == 0)
			return 1;
		
		double scaleWidth = desiredWidth / currentWidth; 
		double scaleHeight = desiredHeight / currentHeight; 
		
		// The smaller ratio makes both sides fit; e.g. 1224 x 792 gives 0.5 and 1.0, so 0.5.
		if (scaleWidth <= scaleHeight) {
			return scaleWidth;
		} else {
			return scaleHeight;
		}
	}	
}
