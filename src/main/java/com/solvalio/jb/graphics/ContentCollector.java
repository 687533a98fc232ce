/*
 * Walks a page's content operators to collect the images it paints, with their drawn size, and the
 * form XObjects it enters. Each static method builds a fresh collector over the page crop box,
 * runs the inherited operator processing, and returns one of the two lists that the overridden
 * callbacks fill along the way. The other list is discarded. Form contents are processed by the
 * same collector, so images and forms nested inside forms land in the same lists.
 */
package com.solvalio.jb.graphics;

import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.rb.document.FormXObject;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

public class ContentCollector extends ContentStreamProcessor {
	
	private List<ImageInfo> images;
	private List<FormXObject> items;
	
	/**
	 * Private, so each collector serves a single run started by one of the static methods.
	 */
	private ContentCollector( Rectangle2D pageBounds) {
		super( pageBounds);
		this.images = new Vector<ImageInfo>();
		this.items = new Vector<FormXObject>();
	}

	public static List<ImageInfo> getImages( PdfPage page) throws PDFException {
		ContentCollector cc = new ContentCollector( page.getCropBox());
		cc.processOperators( page.getContentOperators(true));
		return cc.images;
	}
	
	public static List<FormXObject> getItems( PdfPage page) throws PDFException {
		ContentCollector cc = new ContentCollector( page.getCropBox());
		cc.processOperators( page.getContentOperators(true));
		return cc.items;
		
	}
	
	@Override
	protected void processShading( XObjectOperator operator) throws PDFException {
		FormXObject formXObject = operator.getXObject();
		items.add( formXObject);
		// Recursing with this same collector keeps appending to the shared lists, so nested
		// content is collected where it appears in the stream.
		processOperators( formXObject.getOperators());
	}

	@Override
	protected void processPaint( ConditionalOperator conditionalOperator) {
		if (conditionalOperator instanceof XObjectOperator2) {
			XObjectOperator2 xObjectOperator = (XObjectOperator2) conditionalOperator;
			ImageBase image = xObjectOperator.getXObject();
			
			int width = image.getPaddedWidth();
			int height = image.getPaddedHeight();
			// Copies the current transform before changing it, so the graphics state is left
			// untouched.
			AffineTransform ctm = new AffineTransform(graphicsState.transform);
			ctm.scale( 1.0 / image.getPaddedWidth(), -1.0 / image.getPaddedHeight());
			ctm.translate( 0, -image.getPaddedHeight());
			
			// deltaTransform ignores the translation. With a transform of scale(200,100) and a
			// 400x300 padded image, (400,0) maps to length 200 and (0,300) to length 100, so r and
			// c are the drawn width and height.
			float r = (float) ctm.deltaTransform( new Point2D.Float( width, 0.0f), null).distance( 0.0, 0.0);
			float c = (float) ctm.deltaTransform( new Point2D.Float( 0.0f, height), null).distance( 0.0, 0.0);
			images.add( new ImageInfo( image, r, c));
		}
	}
}
