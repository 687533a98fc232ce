package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FolderDocIcon extends BaseIcon {

	public FolderDocIcon (int size) {
		this.size = size;
	}

	@Override
	protected void paint (Graphics2D g2d, boolean active) {

		LinkedList<AffineTransform> atrans = new LinkedList<AffineTransform>();

		atrans.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath fp = new GeneralPath();

		// Folder outline: a front flap slanting from the right edge down to the bottom, a back
		// wall at x 640–1280, and a top-left tab ending at x 2240. The run of tiny one-unit steps
		// near 3430,5150 traces the flap's lower-left corner point by point.
		fp.moveTo(9295.0, 4800.0);
		fp.curveTo(9514.0, 4800.0, 9702.0, 4900.0, 9825.0, 5081.0);
		fp.curveTo(9947.0, 5262.0, 9970.0, 5474.0, 9889.0, 5678.0);
		fp.lineTo(8642.0, 8795.0);
		fp.curveTo(8443.0, 9291.0, 7988.0, 9600.0, 7453.0, 9600.0);
		fp.lineTo(1600.0, 9600.0);
		fp.curveTo(1071.0, 9600.0, 640.0, 9169.0, 640.0, 8640.0);
		fp.lineTo(640.0, 2560.0);
		fp.curveTo(640.0, 2207.0, 927.0, 1920.0, 1280.0, 1920.0);
		fp.lineTo(2240.0, 1920.0);
		fp.lineTo(2240.0, 2560.0);
		fp.lineTo(1280.0, 2561.0);
		fp.lineTo(1280.0, 8621.0);
		fp.curveTo(1280.0, 8728.0, 1328.0, 8821.0, 1416.0, 8883.0);
		fp.curveTo(1504.0, 8944.0, 1607.0, 8958.0, 1708.0, 8922.0);
		fp.curveTo(1876.0, 8862.0, 2011.0, 8733.0, 2081.0, 8558.0);
		fp.lineTo(2857.0, 6617.0);
		fp.lineTo(2857.0, 6617.0);
		fp.lineTo(3423.0, 5202.0);
		fp.lineTo(3428.0, 5191.0);
		fp.lineTo(3428.0, 5191.0);
		fp.lineTo(3433.0, 5180.0);
		fp.lineTo(3433.0, 5179.0);
		fp.lineTo(3433.0, 5178.0);
		fp.lineTo(3437.0, 5170.0);
		fp.lineTo(3438.0, 5168.0);
		fp.lineTo(3438.0, 5168.0);
		fp.lineTo(3438.0, 5167.0);
		fp.lineTo(3442.0, 5159.0);
		fp.lineTo(3443.0, 5157.0);
		fp.lineTo(3443.0, 5157.0);
		fp.lineTo(3444.0, 5156.0);
		fp.lineTo(3448.0, 5148.0);
		fp.lineTo(3448.0, 5146.0);
		fp.lineTo(3449.0, 5145.0);
		fp.lineTo(3449.0, 5145.0);
		fp.lineTo(3450.0, 5143.0);
		fp.lineTo(3453.0, 5137.0);
		fp.lineTo(3454.0, 5135.0);
		fp.lineTo(3454.0, 5135.0);
		fp.lineTo(3455.0, 5134.0);
		fp.lineTo(3459.0, 5126.0);
		fp.lineTo(3460.0, 5125.0);
		fp.lineTo(3460.0, 5124.0);
		fp.lineTo(3461.0, 5123.0);
		fp.lineTo(3466.0, 5114.0);
		fp.lineTo(3466.0, 5114.0);
		fp.lineTo(3466.0, 5114.0);
		fp.lineTo(3467.0, 5112.0);
		fp.lineTo(3471.0, 5105.0);
		fp.lineTo(3472.0, 5103.0);
		fp.lineTo(3472.0, 5103.0);
		fp.lineTo(3473.0, 5102.0);
		fp.curveTo(3588.0, 4913.0, 3788.0, 4800.0, 4017.0, 4800.0);
		fp.lineTo(8320.0, 4800.0);
		fp.lineTo(8960.0, 4800.0);
		fp.lineTo(9295.0, 4800.0);
		fp.closePath();

		// Active and not monochrome gives the fixed colour 0xEDC87E. Active and monochrome gives
		// the inherited fillColor. Inactive is painted with defaultColor on the next line.
		Color fillColor = (isMonochrome() || active == false) ? this.fillColor : new Color(0x00EDC87E);

		g2d.setPaint(active ? fillColor : defaultColor);
		g2d.fill(fp);

		// The backing is skipped only when isMonochrome() and active are both true; the page then
		// shows only its outline over what is beneath. Inactive icons always get the backing,
		// painted in defaultColor.
		if ((!isMonochrome()) || (active == false)) {
			fp = new GeneralPath();

			// Page interior runs from x 2560 to 8960 and from y 640 down to the folder top at
			// 4800, with the corner cut at the top right. The last vertex lies straight below the
			// start, so closing the path adds no area.
			fp.moveTo(2560.0, 4800.0);
			fp.lineTo(8960.0, 4800.0);
			fp.lineTo(8960.0, 3090.0);
			fp.curveTo(8960.0, 2738.0, 8834.0, 2434.0, 8585.0, 2185.0);
			fp.lineTo(7415.0, 1015.0);
			fp.curveTo(7166.0, 766.0, 6862.0, 640.0, 6510.0, 640.0);
			fp.lineTo(2560.0, 640.0);
			fp.lineTo(2560.0, 6498.0);
			fp.closePath();

			g2d.setPaint(active ? shadeColor() : defaultColor);
			g2d.fill(fp);
		}

		fp = new GeneralPath();

		fp.moveTo(3840.0, 2560.0);
		fp.lineTo(5760.0, 2560.0);
		fp.lineTo(5760.0, 3200.0);
		fp.lineTo(3840.0, 3200.0);
		fp.lineTo(3840.0, 2560.0);
		fp.closePath();

		fp.moveTo(3840.0, 3840.0);
		fp.lineTo(7680.0, 3840.0);
		fp.lineTo(7680.0, 4480.0);
		fp.lineTo(3840.0, 4480.0);
		fp.lineTo(3840.0, 3840.0);
		fp.closePath();

		// The final fill sets no paint of its own, so the page outline reuses this colour too.
		fillColor = highlightColor;

		g2d.setPaint(active ? fillColor : defaultColor);
		g2d.fill(fp);

		fp = new GeneralPath();

		// Page outline as one contour: it runs up the inner edge and back along the outer edge,
		// 640 units apart (3200 − 2560). The inner edge steps round the folded corner, and a
		// separate triangle subpath sits in that corner.
		fp.moveTo(2560.0, 6498.0);
		fp.lineTo(3126.0, 5083.0);
		fp.curveTo(3147.0, 5031.0, 3172.0, 4982.0, 3200.0, 4935.0);
		fp.lineTo(3200.0, 1280.0);
		fp.lineTo(6080.0, 1280.0);
		fp.curveTo(6256.0, 1280.0, 6400.0, 1424.0, 6400.0, 1600.0);
		fp.lineTo(6400.0, 3200.0);
		fp.lineTo(8000.0, 3200.0);
		fp.curveTo(8176.0, 3200.0, 8320.0, 3344.0, 8320.0, 3520.0);
		fp.lineTo(8320.0, 4480.0);
		fp.lineTo(8960.0, 4480.0);
		fp.lineTo(8960.0, 3090.0);
		fp.curveTo(8960.0, 2738.0, 8834.0, 2434.0, 8585.0, 2185.0);
		fp.lineTo(7415.0, 1015.0);
		fp.curveTo(7166.0, 766.0, 6862.0, 640.0, 6510.0, 640.0);
		fp.lineTo(2560.0, 640.0);
		fp.lineTo(2560.0, 4160.0);
		fp.lineTo(2560.0, 6498.0);
		fp.closePath();
		fp.moveTo(7040.0, 1600.0);
		fp.lineTo(8000.0, 2560.0);
		fp.lineTo(7040.0, 2560.0);
		fp.lineTo(7040.0, 1600.0);
		fp.closePath();

		g2d.fill(fp);

		// Only one transform was pushed, so this pop leaves the stack empty.
		g2d.setTransform(atrans.pop());
	}
}
