/*
 * Turns a drawing shape's properties into a figure the shape renderer can draw. The constructor
 * reads the colours, bounds, rotation, line width, flips, text body and transform once from
 * ShapeProperties, and the property getters just return those stored values. getPathDrawer and
 * createShape build an outline on demand for a given rectangle, from the stored request and fill
 * node, and return null when neither was read. layout builds a text block from the text body
 * factory and lays it out with the caller's style. It then resizes the passed text frame to the
 * laid-out box and places the content through the stored transform.
 */
package com.solvalio.bb.shape.text;

import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout2.StackBox;
import com.solvalio.ib.layout2.TextLayout2;
import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.drawing.Bounds;
import com.solvalio.ooxml.drawing.CustomShapeNode;
import com.solvalio.ooxml.drawing.Drawable;
import com.solvalio.ooxml.drawing.IdentityTransform;
import com.solvalio.ooxml.drawing.LineEnds;
import com.solvalio.ooxml.drawing.ShapeProperties;
import com.solvalio.ooxml.drawing.ShapeStyleColorSource;
import com.solvalio.ooxml.drawing.Transform;
import com.solvalio.ooxml.geometry.PresetShapeGeometry;
import com.solvalio.ooxml.geometry.ShapeOutline;
import com.solvalio.ooxml.geometry.ShapeRequest;
import com.solvalio.ooxml.drawing2.TextBoxFactory;
import com.solvalio.shapes.AbstractFigure;
import com.solvalio.shapes.ShapeContext;
import com.solvalio.shapes.TextBlock;
import com.solvalio.bb.docx.DocumentContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class ShapeFormat extends AbstractFigure {
	private ShapeRequest request;
	private CustomShapeNode outline;
	/**
	 * Stays null when the format has no bounds. The three-argument constructor then fills it from
	 * the caller's rectangle, and getFigureBounds returns it as is, so a caller may get null.
	 */
	private Rectangle2D bounds = null;
	private Color lineColor;
	private Color fillColor;
	/**
	 * Default width, kept when there is no format or the format has no line style.
	 */
	private float lineWidth = 2.0f;
	private Transform layout;
	private TextBoxFactory factory;
	private DocumentContext context;
	private boolean flipVertical;
	private boolean flipHorizontal;
	private float rotation;

	public ShapeFormat(ShapeProperties shape, DocumentContext textDocument) {
		this.context = textDocument;
		// Both colours are worked out before the format fields, from the style source and the
		// format together. A null result makes hasFill or hasStroke return false.
		fillColor = resolveFillColor(shape);
		lineColor = resolveLineColor(shape);

		com.solvalio.ooxml.drawing.ShapeFormat frmt = shape.getFormat();
		// Without a format, request and outline stay null, so getPathDrawer and createShape return
		// null, and bounds, rotation and the flips keep their defaults.
		if (frmt != null) {
			this.request = frmt.getTransform();
			outline = frmt.getFill();

			Bounds bnds = frmt.getBounds();
			if (bnds != null) {
				this.rotation = bnds.getRotation();
				bounds = new Rectangle2D.Double(bnds.getX(), bnds.getY(), bnds.getWidth(), bnds.getHeight());
			}

			LineEnds lineStyle = frmt.getLineStyle();
			if (lineStyle != null) {
				lineWidth = lineStyle.getWidth();
			}

			// hasHorizontalFlip and hasVerticalFlip return these fields as stored.
			flipVertical = frmt.isFlippedVertically();
			flipHorizontal = frmt.isFlippedHorizontally();
		}

		factory = shape.getTextBody();
		layout = shape.getGeometry();
		// A shape without geometry gets an IdentityTransform, so getLayoutOptions and layout never
		// work with a null transform.
		if (layout == null) {
			layout = new IdentityTransform();
		}
	}

	public ShapeFormat(ShapeProperties shape, DocumentContext textDocument, Rectangle2D bounds) {
		this(shape, textDocument);
		// Bounds read from the shape's own format take precedence; the rectangle argument is used
		// only when the format gave none.
		if (this.bounds == null) {
			this.bounds = bounds;
		}
	}

	private Color resolveLineColor(ShapeProperties shape) {
		Color lineColor = null;
		
		/** Line Fill */
		ShapeStyleColorSource fmt = shape.getLineStyle();
		com.solvalio.ooxml.drawing.ShapeFormat frmt = shape.getFormat();

		if (fmt != null) {
			if (frmt != null) {
				LineEnds lineStyle = frmt.getLineStyle();
				
				if (lineStyle != null) {
					// A line style marked as none returns null at once and skips the format colour
					// below, so the shape gets no stroke.
					if (lineStyle.isNone()) {
						return null;
					}
				}
			}
			
			lineColor = fmt.getLineColor();
		}

		/** Shape Fill */
		if (frmt != null) {
			Color t = frmt.getFillColor();
			if (t != null) {
				lineColor = t;
			}

		}
		
		return lineColor;
	}

	private Color resolveFillColor(ShapeProperties shape) {
		com.solvalio.ooxml.drawing.ShapeFormat frmt = shape.getFormat();
		// A hidden format means no fill, whatever colours the style or the format carry.
		if (frmt != null && frmt.isHidden()) {
			return null;
		}
		
		Color fillColor = null;
		
		ShapeStyleColorSource fmt = shape.getLineStyle();
		if (fmt != null) {
			fillColor = fmt.getFillColor();
		}
		
		if (frmt != null) {
			Color t = frmt.getLineColor();
			if (t != null) {
				fillColor = t;
			}
		}
		
		return fillColor;
	}

	@Override
	public boolean hasStroke() {
		return lineColor != null;
	}

	@Override
	public boolean hasFill() {
		return fillColor != null;
	}

	@Override
	public Color getStrokeColor() {
		return lineColor;
	}

	@Override
	public Color getFillColor() {
		return fillColor;
	}

	@Override
	public Rectangle2D getFigureBounds() {
		return this.bounds;
	}

	public Drawable getPath() {
		return null;
	}

	@Override
	public ShapeOutline getPathDrawer(Rectangle2D bounds) {
		if (request != null) {
			// The shared request is changed in place to the target size before the geometry is
			// generated, so each call re-sizes the same object.
			request.setOffset(bounds.getWidth(), bounds.getHeight());

			PresetShapeGeometry geom = PresetShapeGeometry.getInstance();
			// With no preset geometry instance available, no outline is produced.
			if (geom == null) {
				return null;
			}
			else {
				return geom.createGeometry(request);
			}
		}

		return null;
	}

	@Override
	public Shape createShape(Rectangle2D bounds) {
		return outline == null ? null : outline.fitToRect(bounds);
	}

	private TextBlock createTextLayout(Rectangle2D textFrame, float width, Rectangle2D textLimit) throws OfficeException {
		TextBlock text = null;

		Color c = getFillColor();
		text = factory.createTextBox(context, (float)textFrame.getWidth(), (float)textFrame.getHeight(), width, textLimit, c, getLayoutOptions());
		return text;
	}

	@Override
	public TextLayout2 layout(ShapeContext originContext, Rectangle2D textFrame, Rectangle2D textLimit,
			float scaleX, float scaleY, float padding) throws OfficeException {
		// Without a text body there is nothing to lay out, and the result is null, the same as
		// when layout fails below.
		if (factory == null) {
			return null;
		}

		// The padding argument goes in the width position, and createTextBox receives it alongside
		// the frame's width and height, the text limit, the fill colour and the layout transform.
		TextBlock text = createTextLayout(textFrame, padding, textLimit);

		try {
			TextLayout2 textLayout = text.createLayout(originContext.getStyle());

			Transform options = getLayoutOptions();
			StackBox frame = textLayout.getContent();

			float xPos = frame.getBoxHeight();
			float yPos = frame.getBoxWidth();

			/** Align any size text box to the frame */
			textFrame.setFrame(textFrame.getX(), textFrame.getY(), textLayout.getBoxWidth(),  textLayout.getBoxHeight());
			// transformPoint receives the resized frame size and the content box's measured sizes.
			// A null point leaves the content's top and left as the layout set them.
			Point2D resolveXY = options.transformPoint((float)textFrame.getWidth(), (float)textFrame.getHeight(), yPos, xPos);

			if (resolveXY != null) {
				frame.setTop((float)resolveXY.getY());
				frame.setLeft((float)resolveXY.getX());
			}
			
			return textLayout;
		} catch (DrawException e) {
			// Draw and layout failures only print a stack trace and return null, so callers cannot
			// tell them apart from a shape without text.
			e.printStackTrace();
			return null;
		} catch (LayoutException e) {
			e.printStackTrace();
			return null;
		}

	}

	@Override
	public float getStrokeWidth() {
		return lineWidth;
	}

	@Override
	protected boolean hasHorizontalFlip() {
		return flipHorizontal;
	}

	@Override
	protected boolean hasVerticalFlip() {
		return flipVertical;
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	protected Transform getLayoutOptions() {
		return layout;
	}

}
