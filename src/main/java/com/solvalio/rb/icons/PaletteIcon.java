package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/*
 * An icon with an optional fill color for its main shape.
 */
public class PaletteIcon extends BaseIcon {
	/**
	 * Stays null unless passed to the two-argument constructor; null means paint() falls back to
	 * its default choice of paint.
	 */
	private Color  fillColor	= null;
	
	// Create a palette icon with a particular size.
	public PaletteIcon(int size) {
		super();
		
		this.size = size;
	
	}
	
	public PaletteIcon(int size, Color fillColor) {
		super();
		
		this.size = size;
		
		this.fillColor = fillColor;
	
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		// A one-entry stack. The pop at the end must stay the last step so g leaves with the
		// transform it came in with.
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());  // Save our initial transform matrix so that we can restore it later.

		// Scale the path coordinates down to the icon size.
		g.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));
		
		// This is our icon's main outline.
		GeneralPath outline = new GeneralPath();
		// One subpath traces the whole frame: the outer edge out to 8960, then the inner edge back
		// at 1920 to 8320. Near the dot it curves at radius 1600 around (1600,1600), e.g. through
		// (3200,1600), which keeps it 320 units clear of the dot's 1280 radius.
		outline.moveTo(1280.0f, 8960.0f);
		outline.lineTo(6510.0f, 8960.0f);
		outline.curveTo(6862.0f, 8960.0f, 7166.0f, 8834.0f, 7415.0f, 8585.0f);
		outline.lineTo(8585.0f, 7415.0f);
		outline.curveTo(8834.0f, 7166.0f, 8960.0f, 6862.0f, 8960.0f, 6510.0f);
		outline.lineTo(8960.0f, 1280.0f);
		outline.lineTo(3168.0f, 1280.0f);
		outline.curveTo(3189.0f, 1383.0f, 3200.0f, 1490.0f, 3200.0f, 1600.0f);
		outline.curveTo(3200.0f, 1710.0f, 3189.0f, 1817.0f, 3168.0f, 1920.0f);
		outline.lineTo(8320.0f, 1920.0f);
		outline.lineTo(8320.0f, 6080.0f);
		outline.curveTo(8320.0f, 6256.0f, 8176.0f, 6400.0f, 8000.0f, 6400.0f);
		outline.lineTo(6400.0f, 6400.0f);
		outline.lineTo(6400.0f, 8000.0f);
		outline.curveTo(6400.0f, 8176.0f, 6256.0f, 8320.0f, 6080.0f, 8320.0f);
		outline.lineTo(1920.0f, 8320.0f);
		outline.lineTo(1920.0f, 3168.0f);
		outline.lineTo(1920.0f, 3168.0f);
		outline.curveTo(1817.0f, 3189.0f, 1710.0f, 3200.0f, 1600.0f, 3200.0f);
		outline.curveTo(1490.0f, 3200.0f, 1383.0f, 3189.0f, 1280.0f, 3168.0f);
		outline.lineTo(1280.0f, 8960.0f);
		outline.closePath();
		// Winds the opposite way to the frame, so under the default non-zero rule this triangle is
		// cut out of the filled corner.
		outline.moveTo(7038.0f, 8057.0f);
		outline.curveTo(7039.0f, 8038.0f, 7040.0f, 8019.0f, 7040.0f, 8000.0f);
		outline.lineTo(7040.0f, 7040.0f);
		outline.lineTo(8000.0f, 7040.0f);
		outline.curveTo(8019.0f, 7040.0f, 8038.0f, 7039.0f, 8057.0f, 7038.0f);
		outline.lineTo(7038.0f, 8057.0f);
		outline.closePath();
		
		// Set the color of the outline and fill it.
		g.setPaint(enabled ? (fillColor != null ? fillColor : (isMonochrome() ? color : new Color(0xEDC87E)))
				: disabledColor);
		
		// When disabled, disabledColor is used even if fillColor is set. When enabled, fillColor
		// takes priority over both the monochrome color and the fixed default.
		g.fill(outline);
		
		// This is our icon's path for the accent.
		GeneralPath accent = new GeneralPath();
		accent.moveTo(2414.0f, 2978.0f);
		accent.lineTo(3055.0f, 3498.0f);
		accent.curveTo(3110.0f, 3512.0f, 3153.0f, 3520.0f, 3181.0f, 3520.0f);
		accent.curveTo(3368.0f, 3520.0f, 3520.0f, 3368.0f, 3520.0f, 3181.0f);
		accent.curveTo(3520.0f, 3152.0f, 3509.0f, 3104.0f, 3490.0f, 3044.0f);
		accent.lineTo(2978.0f, 2414.0f);
		accent.curveTo(2840.0f, 2646.0f, 2646.0f, 2840.0f, 2414.0f, 2978.0f);
		accent.closePath();

		// Set the color of the this icon's accent and fill it in.
		g.setPaint(enabled ? (isMonochrome() ? grayColor : color) : disabledColor);
		
		g.fill(accent);
		
		// This is our icon's path for the round dot in the corner.
		GeneralPath dot = new GeneralPath();
		// A circle of radius 1280 around (1600,1600). The inner subpath winds the other way, so
		// the highlight shape is a hole. This shape sets no paint of its own and reuses the
		// accent's.
		dot.moveTo(1600.0f, 320.0f);
		dot.curveTo(2307.0f, 320.0f, 2880.0f, 893.0f, 2880.0f, 1600.0f);
		dot.curveTo(2880.0f, 2307.0f, 2307.0f, 2880.0f, 1600.0f, 2880.0f);
		dot.curveTo(893.0f, 2880.0f, 320.0f, 2307.0f, 320.0f, 1600.0f);
		dot.curveTo(320.0f, 893.0f, 893.0f, 320.0f, 1600.0f, 320.0f);
		dot.closePath();
		dot.moveTo(1734.0f, 1062.0f);
		dot.curveTo(1763.0f, 948.0f, 1731.0f, 836.0f, 1647.0f, 754.0f);
		dot.curveTo(1562.0f, 673.0f, 1449.0f, 644.0f, 1336.0f, 677.0f);
		dot.curveTo(1018.0f, 767.0f, 767.0f, 1018.0f, 677.0f, 1336.0f);
		dot.curveTo(644.0f, 1449.0f, 673.0f, 1562.0f, 754.0f, 1647.0f);
		dot.curveTo(836.0f, 1731.0f, 948.0f, 1763.0f, 1062.0f, 1734.0f);
		dot.lineTo(1062.0f, 1734.0f);
		dot.curveTo(1176.0f, 1706.0f, 1260.0f, 1625.0f, 1292.0f, 1512.0f);
		dot.curveTo(1323.0f, 1406.0f, 1406.0f, 1323.0f, 1512.0f, 1292.0f);
		dot.curveTo(1625.0f, 1260.0f, 1706.0f, 1176.0f, 1734.0f, 1062.0f);
		dot.lineTo(1734.0f, 1062.0f);
		dot.closePath();
		
		// Draw the dot with the accent color.
		g.fill(dot);
		
		// Reset our transform matrix to its initial state.
		g.setTransform(transforms.pop());	
	}
	
}
