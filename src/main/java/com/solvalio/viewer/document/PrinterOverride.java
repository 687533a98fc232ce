package com.solvalio.viewer.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.StringUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Prints the pages of a document as images ("print as image") instead of sending their content to
 * the printer. The resolution is a number of dots per inch, or "Default" for the resolution of the
 * printer graphics.
 */
public class PrinterOverride implements Printable {
	/** Resolution used when neither a number nor the printer's resolution is known. */
	private static final int FALLBACK_DPI = 150;

	private final IPDFDocument document;
	private final String resolution;

	public PrinterOverride(IPDFDocument document, String resolution) {
		this.document = document;
		this.resolution = resolution;
	}

	/**
	 * @return the resolution in dots per inch that pages are rendered at for the given graphics
	 */
	public int getDpi(Graphics g) {
		try {
			// Surrounding spaces are trimmed, so " 300 " parses. "Default", any other text and a
			// null resolution all reach the catch, because NumberFormatException and
			// NullPointerException are RuntimeExceptions.
			return Integer.parseInt(resolution.trim());
		} catch (RuntimeException e) {
			// "Default" (or no choice): the resolution of the device the graphics draws on
			if (g instanceof Graphics2D) {
				AffineTransform device = ((Graphics2D) g).getDeviceConfiguration().getDefaultTransform();
				// Example: a device transform scaling by 4.1667 gives round(72 × 4.1667) = 300
				// dpi. A zero scale falls back to 150.
				double scale = Math.max(Math.abs(device.getScaleX()), Math.abs(device.getScaleY()));
				if (scale > 0)
					return (int) Math.round(72 * scale);
			}
			return FALLBACK_DPI;
		}
	}

	/**
	 * Draws the page as an image at the chosen resolution, in page space (points from the top
	 * left corner), like the document's own print method.
	 */
	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		// The print system asks for pages until NO_SUCH_PAGE comes back, so indexes past the end
		// must end the job.
		if (pageIndex < 0 || pageIndex >= document.getPageCount())
			return NO_SUCH_PAGE;
		try {
			IPDFPage page = document.getIPage(pageIndex);
			double width = StringUtil.pageWidth(page);
			double height = StringUtil.pageHeight(page);
			double scale = getDpi(g) / 72.0;
			// Example: a width of 595 points at 300 dpi is 595 × 300 / 72 = 2479.2, rounded up to
			// 2480 pixels so the image covers the whole page.
			BufferedImage image = page.getImage((int) Math.ceil(width * scale), (int) Math.ceil(height * scale), true);
			// The image is drawn at the page size in points, so the graphics' own transform scales
			// it onto the paper at full resolution.
			g.drawImage(image, 0, 0, (int) Math.round(width), (int) Math.round(height), null);
			return PAGE_EXISTS;
		} catch (PDFException e) {
			// print may throw only PrinterException, so the PDF error is passed on by its message.
			throw new PrinterException(e.getMessage());
		}
	}
}
