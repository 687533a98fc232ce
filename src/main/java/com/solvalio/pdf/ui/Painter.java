/*
 * A hook for extra drawing, looked up as a component client property under painterKey.
 */
package com.solvalio.pdf.ui;

import java.awt.Graphics2D;

public interface Painter {
	final static Object painterKey = new Object();

	public void paint(Graphics2D g);
}
