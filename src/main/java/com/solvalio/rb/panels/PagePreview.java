/*
 * Read-only view of one page's preview: its page, its size, and painting at a position over a
 * background color.
 */
package com.solvalio.rb.panels;

import com.solvalio.pdf.dom.IPDFPage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public interface PagePreview {

	IPDFPage getPage();

	int getWidth();

	int getHeight();

	Dimension getPreferredSize();

	void paint(Graphics c, int x, int y, Color background);
}
