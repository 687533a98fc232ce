/*
 * Draws a glyph path with a horizontal bar across it, both in color when active and disabledColor
 * otherwise. Four transforms are pushed before the glyph: a 0.1 scale, a 0.8 scale offset by 960,
 * a 1550 shift in x and a slight uneven scale; only the first two are still in force when the bar
 * is filled. withSize changes the icon in place.
 */
package com.solvalio.icons;

import com.solvalio.pdf.io.IconSizes;
import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.rb.icons.SizedIcon2;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class StrikethroughIcon extends SizedIcon2
{

	/**
	 * iSize goes through IconSizes.iconWidthFor here, whereas withSize stores its argument
	 * unchanged.
	 */
	public StrikethroughIcon(int iSize)
	{
		size = IconSizes.iconWidthFor(iSize);
	}

	/**
	 * Returns this same object after updating it; cachedImage is cleared together with the size.
	 */
	@Override
	public BaseIcon withSize(int size)
	{
		this.size = size;
		cachedImage = null;
		return this;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean active)
	{
		// Each push saves the transform in force before the next concatenation; pop returns the
		// newest, so pops undo them in reverse order.
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2d.getTransform());
        g2d.transform(new AffineTransform(0.1F, 0.0F, 0.0F, 0.1F, 0.0F, 0.0F));
        stack.push(g2d.getTransform());
	    g2d.transform(new AffineTransform(0.8, 0.0, 0.0, 0.8, 960.0, 960.0));
	    stack.push(g2d.getTransform());
        g2d.transform(new AffineTransform(1.0F, 0.0F, 0.0F, 1.0F, 1550.0F, 0.0F));
        stack.push(g2d.getTransform());
        // With all four transforms applied, the glyph origin (0, 0) maps to (0.1 × (0.8 × 1550 +
        // 960), 0.1 × 960) = (220, 96) in the caller's space.
        g2d.transform(new AffineTransform(0.981425F, 0.0F, 0.0F, 1.01893F, 0.0F, 0.0F));
        GeneralPath path = new GeneralPath();
        path.moveTo(5309.264, 1320.8116);
        path.lineTo(5309.264, 3490.256);
        path.lineTo(5136.695, 3490.256);
        path.quadTo(5053.4917, 2864.692, 4839.321, 2494.9001);
        path.quadTo(4625.15, 2125.1086, 4227.6235, 1907.856);
        path.quadTo(3830.0977, 1690.6034, 3404.8372, 1690.6034);
        path.quadTo(2924.108, 1690.6034, 2609.785, 1984.8959);
        path.quadTo(2295.4622, 2279.1885, 2295.4622, 2652.0618);
        path.quadTo(2295.4622, 2938.6504, 2492.6843, 3175.9333);
        path.quadTo(2779.273, 3521.0723, 3857.832, 4100.4126);
        path.quadTo(4736.0874, 4571.897, 5056.573, 4823.047);
        path.quadTo(5377.0596, 5074.1973, 5551.1694, 5416.2544);
        path.quadTo(5725.28, 5758.312, 5725.28, 6134.2666);
        path.quadTo(5725.28, 6846.1157, 5172.1333, 7362.283);
        path.quadTo(4618.9863, 7878.4507, 3749.976, 7878.4507);
        path.quadTo(3478.7954, 7878.4507, 3238.431, 7835.3086);
        path.quadTo(3093.5957, 7813.7373, 2643.6826, 7667.3613);
        path.quadTo(2193.7693, 7520.9854, 2073.5872, 7520.9854);
        path.quadTo(1956.4863, 7520.9854, 1890.232, 7590.3213);
        path.quadTo(1823.9777, 7659.657, 1790.0801, 7878.4507);
        path.lineTo(1620.5923, 7878.4507);
        path.lineTo(1620.5923, 5727.496);
        path.lineTo(1790.0801, 5727.496);
        path.quadTo(1910.2625, 6402.3657, 2113.648, 6736.7188);
        path.quadTo(2317.0332, 7071.0723, 2736.1306, 7292.9473);
        path.quadTo(3155.2278, 7514.8223, 3654.4465, 7514.8223);
        path.quadTo(4230.705, 7514.8223, 4566.599, 7209.744);
        path.quadTo(4902.4937, 6904.666, 4902.4937, 6488.6504);
        path.quadTo(4902.4937, 6257.531, 4774.607, 6021.7886);
        path.quadTo(4646.7207, 5786.0464, 4378.622, 5582.6606);
        path.quadTo(4199.889, 5443.989, 3395.5923, 4994.0757);
        path.quadTo(2591.2954, 4544.1626, 2250.7788, 4276.0635);
        path.quadTo(1910.2625, 4007.9646, 1734.6113, 3684.3967);
        path.quadTo(1558.9603, 3360.829, 1558.9603, 2972.5479);
        path.quadTo(1558.9603, 2297.678, 2076.6687, 1809.2449);
        path.quadTo(2594.377, 1320.8116, 3395.5923, 1320.8116);
        path.quadTo(3894.811, 1320.8116, 4452.58, 1567.3395);
        path.quadTo(4711.4346, 1681.3585, 4819.2905, 1681.3585);
        path.quadTo(4939.4727, 1681.3585, 5014.9717, 1610.4818);
        path.quadTo(5090.4707, 1539.6051, 5136.695, 1320.8116);
        path.lineTo(5309.264, 1320.8116);
        path.closePath();


        // The bar filled later sets no paint of its own, so glyph and bar always share this
        // colour.
        g2d.setPaint(active ? color : disabledColor);
        g2d.fill(path);
		// These two pops drop the uneven scale and then the 1550 shift, leaving the 0.1 and 0.8
		// transforms in force.
		g2d.setTransform(stack.pop());
		g2d.setTransform(stack.pop());

        path = new GeneralPath();
        // Under those transforms the corner (1280, 3840) maps to (0.1 × (0.8 × 1280 + 960), 0.1 ×
        // (0.8 × 3840 + 960)) = (198.4, 403.2); the bar's 1280-unit height becomes 102.4.
        path.moveTo(1280.0, 3840.0);
        path.lineTo(8960.0, 3840.0);
        path.lineTo(8960.0, 5120.0);
        path.lineTo(1280.0, 5120.0);
        path.closePath();
        g2d.fill(path);

        // The last two pops remove the 0.8 transform and then the 0.1 scale, returning the
        // caller's original transform.
        g2d.setTransform(stack.pop());
        g2d.setTransform(stack.pop());
	}
}
