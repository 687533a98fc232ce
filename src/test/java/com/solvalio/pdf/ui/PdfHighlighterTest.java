/*
 * Paints a highlight over all four characters of a text field onto a white image, then samples the
 * middle of the last glyph for the highlight colour.
 */
package com.solvalio.pdf.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * A highlight on one line (a selection or search match in a form field) covers its last character.
 */
class PdfHighlighterTest {

	@Test
	void highlightOnOneLineCoversTheLastCharacter() throws Exception {
		JTextField field = new JTextField("WWWW"); //$NON-NLS-1$
		field.setSize(200, 30);
		BufferedImage image = new BufferedImage(200, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 30);
		new PdfHighlighter.HighlightPainter(Color.red).paint(g, 0, 4, new Rectangle(0, 0, 200, 30), field);
		g.dispose();

		Rectangle last = field.modelToView(3);
		Rectangle end = field.modelToView(4);
		// Halfway between the left edge of the last character and the caret position after it lies
		// inside that character, so a painted area that ends short of it leaves this pixel white.
		int x = (last.x + end.x) / 2;
		assertEquals(Color.red.getRGB(), image.getRGB(x, last.y + last.height / 2));
	}
}
