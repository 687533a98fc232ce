/*
 * Prints an IPDFDocument page by page as a java.awt.print Printable. print rejects indexes past
 * the end, refuses when the document's permissions forbid printing, tells the print listeners, and
 * then hands the page to printPage. printPage works in device pixels: it measures pixels per point
 * from the device or from a fixed resolution, and fits the page with auto-rotation, shrink or
 * expand to margins, user scale and centering as the document's PrintSettings ask. It then renders
 * the page in horizontal bitmap bands and overlays the document's watermark when there is one.
 */
package com.solvalio.rb.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintListener;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.PrintRangeSettings;
import com.solvalio.util.LicenseValidator;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

public class PdfPrinter implements Printable {
	private IPDFDocument document = null;
	/**
	 * Optional print resolution in dots per inch, as text; when it parses as an integer it
	 * replaces the device scale, otherwise it is ignored.
	 */
	private String scale = null;

	/**
	 * An 8 MiB limit on the bitmap of one rendered band of the page.
	 */
	private final static int maxBufferBytes = 8388608;
	
	public PdfPrinter (IPDFDocument document ){
		this.document = document;
	}
	
	public PdfPrinter (IPDFDocument document, String scale ){
		this.document = document;
		this.scale = scale;
	}

	@Override
	public int print( Graphics g, PageFormat pageFormat, int pageIndex ) throws PrinterException {		
		
		// Returning NO_SUCH_PAGE past the last page is how a Printable ends the job.
		if( pageIndex >= document.getPageCount() )
			return NO_SUCH_PAGE;
		
		if( !document.getPDFPermissions().isPrintAllowed( true ) )
		{
			throw new PrinterException( PermissionChecks.formatInsufficientPermissions( Messages.Localizer.getString( "Printing" ) ) ); //$NON-NLS-1$
		}

		// Signal page is about to be printed
		for( PrintListener printListener : document.getPrintListeners() )
		{
			// Listeners hear of the page before it is rendered, once for each call of print with
			// this index.
			printListener.pagePrinting( document, pageIndex );
		}
		
	    try {			
	        printPage( (Graphics2D) g, document.getIPage( pageIndex ), pageFormat );
	    } catch( PDFException e ) {
	    	LicenseValidator.logThrowable(e);
			// The page number in the message is one-based.
			throw new PrinterException( "Error printing page " + (pageIndex+1) ); //$NON-NLS-1$
	    }
		
		return PAGE_EXISTS;
    }

	private static final Point2D.Double unitX = new Point2D.Double( 1, 0 );
	private static final Point2D.Double unitY = new Point2D.Double( 0, 1 );

