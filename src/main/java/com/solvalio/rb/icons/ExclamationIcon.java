/*
 * Paints three vertical rounded bars, each broken by a gap, with a two-part handle sitting in each
 * gap at a different height, all in coordinates scaled to a tenth. The bar segments and the
 * handles are two separate paths, filled one after the other, and the caller's transform is
 * restored at the end. The size-and-color constructor stores the color, sets useCustomColor and
 * clears filled; the size-only constructor leaves those at their defaults.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ExclamationIcon extends BaseIcon {
	
	/**
	 * Set only by the color constructor; selects color rather than color for the bars.
	 */
	private boolean useCustomColor = false;
	
	public ExclamationIcon(int size) {
		this.size = size;
	}
	
	public ExclamationIcon(int size, Color color) {
		this.size = size;
		this.color = color;
		this.useCustomColor = true;
		filled = false;
	}

	@Override
	protected void paint(Graphics2D g2, boolean enabled) {		
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2.getTransform());

		// Every coordinate below is ten times the final size, so a bar 640 wide ends up 64 wide
		// after this scale.
		g2.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		GeneralPath exclamation = new GeneralPath();
		// Bars are 640 wide and centered on x 2240, 5120 and 8000, and the curves give their ends
		// a radius of 320. Each bar's upper and lower pieces are separate closed subpaths.
		exclamation.moveTo(2240, 1280);
		exclamation.lineTo(2240, 1280);
		exclamation.curveTo(2416, 1280, 2560, 1424, 2560, 1600);
		exclamation.lineTo(2560, 3200);
		exclamation.lineTo(1920, 3200);
		exclamation.lineTo(1920, 1600);
		exclamation.curveTo(1920, 1424, 2064, 1280, 2240, 1280);
		exclamation.closePath();
		// The left bar's upper piece spans y 1280 to 3200 and its lower piece spans 5440 to 8960,
		// which leaves the gap where its handle sits.
		exclamation.moveTo(2560, 5440);
		exclamation.lineTo(2560, 8640);
		exclamation.curveTo(2560, 8816, 2416, 8960, 2240, 8960);
		exclamation.lineTo(2240, 8960);
		exclamation.curveTo(2064, 8960, 1920, 8816, 1920, 8640);
		exclamation.lineTo(1920, 5440);
		exclamation.lineTo(2560, 5440);
		exclamation.closePath();
		// The right bar's gap runs from y 2240 to 4480, higher than the left bar's gap.
		exclamation.moveTo(8000, 1280);
		exclamation.lineTo(8000, 1280);
		exclamation.curveTo(8176, 1280, 8320, 1424, 8320, 1600);
		exclamation.lineTo(8320, 2240);
		exclamation.lineTo(7680, 2240);
		exclamation.lineTo(7680, 1600);
		exclamation.curveTo(7680, 1424, 7824, 1280, 8000, 1280);
		exclamation.closePath();
		exclamation.moveTo(8320, 4480);
		exclamation.lineTo(8320, 8640);
		exclamation.curveTo(8320, 8816, 8176, 8960, 8000, 8960);
		exclamation.lineTo(8000, 8960);
		exclamation.curveTo(7824, 8960, 7680, 8816, 7680, 8640);
		exclamation.lineTo(7680, 4480);
		exclamation.lineTo(8320, 4480);
		exclamation.closePath();
		// The middle bar's gap runs from y 5760 to 8000, the lowest of the three.
		exclamation.moveTo(5120, 1280);
		exclamation.lineTo(5120, 1280);
		exclamation.curveTo(5296, 1280, 5440, 1424, 5440, 1600);
		exclamation.lineTo(5440, 5760);
		exclamation.lineTo(4800, 5760);
		exclamation.lineTo(4800, 1600);
		exclamation.curveTo(4800, 1424, 4944, 1280, 5120, 1280);
		exclamation.closePath();
		exclamation.moveTo(5440, 8000);
		exclamation.lineTo(5440, 8640);
		exclamation.curveTo(5440, 8816, 5296, 8960, 5120, 8960);
		exclamation.lineTo(5120, 8960);
		exclamation.curveTo(4944, 8960, 4800, 8816, 4800, 8640);
		exclamation.lineTo(4800, 8000);
		exclamation.lineTo(5440, 8000);
		exclamation.closePath();
		
		// Without a custom color the bars use color while the knobs below use color,
		// giving two tones.
		g2.setPaint(useCustomColor ? color : color);
		g2.fill(exclamation);
		
		// A fresh path lets the handles get their own setPaint and fill after the bars.
		exclamation = new GeneralPath();
		// Each handle is 1920 wide, centered on its bar, and made of two rounded halves 640 tall
		// with a 320 gap between them. For the left bar the halves cover y 3520 to 4160 and 4480
		// to 5120, leaving 320 clear to the bar ends at 3200 and 5440.
		exclamation.moveTo(1600, 3520);
		exclamation.lineTo(2880, 3520);
		exclamation.curveTo(3056, 3520, 3200, 3664, 3200, 3840);
		exclamation.lineTo(3200, 4160);
		exclamation.lineTo(1280, 4160);
		exclamation.lineTo(1280, 3840);
		exclamation.curveTo(1280, 3664, 1424, 3520, 1600, 3520);
		exclamation.closePath();
		exclamation.moveTo(3200, 4480);
		exclamation.lineTo(3200, 4800);
		exclamation.curveTo(3200, 4976, 3056, 5120, 2880, 5120);
		exclamation.lineTo(1600, 5120);
		exclamation.curveTo(1424, 5120, 1280, 4976, 1280, 4800);
		exclamation.lineTo(1280, 4480);
		exclamation.lineTo(3200, 4480);
		exclamation.closePath();

		// The right handle sits in that bar's gap at y 2560 to 4160, again 320 from each bar end.
		exclamation.moveTo(7360, 2560);
		exclamation.lineTo(8640, 2560);
		exclamation.curveTo(8816, 2560, 8960, 2704, 8960, 2880);
		exclamation.lineTo(8960, 3200);
		exclamation.lineTo(7040, 3200);
		exclamation.lineTo(7040, 2880);
		exclamation.curveTo(7040, 2704, 7184, 2560, 7360, 2560);
		exclamation.closePath();
		exclamation.moveTo(8960, 3520);
		exclamation.lineTo(8960, 3840);
		exclamation.curveTo(8960, 4016, 8816, 4160, 8640, 4160);
		exclamation.lineTo(7360, 4160);
		exclamation.curveTo(7184, 4160, 7040, 4016, 7040, 3840);
		exclamation.lineTo(7040, 3520);
		exclamation.lineTo(8960, 3520);
		exclamation.closePath();

		// The middle handle fills y 6080 to 7680, between the middle bar's pieces that end at 5760
		// and resume at 8000.
		exclamation.moveTo(4480, 6080);
		exclamation.lineTo(5760, 6080);
		exclamation.curveTo(5936, 6080, 6080, 6224, 6080, 6400);
		exclamation.lineTo(6080, 6720);
		exclamation.lineTo(4160, 6720);
		exclamation.lineTo(4160, 6400);
		exclamation.curveTo(4160, 6224, 4304, 6080, 4480, 6080);
		exclamation.closePath();
		exclamation.moveTo(6080, 7040);
		exclamation.lineTo(6080, 7360);
		exclamation.curveTo(6080, 7536, 5936, 7680, 5760, 7680);
		exclamation.lineTo(4480, 7680);
		exclamation.curveTo(4304, 7680, 4160, 7536, 4160, 7360);
		exclamation.lineTo(4160, 7040);
		exclamation.lineTo(6080, 7040);
		exclamation.closePath();
		
		g2.setPaint(color);
		g2.fill(exclamation);

		// Popping the saved transform undoes the 0.1 scale for whatever the caller draws next with
		// this Graphics2D.
		g2.setTransform(stack.pop());
	}
}
