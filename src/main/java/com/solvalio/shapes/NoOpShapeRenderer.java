/*
 * A Painter whose paint draws nothing.
 */
package com.solvalio.shapes;

import java.awt.Graphics2D;

public class NoOpShapeRenderer implements Painter {

	@Override
	public void paint(Graphics2D g) {
	}
}
