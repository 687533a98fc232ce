/*
 * Drawable that paints one AWT image stretched to the requested size.
 */
package com.solvalio.ooxml.drawing;

import java.awt.Graphics2D;
import java.awt.Image;

public class ImageDrawable implements Drawable {

	private Image image;
	
	public ImageDrawable(Image image) {
		this.image = image;
	}
	
	@Override
	public void draw(Graphics2D g2d, float width, float height) {
		// Draws at the origin with rounded sizes: 10.6 by 4.4 draws 11 by 4.
		g2d.drawImage(image, 0, 0, Math.round(width), Math.round(height), null);
	}
	
	@Override
	public int getHeight() {
		return image.getHeight(null);
	}
	
	@Override
	public int getWidth() {
		return image.getWidth(null);
	}
}
