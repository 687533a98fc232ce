/*
 * Checks how GraphicsParams turns the text render mode into fill, stroke, clip and visibility
 * flags, and how the text origin moves under advance and newLine. The tests set textRenderMode
 * directly, with no content stream involved.
 */
package com.solvalio.pdf.content;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.AffineTransform;

import org.junit.jupiter.api.Test;

/** The text render mode holds the Tr operand as written (0 fill ... 7 clip only). */
class GraphicsParamsTest {

	private static GraphicsParams withMode(int tr) {
		GraphicsParams p = new GraphicsParams();
		p.textRenderMode = tr;
		return p;
	}

	@Test
	void fillModeZeroFillsAndDoesNotStroke() {
		GraphicsParams p = withMode(0);
		assertTrue(p.isFill());
		assertFalse(p.isStroke());
		assertFalse(p.isClip());
		assertTrue(p.isVisible());
	}

	@Test
	void strokeAndFillStrokeModes() {
		assertTrue(withMode(1).isStroke());
		assertFalse(withMode(1).isFill());
		assertTrue(withMode(2).isFill() && withMode(2).isStroke());
		// Mode 6 fills and strokes the text and also adds it to the clip.
		assertTrue(withMode(6).isFillText() && withMode(6).isStrokeText() && withMode(6).isClip());
	}

	@Test
	void invisibleAndClipOnlyModesPaintNothing() {
		assertFalse(withMode(3).isVisible());
		assertFalse(withMode(7).isVisible());
		assertTrue(withMode(7).isClip());
		// Mode 3 neither paints nor clips, while mode 7 only clips.
		assertFalse(withMode(3).isClip());
	}

	@Test
	void originFollowsAdvanceScaledHorizontally() {
		GraphicsParams p = new GraphicsParams();
		p.setMatrix(new AffineTransform());
		// With the identity matrix, the horizontal scale of 0.5 halves only the x part of the
		// advance, so 10, 2 moves the origin to 5, 2.
		p.horizontalScale = 0.5;
		p.advance(new double[] { 10, 2 });
		assertArrayEquals(new double[] { 5, 2 }, p.getOrigin(), 1e-9);
		// newLine brings x back to 0 here, because no line start other than the origin was set.
		p.newLine();
		assertEquals(0.0, p.getOrigin()[0], 1e-9);
	}
}
