/*
 * Draws one image scaled by a fixed factor and centred in the panel, with a 5-pixel margin kept on
 * every side. setImage stores the image and scale, precomputes the preferred size from them, then
 * revalidates and repaints. paint reuses the same scale to translate and scale the graphics before
 * drawing, and getPreferredSize reports the precomputed size to layout.
 */
package com.solvalio.pdf.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JPanel;

public class ImagePanel extends JPanel {
	
	private Image image;
	private Dimension preferredSize;
	private double scale;
	
	private int margin = 5;
	
	public void setImage(Image image, double scale) {
		this.image = image;
		this.scale = scale;
		if (image != null) {
			double width = this.image.getWidth(null) * this.scale;
			double height = this.image.getHeight(null) * this.scale;
			// Rounds the scaled size up and adds the margin on both sides, e.g. a 100x50 image at
			// scale 1.5 gives 150x75, plus 10, so 160x85.
			preferredSize = new Dimension((int)Math.ceil(width) + margin * 2, (int)Math.ceil(height) + margin * 2);
		} else {
			// A null image makes getPreferredSize fall back to the default JPanel size.
			preferredSize = null;
		}
		revalidate();
		repaint();
	}

	public void paint(Graphics g) {
		super.paint(g);

		if (image != null) {
			Graphics2D g2 = (Graphics2D)g;
			double width = image.getWidth(null) * scale;
			double height = image.getHeight(null) * scale;
			// Negative when the panel is smaller than the scaled image; the translate below clamps
			// it to the margin.
			int x = (int)((getWidth() - width) / 2.0);
			int y = (int)((getHeight() - height) / 2.0);
		
			// center the image, keeping at least the margin on each side
			g2.translate(x < margin? margin : x, y < margin? margin : y);
			
			// apply scaling
			g2.scale(this.scale, this.scale);
			
			// draw the image
			g.drawImage(image, 0, 0, null);
		}
	}
	
	public Dimension getPreferredSize() {
		if (preferredSize != null) {
			return preferredSize;
		} else {
			return super.getPreferredSize();
		}
	}
	
	/**
	 * Width inside both margins; negative for a panel narrower than 10 pixels.
	 */
	public int getContentWidth() {
		return getWidth() - margin * 2;
	}
	
	public int getContentHeight() {
		return getHeight() - margin * 2;
	}
}
