/*
 * Paints a two-part icon by filling vector paths in a 10240-unit design space, scaled to a tenth
 * on the caller's Graphics2D. paint saves the incoming transform on a small stack and applies the
 * scale. It then fills a gray rounded bar on the right, followed by one closed band-shaped contour
 * to its left. Last, it pops the saved transform back so the caller's coordinate system is
 * unchanged. The constructor sets only size; grayColor, color and isMonochrome() come from
 * BaseIcon.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class AcceptedIcon extends BaseIcon {

	public AcceptedIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D grphcs, boolean bln) {
		// The transform pushed here must be popped at the end; without that, the 0.1 scale would
		// stay on the Graphics2D and shrink whatever the caller draws next.
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		// save the current graphics transform for local dimensions
		stack.push(grphcs.getTransform());
		// now 1024x1024 instead of 10240x10240
		grphcs.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0f, 0f));
		
		// begin define shape    
	    GeneralPath gp = new GeneralPath();
	      // Bar spanning x 7680–9600 and y 3520–8000, with both left corners rounded to a 640-unit
	      // radius, e.g. the curve from (8320, 8000) to (7680, 7360); after scaling it covers
	      // 768–960 across.
	      gp.moveTo(8320, 3520);
	      gp.lineTo(9600, 3520);
	      gp.lineTo(9600, 8000);
	      gp.lineTo(8320, 8000);
	      gp.curveTo(7967, 8000, 7680, 7713, 7680, 7360);
	      gp.lineTo(7680, 4160);
	      gp.curveTo(7680, 3807, 7967, 3520, 8320, 3520);
	      gp.closePath();
	      grphcs.setPaint(this.grayColor);
		grphcs.fill(gp);

		gp = new GeneralPath();

		// A single contour that runs along the outer edge and comes back along the inner edge, so
		// the filled area is a band about 640 units wide, e.g. the bottom lies at y 8320 on the
		// outside and y 7680 on the inside.
		gp.moveTo(3840, 3200);
		gp.curveTo(3840, 3200, 3840, 3200, 3840, 3200);
		gp.lineTo(3214, 3200);

		gp.curveTo(2813, 3200, 2452, 3377, 2205, 3692); 
		gp.curveTo(1959, 4008, 1875, 4402, 1972, 4791);
		gp.lineTo(2616, 7364); 
		gp.curveTo(2617, 7369, 2618, 7372, 2619, 7377);
		gp.curveTo(2770, 7931, 3253, 8308, 3827, 8320);
		gp.curveTo(3832, 8320, 3836, 8320, 3840, 8320);
		gp.lineTo(5138, 8320);
		gp.curveTo(5344, 8320, 5526, 8277, 5710, 8185);
		gp.lineTo(6450, 7815);
		gp.curveTo(6634, 7723, 6816, 7680, 7022, 7680);
		// The band's right end stops at x 7360–7414, which leaves a gap of roughly 270–320 units
		// before the gray bar starts at x 7680.
		gp.lineTo(7360, 7680);

		gp.curveTo(7378, 7680, 7396, 7679, 7414, 7678);
		gp.curveTo(7379, 7578, 7360, 7471, 7360, 7360);
		gp.lineTo(7360, 7040);
		gp.lineTo(7022, 7040);

		gp.curveTo(6716, 7040, 6438, 7106, 6164, 7243);
		gp.lineTo(5424, 7612);
		gp.curveTo(5328, 7661, 5246, 7680, 5138, 7680);
		gp.lineTo(3840, 7680);
		gp.curveTo(3550, 7674, 3313, 7489, 3237, 7209);
		gp.lineTo(2593, 4635);
		gp.curveTo(2544, 4438, 2584, 4247, 2710, 4086);
		gp.curveTo(2835, 3926, 3010, 3840, 3214, 3840);
		gp.lineTo(3840, 3840);

		gp.curveTo(4052, 3840, 4235, 3746, 4359, 3574);
		gp.curveTo(4483, 3402, 4514, 3199, 4447, 2998);

		gp.curveTo(4335, 2661, 4305, 2157, 4533, 1859);
		gp.curveTo(4615, 1752, 4722, 1690, 4842, 1657);
		gp.curveTo(4933, 2197, 5149, 2688, 5548, 3091);
		gp.curveTo(5698, 3244, 5862, 3370, 6039, 3491);
		gp.curveTo(6102, 3534, 6214, 3601, 6268, 3653);
		gp.curveTo(6612, 3997, 6757, 4480, 7360, 4480);
		gp.lineTo(7360, 4160);
		gp.curveTo(7360, 4049, 7379, 3942, 7414, 3842);
		gp.curveTo(7396, 3841, 7378, 3840, 7360, 3840);
		gp.curveTo(7303, 3840, 7270, 3835, 7227, 3799);
		gp.curveTo(7163, 3746, 7101, 3661, 7051, 3596);
		gp.curveTo(6945, 3457, 6843, 3323, 6719, 3199);
		gp.curveTo(6620, 3100, 6514, 3040, 6401, 2963);
		gp.curveTo(6260, 2866, 6123, 2763, 6002, 2641);
		gp.curveTo(5702, 2338, 5543, 1968, 5473, 1551);
		gp.curveTo(5442, 1366, 5344, 1218, 5186, 1117);
		gp.curveTo(5028, 1016, 4853, 990, 4672, 1040);
		gp.curveTo(4413, 1111, 4189, 1255, 4024, 1471);
		gp.curveTo(3662, 1946, 3657, 2652, 3840, 3200);

		gp.closePath(); 

	    // end define shape
	    grphcs.setPaint(isMonochrome() ? color : new Color(0xefc1b4));
		// use fill() instead of draw()
		grphcs.fill(gp);

		// return the previous transform
		grphcs.setTransform(stack.pop());
	}

}
