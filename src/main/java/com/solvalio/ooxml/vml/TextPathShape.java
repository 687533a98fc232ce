/*
 * Draws VML text-path text stretched to fill the shape's box. The constructor takes the fill
 * colour, the opacity of the first fill element, and bounds from ShapeLayout. build returns the
 * object itself. draw reads the text, font family and shape rotation and fits the glyphs to the
 * box. It has no drawing children, and its setters ignore their input.
 */
package com.solvalio.ooxml.vml;

import com.solvalio.font2.Alignment;
import com.solvalio.office.OfficeException;
import com.microsoft.schemas.vml.CTFill;
import com.microsoft.schemas.vml.CTShape;
import com.microsoft.schemas.vml.CTTextPath;
import com.solvalio.shapes.DrawingNode;
import com.solvalio.shapes.Figure;
import com.solvalio.shapes.ShapeContext;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TextPathShape implements Figure, DrawingNode {
	private CTTextPath textPath;
	private Rectangle2D bounds;
	/**
	 * Holds the shape's style, which supplies rotation; the text path's own style, which supplies
	 * the font family, is parsed afresh in draw.
	 */
	private Map<String, String> style;
	private Color fillColor;
	private float opacity = 1f;

	public TextPathShape(CTTextPath textPath, String shapeStyle, ShapeLayout layout, CTShape shape) {
		super();
		this.textPath = textPath;
		
		style = Alignment.parseStyleMap(shapeStyle); 
		fillColor = Alignment.parseColorName(shape.getFillcolor());
		List<CTFill> fillList = shape.getFillList();
		if (fillList != null && !fillList.isEmpty()) {
			CTFill fillImplied = fillList.get(0);
			String opacity = fillImplied.getOpacity();
			// A missing opacity attribute gives 1, which draws the text fully opaque; with no fill
			// element at all the field keeps its default of 1.
			this.opacity = opacity != null ? Float.parseFloat(opacity) : 1f;
		}
		// Position and size come from ShapeLayout, so an inline shape sits at 0,0.
		bounds = new Rectangle2D.Double(layout.getPositionX(), layout.getPositionY(), layout.getShapeWidth(), layout.getShapeHeight());
	}

	@Override
	public Rectangle2D getFigureBounds() {
		return bounds;
	}

	@Override
	public DrawingNode build(ShapeContext targetBounds, Rectangle2D srcBounds, float renderFactor, float fontFactor) throws OfficeException {
		// All arguments are ignored; the node is the figure itself.
		return this;
	}

	@Override
	public void draw(Graphics2D g2) {
		String text = textPath.getString();
		// Without text or a text-path style nothing is drawn.
		if (text == null) {
			return;
		}
		
		String styleSec = textPath.getStyle();
		if (styleSec == null) {
			return;
		}
		
		Map<String, String> style = Alignment.parseStyleMap(styleSec);
		String family = style.get("font-family");
		if (family == null) {
			family = "Arial";
		}
		
		// Quotes are stripped, so "\"Times New Roman\"" becomes Times New Roman.
		family = family.replaceAll("\"", "");

		Font font = new Font(family, Font.PLAIN, 1);
		// Glyph metrics are taken from a 1-point font. For example, a box 200 wide and 50 high
		// with a logical width of 4.0 and an ascent plus descent of 1.15 gives sx = 50 and sy of
		// about 43.5.
		double textSize = bounds.getHeight()/1.01;

		FontRenderContext frc = new FontRenderContext(AffineTransform.getScaleInstance(textSize, textSize), true, true);
		GlyphVector gv = font.createGlyphVector(frc, text);
		Rectangle2D vbox = gv.getLogicalBounds();
		
		LineMetrics lm = font.getLineMetrics(text, frc);
		float descent = lm.getDescent();
		float ascent = lm.getAscent();
		
		double textWidth  = vbox.getWidth();
		double textHeight = ascent + descent;
		
		// Stops for text with no measurable width or height, which also keeps the scale divisions
		// below from dividing by zero.
		if (!(textWidth > 0 && textHeight > 0)) {
			return;
		}
		
		// Stretch the text so that it fills the shape bounds
		double sx = bounds.getWidth()/textWidth;
		double sy = bounds.getHeight()/textHeight;
		
		// The rotation is read through parseTwips in points and used as degrees.
		float rotation = Alignment.parseTwips(this.style.get("rotation")).getPointsFloat();
		if (rotation != 0){
			// Rotates about the box centre and comes before the scale, so the pivot is in box
			// units.
			g2.translate(bounds.getWidth()/2.0, bounds.getHeight()/2.0 + .01);
			g2.rotate(Math.toRadians(rotation));
			g2.translate(-bounds.getWidth()/2.0, -bounds.getHeight()/2.0 - .01);
		}
		
		g2.scale(sx, sy);
		// Moves the baseline down by the ascent in scaled units, so the tops of the glyphs meet
		// the top of the box.
		g2.translate(0, ascent + .01);
	
		
		// Opacity is passed as alpha to Color's float constructor, which throws
		// IllegalArgumentException outside 0 to 1. The transform and colour stay set on g2 after
		// draw returns.
		g2.setColor(new Color(fillColor.getRed()/255f, fillColor.getGreen()/255f, fillColor.getBlue()/255f, opacity));
		g2.drawGlyphVector(gv, 0, 0);
	}
	
	@Override
	public float getX() {
		return (float)bounds.getWidth();
	}

	@Override
	public float getY() {
		return (float)bounds.getHeight();
	}

	@Override
	public void setX(float x) {
	}

	@Override
	public void setY(float y) {
		
	}

	@Override
	public float getDrawingWidth() {
		return 0;
	}

	@Override
	public float getDrawingHeight() {
		return 0;
	}

	@Override
	public List<DrawingNode> getDrawingChildren() {
		return Collections.emptyList();
	}

	@Override
	public Rectangle2D getBounds() {
		return bounds;
	}

	@Override
	public float getRotation() {
		return 0f;
	}
}
