/*
 * Gives a document to the Java print system as both the page count and the painter of each printed
 * page. getNumberOfPages multiplies the sheet count by pagesAcross and pads an odd duplex count to
 * even; print maps each printed index to a sheet through pageIndexFor, then draws one page or
 * several laid-out pages on it. A page is drawn by the document, by a printer override when set,
 * or through an offscreen composite when an overlay document is set. Each print call reads the
 * current settings.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.blend.BlendComposite;
import com.solvalio.pdf.blend.MultiplyBlend;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.PageLayout;
import com.solvalio.pdf.io.PageRange;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.overlay.OverlaySettings;
import com.solvalio.viewer.document.PrinterOverride;
import com.solvalio.rendering.watermark.ImageFilter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Stack;

public class DocumentPrintable implements Pageable, Printable {
	private IPDFDocument document;
	private PageFormat pageFormat;
	private PageRange pageRange;
	private final PageLayout layout;
	private boolean drawBorder = false;
	private IPDFDocument overlayDocument;
	private OverlaySettings overlaySettings = new OverlaySettings();
	/**
	 * Multiply blending darkens where page and overlay overlap instead of letting the later image
	 * cover the earlier one.
	 */
	private final static Composite overlayComposite = new BlendComposite(1.0f,  new MultiplyBlend(), null, 0.0f, null, false);
	// Overlays are rendered at 150 dpi relative to the 72 dpi page space
	private final static double renderScale = 2.0833333333333335;
	private int pagesAcross = 1;
	private boolean sequential = true;
	private boolean duplex = false; 
	private PrinterOverride printerOverride;

	public DocumentPrintable(IPDFDocument doc, PageFormat pf, PageRange pr, PageLayout layout) {
		this.document = doc;
		this.pageFormat = pf;
		this.pageRange = pr;
		this.layout = layout;
	}
	
	@Override
	public PageFormat getPageFormat(int pageIndex) {
		return pageFormat;
	}

	@Override
	public int getNumberOfPages() {
		// For example 3 sheets in duplex count as 4, so with pagesAcross 2 the job has 8 pages;
		// without duplex it has 6.
		int count = pageRange.getPageCount();
		if (duplex && ((count % 2) != 0))
			return pagesAcross * (count + 1);
		return pagesAcross * count;
	}

	@Override
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		return this;
	}

	@Override
	public int print(Graphics gr, PageFormat pf, int pageIndex) throws PrinterException {
		if (pageIndex < getNumberOfPages()) {
			int idx = pageIndexFor(pageIndex);
			// The duplex padding page still reports PAGE_EXISTS, so an empty side is printed.
			if (idx == -1)
				return Printable.PAGE_EXISTS;
			
			if (pageRange.getPagesPerSheet() > 1) {
				int[] pages = pageRange.getPagesForSheet(idx);
				for (int i = 0 ; i < pages.length ; i ++) {
					if (pages[i] != -1) {
						// Sheet entries are 1-based page numbers, while getIPage and print take
						// 0-based indexes; a -1 entry is an empty slot.
						IPDFPage page = document.getIPage(pages[i] - 1);
						Rectangle2D.Double bounds = new Rectangle2D.Double(0, 0, StringUtil.pageWidth(page), StringUtil.pageHeight(page));
	
						Graphics2D g2 = (Graphics2D) gr.create();
						// The layout places slot i on the sheet, and the clip keeps that page's
						// drawing inside its own cell.
						AffineTransform trans = layout.getTransform(i, bounds);
						g2.transform(trans);
						g2.clip(bounds);
						if (overlayDocument != null) {
							printOverlay(g2, pf, pages[i] - 1);
						} else if(printerOverride == null) {
							document.print(g2, pf, pages[i] - 1);
						} else {
							printerOverride.print(g2, pf, pages[i] - 1);
						}
						
						if (drawBorder) {
							// A fresh graphics copy draws the border without the page clip, so the
							// half of the stroke that falls outside the cell is not cut off.
							g2 = (Graphics2D) gr.create();
							g2.transform(trans);
							g2.setStroke(new BasicStroke(1));
							g2.setColor(Color.black);
							g2.draw(bounds);
						}
					}
				}
			} else {
				if (overlayDocument != null) {
					// With one page per sheet the sheet's first entry prints straight onto the
					// printer graphics, with no layout transform.
					printOverlay(gr, pf, pageRange.getPagesForSheet(idx)[0] - 1);
				} else if (printerOverride == null) {
					
					document.print(gr, pf, pageRange.getPagesForSheet(idx)[0] - 1);
				} else {
					printerOverride.print(gr, pf, pageRange.getPagesForSheet(idx)[0] - 1);
				}
			}
			return Printable.PAGE_EXISTS;
		}
		return Printable.NO_SUCH_PAGE;
	}
	
	public void setDrawBorder(boolean value) {
		drawBorder = value;
	}

	private void printOverlay(Graphics gr, PageFormat pf, int pageIndex) throws PrinterException {
		// The caller's transform is saved and restored at the end so the scaling below does not
		// carry into later drawing on gr.
		Stack<AffineTransform> s = new Stack<AffineTransform>();
		s.push(((Graphics2D)gr).getTransform());

		IPDFPage page = document.getIPage(pageIndex);
		// A 612 by 792 point page gives a 1275 by 1650 pixel image.
		BufferedImage resultImage = new BufferedImage((int) (page.getDisplayWidth() * renderScale), (int) (page.getDisplayHeight() * renderScale),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = resultImage.createGraphics();
		g.setComposite(overlayComposite);

		if (overlaySettings.isPageEnabled()) {
			BufferedImage base = new BufferedImage(resultImage.getWidth(), resultImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D gr2 = base.createGraphics();
			gr2.scale(renderScale, renderScale);
			document.print(gr2, pf, pageIndex);
			
			ImageFilter filter = null;
			if (overlaySettings.isOverlayEnabled())
				filter = new ImageFilter(overlaySettings.getPageFilter());
			g.drawImage(base, filter, 0, 0);
		}

		// The overlay is drawn only for page indexes the overlay document has; later pages get the
		// base page alone.
		if (overlaySettings.isOverlayEnabled() && (pageIndex < overlayDocument.getPageCount())) {
			IPDFPage opage = overlayDocument.getIPage(pageIndex);
			BufferedImage overlay = new BufferedImage(resultImage.getWidth(), resultImage.getHeight(),
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D gr2 = overlay.createGraphics();
			gr2.scale(renderScale, renderScale);
			// The offset is in page points, and the rotation pivots on the centre of the overlay
			// page after its own scale is applied.
			gr2.translate(overlaySettings.getOffsetX(), overlaySettings.getOffsetY());
			gr2.rotate(Math.toRadians(overlaySettings.getRotation()),
					StringUtil.pageWidth(opage) * overlaySettings.getScaleX() / 2,
					StringUtil.pageHeight(opage) * overlaySettings.getScaleY() / 2);
			gr2.scale(overlaySettings.getScaleX(), overlaySettings.getScaleY());
			overlayDocument.print(gr2, pf, pageIndex);
			
			ImageFilter filter = null;
			if (overlaySettings.isPageEnabled())
				filter = new ImageFilter(overlaySettings.getOverlayFilter());
			g.drawImage(overlay, filter, 0, 0);
		}

		((Graphics2D)gr).scale(0.48, 0.48);
		((Graphics2D)gr).drawImage(resultImage, 0, 0, Color.WHITE, null);
		((Graphics2D)gr).setTransform(s.pop());
	}
	
	public void setOverlayDocument(IPDFDocument overlayDocument) {
		this.overlayDocument = overlayDocument;
	}
	
	public void setOverlaySettings(OverlaySettings overlaySettings) {
		this.overlaySettings = overlaySettings;
	}

	public void setPagesAcross(int value) {
		pagesAcross = value;
	}

	public void setSequential(boolean value) {
		this.sequential = value;
	}

	public void setDuplex(boolean value) {
		this.duplex = value;
	}

	public void setPrinterOverride(boolean printerOverride, String postscriptCommands) {
		if (printerOverride) {
			// Passing false clears the override, so printing goes back through the document.
			this.printerOverride = new PrinterOverride(document, postscriptCommands);
		} else {
			this.printerOverride = null;
		}
	}

	// Maps a printed page index to a sheet index; -1 marks the blank padding page in duplex mode
	private int pageIndexFor(int fullPageIndex) {
		int rawPageIndex = -1;
		
		int count = pageRange.getPageCount();
	
		if (duplex) {
			if (sequential) {
				// With 3 sheets the cycle is 4, so printed indexes 0 to 7 give 0,1,2,-1,0,1,2,-1;
				// index 3 equals count and becomes the blank side.
				rawPageIndex = fullPageIndex % (count + ((count % 2) == 0 ? 0 : 1));
				if (rawPageIndex == count)
					rawPageIndex = -1;
			} else {
				// Odd printed indexes take the second sheet of each pair; with pagesAcross 2,
				// indexes 0 to 3 give 0,1,0,1 and 4 to 7 give 2,3,2,3.
				rawPageIndex = (fullPageIndex / (pagesAcross * 2)) * 2 + ((fullPageIndex + 1) % 2 == 0 ? 1 : 0);
				if (rawPageIndex == count)
					rawPageIndex = -1;
			}
		} else {
			// With 3 sheets and pagesAcross 2, sequential gives 0,1,2,0,1,2 and the other branch
			// gives 0,0,1,1,2,2.
			if (sequential) 
				rawPageIndex = fullPageIndex % count;
			else {
				rawPageIndex = fullPageIndex / pagesAcross;
			}
		}
		
		return rawPageIndex;
	}
}
