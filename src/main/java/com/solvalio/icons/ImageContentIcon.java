/*
 * Paints a picture icon: a disc, two curved bands and a panel with a round hole, inside a
 * rectangular frame. Each part uses a fixed RGB colour, or color and highlightColor when
 * monochrome, and disabledColor when disabled. When built with withContent it also draws quadrants
 * and possibly a badge, and reports its own cache key.
 */
package com.solvalio.icons;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.util.LicenseValidator;
import com.solvalio.rb.icons.BaseIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ImageContentIcon extends BaseIcon {
	
	boolean withContent = false;
	
	public ImageContentIcon(int size) {
		super();
		
		this.size = size;
	}

	public ImageContentIcon(int size, boolean withContent) {
		super();
		
		this.size = size;
		this.withContent = withContent;
	}

	@Override
	public String cacheKey() {
		// Keeps the content variant's key apart from the plain variant's inherited key, with one
		// key per icon height.
		return withContent ? "AddImageContentSVG" + getIconHeight() : super.cacheKey();  //$NON-NLS-1$
	}

	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2.getTransform());
		g2.transform(new AffineTransform(0.09999999403953552f, 0.0f, 0.0f, 0.09999999403953552f, 0.0f, 0.0f));
		
		g2.setPaint(enabled ? (isMonochrome() ? color : new Color(
				0xEDC87E)) : disabledColor);
		// The disc has radius 1300 and is centred near (4487, 3857); it is filled first so it
		// shows through the hole cut in path2 below.
		g2.fill(new Ellipse2D.Double(3187.4599609375d, 2556.610107421875d, 2600d, 2600d));
		GeneralPath path1 = new GeneralPath();
		path1.moveTo(5048.0f, 6149.0f);
		path1.curveTo(3676.0f, 5601.0f, 3179.0f, 4764.0f, 1600.0f, 6080.0f);
		path1.lineTo(1600.0f, 6697.0f);
		path1.lineTo(1715.0f, 6741.0f);
		path1.curveTo(3009.0f, 7239.0f, 4015.0f, 6983.0f, 5048.0f, 6149.0f);
		path1.closePath();
		// This paint stays set for path0 too, so both curved bands share one colour.
		g2.setPaint(enabled ? (isMonochrome() ? highlightColor : new Color(
				0x6EC7AA)) : disabledColor);
		g2.fill(path1);
		GeneralPath path0 = new GeneralPath();
		path0.moveTo(1600.0f, 7040.0f);
		path0.curveTo(5760.0f, 8640.0f, 6720.0f, 2560.0f, 8640.0f, 5440.0f);
		path0.lineTo(8640.0f, 8000.0f);
		path0.lineTo(1600.0f, 8000.0f);
		path0.lineTo(1600.0f, 7040.0f);
		path0.closePath();
		g2.fill(path0);
		GeneralPath path2 = new GeneralPath();
		path2.moveTo(1600.0f, 2240.0f);
		path2.lineTo(8640.0f, 2240.0f);
		path2.lineTo(8640.0f, 4908.0f);
		path2.curveTo(8362.0f, 4585.0f, 8007.0f, 4324.0f, 7563.0f, 4334.0f);
		path2.curveTo(7082.0f, 4345.0f, 6659.0f, 4675.0f, 6317.0f, 4981.0f);
		path2.curveTo(5979.0f, 5284.0f, 5665.0f, 5610.0f, 5327.0f, 5912.0f);
		path2.curveTo(5083.0f, 5824.0f, 4845.0f, 5716.0f, 4599.0f, 5592.0f);
		path2.curveTo(4206.0f, 5393.0f, 3797.0f, 5154.0f, 3358.0f, 5081.0f);
		path2.curveTo(2693.0f, 4972.0f, 2109.0f, 5279.0f, 1600.0f, 5670.0f);
		path2.lineTo(1600.0f, 2240.0f);
		path2.closePath();
		// This circle, of radius 1280 around (4480, 3840), runs opposite to the outer outline, so
		// the default non-zero winding rule leaves it unfilled and the slightly larger disc
		// beneath shows through.
		path2.moveTo(4480.0f, 2560.0f);
		path2.curveTo(3773.0f, 2560.0f, 3200.0f, 3133.0f, 3200.0f, 3840.0f);
		path2.curveTo(3200.0f, 4547.0f, 3773.0f, 5120.0f, 4480.0f, 5120.0f);
		path2.curveTo(5187.0f, 5120.0f, 5760.0f, 4547.0f, 5760.0f, 3840.0f);
		path2.curveTo(5760.0f, 3133.0f, 5187.0f, 2560.0f, 4480.0f, 2560.0f);
		path2.closePath();
		g2.setPaint(enabled ? (isMonochrome() ? highlightColor : new Color(
				0x2584E5)) : disabledColor);
		g2.fill(path2);
		GeneralPath path3 = new GeneralPath();
		path3.moveTo(640.0f, 1280.0f);
		path3.lineTo(9600.0f, 1280.0f);
		path3.lineTo(9600.0f, 8960.0f);
		path3.lineTo(640.0f, 8960.0f);
		path3.closePath();
		// The inner rectangle also runs the other way round, leaving a frame 640 units wide on
		// every side.
		path3.moveTo(1280.0f, 1920.0f);
		path3.lineTo(1280.0f, 8320.0f);
		path3.lineTo(8960.0f, 8320.0f);
		path3.lineTo(8960.0f, 1920.0f);
		path3.closePath();
		g2.setPaint(enabled ? color : disabledColor);
		g2.fill(path3);
		
		if(withContent) {
			// Called while the 0.1 scale is still applied, with the list that holds the entry
			// transform.
			drawQuadrants(g2, transforms, enabled);
			
			// The badge is added only when the PlatformUtils check holds and the license flags are
			// exactly 0.
			if (PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
				drawBadge(g2, transforms);
			}
		}
		
		
		g2.setTransform(transforms.pop());
	}


}
