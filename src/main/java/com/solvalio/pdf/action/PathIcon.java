/*
 * Holds small vector symbols, built once in a static initializer from fixed coordinates, and draws
 * them on screen through Graphics2D or into a form XObject content stream. Each instance pairs an
 * optional fill path with an optional stroke path and caches integer width and height from their
 * bounds. paint swaps the two colours when inverted, and writeContent flips shapes vertically
 * within the icon bounds.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.IconLoader;
import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.rb.icons.LightbulbIcon;
import com.solvalio.rb.icons.SignIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A simple graphics widget to display a symbol.
 */
public class PathIcon {

	public static final BaseIcon regularPaint;
	public static final BaseIcon hoverPaint;
	
	public static final PathIcon defaultIcon;
	
	/**
	 * Initialised here, before the static block, because that block appends to it and then copies
	 * it into outlinePath.
	 */
	private static GeneralPath basePath = new GeneralPath();
	private static GeneralPath symbolPath;
	private static GeneralPath smallBasePath;
	
	private static GeneralPath outlinePath;
	private static GeneralPath smallOutlinePath;
	
	private GeneralPath fillPath;
	private GeneralPath strokePath;
	
	private int width;
	private int height;
	
	public static final BasicStroke iconStroke;

	static {

		basePath.moveTo(1, 6);
		basePath.lineTo(5, 6);
		basePath.lineTo(10, 1);
		basePath.lineTo(10, 15);
		basePath.lineTo(5, 10);
		basePath.lineTo(1, 10);
		basePath.lineTo(1, 6);

		// The outline starts as a copy of the base path, so stroking it redraws the base shape
		// plus the segments and curves added after.
		outlinePath = new GeneralPath(basePath);
		outlinePath.moveTo(5, 6);
		outlinePath.lineTo(5, 10);
		outlinePath.moveTo(13, 6);
		outlinePath.quadTo(15, 8, 13, 10);
		outlinePath.moveTo(14, 3.5f);
		outlinePath.quadTo(18, 8, 14, 12.5f);
		outlinePath.moveTo(15, 1);
		outlinePath.quadTo(21, 8, 15, 15);
		
		symbolPath = new GeneralPath();
		symbolPath.moveTo(0, 10);
		symbolPath.lineTo(10, 10);
		symbolPath.curveTo(5, 10, 5, 0, 5, 0);
		symbolPath.curveTo(5, 0, 5, 10, 0, 10);
		
		smallBasePath = new GeneralPath();
		smallBasePath.moveTo(1, 1);
		smallBasePath.lineTo(10, 1);
		smallBasePath.lineTo(10, 7);
		smallBasePath.lineTo(5, 7);
		smallBasePath.lineTo(2, 10);
		smallBasePath.lineTo(2, 7);
		smallBasePath.lineTo(1, 7);
		smallBasePath.lineTo(1, 1);

		smallOutlinePath = new GeneralPath(smallBasePath);
		smallOutlinePath.moveTo(3, 3);
		smallOutlinePath.lineTo(8, 3);
		smallOutlinePath.moveTo(3, 5);
		smallOutlinePath.lineTo(6, 5);
		
		regularPaint = new LightbulbIcon(IconLoader.scaleByResolution(16), true);
		hoverPaint = new SignIcon(IconLoader.scaleByResolution(16), true);

		defaultIcon = new PathIcon(basePath, outlinePath);
		
		iconStroke = new BasicStroke(0.75f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	}
		
	public static PathIcon scaled(double scale) {
		// symbolPath spans a 10-unit square, so dividing by 10 makes scale the target size:
		// scaled(20) gives a 20 by 20 icon with only a fill path.
		AffineTransform t = AffineTransform.getScaleInstance(scale / 10, scale / 10);
		Shape s = t.createTransformedShape(symbolPath);
		return new PathIcon(new GeneralPath(s), null);
	}

	private PathIcon(GeneralPath fillPath, GeneralPath strokePath) {
		this.fillPath = fillPath;
		this.strokePath = strokePath;
		
		// Size comes from whichever paths exist; with both, each axis takes the larger bound,
		// truncated to int.
		if (fillPath == null) {
			width = (int) strokePath.getBounds().getWidth();
			height = (int) strokePath.getBounds().getHeight();
			
		} else if (strokePath == null) { 
			width = (int) fillPath.getBounds().getWidth();
			height = (int) fillPath.getBounds().getHeight();
			
		} else { 
			width = (int) Math.max(fillPath.getBounds().getWidth(), strokePath.getBounds().getWidth());
			height = (int) Math.max(fillPath.getBounds().getHeight(), strokePath.getBounds().getHeight());
		}
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}
	
	public void paint(Graphics g, int offsetX, int offsetY, Color fillColor, Color drawColor, boolean inverted) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2d.setStroke(iconStroke);
		g2d.translate(offsetX, offsetY);

		Color fc, sc;
		// Inverted swaps the roles: the fill uses drawColor and the stroke uses fillColor.
		if (inverted) {
			fc = drawColor;
			sc = fillColor;
			
		} else {
			fc = fillColor;
			sc = drawColor;
		}
		
		if (fillPath != null) {
			g2d.setColor(fc);
			g2d.fill(fillPath);
		}
		
		if (strokePath != null) {
			g2d.setColor(sc);
			g2d.draw(strokePath);
		}
		
		g2d.translate(-offsetX, -offsetY);
	}

	public void writeContent(FormXObjectWriter xobject, Color fill, BasicStroke stroke, Rectangle2D iconBounds) {
		
		// J and j are the PDF line cap and line join operators; BasicStroke's cap and join
		// constants 0, 1 and 2 match PDF's butt, round, square and miter, round, bevel codes.
		xobject.setLineWidth(stroke.getLineWidth());
		xobject.getContentStream().writeIntOperator("J", stroke.getEndCap());
		xobject.getContentStream().writeIntOperator("j", stroke.getLineJoin());

		if (fillPath != null) {
			xobject.setFillColor(fill);
			xobject.fillShape(flipY(fillPath, iconBounds));
		}
		
		if (strokePath != null) {
			// The stroke colour is black regardless of the fill argument.
			xobject.setStrokeColor(Color.black);
			xobject.strokeShape(flipY(strokePath, iconBounds));
		}
	}

	private Shape flipY(Shape shape, Rectangle2D iconBounds) {
		// Maps y to height minus y so shapes drawn with y growing down come out upright in PDF
		// space; with height 16, point (1,6) becomes (1,10).
		return new AffineTransform(1, 0, 0, -1, 0, iconBounds.getHeight()).createTransformedShape(shape);
	}
}
