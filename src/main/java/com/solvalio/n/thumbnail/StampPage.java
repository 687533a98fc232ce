/*
 * Editable stamp page that keeps its own background color, transparency and units, which
 * StampFiles saves and restores. drawPage clips to the page size, paints a white and light gray
 * checkerboard, covers it with the background color at the set opacity when one is set, then draws
 * the page contents on top.
 */
package com.solvalio.n.thumbnail;

import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.util.LicenseValidator;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;

public class StampPage extends PdfPage {
	// background color is null if transparent;
	private Color backgroundColor = null;
	
	// transparency is a value between 0 - 100
	private int transparency = 0;
	
	// units for the stamp
	private String units = null;
	
	public StampPage(ProcessDocument annotationsDocument, double width, double height) throws PDFException {
		super(annotationsDocument, width, height);
	}
	
	/**
	 * Replaces both boxes with an origin-based rectangle. The MediaBox entry keeps only integer
	 * parts, so 100.7 by 50.2 is stored as 100 by 50, while the crop box keeps the doubles. A
	 * failing setCropBox is printed only when debugging is on.
	 */
	public void setSize(double width, double height){
		mediaBox = new Rectangle2D.Double(0, 0, width, height);
		cropBox = new Rectangle2D.Double(0, 0, width, height);

		PdfArray mediaBoxArray = new PdfArray();
		mediaBoxArray.add(new PdfNumber2((int) mediaBox.getX()));
		mediaBoxArray.add(new PdfNumber2((int) mediaBox.getY()));
		mediaBoxArray.add(new PdfNumber2((int) mediaBox.getWidth()));
		mediaBoxArray.add(new PdfNumber2((int) mediaBox.getHeight()));
		pageDictionary.putEntry("MediaBox", mediaBoxArray);

		try {
			setCropBox(cropBox);
		} catch (PDFException e) {
			if (LicenseValidator.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void drawPage(ContentProcessor annotationsProcessor, boolean clearMe, boolean fillBackground) {
		Graphics2D g = annotationsProcessor.graphics;

		// Rounded up so partial pixels are covered: a width of 100.2 clips at 101.
		int left = (int) Math.ceil(getDisplayWidth());
		int top = (int) Math.ceil(getDisplayHeight());
		
		g.clipRect(0, 0, left, top);
		drawCheckerboard(g, left, top);
		
		if (backgroundColor != null) {
			g.setColor(backgroundColor);
			if (transparency > 0){
				// Transparency 30 draws the background at alpha 0.7.
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ((float) (100 - transparency)) / 100f));
			}
			// One unit larger than the page so the fill reaches the rounded-up clip edge.
			g.fill(new Rectangle2D.Double(0, 0, getDisplayWidth() + 1, getDisplayHeight() + 1));
		}
		
		// Shifts so the page's display origin lands at the clipped corner before the contents are
		// drawn.
		g.translate(-getDisplayX(), -getDisplayY());
		
		try {
			drawContents(new ContentProcessor(g), false);
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		} 
	}
	
	/**
	 * Draw a checkerboard into the stamp to indicate the page is transparent
	 */
	private void drawCheckerboard(Graphics2D g, int left, int top){
		// first set the background color to white.
		g.setColor(Color.white);
		g.fillRect(0, 0, left, top);
		
		// now draw the lightGray pattern with 8x8 tiles
		Rectangle2D tile = new Rectangle2D.Double(0, 0, 8, 8);
		
		try {
			// Turns an 8-pixel device tile into user units so tiles keep their on-screen size at
			// any zoom; at scale 2 the tile becomes 4 by 4. If the transform can't be inverted,
			// the 8 by 8 user tile is kept.
			tile = g.getTransform().createInverse().createTransformedShape(tile).getBounds2D();
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
		}
		
		int i = 0;
		double x = 0;
		while (x < left) {
			double y = 0;
			int j = 0;
			while (y < top) {
				y = j * tile.getHeight();
				// i counts columns and j counts rows; cells where both have the same parity turn
				// gray and the rest stay white.
				if (i % 2 == j % 2) {
					g.setColor(Color.lightGray);
					tile.setRect(x, y, tile.getWidth(), tile.getHeight());
					g.fill(tile);
				}
				j++;
			}
			i++;
			x = i * tile.getWidth();
		}
	}
	
	public Color getBackgroundColor(){
		return backgroundColor;
	}
	
	public void setBackgroundColor(Color backgroundColor){
		this.backgroundColor = backgroundColor;
	}
	
	public int getTransparency(){
		return transparency;
	}
	
	public void setTransparency(int transparency){
		// Clamped to 0–100: -5 becomes 0 and 150 becomes 100.
		if (transparency < 0){
			transparency = 0;
		}
		if (transparency > 100){
			transparency = 100;
		}
		this.transparency = transparency;
	}
	
	public String getUnits(){
		return units;
	}
	
	public void setUnits(String units){
		this.units = units;
	}
}
