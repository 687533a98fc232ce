package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.IconSizes;

/*
 * An arrow shaped icon pointing left, drawn with a single path.
 */
public class CloseIcon extends SizedIcon2 {
	
	// Create a close icon with a particular size.
	public CloseIcon(int size) {
		super();
		
		// The stored size is whatever IconSizes.iconWidthFor returns, not the raw argument.
		this.size = IconSizes.iconWidthFor(size);
	
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());  // Save our initial transform matrix so that we can restore it later.

		// Scale our icon to the desired icon size.
		g.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));
		
		// This is the icon's path for the arrow head.
		GeneralPath cross = new GeneralPath();
		// The chevron is mirrored about y = 5120 (1273 and 8967 are both 3847 away), with its
		// inner notch at the centre point (5120,5120).
		cross.moveTo(6251.0f, 1273.0f);
		cross.lineTo(2631.0f, 4894.0f);
		cross.curveTo(2506.0f, 5018.0f, 2506.0f, 5222.0f, 2631.0f, 5346.0f);
		cross.lineTo(6251.0f, 8967.0f);
		cross.curveTo(6376.0f, 9091.0f, 6579.0f, 9091.0f, 6704.0f, 8967.0f);
		cross.lineTo(7609.0f, 8062.0f);
		cross.curveTo(7734.0f, 7937.0f, 7734.0f, 7734.0f, 7609.0f, 7609.0f);
		cross.lineTo(5120.0f, 5120.0f);
		cross.lineTo(7609.0f, 2631.0f);
		cross.curveTo(7734.0f, 2506.0f, 7734.0f, 2303.0f, 7609.0f, 2178.0f);
		cross.lineTo(6704.0f, 1273.0f);
		cross.curveTo(6579.0f, 1149.0f, 6376.0f, 1149.0f, 6251.0f, 1273.0f);
		cross.closePath();
		
		// Set the color of the icon path and draw it.
		g.setPaint(enabled ? color : disabledColor);
		
		g.fill(cross);

		// Reset our transform matrix to its initial state.
		g.setTransform(transforms.pop());	
	}
}
