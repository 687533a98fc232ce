/*
 * Adapts a FigureSource and its TextLayoutProperties to the layout engine. layoutPage builds the
 * figure into an AttachmentBox, wraps it in a FloatingBox and, when a relative width or height is
 * set, scales and centres it on the page. The inner Collector feeds the same figure into a text
 * flow: inline figures become an AttachmentBox, others a BlankElement placeholder. Each build gets
 * a fresh GraphicsStateTracker. fontCache comes from setResources and is null until that is
 * called.
 */
package com.solvalio.layout;

import com.solvalio.layout2.BlankElement;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.layout2.TransformedBlock;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.bb.elements.ElementVisitable;
import com.solvalio.ib.layout2.AttachmentBox;
import com.solvalio.ib.layout2.FloatingBox;
import com.solvalio.ib.layout2.LayoutItem;
import com.solvalio.ib.text.layout.TextLayoutSource;
import com.solvalio.bb.text.node.Marker;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.parts.PartSource;
import com.solvalio.shapes.FigureSource;
import com.solvalio.shapes.ShapeContext;
import com.solvalio.shapes.TextLayoutProperties;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class ContentAdapter implements ElementVisitable, Marker, ItemPredicate {

	private FigureSource pageSettings;
	private TextLayoutProperties layoutSettings;
	private PartSource fontCache;

	public ContentAdapter(FigureSource contents, TextLayoutProperties style) {
		this.pageSettings = contents;
		this.layoutSettings = style;
	}

	/**
	 * A new tracker is made per call, so transform stacks are never shared between builds.
	 */
	private ShapeContext createStateTracker(LayoutSettings b) {
		return new GraphicsStateTracker(b);
	}

	public LayoutElement layoutPage(LayoutSettings b) throws OfficeException {
		LayoutItem layoutPage = new AttachmentBox(b, pageSettings.build(createStateTracker(b)), fontCache, false, 0f);

		layoutPage.setLeft(0);
		layoutPage.setTop(0);

		boolean background = pageSettings.isVisible();
		FloatingBox floater = new FloatingBox(layoutPage, this, layoutSettings, b, background);
		Rectangle2D box = floater.getBounds();
		float fraW = layoutSettings.getRelativeWidth();
		float fraH = layoutSettings.getRelativeHeight();

		// Written as !(f > 0) so that zero, negative and NaN values all count as unset. With both
		// unset, the floating box is returned unscaled.
		if (!(fraW > 0) && !(fraH > 0))
			return floater;

		double w = box.getWidth(), x = box.getX();
		double h = box.getHeight(), y = box.getY();

		// scale the box to the requested fraction of the page and center it
		if (fraW > 0) {
			float pW = b.getPageWidth();
			w = fraW * pW;
			x = (pW - w) / 2;
		}
		if (fraH > 0) {
			float pH = b.getPageHeight();
			h = fraH * pH;
			y = (pH - h) / 2;
		}

		// Maps box onto (x, y, w, h): move the box origin to 0, scale, then move to the target.
		// With page width 600 and fraW 0.5, w = 300 and x = 150. An unset axis keeps the box's own
		// size and position, giving scale 1.
		AffineTransform at = new AffineTransform();
		at.translate(x, y);
		at.scale(w / box.getWidth(), h / box.getHeight());
		at.translate(-box.getX(), -box.getY());

		return new TransformedBlock(floater, at);
	}

	public class Collector implements TextLayoutSource {

		private boolean done;

		private LayoutItem createLayout(LayoutSettings settings) throws OfficeException, PDFException {
			return new AttachmentBox(settings, pageSettings.build(createStateTracker(settings)), fontCache, layoutSettings.isLaidOutInLine(), layoutSettings.getPositionY());
		}

		@Override
		public Either<? extends LayoutItem, LayoutElement> readNext(LayoutSettings b) throws LayoutException {
			if (layoutSettings.isLaidOutInLine()) {
				try {
					LayoutItem layoutItem = createLayout(b);
					// The item is returned, and the source marked done, only when the baseline
					// offset reaches its width or the settings report it does not fit. Otherwise
					// it is dropped, Left(null) is returned and the source stays open.
					if (b.getBaselineOffset() >= layoutItem.getWidth() || !b.fitsHeight() || !b.fitsPage()) {
						done = true;
						return new Either.Left<LayoutItem, LayoutElement>(layoutItem);
					}
				} catch (OfficeException e) {
					throw new LayoutException("", e);
				} catch (PDFException e) {
					throw new LayoutException("", e);
				}
			} else {
				// Non-inline figures yield nothing while the settings split at this adapter, then
				// one BlankElement that ends the source.
				if (b.isSplit(ContentAdapter.this))
					return new Either.Left<LayoutItem, LayoutElement>(null);
				done = true;
				return new Either.Left<LayoutItem, LayoutElement>(new BlankElement(ContentAdapter.this, b));
			}
			return new Either.Left<LayoutItem, LayoutElement>(null);
		}

		@Override
		public boolean isExhausted() {
			return done;
		}

		/**
		 * Copies only the done flag; the copy reads the same outer adapter's fields.
		 */
		@Override
		public Collector clone() {
			Collector c = new Collector();
			c.done = done;
			return c;
		}

		@Override
		public List<? extends LayoutItem> readAll(LayoutSettings b) throws LayoutException {
			// Returns null, not an empty list, once the source is exhausted. A build failure is
			// printed and yields an empty list.
			if (done)
				return null;
			done = true;
			if (layoutSettings.isLaidOutInLine())
				try {
					return Collections.singletonList(createLayout(b));
				} catch (OfficeException e) {
					e.printStackTrace();
				} catch (PDFException e) {
					e.printStackTrace();
				}
			return Collections.emptyList();
		}
	}

	/**
	 * Keeps a stack of transforms while the figure contents are built.
	 */
	private class GraphicsStateTracker implements ShapeContext {

		private Rectangle2D pageBounds;

		private Stack<AffineTransform> transformStack = new Stack<AffineTransform>();

		private LayoutSettings source;

		GraphicsStateTracker(LayoutSettings b) {
			// The rectangle is built from the position values for its origin and the shape's width
			// and height for its size.
			pageBounds = new Rectangle2D.Double(layoutSettings.getPositionX(), layoutSettings.getPositionY(), layoutSettings.getShapeWidth(), layoutSettings.getShapeHeight());
			source = b;
			transformStack.push(new AffineTransform());
		}

		@Override
		public Rectangle2D getBounds() {
			return pageBounds;
		}

		@Override
		public void setTransform(AffineTransform at) {
			// Each push composes the current top with at, so at acts first on coordinates. endEdit
			// must pair with every setTransform, since popping the initial identity leaves peek
			// with an empty stack.
			AffineTransform newT = new AffineTransform(transformStack.peek());
			newT.concatenate(at);
			transformStack.push(newT);
		}

		@Override
		public void endEdit() {
			transformStack.pop();
		}

		@Override
		public AffineTransform getTransform() {
			return transformStack.peek();
		}

		@Override
		public LayoutSettings getStyle() {
			return source;
		}

		@Override
		public boolean isRotated() {
			return layoutSettings.isLaidOutInLine();
		}

	}

	@Override
	public Collector createLayoutSource() {
		return new Collector();
	}

	public void setResources(PartSource resources) {
		this.fontCache = resources;
	}

}
