/*
 * Paints text highlights as solid fills in a fixed color, or in the text component's selection
 * color when the painter's color is null. Layered highlights are turned off in the constructor, so
 * DefaultHighlighter calls paint rather than paintLayer.
 */
package com.solvalio.pdf.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

public class PdfHighlighter extends DefaultHighlighter {
	/**
	 * A shared painter with no color, so it always uses the component's selection color.
	 */
	public static final LayerPainter DefaultPainter = new HighlightPainter(null);

	public PdfHighlighter() {
		setDrawsLayeredHighlights(false);
	}

	/*
	 * Paints highlights in the given color, or in the selection color when none is set
	 */
	public static class HighlightPainter extends LayerPainter {

		private Color color;

		public HighlightPainter(Color c) {
			color = c;
		}

		public Color getColor() {
			return color;
		}

		public void paint(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c) {

			try {
				TextUI mapper = c.getUI();
				Rectangle p0 = mapper.modelToView(c, offs0);
				// offs1 is exclusive, so the caret box at offs1 marks the trailing edge of the last
				// highlighted character.
				Rectangle p1 = mapper.modelToView(c, offs1);
				Color color = getColor();

				if (color == null) {
					g.setColor(c.getSelectionColor());
				} else {
					g.setColor(color);
				}

				// Equal y means both offsets lie on one line, so the union of the two caret boxes
				// spans the highlighted text.
				if (p0.y == p1.y) {
					// same line, render a rectangle
					Rectangle r = p0.union(p1);
					g.fillRect(r.x, r.y, r.width, r.height);
				} else {
					// different lines
					try {
						// Across lines, the root view returns one shape covering the whole range,
						// and that shape is filled as is.
						Shape shape = mapper.getRootView(c).modelToView(offs0, null, offs1, null, bounds);
						((Graphics2D) g).fill(shape);
					} catch (BadLocationException e) {
						// can't render
					}
				}
			} catch (BadLocationException e) {
				// Can't render
			}
		}

		public Shape paintLayer(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c, View view) {
			Color color = getColor();

			if (color == null) {
				g.setColor(c.getSelectionColor());
				c.getSelectionColor();
			} else {
				g.setColor(color);
			}

			// When the range spans the whole view, its full allocation is filled and returned with
			// no model-to-view lookup.
			if (offs0 == view.getStartOffset() && offs1 == view.getEndOffset()) {
				Rectangle alloc;

				if (bounds instanceof Rectangle) {
					alloc = (Rectangle) bounds;
				} else {
					alloc = bounds.getBounds();
				}

				g.fillRect(alloc.x, alloc.y, alloc.width, alloc.height);
				return alloc;
			} else {
				try {
					// The biases keep the shape inside the range at both ends; on failure null is
					// returned and nothing is filled.
					Shape shape = view.modelToView(offs0, Position.Bias.Forward, offs1, Position.Bias.Backward, bounds);
					Rectangle r = (shape instanceof Rectangle) ? (Rectangle) shape : shape.getBounds();
					g.fillRect(r.x, r.y, r.width, r.height);
					return r;
				} catch (BadLocationException e) {
					return null;
				}
			}
		}
	}
}
