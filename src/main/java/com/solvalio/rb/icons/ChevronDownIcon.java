/*
 * Draws a filled chevron that points down and changes colour on hover. The constructors set the
 * size, passed through IconSizes.scale, and may set the hover colour. paint appends a one-tenth
 * scale to the graphics transform, fills one outline path, then restores the transform it saved on
 * entry.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.IconSizes;

public class ChevronDownIcon extends SizedIcon2 {
	/** The colour the chevron is drawn in when hovered. */
	private Color customColor = highlightColor;
	/** False once a colour of its own was given. */
	private boolean useDefaultColor = true;

	
	public ChevronDownIcon(int size) {
		this.size = IconSizes.scale(size);
	}
	
	public ChevronDownIcon(int size, Color toolColor) {
		this.size = IconSizes.scale(size);
		this.customColor = toolColor;
		useDefaultColor = false;
	}

	@Override
	protected void paint(Graphics2D g, boolean bHover) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		
		stack.push(g.getTransform());
		
		// Path coordinates are written ten times larger than they are drawn, so the inner notch at
		// (5120, 5120) lands at (512, 512) in the caller's space.
		AffineTransform transform = new AffineTransform(1.0f / 10f, 0f, 0f, 1.0f / 10f, 0, 0);
		
		g.transform(transform);
		
		GeneralPath path = new GeneralPath();
		path.moveTo(1273f, 3989f);
		path.lineTo(4894f, 7609f);
		path.curveTo(5018f, 7734f, 5222f, 7734f, 5346f, 7609f);
		path.lineTo(8967f, 3989f);
		path.curveTo(9091f, 3864f, 9091f, 3661f, 8967f, 3536f);
		path.lineTo(8062f, 2631f);
		path.curveTo(7937f, 2506f, 7734f, 2506f, 7609f, 2631f);
		path.lineTo(5120f, 5120f);
		path.lineTo(2631f, 2631f);
		path.curveTo(2506f, 2506f, 2303f, 2506f, 2178f, 2631f);
		path.lineTo(1273f, 3536f);
		path.curveTo(1149f, 3661f, 1149f, 3864f, 1273f, 3989f);
		path.closePath();

		// Hover uses customColor, which starts as the inherited highlightColor unless the
		// two-argument constructor replaced it; otherwise defaultColor is used.
		g.setPaint(bHover ? customColor : defaultColor);
		g.fill(path);

		g.setTransform(stack.pop());

	}
}
