/*
 * Glyph-collection visitor that runs before drawing: it lays out shape text and images into boxes
 * and hands each box to a GlyphCollector, drawing nothing itself. A page forwards to its elements
 * in list order, and a frame recurses through its group's children, passing the frame's style
 * down. Bounding boxes come from each element's positioning. An exception from a single box goes
 * to LicenseValidator.rethrowIfDev, and the loop continues if that call returns.
 */
package com.solvalio.render.shape;

import com.solvalio.drawing.model.ColorResolver;
import com.solvalio.drawing.model.ContainerElement;
import com.solvalio.drawing.model.GroupElement;
import com.solvalio.drawing.model.LayoutModel;
import com.solvalio.drawing.model.Positioning;
import com.solvalio.drawing.model.StyleSet;
import com.solvalio.layout2.GlyphCollector;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.pdf.PDFException;
import com.solvalio.document.layout.FrameElement;
import com.solvalio.document.layout.ImageElement;
import com.solvalio.document.layout.LayoutElement;
import com.solvalio.document.layout.Page;
import com.solvalio.document.layout.PageVisitor;
import com.solvalio.document.layout.ShapeElement;
import com.solvalio.document.layout.TextElement;
import com.solvalio.document.layout.impl.FrameNode;
import com.solvalio.document.layout.impl.ShapeNode;
import com.solvalio.document.layout.impl.TextNode;
import com.solvalio.presentation.slide.Presentation;
import com.solvalio.util.LicenseValidator;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class LayoutRenderer implements PageVisitor {

	private GlyphCollector glyphs;
	private Presentation presentation;

	public LayoutRenderer(GlyphCollector glyphs, Presentation pageModel) {
		this.presentation = pageModel;
		this.glyphs = glyphs;
	}

	@Override
	public void visitPage(Page page) throws PDFException {
		for (LayoutElement el : page.getElements()) {
			el.accept(this);
		}
	}

	@Override
	public void visitText(TextElement el) throws PDFException {

	}

	@Override
	public void visitShape(ShapeElement el) {
		ContainerElement shape = el.getShapeModel();
		StyleSet props = shape.getStyleSet();
		ColorResolver resolver = shape.getColorResolver();
		LayoutModel layout = shape.getLayout();

		// A shape without a layout model, a style set or a positioning contributes no glyphs.
		if (layout != null) {
			// A missing size or offset defaults to zero; for example, size (200,50) with no offset
			// gives the box (0,0,200,50).
			double x = 0, y = 0, w = 0, h = 0;
			if (props != null) {
				Positioning position = props.getPosition();
				if (position != null) {
					Point2D size = position.getSize();
					if (size != null) {
						w = size.getX();
						h = size.getY();
					}
					Point2D offset = position.getOffset();
					if (offset != null) {
						x = offset.getX();
						y = offset.getY();
					}
					Rectangle2D bb = new Rectangle2D.Double(x,y,w,h);

					// The layout uses the presentation together with the shape's color resolver
					// and the style set's resolver.
					TextBodyLayout lo = new TextBodyLayout(layout, resolver, presentation, props.getResolver());
					List<LayoutBox> boxes = lo.getBoxes(bb);
					for (LayoutBox b : boxes) {
						// Errors are handled per box, so one failing box does not stop the
						// remaining boxes unless rethrowIfDev throws.
						try {
							b.accept(glyphs);
						}
						catch (Exception e) {
							LicenseValidator.rethrowIfDev(new RuntimeException(e));
						}
					}
				}
			}
		}
	}

	@Override
	public void visitFrame(FrameElement el) throws PDFException {
		GroupElement group = el.getImage();
		List<com.solvalio.drawing.model.Element2> children = group.getChildren();

		// The instanceof checks run in order, so a child that matches several types takes the
		// first matching branch; children that match none are skipped.
		for (com.solvalio.drawing.model.Element2 el2 : children) {
			if (el2 instanceof ContainerElement) {
				ContainerElement shape = (ContainerElement)el2;
				visitShape(new ShapeNode(shape, el.getStyle()));
			}
			else if (el2 instanceof com.solvalio.drawing.model.TextElement) {
				com.solvalio.drawing.model.TextElement text = (com.solvalio.drawing.model.TextElement)el2;
				visitText(new TextNode(text, el.getStyle()));
			}
			else if (el2 instanceof GroupElement) {
				GroupElement group2 = (GroupElement)el2;
				// Nested groups recurse with the outer frame's style, so every descendant shares
				// the style of the top frame.
				visitFrame(new FrameNode(group2, el.getStyle()));
			}
		}
	}

	@Override
	public void visitImage(ImageElement node) {
		com.solvalio.drawing.model.ImageElement image = node.getImageModel();
		Positioning pos = image.getPosition();

		// An image without positioning contributes no glyphs; size and offset default to zero, as
		// in visitShape.
		if (pos != null) {
			double x = 0, y = 0, w = 0, h =0;

			Point2D size = pos.getSize();
			if (size != null) {
				w = size.getX();
				h = size.getY();
			}
			Point2D offset = pos.getOffset();
			if (offset != null) {
				x = offset.getX();
				y = offset.getY();
			}
			Rectangle2D bb = new Rectangle2D.Double(x, y, w, h);

			// TableLayout lays out the image model, and its boxes go to the same collector.
			TableLayout layout = new TableLayout(image);
			List<LayoutBox> boxes = layout.getBoxes(bb);
			for (LayoutBox b : boxes) {
				try {
					b.accept(glyphs);
				}
				catch (Exception e) {
					LicenseValidator.rethrowIfDev(new RuntimeException(e));
				}
			}
		}
	}
}
