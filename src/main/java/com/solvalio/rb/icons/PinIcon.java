/*
 * Fills one multi-contour path in one colour chosen by the active flag: two ringed handles at the
 * bottom, two blades crossing upward to points near y 1024, and a small round pivot where they
 * cross. The coordinates are scaled by 0.1 on top of the caller's transform, and that transform is
 * restored after the fill.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PinIcon extends BaseIcon {

	public PinIcon(int iSize) {
		super();
		this.size = iSize;
	}
	
	@Override
	protected void paint(Graphics2D oG2D, boolean bActive) {
		LinkedList<AffineTransform> aTransforms = new LinkedList<AffineTransform>();
		aTransforms.push(oG2D.getTransform());

		AffineTransform oTr = new AffineTransform(0.1f, 0f, 0f, 0.1f, 0f, 0f);
		oG2D.transform(oTr);
	
		GeneralPath oPath = new GeneralPath();
				
		// The first contour is drawn whole: the right handle ring and the blade that runs from it
		// up to the upper-left point near (2600, 1000).
		oPath.moveTo(6032, 8892);
		oPath.lineTo(6034, 8895);
		oPath.lineTo(6038, 8902);
		oPath.curveTo(6043, 8909, 6048, 8916, 6053, 8923);
		oPath.lineTo(6056, 8927);
		oPath.curveTo(6094, 8980, 6134, 9030, 6175, 9076);
		oPath.lineTo(6176, 9076);
		oPath.curveTo(6182, 9083, 6189, 9090, 6195, 9096);
		oPath.curveTo(6487, 9406, 6901, 9600, 7360, 9600);
		oPath.curveTo(8244, 9600, 8960, 8884, 8960, 8000);
		oPath.curveTo(8960, 7650, 8848, 7327, 8657, 7063);
		oPath.curveTo(8117, 6302, 7348, 6304, 6720, 6400);
		oPath.curveTo(6013, 6508, 6167, 6050, 5760, 5440);
		oPath.lineTo(2816, 1024);
		oPath.curveTo(2744, 916, 2615, 952, 2536, 1054);
		oPath.curveTo(1856, 1938, 2401, 3356, 3975, 5413);
		oPath.curveTo(4559, 6176, 4971, 5836, 5485, 6955);
		oPath.curveTo(5750, 7535, 5500, 8104, 6032, 8892);
		oPath.closePath();
		// The pivot is a circle of radius 320 at (5120, 5440), traced in the opposite direction to
		// the blade that surrounds it. Under GeneralPath's default non-zero winding rule the two
		// windings cancel, so the pivot shows as a hole.
		oPath.moveTo(5120, 5120);
		oPath.curveTo(5297, 5120, 5440, 5263, 5440, 5440);
		oPath.curveTo(5440, 5617, 5297, 5760, 5120, 5760);
		oPath.curveTo(4943, 5760, 4800, 5617, 4800, 5440);
		oPath.curveTo(4800, 5263, 4943, 5120, 5120, 5120);
		oPath.closePath();
		// The second blade is split into this left handle and an upper-right piece. Their edges
		// stop where they meet the first blade, for example at (4176, 6059) and (6176, 5522), so
		// neither piece overlaps it.
		oPath.moveTo(4208, 8892);
		oPath.lineTo(4206, 8895);
		oPath.lineTo(4202, 8902);
		oPath.curveTo(4197, 8909, 4192, 8916, 4187, 8923);
		oPath.lineTo(4184, 8927);
		oPath.curveTo(4146, 8980, 4106, 9030, 4065, 9076);
		oPath.lineTo(4064, 9076);
		oPath.curveTo(4058, 9083, 4051, 9090, 4045, 9096);
		oPath.curveTo(3753, 9406, 3339, 9600, 2880, 9600);
		oPath.curveTo(1996, 9600, 1280, 8884, 1280, 8000);
		oPath.curveTo(1280, 7650, 1392, 7327, 1583, 7063);
		oPath.curveTo(2123, 6302, 2892, 6304, 3520, 6400);
		oPath.curveTo(3952, 6466, 4063, 6321, 4176, 6059);
		oPath.curveTo(4282, 6136, 4397, 6207, 4534, 6289);
		oPath.curveTo(4706, 6393, 4828, 6499, 4928, 6625);
		oPath.curveTo(4871, 6719, 4814, 6828, 4755, 6955);
		oPath.curveTo(4490, 7535, 4740, 8104, 4208, 8892);
		oPath.closePath();
		oPath.moveTo(5312, 4192);
		oPath.lineTo(7424, 1024);
		oPath.curveTo(7496, 916, 7625, 952, 7704, 1054);
		oPath.curveTo(8384, 1938, 7839, 3356, 6265, 5413);
		oPath.curveTo(6235, 5452, 6206, 5488, 6176, 5522);
		oPath.curveTo(6132, 5434, 6084, 5349, 6026, 5263);
		oPath.lineTo(5312, 4192);
		oPath.closePath();
		// The finger holes are circles of radius 960 centred on (2864, 8000) and (7376, 8000).
		// Each is traced opposite to its handle's outline, so the winding rule leaves them
		// unfilled.
		oPath.moveTo(2864, 8960);
		oPath.curveTo(3394, 8960, 3824, 8530, 3824, 8000);
		oPath.curveTo(3824, 7470, 3394, 7040, 2864, 7040);
		oPath.curveTo(2334, 7040, 1904, 7470, 1904, 8000);
		oPath.curveTo(1904, 8530, 2334, 8960, 2864, 8960);
		oPath.closePath();
		oPath.moveTo(7376, 8960);
		oPath.curveTo(6846, 8960, 6416, 8530, 6416, 8000);
		oPath.curveTo(6416, 7470, 6846, 7040, 7376, 7040);
		oPath.curveTo(7906, 7040, 8336, 7470, 8336, 8000);
		oPath.curveTo(8336, 8530, 7906, 8960, 7376, 8960);
		oPath.closePath();
		oG2D.setPaint(bActive ? highlightColor : disabledColor);
		oG2D.fill(oPath);
		
		oG2D.setTransform(aTransforms.pop());
	}
}
