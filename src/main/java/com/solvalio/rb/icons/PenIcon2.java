/*
 * Paints a rosette with a ring and two ribbon tails, then optionally a badge, in path coordinates
 * scaled by one tenth. The caller's transform is pushed on a stack before scaling and popped at
 * the end, and the same stack is handed to drawBadge. With hover the tails use highlightColor and
 * the rosette uses color or a fixed colour depending on isMonochrome(); without hover both are
 * disabledColor. The badge is drawn only when nestedEnabled is set, PlatformUtils.isPdfStudio()
 * returns true and the license flags are exactly zero.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.util.LicenseValidator;

public class PenIcon2 extends BaseIcon {

	/**
	 * Gate for the badge; it stays true unless the two-argument constructor passes false.
	 */
	boolean nestedEnabled = true;

	public PenIcon2(int size) {
		super.size = size;
	}

	public PenIcon2(int size, boolean nestedEnabled) {
		super.size = size;
		this.nestedEnabled = nestedEnabled;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.rb.icons.BaseIcon#paint(java.awt.Graphics2D, boolean)
	 */
	@Override
	protected void paint(Graphics2D g, boolean hover) {
		LinkedList<AffineTransform> ll = new LinkedList<AffineTransform>();
		ll.push(g.getTransform());
		
		g.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, 0));
		
		// ribbon tails
		GeneralPath shape = new GeneralPath();
		// Both tails go in one path and one fill; they are painted before the rosette, so the
		// rosette covers any overlap where they meet.
		shape.moveTo(2632.000, 6304.000);
		shape.curveTo(2050.000, 7202.000, 1618.000, 8178.000, 1366.000, 8985.000);
		shape.curveTo(1331.000, 9099.000, 1434.000, 9229.000, 1569.000, 9185.000);
		shape.lineTo(2734.000, 8802.000);
		shape.curveTo(3019.000, 8708.000, 3315.000, 8755.000, 3520.000, 8960.000);
		shape.lineTo(4257.000, 9697.000);
		shape.curveTo(4342.000, 9782.000, 4509.000, 9748.000, 4529.000, 9606.000);
		shape.curveTo(4657.000, 8681.000, 4661.000, 7783.000, 4706.000, 7016.000);
		shape.curveTo(4337.000, 7060.000, 3961.000, 7048.000, 3604.000, 6933.000);
		shape.curveTo(3170.000, 6793.000, 2866.000, 6578.000, 2632.000, 6304.000);
		shape.closePath();
	
		shape.moveTo(5200.000, 6927.000);
		shape.curveTo(5329.000, 7728.000, 5447.000, 8650.000, 5677.000, 9596.000);
		shape.curveTo(5715.000, 9752.000, 5896.000, 9739.000, 5960.000, 9654.000);
		shape.lineTo(6594.000, 8813.000);
		shape.curveTo(6768.000, 8582.000, 7069.000, 8509.000, 7360.000, 8640.000);
		shape.lineTo(8619.000, 9144.000);
		shape.curveTo(8755.000, 9198.000, 8878.000, 9061.000, 8827.000, 8935.000);
		shape.curveTo(8506.000, 8146.000, 8012.000, 7203.000, 7403.000, 6305.000);
		shape.curveTo(7230.000, 6387.000, 7048.000, 6446.000, 6863.000, 6498.000);
		shape.curveTo(6539.000, 6588.000, 6207.000, 6659.000, 5881.000, 6739.000);
		shape.curveTo(5758.000, 6770.000, 5635.000, 6810.000, 5512.000, 6845.000);
		shape.curveTo(5409.000, 6874.000, 5305.000, 6902.000, 5200.000, 6927.000);
		shape.closePath();
		
		g.setPaint(hover? highlightColor : disabledColor);
		g.fill(shape);
		
		// rosette with ring
		shape = new GeneralPath();
		// Three subpaths: the wavy outline, a circle of radius 2240 and one of radius 1600, both
		// centred at (5120, 3520). The outline winds clockwise on screen and both circles
		// anticlockwise, so under the default non-zero rule the band between the circles has
		// winding 0 and stays empty, while the inner disc has winding −1 and is filled.
		shape.moveTo(2301.000, 2169.000);
		shape.curveTo(2571.000, 1607.000, 3002.000, 750.000, 3745.000, 425.000);
		shape.curveTo(4449.000, 117.000, 5194.000, 569.000, 5804.000, 750.000);
		shape.curveTo(6323.000, 903.000, 7461.000, 930.000, 7841.000, 1437.000);
		shape.curveTo(8154.000, 1855.000, 8058.000, 2738.000, 8191.000, 3234.000);
		shape.curveTo(8455.000, 4220.000, 8290.000, 5029.000, 7906.000, 5497.000);
		shape.curveTo(7405.000, 6107.000, 6984.000, 6138.000, 5804.000, 6429.000);
		shape.curveTo(5415.000, 6525.000, 4506.000, 6887.000, 3703.000, 6628.000);
		shape.curveTo(2859.000, 6356.000, 2590.000, 5747.000, 2301.000, 5009.000);
		shape.curveTo(2133.000, 4578.000, 1575.000, 4284.000, 1601.000, 3589.000);
		shape.curveTo(1633.000, 2706.000, 2060.000, 2673.000, 2301.000, 2169.000);
		shape.closePath();
		shape.moveTo(5120.000, 1280.000);
		shape.curveTo(3883.000, 1280.000, 2880.000, 2283.000, 2880.000, 3520.000);
		shape.curveTo(2880.000, 4757.000, 3883.000, 5760.000, 5120.000, 5760.000);
		shape.curveTo(6357.000, 5760.000, 7360.000, 4757.000, 7360.000, 3520.000);
		shape.curveTo(7360.000, 2283.000, 6357.000, 1280.000, 5120.000, 1280.000);
		shape.closePath();
		shape.moveTo(5120.000, 1920.000);
		shape.curveTo(4236.000, 1920.000, 3520.000, 2636.000, 3520.000, 3520.000);
		shape.curveTo(3520.000, 4404.000, 4236.000, 5120.000, 5120.000, 5120.000);
		shape.curveTo(6004.000, 5120.000, 6720.000, 4404.000, 6720.000, 3520.000);
		shape.curveTo(6720.000, 2636.000, 6004.000, 1920.000, 5120.000, 1920.000);
		shape.closePath();
		
		// Outside monochrome mode the hovered rosette uses its own fixed colour instead of
		// color.
		g.setPaint(hover? (isMonochrome()?color:new Color(0xE68497)) : disabledColor);
		g.fill(shape);
		
		if (nestedEnabled && PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
			// drawBadge receives the Graphics2D still under the one-tenth scale, together with the
			// transform stack.
			drawBadge(g, ll);
		}
		
		g.setTransform(ll.pop());
	}
}
