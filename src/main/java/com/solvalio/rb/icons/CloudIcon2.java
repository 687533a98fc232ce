/*
 * Fills two cloud outlines, one in front and one offset behind it, with a single paint chosen from
 * the theme. The drawing happens inside a temporary transform that maps a 48-unit drawing grid
 * onto 1024 units of the incoming space. The transform in force on entry is saved before scaling
 * and put back after both fills, so the caller's Graphics2D transform is unchanged, while the
 * paint set here is left in place.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CloudIcon2 extends BaseIcon {
	
	public CloudIcon2(int h) {
		this.size = h;
	}

	@Override
	protected void paint(Graphics2D g, boolean active) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g.getTransform());
		
		// The two scalings compose into one factor of 1024/48 (about 21.33), so the point (44,
		// 32), for example, ends up at about (938.7, 682.7) in the caller's coordinates.
		g.transform(new AffineTransform(1/48f, 0f, 0f, 1/48f, 0f, 0f));
		
		g.transform(new AffineTransform(1024f, 0f, 0f, 1024f, 0f, 0f));

		GeneralPath cloudFront = new GeneralPath();
		cloudFront.moveTo(40.429f, 35.999f);   
		cloudFront.curveTo(40.429f, 35.999f, 43.319f, 35.606f, 43.899002f, 32.814f);   
		cloudFront.curveTo(43.964f, 32.502f, 44.000004f, 32.161f, 44.000004f, 31.786999f);   
		cloudFront.curveTo(44.000004f, 31.553999f, 43.985004f, 31.332998f, 43.956005f, 31.121998f);   
		cloudFront.curveTo(43.528004f, 27.963997f, 40.104004f, 27.253998f, 40.104004f, 27.253998f);   
		cloudFront.curveTo(40.104004f, 27.253998f, 40.699005f, 23.852997f, 37.561005f, 22.070997f);   
		cloudFront.curveTo(34.423004f, 20.290997f, 31.556004f, 22.070997f, 31.556004f, 22.070997f);   
		cloudFront.curveTo(31.556004f, 22.070997f, 29.878004f, 18.669998f, 25.334003f, 18.669998f);   
		cloudFront.curveTo(19.491003f, 18.669998f, 18.517004f, 25.309998f, 18.517004f, 25.309998f);   
		cloudFront.curveTo(18.517004f, 25.309998f, 13f, 25.636f, 13f, 30.493f);   
		cloudFront.curveTo(13f, 35.352f, 18.031f, 36f, 18.031f, 36f);   
		cloudFront.lineTo(40.429f, 35.999f);   
		cloudFront.closePath();   
		// The paint depends only on the theme, not on active, and the back cloud below reuses it
		// because nothing changes it in between.
		g.setPaint(isDarkTheme() ? highlightColor : new Color(0x1565C0));
		g.fill(cloudFront);   
		   
		// The back outline stays two units clear of the front one, for example x = 11 against 13
		// at y = 30.493 and a top of 16.67 against 18.67, so a thin gap separates the two shapes.
		GeneralPath cloudBack = new GeneralPath();
		cloudBack.moveTo(11f, 30.493f);   
		cloudBack.curveTo(11f, 26.098f, 14.286f, 24.174f, 16.875f, 23.548f);   
		cloudBack.curveTo(17.773f, 20.594f, 20.259f, 16.67f, 25.335f, 16.67f);   
		cloudBack.lineTo(25.352f, 16.671f);   
		cloudBack.lineTo(25.372f, 16.67f);   
		cloudBack.curveTo(28.894f, 16.67f, 31.082f, 18.316f, 32.264f, 19.623001f);   
		cloudBack.curveTo(33.02599f, 19.397408f, 33.81632f, 19.281906f, 34.611f, 19.28f);   
		cloudBack.lineTo(34.622f, 19.281f);   
		cloudBack.lineTo(34.632f, 19.281f);   
		cloudBack.curveTo(34.652f, 19.281f, 34.671f, 19.285f, 34.690998f, 19.285f);   
		cloudBack.curveTo(34.729f, 19.0f, 34.063f, 12.0f, 26.013f, 12.0f);   
		cloudBack.curveTo(20.51f, 12.0f, 18.567001f, 16.691f, 18.567001f, 16.691f);   
		cloudBack.curveTo(18.567001f, 16.691f, 14.575001f, 13.726f, 10.475001f, 17.824f);   
		cloudBack.curveTo(8.370001f, 19.928f, 8.856001f, 23.161999f, 8.856001f, 23.161999f);   
		cloudBack.curveTo(8.856001f, 23.161999f, 4.0f, 23.648f, 4.0f, 28.825f);   
		cloudBack.curveTo(4.001f, 33.515f, 9.018f, 34f, 9.018f, 34f);   
		cloudBack.lineTo(11.825f, 34f);   
		cloudBack.curveTo(11.32f, 33.041f, 11f, 31.886f, 11f, 30.493f);   
		cloudBack.closePath();
		g.fill(cloudBack);
	
		g.setTransform(stack.pop());
	}
}
