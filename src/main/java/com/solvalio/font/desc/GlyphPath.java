/*
 * Carries a glyph outline and its width, plus a hidden flag that the constructor stores as the
 * inverse of isVisible.
 */
package com.solvalio.font.desc;

import java.awt.geom.GeneralPath;

/**
 * A glyph outline together with its width and visibility.
 */

public class GlyphPath {
	private int width;
	private GeneralPath path;
	private boolean hidden;
	
	public GlyphPath(GeneralPath path, int width, boolean isVisible) {
		this.path = path;	
		this.width = width;
		hidden = !isVisible;
	}
	
	public GeneralPath getPath() {
		return path;
	}
	
	public int getWidth() {
		return width;
	}
	
	public boolean isHidden() {
		return hidden;
	}
}
