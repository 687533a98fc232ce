package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.IconSizes;

public class RingIcon extends SizedIcon2 {

	public RingIcon (int size) {
		// The size is passed through IconSizes.toIconSize instead of being stored as given.
		this.size = IconSizes.toIconSize(size);
	}

	@Override
	protected void paint (Graphics2D g2d, boolean active) {

		LinkedList<AffineTransform> atrans = new LinkedList<AffineTransform>();

		atrans.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath fp = new GeneralPath();

		fp.moveTo(4293.0, 5838.0);
		fp.lineTo(2786.0, 7344.0);
		fp.curveTo(2662.0, 7468.0, 2458.0, 7468.0, 2334.0, 7344.0);
		fp.lineTo(827.0, 5838.0);
		fp.curveTo(703.0, 5713.0, 640.0, 5561.0, 640.0, 5385.0);
		fp.lineTo(640.0, 4226.0);
		fp.curveTo(640.0, 4084.0, 812.0, 4012.0, 913.0, 4113.0);
		fp.lineTo(1920.0, 5120.0);
		// Each quarter arc has control points 2121 from its ends on the 3840 radius and 1414 on
		// the 2560 one. That is about 0.552 of the radius, the usual cubic approximation of a
		// circle.
		fp.curveTo(1920.0, 2999.0, 3639.0, 1280.0, 5760.0, 1280.0);
		fp.curveTo(7881.0, 1280.0, 9600.0, 2999.0, 9600.0, 5120.0);
		fp.curveTo(9600.0, 7241.0, 7881.0, 8960.0, 5760.0, 8960.0);
		fp.curveTo(5143.0, 8960.0, 4559.0, 8814.0, 4042.0, 8555.0);
		fp.lineTo(4615.0, 7410.0);
		fp.curveTo(4959.0, 7583.0, 5348.0, 7680.0, 5760.0, 7680.0);
		fp.curveTo(7174.0, 7680.0, 8320.0, 6534.0, 8320.0, 5120.0);
		fp.curveTo(8320.0, 3706.0, 7174.0, 2560.0, 5760.0, 2560.0);
		fp.curveTo(4346.0, 2560.0, 3200.0, 3706.0, 3200.0, 5120.0);
		fp.lineTo(4207.0, 4113.0);
		fp.curveTo(4308.0, 4012.0, 4480.0, 4084.0, 4480.0, 4226.0);
		fp.lineTo(4480.0, 5385.0);
		fp.curveTo(4480.0, 5561.0, 4417.0, 5713.0, 4293.0, 5838.0);
		fp.closePath();

		g2d.setPaint (active ? fillColor : defaultColor);
		g2d.fill (fp);

		g2d.setTransform(atrans.pop());
	}
}
