/*
 * Draws two H-shaped marks along one edge and three hollow frames of different sizes, on the
 * shared 10240-unit grid. The vertical flag, fixed at construction, turns the whole drawing a
 * quarter turn and adds a suffix to cacheKey so the two variants get distinct keys.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class OrientationIcon extends BaseIcon {
	private boolean vertical = false;

	public OrientationIcon(int size, boolean vertical){
		super();
		this.size = size;
		this.vertical = vertical;
	}
	
	@Override
	public String cacheKey() {
		return super.cacheKey() + (vertical ? "Vert" : "Horiz"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> origTx = new LinkedList<AffineTransform>();
		origTx.push(g2.getTransform());
		g2.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));

		if (vertical){
			origTx.push(g2.getTransform());
			// Maps (x, y) to (10240 − y, x), a quarter turn that stays inside the 0 to 10240
			// square. For example, (1920, 0) lands at (10240, 1920), so the top-edge marks move to
			// the right edge.
			g2.transform(new AffineTransform(0.0f, 1.0f, -1.0f, 0.0f, 10240.0f, 0.0f));
		}
		
		GeneralPath gp = new GeneralPath();
		// Each mark is a 2560-by-1920 block with 640-deep notches cut from the middle of its top
		// and bottom, leaving two posts joined by a crossbar.
		gp.moveTo(1920, 0); gp.lineTo(2560, 0); gp.lineTo(2560, 640); 
		gp.lineTo(3840, 640); gp.lineTo(3840, 0); 
		gp.lineTo(4480, 0); gp.lineTo(4480, 1920); 
		gp.lineTo(3840, 1920); gp.lineTo(3840, 1280);
		gp.lineTo(2560, 1280); gp.lineTo(2560, 1920);
		gp.lineTo(1920, 1920);
		gp.closePath();
		
		gp.moveTo(5760, 0); gp.lineTo(6400, 0); gp.lineTo(6400, 640); 
		gp.lineTo(7680, 640); gp.lineTo(7680, 0); 
		gp.lineTo(8320, 0); gp.lineTo(8320, 1920); 
		gp.lineTo(7680, 1920); gp.lineTo(7680, 1280);
		gp.lineTo(6400, 1280); gp.lineTo(6400, 1920);
		gp.lineTo(5760, 1920);
		gp.closePath();
		
		g2.setPaint(enabled ? color : disabledColor);
		g2.fill(gp);
		
		gp = new GeneralPath();
		// Each outer rectangle is traced clockwise and its inner rectangle the other way. Under
		// GeneralPath's default non-zero winding rule the inner one becomes a hole, so one fill
		// yields three frames.
		gp.moveTo(640, 2560); gp.lineTo(2560,2560); gp.lineTo(2560, 8320); gp.lineTo(640, 8320);
		gp.closePath();
		
		gp.moveTo(1920, 3200); gp.lineTo(1280,3200); gp.lineTo(1280, 7680); gp.lineTo(1920, 7680);
		gp.closePath();
		
		gp.moveTo(7680, 3200); gp.lineTo(9600, 3200); gp.lineTo(9600, 8960); gp.lineTo(7680, 8960);
		gp.closePath();
		
		gp.moveTo(8960, 3840); gp.lineTo(8320, 3840); gp.lineTo(8320, 8320); gp.lineTo(8960, 8320);
		gp.closePath();
		
		gp.moveTo(3840, 3840); gp.lineTo(6400, 3840); gp.lineTo(6400, 7680); gp.lineTo(3840, 7680);
		gp.closePath();
		
		gp.moveTo(5760, 4480); gp.lineTo(4480, 4480); gp.lineTo(4480, 7040); gp.lineTo(5760, 7040);
		gp.closePath();
		
		g2.setPaint(enabled ? highlightColor : disabledColor);
		g2.fill(gp);
		
		// Pops in reverse order of the pushes: with the rotation, the first pop removes it and the
		// second restores the caller's transform; without it, one pop suffices.
		g2.setTransform(origTx.pop());
		if (vertical){
			g2.setTransform(origTx.pop());
		}
	}
}
