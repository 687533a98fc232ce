/*
 * Walks a page's content operators and records, for each image XObject drawn, where it lands and
 * how large it is in page points with a top-left origin. collectImages builds a private collector
 * for one page, runs the page content through the inherited operator processing and returns the
 * list that processPaint filled. Operators of nested XObject content are fed back through the same
 * processing, so images drawn inside them land in the same list with the same page index.
 */
package com.solvalio.pdf.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.rb.document.BasePage;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to collect the images referenced on a page
 */
public class PageImageCollector  extends ContentStreamProcessor {

	private ArrayList<com.solvalio.pdf.resources.ImageInfo> images;

	private PageResourceManager manager;

	private int pageIndex;

	private Rectangle2D cropBox;


	/**
	 * Private so that each collector is used for exactly one page through collectImages; the crop
	 * box goes to the base processor and is kept for flipping y coordinates.
	 */
	private PageImageCollector(PageResourceManager manager, int pageIndex, Rectangle2D cropBox) {
		super(cropBox);
		this.manager = manager;
		images = new ArrayList<com.solvalio.pdf.resources.ImageInfo>();
		this.pageIndex = pageIndex;
		this.cropBox = cropBox;
	}


	/**
	 * Collect the images drawn by the page's content
	 */
	public static List<com.solvalio.pdf.resources.ImageInfo> collectImages(PageResourceManager manager, int pageIndex, BasePage page) throws PDFException {
		PageImageCollector collector = new PageImageCollector(manager, pageIndex, page.getCropBox());
		collector.processOperators(page.getContents(true));
		return collector.images;
	}


	/**
	 * Process the operators of a nested content stream
	 */
	@Override
	protected void processShading(XObjectOperator operator) throws PDFException {
		// Recursion into the nested operators reuses this collector, so any images found there are
		// appended to the same list.
		processOperators(operator.getXObject().getOperators());
	}


	@Override
	protected void processPaint(ConditionalOperator operator) throws PDFException {
		ImageBase image;
		// Only image-drawing operators are recorded; any other conditional operator passes through
		// with no effect.
		if (operator instanceof XObjectOperator2) {
			image = ((XObjectOperator2) operator).getXObject();
			int widthPx = image.getPaddedWidth();
			int heightPx = image.getPaddedHeight();

			AffineTransform imgPlacement = new AffineTransform(graphicsState.transform);
			imgPlacement.scale(1.0 / image.getPaddedWidth(), -1.0 / image.getPaddedHeight());
			imgPlacement.translate(0, -image.getPaddedHeight());

			// The scale by 1 over the pixel count and the later multiply by the pixel count
			// cancel, so width and height are the lengths of the current transform's x and y axis
			// vectors; e.g. a transform scaling by 200 and 100 gives 200 x 100 points for any
			// pixel size, and a rotation keeps those lengths.
			float width = (float) imgPlacement.deltaTransform(new Point2D.Float(widthPx, 0), null).distance(0, 0);
			float height = (float) imgPlacement.deltaTransform(new Point2D.Float(0, heightPx), null).distance(0, 0);

			float xpt = (float) graphicsState.transform.getTranslateX();
			// PDF y grows upward, so subtracting the image's top edge from the crop box height
			// gives a downward y: crop height 792, translate y 300 and height 100 give 392. The x
			// value is the translation taken as is.
			float ypt = (float) (cropBox.getHeight() - (graphicsState.transform.getTranslateY() + height));

			images.add(new PageImage(manager, image, pageIndex, new Rectangle2D.Float(xpt, ypt, width, height)));
		}
	}
}
