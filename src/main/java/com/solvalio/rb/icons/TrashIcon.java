/*
 * Draws a trash bin as three filled paths sharing one paint from isEnabled: a body with five
 * vertical slots cut out, a handle, and a lid. All paths use a space scaled by 0.1. The entry
 * transform is pushed onto a stack, restored at the end, and the stack is also handed to
 * drawBadge. A badge appears only for badged instances, and only when a platform check and a
 * license check both pass.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.util.LicenseValidator;
import com.solvalio.pdf.io.PlatformUtils;

public class TrashIcon extends BaseIcon {

	/**
	 * Set only by the two-argument constructor; paint still gates the badge on further checks.
	 */
	private boolean badged = false;
	
	public TrashIcon(int size){
		super();
		this.size = size;
	}
	
	public TrashIcon(int size, boolean badged){
		super();
		this.size = size;
		this.badged = badged;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.rb.icons.BaseIcon#paintIcon(java.awt.Graphics2D, boolean)
	 */
	@Override
	protected void paint(Graphics2D g2d, boolean isEnabled){
		
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g2d.getTransform());
		AffineTransform scale = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);
		
		g2d.transform(scale);
		
		//bin
		GeneralPath bin = new GeneralPath();
		bin.moveTo(2240, 3520);
		bin.lineTo(8000, 3520);
		bin.lineTo(8000, 9024);
		bin.curveTo(8000, 9341, 7712, 9600, 7360, 9600);
		bin.lineTo(2880, 9600);
		bin.curveTo(2528, 9600, 2240, 9341, 2240, 9024);
		bin.lineTo(2240, 3520);
		bin.closePath();
		
		// Each slot contour winds opposite to the body outline, so the non-zero rule cuts it out.
		// The slots run from y 3840 to 8960 and are 312 wide at the ends, 640 next in and 1280 at
		// the centre x 5120.
		bin.moveTo(7524, 3840);
		bin.curveTo(7438, 3840, 7368, 4127, 7368, 4480);
		bin.lineTo(7368, 8320);
		bin.curveTo(7368, 8672, 7438, 8960, 7524, 8960);
		bin.curveTo(7610, 8960, 7680, 8672, 7680, 8320);
		bin.lineTo(7680, 4480);
		bin.curveTo(7680, 4128, 7610, 3840, 7524, 3840);
		bin.closePath();
		
		bin.moveTo(5120, 3840);
		bin.curveTo(4767, 3840, 4480, 4127, 4480, 4480);
		bin.lineTo(4480, 8320);
		bin.curveTo(4480, 8672, 4768, 8960, 5120, 8960);
		bin.curveTo(5472, 8960, 5760, 8672, 5760, 8320);
		bin.lineTo(5760, 4480);
		bin.curveTo(5760, 4128, 5473, 3840, 5120, 3840);
		bin.closePath();
		
		bin.moveTo(3520, 3840);
		bin.curveTo(3344, 3840, 3200, 4127, 3200, 4480);
		bin.lineTo(3200, 8320);
		bin.curveTo(3200, 8672, 3344, 8960, 3520, 8960);
		bin.curveTo(3696, 8960, 3840, 8672, 3840, 8320);
		bin.lineTo(3840, 4480);
		bin.curveTo(3840, 4128, 3696, 3840, 3520, 3840);
		bin.closePath();
		
		bin.moveTo(2716, 3840);
		bin.curveTo(2630, 3840, 2560, 4128, 2560, 4480);
		bin.lineTo(2560, 8320);
		bin.curveTo(2560, 8672, 2630, 8960, 2716, 8960);
		bin.curveTo(2802, 8960, 2872, 8672, 2872, 8320);
		bin.lineTo(2872, 4480);
		bin.curveTo(2872, 4128, 2802, 3840, 2716, 3840);
		bin.closePath();
		
		bin.moveTo(6720, 3840);
		bin.curveTo(6544, 3840, 6400, 4127, 6400, 4480);
		bin.lineTo(6400, 8320);
		bin.curveTo(6400, 8672, 6544, 8960, 6720, 8960);
		bin.curveTo(6896, 8960, 7040, 8672, 7040, 8320);
		bin.lineTo(7040, 4480);
		bin.curveTo(7040, 4128, 6896, 3840, 6720, 3840);
		bin.closePath();
		
		g2d.setPaint(isEnabled ? color : disabledColor);
		g2d.fill(bin);

		//handle
		GeneralPath handle = new GeneralPath();
		// A bridge whose opening spans x 4480 to 5760 below y 1600; its legs end at y 1930, just
		// over the lid's top edge at 1920, so the two shapes join.
		handle.moveTo(4480,1930);
		handle.lineTo(3840,1930);
		handle.lineTo(3840,1600);
		handle.curveTo(3840,1424,3984,1280,4160,1280);
		handle.lineTo(6080,1280);
		handle.curveTo(6256,1280,6400,1424,6400,1600);
		handle.lineTo(6400,1930);
		handle.lineTo(5760, 1930);
		handle.lineTo(5760, 1600);
		handle.lineTo(4480, 1600);
		handle.lineTo(4480,1930);
		handle.closePath();
		
		g2d.fill(handle);

		//lid
		GeneralPath lid = new GeneralPath();
		lid.moveTo(2560,1920);
		lid.lineTo(7680,1920);
		lid.curveTo(8033,1920,8320,2208,8320,2560);
		lid.lineTo(8320,3200);
		lid.lineTo(1920,3200);
		lid.lineTo(1920,2560);
		lid.curveTo(1920,2207,2207,1920,2560,1920);
		lid.closePath();
		
		g2d.fill(lid);

		// This runs before the pop, while the scaled transform is still set and the stack still
		// holds the entry transform, and only when getLicenseFlags() returns 0.
		if(badged && PlatformUtils.isPdfStudio()) {
			if(LicenseValidator.getLicenseFlags() == 0)
				drawBadge(g2d, transformStack);
		}

		g2d.setTransform(transformStack.pop());	
	}
}
