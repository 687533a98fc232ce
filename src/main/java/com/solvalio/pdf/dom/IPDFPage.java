package com.solvalio.pdf.dom;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.TextPositionWithContext;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.annotations.Annotation;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.Vector;

/**
 * A single page of an IPDFDocument: page boxes, painting, rendering, annotations and text search.
 */
public interface IPDFPage {
	/**
	 * Get the MediaBox for the page
	 * 
	 * @return The page's media box rectangle
	 */
	public abstract Rectangle2D getMediaBox();

	/**
	 * Get the CropBox for the page
	 * 
	 * @return The page's crop box rectangle
	 */
	public abstract Rectangle2D getCropBox();

	/**
	 * Get the BleedBox for the page
	 * 
	 * @return The page's bleed box rectangle
	 */
	public abstract Rectangle2D getBleedBox();

	/**
	 * Get the TrimBox for the page
	 * 
	 * @return The page's trim box rectangle
	 */
	public abstract Rectangle2D getTrimBox();

	/**
	 * Get the ArtBox for the page
	 * 
	 * @return The page's art box rectangle
	 */
	public abstract Rectangle2D getArtBox();
	
	
	/**
	 * This method paints a page into a supplied Graphics2D canvas.
	 * 
	 * @param g
	 *            the Graphics2D canvas
	 */
	public abstract void paintPage(Graphics2D g);

	/**
	 * This method paints a page into a supplied Graphics2D canvas.
	 * 
	 * 
	 * @param g
	 *            Graphics2D to paint on
	 * @param bAnnots
	 *            whether to paint the page annotations
	 */
	public abstract void paintPage(Graphics2D g, boolean bAnnots);

	/**
	 * Prints this page with the given page format and print settings.
	 */
	public abstract void printPage(Graphics2D g2d, PageFormat pageFormat, PrintSettings printSettings) throws PDFException;

	/**
	 * Display values give the page's visible area after cropping and rotation, in display
	 * coordinates.
	 */
	public abstract double getDisplayHeight();

	public abstract double getDisplayWidth();

	public abstract double getDisplayX();

	public abstract double getDisplayY();

	/**
	 * Rotation in degrees as stored for the page.
	 */
	public abstract int getPageRotation();

	public abstract int getPageIndex();

	public abstract Vector<Annotation> getAnnotations() throws PDFException;

	/**
	 * Renders the page scaled to the given pixel size, optionally with annotations.
	 */
	public abstract BufferedImage getImage(int width, int height, boolean bShowAnnots) throws PDFException;

	public Vector<TextPositionWithContext> findTextWithContext(String searchText, boolean matchCase, boolean matchWholeWord) throws PDFException;
	
	/**
	 * Regular expression counterpart of findTextWithContext.
	 */
	public Vector<TextPositionWithContext> findTextWithContextUsingRegEx(String regex) throws PDFException;

	public abstract Vector<TextPosition> findText(String text, boolean bMatchCase, boolean bMatchWholeWord)
			throws PDFException;
	
	/**
	 * Finds text on a page using the regular expression Pattern.
	 * 
	 * @see java.util.regex.Pattern
	 * @param pattern
	 *            - the regular expression
	 * @return A Vector of TextPosition objects.
	 * 
	 * @throws PDFException
	 *             If any exception occurs processing the information.
	 */
	public Vector<TextPosition> findTextUsingRegex(String pattern) throws PDFException;
	

	public abstract String getTabbingOrder();

	/**
	 * The points are in display coordinates, matching getDisplayX and getDisplayY.
	 */
	public abstract TextSelection getTextWithCursors(Point2D start, Point2D end) throws PDFException;

	public abstract TextSelection getTextInArea(Rectangle2D displayRectangle) throws PDFException;

	public abstract String getText() throws PDFException;

	/**
	 * Returns the document that owns this page.
	 */
	public abstract IPDFDocument getIDocument();
}