	private void printPage(Graphics2D g2d, IPDFPage page, PageFormat format ) throws PDFException {
		/* Get the device scale from the graphics configuration */
		AffineTransform gc = null;
		try {
			gc = g2d.getDeviceConfiguration().getDefaultTransform();
		} catch (Throwable t) {
			/* Fall back to the identity transform */
			gc = new AffineTransform();
		}
		// The default transform combined with the normalizing transform maps one unit of 1/72 inch
		// to device pixels, so the lengths of the transformed unit vectors are pixels per point; a
		// 300 dpi printer gives about 4.17.
		gc.concatenate(g2d.getDeviceConfiguration().getNormalizingTransform());
		float xscale = (float)gc.deltaTransform(unitX, null).distance(0,0);
		float yscale = (float)gc.deltaTransform(unitY, null).distance(0,0);
		
		if (scale != null) {
			try {
				// For example, "600" gives 600 / 72 ≈ 8.33 pixels per point on both axes.
				int res = Integer.parseInt(scale);
				xscale = res / 72f;
				yscale = res / 72f;
			} catch (Throwable t) {
				// Invalid resolution, keep the device scale
			}
		}
		
		/* Page size in printer resolution */
		float paperWidth = (float)format.getWidth() * xscale;
		float paperHeight = (float)format.getHeight() * yscale;
		
		float imgAreaWidth = (float)format.getImageableWidth() * xscale;
		float imgAreaHeight = (float)format.getImageableHeight() * yscale;
		float imgAreaX = (float)format.getImageableX() * xscale;
		float imgAreaY = (float)format.getImageableY() * yscale;
		
		/* PDF Page size in printer resolution*/
		float pageWidth = (float)StringUtil.getPageWidth(page);
		float pageHeight = (float)StringUtil.getPageHeight(page);
		float scaledPageWidth = pageWidth * xscale;
		float scaledPageHeight = pageHeight * yscale;
		
		/* Scale back to 72 DPI for drawing */
		g2d.scale(1/xscale, 1/yscale);
		
		PrintSettings pset = document.getPrintSettings();
		
		// Auto-rotation
		if( pset.m_AutoRotate )
		{
			// Rotation happens when the printable area and the page differ in orientation: a
			// landscape page on portrait paper, or the reverse.
			boolean rotate = false;
			
			if( imgAreaHeight > imgAreaWidth )
			{
				// Check if the page should be rotated
				if( scaledPageWidth > scaledPageHeight )
				{
					rotate = true;
				}
			}
			else
			{
				// Check if the page should be rotated
				if( scaledPageHeight > scaledPageWidth )
				{
					rotate = true;
				}
			}
			
			if( rotate )
			{
				// Turning by -90 degrees and shifting by the paper height brings the turned page
				// back onto the paper; the width, height and origin of the paper and of the
				// printable area are swapped to match the turned axes.
				g2d.rotate( -(Math.PI/2) );
				g2d.translate( -paperHeight, 0 );

				float swap = paperWidth;
				paperWidth = paperHeight;
				paperHeight = swap;
				
				swap = imgAreaWidth;
				imgAreaWidth = imgAreaHeight;
				imgAreaHeight = swap;
				
				swap = imgAreaX;
				imgAreaX = imgAreaY;
				imgAreaY = swap;
			}
		}
		
		// Shrink to margins
		double scale = 1.0;
		
		// The smaller of the two ratios makes both sides fit: a 2550 × 3300 page in a 2400 × 3150
		// area gives min(0.955, 0.941) = 0.941, that is about 2400 × 3106. The paper size becomes
		// the printable area and the origin moves to its corner, so centering below works within
		// the margins.
		if( pset.m_ShrinkToMargins && ( imgAreaHeight < scaledPageHeight || imgAreaWidth < scaledPageWidth ) )
		{
			scaledPageWidth *= scale = Math.min( imgAreaHeight / scaledPageHeight, imgAreaWidth / scaledPageWidth );
			scaledPageHeight *= scale;
			
			paperWidth = imgAreaWidth;
			paperHeight = imgAreaHeight;
			
			g2d.translate( imgAreaX, imgAreaY );
		}
		
		// Expand to margins
		if( pset.m_ExpandToMargins && imgAreaHeight > scaledPageHeight && imgAreaWidth > scaledPageWidth )
		{
			// Applies only when the page is smaller on both sides; the same smaller ratio grows
			// the page until one side reaches the margin.
			scale = Math.min( imgAreaHeight / scaledPageHeight, imgAreaWidth / scaledPageWidth );
			
			scaledPageHeight *= scale;
			scaledPageWidth *= scale;
			
			paperWidth = imgAreaWidth;
			paperHeight = imgAreaHeight;

			g2d.translate( imgAreaX, imgAreaY );
		}
		
		// User-defined scale
		if( pset instanceof PrintRangeSettings && ((PrintRangeSettings)pset).getScale() != 1.0 && !pset.m_ShrinkToMargins && !pset.m_ExpandToMargins )
		{
			// A user scale is used only when neither fit option is on, and the page is then
			// centered as a whole.
			double userScale = ((PrintRangeSettings)pset).getScale();
			scaledPageWidth *= userScale;
			scaledPageHeight *= userScale;

			if( pset.m_CenterInPage )
			{
				// Center it
				g2d.translate( (paperWidth - scaledPageWidth) / 2, (paperHeight - scaledPageHeight) / 2 );
			}
		}
		else
		{
			if( pset.m_CenterInPage )
			{
				// Each axis is centered only when there is room on it, so a page larger than the
				// paper keeps its origin.
				if( paperHeight > scaledPageHeight )
				{
					g2d.translate( 0, (paperHeight - scaledPageHeight) / 2 );
				}

				if( paperWidth > scaledPageWidth )
				{
					g2d.translate( (paperWidth - scaledPageWidth) / 2, 0 );
				}
			}
		}
		
		// Render the page in horizontal slices, each sized to stay within maxBufferBytes at 4 bytes per pixel
		int totalHeight = (int)(maxBufferBytes/4 / scaledPageWidth);
		int y = 0;
		// dpi carries every scale applied above into the rendering resolution: a 792 pt page
		// scaled to 3300 px renders at 72 × 3300 / 792 = 300 dpi.
		double dpi = 72f * (scaledPageHeight / pageHeight);
		// Band height is 8388608 / 4 = 2097152 pixels divided by the scaled width, such as 822
		// rows for 2550 px; the rectangle holds the same band in page units, 822 × 792 / 3300 ≈
		// 197 pt.
		Rectangle2D.Double rect = new Rectangle2D.Double(0, 0, pageWidth, totalHeight * (pageHeight / scaledPageHeight));
		while (y < scaledPageHeight){					
			// The page must be a BasePage, or the cast throws; each band is drawn at pixel offset
			// y, and the source rectangle then moves on by the same amount in page units.
			Image img = ((BasePage)page).renderRegion(rect, dpi);
			g2d.drawImage( img, 0, y, null ); 
			y += totalHeight;
			rect.y = y * (pageHeight / scaledPageHeight); 
		}
		
		if (document.getWatermark() != null) {

			// The watermark is drawn on a copy of the graphics, so the page transform does not
			// stay on g2d; its size is the page width and height in points.
			Graphics2D g2 = (Graphics2D) g2d.create();
			g2.transform(StringUtil.getPageTransform(page));

			document.getWatermark().drawWatermark(g2, 1,
					page.getPageIndex(), (int) StringUtil.getPageWidth(page), (int) StringUtil.getPageHeight(page));
		}
		
		
	}
}
