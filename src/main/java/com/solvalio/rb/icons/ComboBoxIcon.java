/*
 * Paints an icon in three filled layers on a grid scaled by 0.1, so a path point at 9600 lands at
 * 960 in the caller's units. Two gray bars sit inside a frame, and a rounded panel above them has
 * a rectangle and a downward arrow cut out. The caller's transform is pushed before scaling and
 * popped last, so it is left unchanged, and drawBadge may run in between while the scale is still
 * in force.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.util.LicenseValidator;

public class ComboBoxIcon extends BaseIcon {

	public ComboBoxIcon(int size) {
		super();
		
		this.size = size;
	}
	
	@Override
	protected void paint(Graphics2D g, boolean enabled) {

		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());  // Save our initial transform matrix so that we can restore it later.
		
		// Scale the path coordinates down to the icon size.
		g.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));
	
		// Two separate 3840-by-640 rectangles share one path, at y 5760 and 7040, both inside the
		// frame's hole.
		GeneralPath topBar = new GeneralPath();
		topBar.moveTo(1920.0f, 5760.0f);
		topBar.lineTo(1920.0f, 6400.0f);
		topBar.lineTo(5760.0f, 6400.0f);
		topBar.lineTo(5760.0f, 5760.0f);
		topBar.closePath();
		topBar.moveTo(1920.0f, 7040.0f);
		topBar.lineTo(1920.0f, 7680.0f);
		topBar.lineTo(5760.0f, 7680.0f);
		topBar.lineTo(5760.0f, 7040.0f);
		topBar.closePath();
		
		g.setPaint(enabled ? grayColor : disabledColor);
		g.fill(topBar);
		
		// The inner rectangle winds opposite to the outer one, so GeneralPath's default non-zero
		// rule leaves it as a hole.
		GeneralPath middle = new GeneralPath();
		middle.moveTo(640.0f, 5110.0f);
		middle.lineTo(7040.0f, 5110.0f);
		middle.lineTo(7040.0f, 8960.0f);
		middle.lineTo(640.0f, 8960.0f);
		middle.closePath();
		middle.moveTo(1280.0f, 5120.0f);
		middle.lineTo(1280.0f, 8320.0f);
		middle.lineTo(6400.0f, 8320.0f);
		middle.lineTo(6400.0f, 5120.0f);
		middle.closePath();
		
		g.setPaint(enabled ? color : disabledColor);
		g.fill(middle);
		
		// The hole and the arrow wind opposite to the outline, so both are cut out.
		GeneralPath folder = new GeneralPath();
		folder.moveTo(640.0f, 1920.0f);
		folder.lineTo(9280.0f, 1920.0f);
		folder.curveTo(9456.0f, 1920.0f, 9600.0f, 2064.0f, 9600.0f, 2240.0f);
		folder.lineTo(9600.0f, 4800.0f);
		folder.curveTo(9600.0f, 4976.0f, 9456.0f, 5120.0f, 9280.0f, 5120.0f);
		folder.lineTo(640.0f, 5120.0f);
		folder.lineTo(640.0f, 1920.0f);
		folder.closePath();
		folder.moveTo(1280.0f, 2560.0f);
		folder.lineTo(1280.0f, 4480.0f);
		folder.lineTo(6400.0f, 4480.0f);
		folder.lineTo(6400.0f, 2560.0f);
		folder.lineTo(1280.0f, 2560.0f);
		folder.closePath();
		folder.moveTo(7053.0f, 2880.0f);
		folder.curveTo(6990.0f, 2880.0f, 6936.0f, 2914.0f, 6909.0f, 2971.0f);
		folder.curveTo(6881.0f, 3027.0f, 6889.0f, 3091.0f, 6928.0f, 3140.0f);
		folder.lineTo(7875.0f, 4324.0f);
		folder.curveTo(7906.0f, 4363.0f, 7950.0f, 4384.0f, 8000.0f, 4384.0f);
		folder.curveTo(8050.0f, 4384.0f, 8094.0f, 4363.0f, 8125.0f, 4324.0f);
		folder.lineTo(9072.0f, 3140.0f);
		folder.curveTo(9111.0f, 3091.0f, 9119.0f, 3027.0f, 9091.0f, 2971.0f);
		folder.curveTo(9064.0f, 2914.0f, 9010.0f, 2880.0f, 8947.0f, 2880.0f);
		folder.lineTo(7053.0f, 2880.0f);
		folder.closePath();
		
		// Reuses the paint set for the frame.
		g.fill(folder);

		// drawBadge gets the stack whose top is still the caller's transform.
		if (PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
			drawBadge(g, transforms);
		}
		
		// Reset our transform matrix to its initial state.
		g.setTransform(transforms.pop());	

	}

}
