package com.solvalio.bb.footnotes;

import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.office.OfficeException;
import com.solvalio.shapes.DrawingNode;
import com.solvalio.shapes.FigureSource;
import com.solvalio.shapes.ShapeContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

/**
 * Describes the rule drawn between body text and footnotes as a figure with fixed 144 by 1 bounds,
 * reported as not visible. build wraps the context's style in a SeparatorLayout. That layout fills
 * a black 144 by 1 rectangle whose top is raised by half the line height, then restores the
 * previous colour.
 */
public class FootnoteSeparator implements FigureSource {

	@Override
	public DrawingNode build(ShapeContext context) throws OfficeException {
		return new SeparatorLayout(context.getStyle());
	}

	@Override
	public Rectangle2D getBounds() {
		return new Rectangle2D.Float(0, 0, 144, 1);
	}

	@Override
	public boolean isVisible() {
		return false;
	}
	
	private class SeparatorLayout implements DrawingNode {
		private float offsetX = 0, offsetY = 0;
		private LayoutSettings line;
		
		
		public SeparatorLayout(LayoutSettings line) {
			this.line = line;
		}
		
		@Override
		public void draw(Graphics2D g) {
			// getBounds returns a new rectangle on each call, so setFrame here changes only this
			// copy.
			Rectangle2D rect = FootnoteSeparator.this.getBounds();
			// With a line height of 12, the bar spans y from -6 to -5.
			rect.setFrame(0, line.getHeight() / -2, 144, 1);
			Color color = g.getColor();
			g.setColor(Color.BLACK);
			g.fill(rect);
			g.setColor(color);
		}

		@Override
		public float getX() {
			// Constant 144 and 2 are returned regardless of setX and setY; the offsets set there
			// come back only through getDrawingWidth and getDrawingHeight.
			return 144;
		}

		@Override
		public float getY() {
			return 2;
		}

		@Override
		public void setX(float x) {
			offsetX = x;
		}

		@Override
		public void setY(float y) {
			offsetY = y;
		}

		@Override
		public float getDrawingWidth() {
			return offsetX;
		}

		@Override
		public float getDrawingHeight() {
			return offsetY;
		}

		@Override
		public List<DrawingNode> getDrawingChildren() {
			return Collections.emptyList();
		}

		@Override
		public Rectangle2D getBounds() {
			return FootnoteSeparator.this.getBounds();
		}
		
	}

}
