/*
 * Paints a document with a clip, a check mark and a pencil crossing its right edge, each part a
 * filled path in coordinates scaled by one tenth. The caller's transform is saved on a stack first
 * and restored last. Without hover every part is disabledColor; with hover the pencil and check
 * mark use color, the page uses color or a fixed colour depending on isMonochrome(), and the clip
 * uses highlightColor. Several fills reuse the last paint set, so the order of setPaint calls
 * decides each part's colour.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class EditDocumentIcon extends BaseIcon {

	public EditDocumentIcon(int size) {
		super.size = size;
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
		
		// Path coordinates reach about 9771, so after this scale they reach about 977 in the
		// caller's space.
		g.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, 0));
		
		// pencil tip
		GeneralPath shape = new GeneralPath();
		shape.moveTo(5964.000, 7963.000);
		shape.lineTo(5208.000, 8215.000);
		shape.curveTo(5120.000, 8245.000, 5029.000, 8223.000, 4963.000, 8157.000);
		shape.curveTo(4897.000, 8091.000, 4875.000, 8000.000, 4905.000, 7912.000);
		shape.lineTo(5157.000, 7156.000);
		shape.lineTo(5964.000, 7963.000);
		shape.closePath();
		
		// This paint stays in effect for the pencil body, pencil end and check mark, which fill
		// without setting their own.
		g.setPaint(hover? color : disabledColor);
		g.fill(shape);

		// pencil body
		shape = new GeneralPath();
		// The lower edge runs parallel to the tip's inner edge about 15 units away (y − x is 2014
		// versus the tip's 1999), and the detour through (6500, 7447) and (5673, 6620) cuts a
		// triangular notch into that end.
		shape.moveTo(5447.000, 6393.000);
		shape.lineTo(7680.000, 4160.000);
		shape.lineTo(8960.000, 5440.000);
		shape.lineTo(6727.000, 7673.000);
		shape.curveTo(6690.000, 7710.000, 6651.000, 7734.000, 6601.000, 7751.000);
		shape.lineTo(5953.000, 7967.000);
		shape.lineTo(5953.000, 7967.000);
		shape.lineTo(5700.000, 7714.000);
		shape.lineTo(6500.000, 7447.000);
		shape.lineTo(5673.000, 6620.000);
		shape.lineTo(5406.000, 7420.000);
		shape.lineTo(5153.000, 7167.000);
		shape.lineTo(5153.000, 7167.000);
		shape.lineTo(5369.000, 6519.000);
		shape.curveTo(5386.000, 6469.000, 5410.000, 6430.000, 5447.000, 6393.000);
		shape.closePath();
		
		g.fill(shape);

		// pencil end
		shape = new GeneralPath();
		// The cap's inner edge, through (7906, 3934) and (9186, 5214), lies parallel to the body's
		// edge through (7680, 4160) and (8960, 5440), leaving a strip about 320 units wide between
		// them.
		shape.moveTo(7906.000, 3934.000);
		shape.lineTo(8367.000, 3473.000);
		shape.curveTo(8491.000, 3349.000, 8695.000, 3349.000, 8819.000, 3473.000);
		shape.lineTo(9647.000, 4301.000);
		shape.curveTo(9771.000, 4425.000, 9771.000, 4629.000, 9647.000, 4753.000);
		shape.lineTo(9186.000, 5214.000);
		shape.lineTo(7906.000, 3934.000);
		shape.closePath();
		
		g.fill(shape);


		// check mark
		shape = new GeneralPath();
		// Corner joint at (4800, 4800); the short arm rises left to about (4047, 4273) and the
		// long arm right to about (6513, 3313).
		shape.moveTo(3633.000, 4687.000);
		shape.lineTo(4047.000, 4273.000);
		shape.curveTo(4109.000, 4211.000, 4211.000, 4211.000, 4273.000, 4273.000);
		shape.lineTo(4800.000, 4800.000);
		shape.lineTo(6287.000, 3313.000);
		shape.curveTo(6349.000, 3251.000, 6451.000, 3251.000, 6513.000, 3313.000);
		shape.lineTo(6927.000, 3727.000);
		shape.curveTo(6989.000, 3789.000, 6989.000, 3891.000, 6927.000, 3953.000);
		shape.lineTo(4913.000, 5967.000);
		shape.curveTo(4851.000, 6029.000, 4749.000, 6029.000, 4687.000, 5967.000);
		shape.lineTo(3633.000, 4913.000);
		shape.curveTo(3571.000, 4851.000, 3571.000, 4749.000, 3633.000, 4687.000);
		shape.closePath();
		
		g.fill(shape);
		
		// document
		shape = new GeneralPath();
		// Three pieces: a 640-wide border on the left, bottom and lower right, an upper-right
		// piece, and a bar spanning 3840–6400 by 1920–2240. The right border is absent between y
		// 3707 and 6533, where the pencil lies, so filling the page after the pencil doesn't cover
		// it.
		shape.moveTo(2560.000, 1920.000);
		shape.lineTo(2560.000, 8960.000);
		shape.lineTo(7680.000, 8960.000);
		shape.lineTo(7680.000, 7173.000);
		shape.lineTo(8320.000, 6533.000);
		shape.lineTo(8320.000, 8960.000);
		shape.curveTo(8320.000, 9312.000, 8032.000, 9600.000, 7680.000, 9600.000);
		shape.lineTo(2560.000, 9600.000);
		shape.curveTo(2208.000, 9600.000, 1920.000, 9313.000, 1920.000, 8960.000);
		shape.lineTo(1920.000, 2560.000);
		shape.curveTo(1920.000, 2207.000, 2208.000, 1920.000, 2560.000, 1920.000);
		shape.closePath();
		shape.moveTo(7680.000, 3707.000);
		shape.lineTo(7680.000, 1920.000);
		shape.curveTo(8033.000, 1920.000, 8320.000, 2208.000, 8320.000, 2560.000);
		shape.lineTo(8320.000, 3121.000);
		shape.curveTo(8255.000, 3151.000, 8194.000, 3193.000, 8141.000, 3247.000);
		shape.lineTo(7680.000, 3707.000);
		shape.closePath();
		shape.moveTo(3840.000, 1920.000);
		shape.lineTo(6400.000, 1920.000);
		shape.lineTo(6400.000, 2240.000);
		shape.lineTo(3840.000, 2240.000);
		shape.lineTo(3840.000, 1920.000);
		shape.closePath();
		
		// Non-hover paints the page with disabledColor; hover uses getFillColor in monochrome
		// mode, else a fixed colour.
		g.setPaint(hover? (isMonochrome()?color:new Color(0xEDC87E)) : disabledColor);
		g.fill(shape);
		
		// clip
		shape = new GeneralPath();
		// The outer clip outline winds opposite to both the inner rounded rectangle and the knob's
		// circle, so under GeneralPath's default non-zero rule both are holes: the 3520–6720 by
		// 1600–2560 opening lets the page's top bar show through, and a circle of radius 320 at
		// (5120, 960) is cut out of the knob.
		shape.moveTo(3840.000, 1600.000);
		shape.curveTo(3665.000, 1600.000, 3520.000, 1745.000, 3520.000, 1920.000);
		shape.lineTo(3520.000, 2240.000);
		shape.curveTo(3520.000, 2415.000, 3665.000, 2560.000, 3840.000, 2560.000);
		shape.lineTo(6400.000, 2560.000);
		shape.curveTo(6575.000, 2560.000, 6720.000, 2415.000, 6720.000, 2240.000);
		shape.lineTo(6720.000, 1920.000);
		shape.curveTo(6720.000, 1744.000, 6575.000, 1600.000, 6400.000, 1600.000);
		shape.lineTo(3840.000, 1600.000);
		shape.closePath();
		shape.moveTo(6400.000,960.000);
		shape.curveTo(6929.000, 960.000, 7360.000, 1391.000, 7360.000, 1920.000);
		shape.lineTo(7360.000, 2240.000);
		shape.curveTo(7360.000, 2769.000, 6929.000, 2880.000, 6400.000, 2880.000);
		shape.lineTo(3840.000, 2880.000);
		shape.curveTo(3311.000, 2880.000, 2880.000, 2769.000, 2880.000, 2240.000);
		shape.lineTo(2880.000, 1920.000);
		shape.curveTo(2880.000, 1391.000, 3311.000, 960.000, 3840.000, 960.000);
		shape.curveTo(3840.000, 783.000, 4413.000, 320.000, 5120.000, 320.000);
		shape.curveTo(5827.000, 320.000, 6400.000, 783.000, 6400.000, 960.000);
		shape.closePath();
		shape.moveTo(5120.000, 640.000);
		shape.curveTo(4943.000, 640.000, 4800.000, 783.000, 4800.000, 960.000);
		shape.curveTo(4800.000, 1137.000, 4943.000, 1280.000, 5120.000, 1280.000);
		shape.curveTo(5297.000, 1280.000, 5440.000, 1137.000, 5440.000, 960.000);
		shape.curveTo(5440.000, 783.000, 5297.000, 640.000, 5120.000, 640.000);
		shape.closePath();
		
		g.setPaint(hover? highlightColor : disabledColor);
		g.fill(shape);
				
		// Restores the transform saved at the start; without it the one-tenth scale would carry
		// into later painting on the same Graphics2D.
		g.setTransform(ll.pop());
	}


}
