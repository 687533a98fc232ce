/*
 * Paints a vector glyph onto a Graphics2D in two filled layers. paint saves the caller's transform
 * on a local stack and scales by 0.1, so path coordinates around 640 to 9863 land between 64 and
 * 987 user units. It then fills a rear strip and a front outline, drawing both with the same
 * paint. If the two static checks pass, drawBadge is called. The saved transform is then restored.
 */
package com.solvalio.rb.icons;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.util.LicenseValidator;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ChainLinkIcon extends BaseIcon {

	public ChainLinkIcon(int size) {
		this.size = size;
	}
	
	@Override
	public void paint(Graphics2D g, boolean enabled) {
		
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		
		// This saved transform is popped at the end; without it the 0.1 scale would stay on g and
		// shrink everything the caller draws afterwards.
		transformStack.push(g.getTransform());

		AffineTransform at = new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f);
		g.transform(at);

		// Rear layer: follows the top and diagonal edges of gp1 shifted 640 right and 1280 up, so
		// gp1's corner (4448, 2107) appears here as (5088, 827). The arch ending at (2006, 1600)
		// follows the top of gp1's round hole after the same shift.
		GeneralPath gp0 = new GeneralPath();

		gp0.moveTo(1.28e3f, 1.6e3f);
		gp0.lineTo(1.28e3f, 1.28e3f);
		gp0.curveTo(1.28e3f, 927.0f, 1.568e3f, 640.0f, 1.92e3f, 640.0f);
		gp0.lineTo(4.635e3f, 640.0f);
		gp0.curveTo(4.812e3f, 640.0f, 4.963e3f, 703.0f, 5.088e3f, 827.0f);
		gp0.lineTo(8.973e3f, 4713.0f);
		gp0.curveTo(9223.0f, 4962.0f, 9.223e3f, 5369.0f, 8.973e3f, 5618.0f);
		gp0.lineTo(8.679e3f, 5912.0f);
		gp0.curveTo(8645.0f, 5861.0f, 8605.0f, 5812.0f, 8560.0f, 5767.0f);
		gp0.lineTo(8240.0f, 5447.0f);
		gp0.lineTo(8521.0f, 5165.0f);
		gp0.lineTo(4900.0f, 1545.0f);
		gp0.lineTo(4617.0f, 1828.0f);
		gp0.curveTo(4443.0f, 1678.0f, 4230.0f, 1600.0f, 3995.0f, 1600.0f);
		gp0.lineTo(3114.0f, 1600.0f);
		gp0.curveTo(3004.0f, 1409.0f, 2797.0f, 1280.0f, 2560.0f, 1280.0f);
		gp0.curveTo(2323.0f, 1280.0f, 2116.0f, 1409.0f, 2006.0f, 1600.0f);
		gp0.lineTo(1.28e3f, 1.6e3f);
		gp0.closePath();
		
		g.setPaint(enabled ? color : disabledColor);
		g.fill(gp0);

		// Outer contour plus two inner subpaths, a rotated rectangle and a circle centred at
		// (1920, 3200) with radius 640. Both inner subpaths wind the opposite way from the outer
		// one, so under GeneralPath's default non-zero rule they stay unpainted.
		GeneralPath gp1 = new GeneralPath();

		gp1.moveTo(640.0f, 5.275e3f);
		gp1.lineTo(640.0f, 2.56e3f);
		gp1.curveTo(640.0f, 2207.0f, 928.0f, 1.92e3f, 1.28e3f, 1.92e3f);
		gp1.lineTo(3.995e3f, 1.92e3f);
		gp1.curveTo(4.172e3f, 1.92e3f, 4.323e3f, 1.983e3f, 4.448e3f, 2.107e3f);
		gp1.lineTo(8.333e3f, 5.993e3f);
		gp1.curveTo(8583.0f, 6242.0f, 8.583e3f, 6649.0f, 8.333e3f, 6898.0f);
		gp1.lineTo(5.618e3f, 9.613e3f);
		gp1.curveTo(5369.0f, 9863.0f, 4962.0f, 9863.0f, 4713.0f, 9.613e3f);
		gp1.lineTo(827.0f, 5728.0f);
		gp1.curveTo(703.0f, 5603.0f, 640.0f, 5452.0f, 640.0f, 5.275e3f);
		gp1.closePath();

		gp1.moveTo(1.545e3f, 5540.0f);
		gp1.lineTo(5165.0f, 9161.0f);
		gp1.lineTo(7881.0f, 6445.0f);
		gp1.lineTo(4260.0f, 2825.0f);
		gp1.lineTo(1.545e3f, 5540.0f);
		gp1.closePath();

		gp1.moveTo(1.92e3f, 2.56e3f);
		gp1.curveTo(1567.0f, 2.56e3f, 1.28e3f, 2847.0f, 1.28e3f, 3.2e3f);
		gp1.curveTo(1280.0f, 3553.0f, 1567.0f, 3.84e3f, 1.92e3f, 3.84e3f);
		gp1.curveTo(2273.0f, 3.84e3f, 2.56e3f, 3553.0f, 2.56e3f, 3.2e3f);
		gp1.curveTo(2560.0f, 2847.0f, 2273.0f, 2.56e3f, 1.92e3f, 2.56e3f);
		gp1.closePath();
		
		// No setPaint since gp0's fill, so gp1 uses the same enabled or disabled colour.
		g.fill(gp1);
		
		// Runs while the 0.1 scale is still applied, and receives the stack, which still holds the
		// caller's transform.
		if (PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
			drawBadge(g, transformStack);
		}
		
		g.setTransform(transformStack.pop());
	}

}
