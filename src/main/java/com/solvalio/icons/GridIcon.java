/*
 * Paints a 4×4 checkerboard on a 10240-unit design grid scaled by 0.1, so each cell is 2560 units
 * wide. The eight cells whose column plus row is odd are filled first with a lighter tint of
 * color. The eight even cells are filled second with color itself. Both passes run under one
 * scaled transform, which is saved on entry and restored after the last fill.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class GridIcon extends BaseIcon {
	/**
	 * Multiplier for the channel steps below; it changes only the tint of the odd cells, never the
	 * geometry. With the default 3, red rises by 108, green by 75 and blue by 42, so color
	 * (0,100,200) becomes (108,175,242).
	 */
	private int spacing = 3;

	private static final int RED_STEP = 36;
	private static final int GREEN_STEP = 25;
	private static final int BLUE_STEP = 14;

	public GridIcon(int size) {
		this.size = size;
	}
	
	public GridIcon(int size, int spacing) {
		this.size = size;
		this.spacing = spacing;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean bEnabled) {
		// The saved transform is popped only at the very end, so both fills run under the 0.1
		// scale and the caller gets its own transform back unchanged.
		LinkedList<AffineTransform> list = new LinkedList<AffineTransform>();
		list.push(g2d.getTransform());

		AffineTransform s_tf = new AffineTransform(.1f, 0, 0, .1f, 0, 0);
		g2d.transform(s_tf);

		// Odd cells, for example (0,3) at x 0–2560, y 7680–10240, and (3,0) at x 7680–10240, y
		// 0–2560.
		GeneralPath path = new GeneralPath();
		path.moveTo(0, 7680);
		path.lineTo(2560, 7680);
		path.lineTo(2560, 10240);
		path.lineTo(0, 10240);
		path.closePath();

		path.moveTo(0, 2560);
		path.lineTo(2560, 2560);
		path.lineTo(2560, 5120);
		path.lineTo(0, 5120);
		path.closePath();

		path.moveTo(5120, 2560);
		path.lineTo(7680, 2560);
		path.lineTo(7680, 5120);
		path.lineTo(5120, 5120);
		path.closePath();

		path.moveTo(7680, 7680);
		path.lineTo(7680, 10240);
		path.lineTo(5120, 10240);
		path.lineTo(5120, 7680);
		path.closePath();

		path.moveTo(2560, 7680);
		path.lineTo(2560, 5120);
		path.lineTo(5120, 5120);
		path.lineTo(5120, 7680);
		path.closePath();

		path.moveTo(2560, 2560);
		path.lineTo(2560, 0);
		path.lineTo(5120, 0);
		path.lineTo(5120, 2560);
		path.closePath();

		path.moveTo(7680, 5120);
		path.lineTo(7680, 7680);
		path.lineTo(10240, 7680);
		path.lineTo(10240, 5120);
		path.closePath();

		path.moveTo(10240, 0);
		path.lineTo(10240, 2560);
		path.lineTo(7680, 2560);
		path.lineTo(7680, 0);
		path.closePath();

		// Each channel is capped at 255 but has no lower bound. A negative spacing large enough to
		// push a channel below 0 makes the Color constructor throw. Spacing 0 gives color
		// unchanged.
		g2d.setPaint(bEnabled ? new Color(Math.min(255, color.getRed() + (spacing * RED_STEP)), 
				Math.min(255, color.getGreen() + (spacing * GREEN_STEP)), Math.min(255, color.getBlue() + (spacing * BLUE_STEP)))
				: disabledColor.brighter());
		g2d.fill(path);

		// A fresh path is needed here; appending to the old one would refill the odd cells in the
		// second paint.
		path = new GeneralPath();
		path.moveTo(0, 7680);
		path.lineTo(2560, 7680);
		path.lineTo(2560, 5120);
		path.lineTo(0, 5120);
		path.closePath();

		path.moveTo(0, 2560);
		path.lineTo(2560, 2560);
		path.lineTo(2560, 0);
		path.lineTo(0, 0);
		path.closePath();

		path.moveTo(5120, 2560);
		path.lineTo(7680, 2560);
		path.lineTo(7680, 0);
		path.lineTo(5120, 0);
		path.closePath();

		path.moveTo(7680, 7680);
		path.lineTo(7680, 5120);
		path.lineTo(5120, 5120);
		path.lineTo(5120, 7680);
		path.closePath();

		path.moveTo(2560, 7680);
		path.lineTo(2560, 10240);
		path.lineTo(5120, 10240);
		path.lineTo(5120, 7680);
		path.closePath();

		path.moveTo(2560, 2560);
		path.lineTo(2560, 5120);
		path.lineTo(5120, 5120);
		path.lineTo(5120, 2560);
		path.closePath();

		path.moveTo(7680, 10240);
		path.lineTo(7680, 7680);
		path.lineTo(10240, 7680);
		path.lineTo(10240, 10240);
		path.closePath();

		path.moveTo(10240, 5120);
		path.lineTo(10240, 2560);
		path.lineTo(7680, 2560);
		path.lineTo(7680, 5120);
		path.closePath();

		// When disabled, this pass uses plain disabledColor while the first used its brighter()
		// form, so the checkerboard stays visible in both states.
		g2d.setPaint(bEnabled ? color : disabledColor);
		g2d.fill(path);

		g2d.setTransform(list.pop());
	}
}
