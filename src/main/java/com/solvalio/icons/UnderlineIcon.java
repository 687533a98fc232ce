/*
 * Draws a glyph path and a thin bar beneath it through a four-level stack of transforms: the glyph
 * gets all four, the bar only the 0.1 scale and the 0.8 scale with its 960 offset. Both fills use
 * color when active and disabledColor otherwise. withSize updates the icon in place.
 */
package com.solvalio.icons;

import com.solvalio.pdf.io.IconSizes;
import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.rb.icons.SizedIcon2;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class UnderlineIcon extends SizedIcon2
{

	/**
	 * iSize goes through IconSizes.iconWidthFor here, whereas withSize stores newSize unchanged.
	 */
	public UnderlineIcon(int iSize)
	{
		size = IconSizes.iconWidthFor(iSize);
	}

	/**
	 * Returns this same instance and clears cachedImage along with the size.
	 */
	@Override
	public BaseIcon withSize(int newSize)
	{
		size = newSize;
		cachedImage = null;
		return this;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean active)
	{
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.1F, 0.0F, 0.0F, 0.1F, 0.0F, 0.0F));
        stack.push(g2d.getTransform());
	    g2d.transform(new AffineTransform(0.8, 0.0, 0.0, 0.8, 960.0, 960.0));
	    stack.push(g2d.getTransform());
        g2d.transform(new AffineTransform(1.0F, 0.0F, 0.0F, 1.0F, 1550.0F, 0.0F));
        stack.push(g2d.getTransform());
        g2d.transform(new AffineTransform(0.981425F, 0.0F, 0.0F, 1.01893F, 0.0F, 0.0F));

		GeneralPath path = new GeneralPath();
		path.moveTo(4762.2646, 1635.1346);
		path.lineTo(4762.2646, 1465.6467);
		path.lineTo(6981.0146, 1465.6467);
		path.lineTo(6981.0146, 1635.1346);
		path.lineTo(6743.7314, 1635.1346);
		path.quadTo(6373.94, 1635.1346, 6176.718, 1946.376);
		path.quadTo(6078.1064, 2088.1294, 6078.1064, 2612.001);
		path.lineTo(6078.1064, 5154.319);
		path.quadTo(6078.1064, 6097.2876, 5891.67, 6616.5366);
		path.quadTo(5705.2334, 7135.7856, 5156.709, 7508.659);
		path.quadTo(4608.1846, 7881.532, 3665.2158, 7881.532);
		path.quadTo(2639.044, 7881.532, 2107.4685, 7525.608);
		path.quadTo(1575.893, 7169.6836, 1354.018, 6568.772);
		path.quadTo(1206.1012, 6155.838, 1206.1012, 5024.8916);
		path.lineTo(1206.1012, 2575.0217);
		path.quadTo(1206.1012, 1995.6815, 1047.3989, 1815.4081);
		path.quadTo(888.6967, 1635.1346, 531.2314, 1635.1346);
		path.lineTo(297.03, 1635.1346);
		path.lineTo(297.03, 1465.6467);
		path.lineTo(3005.7542, 1465.6467);
		path.lineTo(3005.7542, 1635.1346);
		path.lineTo(2765.3894, 1635.1346);
		path.quadTo(2377.1082, 1635.1346, 2210.702, 1881.6624);
		path.quadTo(2093.6013, 2048.0686, 2093.6013, 2575.0217);
		path.lineTo(2093.6013, 5305.317);
		path.quadTo(2093.6013, 5672.0273, 2161.3965, 6143.5117);
		path.quadTo(2229.1917, 6614.996, 2404.8425, 6878.4727);
		path.quadTo(2580.4937, 7141.949, 2910.2246, 7312.9775);
		path.quadTo(3239.9556, 7484.0063, 3720.6846, 7484.0063);
		path.quadTo(4337.004, 7484.0063, 4822.3555, 7215.907);
		path.quadTo(5307.707, 6947.8086, 5484.899, 6528.711);
		path.quadTo(5662.091, 6109.614, 5662.091, 5111.1763);
		path.lineTo(5662.091, 2575.0217);
		path.quadTo(5662.091, 1986.4366, 5532.664, 1838.52);
		path.quadTo(5353.931, 1635.1346, 4996.466, 1635.1346);
		path.lineTo(4762.2646, 1635.1346);
		path.closePath();
		
		g2d.setPaint(active ? color : disabledColor);
		g2d.fill(path);
		// Popping twice removes the uneven scale and then the 1550 x shift, so the bar below is
		// placed by the 0.1 and 0.8 transforms only.
		g2d.setTransform(stack.pop());
		g2d.setTransform(stack.pop());

        // Antialiasing is switched off only before the bar; the glyph was filled with whatever
        // hint the caller had set.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        
		path = new GeneralPath();
        // The bar is 640 units tall, 51.2 after both scales; its top-left (1280, 8320) maps to
        // (0.1 × (0.8 × 1280 + 960), 0.1 × (0.8 × 8320 + 960)) = (198.4, 761.6).
        path.moveTo(1280.0, 8320.0);
        path.lineTo(8960.0, 8320.0);
        path.lineTo(8960.0, 8960.0);
        path.lineTo(1280.0, 8960.0);
        path.closePath();
        g2d.fill(path);
        
        // The last two pops undo the 0.8 transform and the 0.1 scale, restoring the caller's
        // transform.
        g2d.setTransform(stack.pop());
        g2d.setTransform(stack.pop());
	}
}
