/*
 * Builds a two-stop gradient from an XML template, paints it over a 100 by 100 image with a colour
 * scheme that resolves only two names, and samples pixels near opposite edges. The two tests
 * differ only in the angle passed to the template, so paint holds the shared parse, construct and
 * draw steps.
 */
package com.solvalio.drawing.dml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.drawing.model.ColorScheme;
import com.solvalio.xml.Attributes2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * A gradient fill of a slide shape: stops are read in order and painted across the shape at the
 * lin angle.
 */
public class GradientFillTest {

	/**
	 * The %d takes ang in 60000ths of a degree, and pos runs from 0 to 100000, so the two stops
	 * sit at the start and end of the gradient.
	 */
	private static final String FILL = "<a:gradFill xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">"
			+ "<a:gsLst><a:gs pos=\"0\"><a:schemeClr val=\"accent1\"/></a:gs>"
			+ "<a:gs pos=\"100000\"><a:schemeClr val=\"accent2\"/></a:gs></a:gsLst>"
			+ "<a:lin ang=\"%d\" scaled=\"0\"/></a:gradFill>";

	private static final ColorScheme SCHEME = new ColorScheme() {
		@Override
		public Color getColorByName(String name) {
			// Only accent1 and accent2 resolve, to pure red and blue, which keeps the pixel
			// thresholds simple; every other lookup returns null.
			return "accent1".equals(name) ? Color.RED : "accent2".equals(name) ? Color.BLUE : null;
		}

		@Override
		public Color getDefaultColor() {
			return null;
		}

		@Override
		public Color getColorAt(int index) {
			return null;
		}

		@Override
		public Color getThemeColor(int type) {
			return null;
		}

		@Override
		public String getThemeName(String name) {
			return null;
		}
	};

	private static BufferedImage paint(int angle) throws Exception {
		Attributes2 xml = new Attributes2();
		xml.parse(String.format(FILL, angle));
		GradientFill fill = new GradientFill(new XmlElement(xml));
		// Checks that both gs stops were read before painting, so a wrong colour below cannot come
		// from a dropped stop.
		assertEquals(2, fill.getStyles().size());
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		fill.draw(g, new Rectangle2D.Float(0, 0, 100, 100), SCHEME);
		g.dispose();
		return image;
	}

	@Test
	public void horizontalGradientRunsFromFirstToLastStop() throws Exception {
		BufferedImage image = paint(0);
		Color left = new Color(image.getRGB(1, 50));
		Color right = new Color(image.getRGB(98, 50));
		// Pixels one step in from each edge should be close to the pure stop colours; the 240 and
		// 15 bounds leave room for blending near the edge.
		assertEquals(true, left.getRed() > 240 && left.getBlue() < 15);
		assertEquals(true, right.getBlue() > 240 && right.getRed() < 15);
	}

	@Test
	public void verticalGradientFollowsTheAngle() throws Exception {
		// 90 degrees: first stop at the top, last stop at the bottom
		BufferedImage image = paint(5400000);
		Color top = new Color(image.getRGB(50, 1));
		Color bottom = new Color(image.getRGB(50, 98));
		assertEquals(true, top.getRed() > 240);
		assertEquals(true, bottom.getBlue() > 240);
	}
}
