/*
 * Collects the page-space rectangles covered by painted images in a content stream. collectBounds
 * creates a fresh list and runs the inherited operator processing, and the overridden hooks
 * processPaint and processShading add to that list. processShading recurses into an XObject's own
 * operators with a new processor whose graphics state is a copy of this one concatenated with the
 * XObject matrix, then folds the nested rectangles in. Each image rectangle is its padded pixel
 * size mapped through buildFlipTransform and then combined with the current clip.
 */
package com.solvalio.pdf.regions;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.io.StringUtil;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

public class ContentBounds extends ContentStreamProcessor {
	/**
	 * Null until collectBounds assigns it, so both hooks work only inside a collectBounds call.
	 */
	private Vector<Rectangle2D> boxes;

	public ContentBounds(Rectangle2D initbound) {
		super(initbound);
	}

	public ContentBounds(GraphicsState gs) {
		super(gs);
	}
	
	public Vector<Rectangle2D> collectBounds(List<ContentOperator> initOpers) throws PDFException {
		boxes = new Vector<Rectangle2D>();
		processOperators(initOpers);
		return boxes;
	}

	@Override
	protected void processPaint(ConditionalOperator op) {
		// Only XObjectOperator2 paints add a rectangle; other conditional paint operators are
		// ignored.
		if (op instanceof XObjectOperator2) {
			boxes.add(transformBounds(((XObjectOperator2) op).getXObject()));
		}
	}

	private Rectangle2D transformBounds(ImageBase img) {
		// The padded pixel rectangle is mapped to page space, its bounding box is passed with the
		// current clip to StringUtil.intersect, and the bounding box of that result is returned.
		return StringUtil.intersect(
					buildFlipTransform(img).createTransformedShape(new Rectangle2D.Double(0, 0, img.getPaddedWidth(),
								img.getPaddedHeight())).getBounds2D(), 
					graphicsState.clip).getBounds2D();
	}
	
	// maps image pixels to the unit square, flipped vertically, then into the current transform
	private AffineTransform buildFlipTransform(ImageBase img) {
		// Operations apply to a point last-first: translate, then scale, then the current
		// transform. For a 200×100 image, pixel (0,0) becomes (0,1) and (200,100) becomes (1,0)
		// before the current transform.
		AffineTransform tx = new AffineTransform(graphicsState.transform);
		tx.scale(1.0 / img.getPaddedWidth(), -1.0 / img.getPaddedHeight());
		tx.translate(0, -img.getPaddedHeight());
		return tx;
	}

	@Override
	protected void processShading(XObjectOperator op) throws PDFException {
		// Copied so that concatenating the XObject matrix does not change this processor's own
		// transform.
		GraphicsState gs = graphicsState.copy();
		gs.transform.concatenate(op.getXObject().getMatrix());
		ContentBounds psup = new ContentBounds(gs);
		boxes.addAll(psup.collectBounds(op.getXObject().getOperators()));
	}
}
