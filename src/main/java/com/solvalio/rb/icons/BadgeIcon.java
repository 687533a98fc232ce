package com.solvalio.rb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/*
 * An icon made up of multiple elliptical parts.
 */
public class BadgeIcon extends BaseIcon {
	
	// Create a badge icon with a particular size.
	public BadgeIcon(int size) {
		super();
		
		this.size = size;
	
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		// Shapes are painted in order, so later ones cover earlier ones: gray top, bottom stroke,
		// rim stroke, band, then inner ellipse.
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());  // Save our initial transform matrix so that we can restore it later.

		// Scale the path coordinates down to the icon size.
		g.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));
		
		// This is our icon's top ellipse, filled in gray.
		GeneralPath outline = new GeneralPath();
		outline.moveTo(5234.67f, 640.0f);
		outline.curveTo(6702.78f, 640.0f, 7884.69f, 1109.76f, 7884.69f, 1693.27f);
		outline.lineTo(7884.69f, 1725.8804f);
		outline.curveTo(7884.69f, 2309.3933f, 6702.78f, 2779.1204f, 5234.67f, 2779.1204f);
		outline.curveTo(3766.56f, 2779.1204f, 2584.69f, 2309.3884f, 2584.69f, 1725.8804f);
		outline.lineTo(2584.69f, 1693.27f);
		outline.curveTo(2584.69f, 1109.758f, 3766.5698f, 640.0f, 5234.67f, 640.0f);
		outline.closePath();
		
		// Set the color of the outline and fill it.
		g.setPaint(enabled ? new Color(0x9E9E9E) : disabledColor);
		
		// The enabled gray is a fixed value rather than color or grayColor, so it does not follow
		// either of them.
		g.fill(outline);
		
		// This is our icon's bottom ellipse, drawn as an outline.
		GeneralPath bottom = new GeneralPath();
		bottom.moveTo(9208.89f, 7628.68f);
		bottom.curveTo(9208.89f, 8494.19f, 7386.78f, 9277.46f, 5139.1094f, 9277.46f);
		bottom.curveTo(2891.439f, 9277.46f, 1069.3293f, 8494.189f, 1069.3293f, 7628.6797f);
		bottom.curveTo(1069.3293f, 6763.1655f, 2891.4395f, 6061.53f, 5139.1094f, 6061.53f);
		bottom.curveTo(7386.7793f, 6061.53f, 9208.89f, 6763.1616f, 9208.89f, 7628.6797f);
		bottom.closePath();
		
		// Set the color of the bottom ellipse and draw it.
		g.setPaint(enabled ? color : disabledColor);
		
		// Stroke width is in path units and is scaled too, so 483.537 becomes about 48.4. Half of
		// the width lies on each side of the path.
		g.setStroke(new BasicStroke(483.537f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4.0f));
		g.draw(bottom);
		
		// This is our icon's body outline, drawn with the same color and a wider stroke.
		GeneralPath rim = new GeneralPath();
		rim.moveTo(7768.02f, 3506.08f);
		rim.curveTo(7570.24f, 4093.9702f, 6581.66f, 4428.2803f, 5126.34f, 4485.3f);
		rim.curveTo(4205.5f, 4445.11f, 2866.0298f, 4273.1597f, 2508.2498f, 3540.64f);
		rim.curveTo(1617.3698f, 4460.6396f, 973.61975f, 5972.45f, 963.36975f, 7250.09f);
		rim.lineTo(962.3612f, 7374.4946f);
		rim.curveTo(962.3612f, 8494.285f, 2833.7913f, 9277.635f, 5126.4414f, 9277.635f);
		rim.curveTo(7419.092f, 9277.635f, 9277.642f, 8369.871f, 9277.642f, 7250.0747f);
		rim.lineTo(9277.642f, 7238.5557f);
		rim.curveTo(9277.306f, 7196.1235f, 9267.22f, 7154.0586f, 9265.841f, 7111.8364f);
		rim.curveTo(9221.699f, 5743.7363f, 8670.775f, 4490.1562f, 7768.121f, 3506.0564f);
		rim.closePath();
		// Half of 644.716 is 322.358, so the stroke's outer edge reaches 9277.642 + 322.358 = 9600
		// on the right and about 640 on the left.
		g.setStroke(new BasicStroke(644.716f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4.0f));
		g.draw(rim);
		
		// This is our icon's band below the top ellipse.
		GeneralPath middle = new GeneralPath();
		// The top edge retraces the top ellipse's lower curve between 2584.68 and 7884.68, so the
		// band butts onto it. Because it is filled after the rim, it covers the rim stroke where
		// they overlap.
		middle.moveTo(2584.68f, 1702.54f);
		middle.lineTo(2584.68f, 3246.2002f);
		middle.curveTo(2584.68f, 3829.7131f, 3766.56f, 4306.0503f, 5234.66f, 4306.0503f);
		middle.curveTo(6702.77f, 4306.0503f, 7884.68f, 3829.7102f, 7884.68f, 3246.1904f);
		middle.lineTo(7884.68f, 1702.5304f);
		middle.curveTo(7884.68f, 2286.0435f, 6702.77f, 2750.8403f, 5234.66f, 2750.8403f);
		middle.curveTo(3766.5503f, 2750.8403f, 2584.6802f, 2286.0403f, 2584.6802f, 1702.5303f);
		middle.closePath();
		
		// Set the color of the band, and fill it.
		g.setPaint(enabled ? grayColor : disabledColor);
		
		g.fill(middle);
		
		// This is our icon's inner ellipse inside the top ellipse.
		GeneralPath top = new GeneralPath();
		// Filled last so it sits on top of the gray ellipse, inset within that ellipse's 640 to
		// 2779 height.
		top.moveTo(5216.86f, 944.261f);
		top.curveTo(6373.04f, 944.261f, 7110.78f, 1325.193f, 7110.78f, 1695.84f);
		top.curveTo(7120.2236f, 2076.518f, 6346.425f, 2408.5278f, 5190.25f, 2408.5278f);
		top.curveTo(4034.0752f, 2408.5278f, 3327.5898f, 2083.7278f, 3316.29f, 1676.3938f);
		top.curveTo(3304.992f, 1307.9558f, 4060.6802f, 944.2608f, 5216.86f, 944.2608f);
		top.closePath();
		
		// Set the color of the inner ellipse and fill it.
		g.setPaint(enabled ? color : disabledColor);
		
		g.fill(top);
		
		// Reset our transform matrix to its initial state.
		g.setTransform(transforms.pop());	
	}
	
}
