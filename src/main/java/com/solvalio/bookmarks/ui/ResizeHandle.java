/*
 * Paints a small XOR-filled square handle at a corner point over a PdfViewerPanel, sized by
 * com.solvalio.annotation.ui.ResizeHandle.SIZE, or by LARGE_SIZE while
 * ClientProperties.isFlagR(target) holds.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.pdf.io.ClientProperties;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Handle used for displaying points for resizing.
 */

public class ResizeHandle extends JComponent {

	private int anchorX = 0;
	private int anchorY = 0;
	private PdfViewerPanel target;

	public ResizeHandle(int anchorX, int anchorY, PdfViewerPanel tgt) {
		this.target = tgt;

		this.anchorX = anchorX;
		this.anchorY = anchorY;
		
		// A zero anchor puts the handle's left or top edge at 0; any other anchor makes the handle
		// end there, so anchorX 100 with a size of 6 gives x = 94.
		setBounds(anchorX == 0 ? anchorX : anchorX - com.solvalio.annotation.ui.ResizeHandle.SIZE, anchorY == 0 ? anchorY : anchorY - com.solvalio.annotation.ui.ResizeHandle.SIZE, com.solvalio.annotation.ui.ResizeHandle.SIZE, com.solvalio.annotation.ui.ResizeHandle.SIZE);
	}

	@Override
	public void paint(Graphics g) {
		if (isVisible()) {
			
			// If the flag changed, reset the bounds
			if (getWidth() != (ClientProperties.isFlagR(target) ? com.solvalio.annotation.ui.ResizeHandle.LARGE_SIZE : com.solvalio.annotation.ui.ResizeHandle.SIZE)) {
				int size = ClientProperties.isFlagR(target) ? com.solvalio.annotation.ui.ResizeHandle.LARGE_SIZE : com.solvalio.annotation.ui.ResizeHandle.SIZE;
				setBounds(anchorX == 0 ? anchorX : anchorX - size, anchorY == 0 ? anchorY : anchorY - size, size, size);
			}
			
			// With XOR against white, painting the same square twice restores what lay beneath it.
			g.setXORMode(Color.white);
			if (!ClientProperties.isFlagR(target)) {
				g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
			} else {
				// At the large size the fill hugs the anchor side and leaves an 8-pixel strip on
				// the side away from it.
				g.fillRect(anchorX == 0 ? 0 : 8, anchorY == 0 ? 0 : 8, getWidth() - 8, getHeight() - 8);
			}
		}
	}
}
