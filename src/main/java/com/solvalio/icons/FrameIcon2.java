/*
 * Draws an icon from three filled shapes in coordinates scaled down by ten: a square ring near the
 * bottom-right, a diagonal shape from near the top-left toward the centre, and a wide border along
 * the top and left edges. The highlighted flag gives the ring the highlight color and sends the
 * other two shapes to the disabled color. With withBadge set and two static checks passing,
 * drawBadge runs before the caller's transform is restored.
 */
package com.solvalio.icons;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.util.LicenseValidator;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FrameIcon2 extends BaseIcon {
	private boolean highlighted = false;
	private boolean withBadge = false;

	/**
	 * Leaves withBadge false, so this form never calls drawBadge.
	 */
	public FrameIcon2(int size, boolean highlighted) {
		super.size = size;
		this.highlighted = highlighted;
	}

	public FrameIcon2(int size, boolean highlighted, boolean withBadge) {
		super.size = size;
		this.highlighted = highlighted;
		this.withBadge = withBadge;
	}

	protected void paint(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, 0));

		GeneralPath page;
		
		page = new GeneralPath();
		// The outer and inner squares run in opposite directions, so under GeneralPath's default
		// non-zero winding rule the inner one is a hole, leaving a ring 640 units wide (6400 to
		// 7040).
		page.moveTo(6400, 6400);
		page.lineTo(6400, 8960);
		page.lineTo(8960, 8960);
		page.lineTo(8960, 6400);
		page.closePath();
		page.moveTo(8320, 7040);
		page.lineTo(8320, 8320);
		page.lineTo(7040, 8320);
		page.lineTo(7040, 7040);
		page.closePath();
		g2d.setPaint(enabled ? (highlighted ? highlightColor : color) : disabledColor);
		g2d.fill(page);

		page = new GeneralPath();
		page.moveTo(3520, 4800);
		page.lineTo(3106, 5214);
		page.curveTo(3013, 5307, 2986, 5440, 3037, 5562);
		page.curveTo(3087, 5685, 3200, 5760, 3333, 5760);
		page.lineTo(5440, 5760);
		page.curveTo(5616, 5760, 5760, 5616, 5760, 5440);
		page.lineTo(5760, 3333);
		page.curveTo(5760, 3200, 5685, 3087, 5562, 3037);
		page.curveTo(5440, 2986, 5307, 3013, 5214, 3106);
		page.lineTo(4800, 3520);
		page.lineTo(3190, 1910);
		page.lineTo(1916, 1910);
		page.lineTo(1910, 1916);
		page.lineTo(1910, 3190);
		page.closePath();
		g2d.setPaint(enabled && !highlighted ? grayColor : disabledColor);
		g2d.fill(page);

		page = new GeneralPath();
		page.moveTo(1280, 1280);
		page.lineTo(1280, 8960);
		page.lineTo(6080, 8960);
		page.lineTo(6080, 8320);
		page.lineTo(1920, 8320);
		page.lineTo(1920, 1920);
		page.lineTo(8320, 1920);
		page.lineTo(8320, 6080);
		page.lineTo(8960, 6080);
		page.lineTo(8960, 1280);
		page.closePath();
		// No setPaint here: the border reuses the paint chosen for the previous shape.
		g2d.fill(page);
		
        if(withBadge && PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
        	drawBadge(g2d, transforms);
        }
        
		g2d.setTransform(transforms.pop());
	}
}
