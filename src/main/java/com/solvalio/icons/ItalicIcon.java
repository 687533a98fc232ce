/*
 * Draws one slanted glyph outline placed through a chain of four transforms, on top of a base
 * class that caches a rendered image. The constructor stores a width looked up from IconSizes, and
 * withSize later overwrites the size in place. The paint method pushes the transform before each
 * of its four changes and pops all four afterwards.
 */
package com.solvalio.icons;

import com.solvalio.pdf.io.IconSizes;
import com.solvalio.rb.icons.SizedIcon2;
import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ItalicIcon extends SizedIcon2 {
	public ItalicIcon(int size) {
		// The stored size is the width IconSizes gives for size, not size itself.
		this.size = IconSizes.iconWidthFor(size);
	}

	@Override
	public BaseIcon withSize(int newSize) {
		size = newSize;

		// Invalidate the cached image if size is changed
		cachedImage = null;
		
		return this;
	}

	protected void paint(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		// User points pass through these transforms in reverse order of the calls. Traced for the
		// glyph point (1548.771, 7733.6157): the last scale gives about (1520, 7880), the shift
		// gives (3070, 7880), the 0.8 scale plus 960 gives (3416, 7264), and the tenfold reduction
		// gives (341.6, 726.4).
		g2d.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, 0));
		transforms.push(g2d.getTransform());
		g2d.transform(new AffineTransform(.8, 0, 0, .8, 960, 960));
		transforms.push(g2d.getTransform());
		g2d.transform(new AffineTransform(1f, 0f, 0f, 1f, 1550f, 0f));
		transforms.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.981425f, 0.000000f, 0.000000f, 1.018930f, 0, 0));

		GeneralPath glyph;

		glyph = new GeneralPath();
		glyph.moveTo(4180.455f, 7561.0464f);
		glyph.lineTo(4128.068f, 7733.6157f);
		glyph.lineTo(1548.771f, 7733.6157f);
		glyph.lineTo(1613.4846f, 7561.0464f);
		glyph.quadTo(2001.7659f, 7551.8013f, 2128.1113f, 7496.3325f);
		glyph.quadTo(2331.4968f, 7419.293f, 2427.0264f, 7280.621f);
		glyph.quadTo(2581.1062f, 7061.8276f, 2741.349f, 6504.0586f);
		glyph.lineTo(3832.2346f, 2722.9385f);
		glyph.quadTo(3970.9065f, 2251.454f, 3970.9065f, 2011.0895f);
		glyph.quadTo(3970.9065f, 1890.9072f, 3910.8154f, 1807.7041f);
		glyph.quadTo(3850.724f, 1724.501f, 3729.0012f, 1679.8177f);
		glyph.quadTo(3607.278f, 1635.1346f, 3249.8127f, 1635.1346f);
		glyph.lineTo(3305.2815f, 1465.6467f);
		glyph.lineTo(5727.417f, 1465.6467f);
		glyph.lineTo(5678.1113f, 1635.1346f);
		glyph.quadTo(5382.2783f, 1632.053f, 5237.443f, 1699.8481f);
		glyph.quadTo(5030.976f, 1792.296f, 4921.579f, 1963.3247f);
		glyph.quadTo(4812.1826f, 2134.3533f, 4642.695f, 2722.9385f);
		glyph.lineTo(3554.8909f, 6504.0586f);
		glyph.quadTo(3406.974f, 7024.848f, 3406.974f, 7169.6836f);
		glyph.quadTo(3406.974f, 7283.7026f, 3465.5247f, 7365.3647f);
		glyph.quadTo(3524.075f, 7447.0273f, 3650.4204f, 7490.1694f);
		glyph.quadTo(3776.7659f, 7533.312f, 4180.455f, 7561.0464f);
		glyph.closePath();
		g2d.setPaint(enabled ? color : disabledColor);
		g2d.fill(glyph);
		
		// Each pop sets the transform saved before one change, in reverse order, so the fourth
		// restores the caller's original.
		g2d.setTransform(transforms.pop());
		g2d.setTransform(transforms.pop());
		g2d.setTransform(transforms.pop());
		g2d.setTransform(transforms.pop());
	}
}
