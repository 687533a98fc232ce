/*
 * Paints a fixed vector glyph from three filled paths: two half-discs at the center, a circular
 * ring crossed by a diagonal bar, and a wide almond-shaped outline around them. paint scales the
 * context by 0.1, so path coordinates between roughly 300 and 9900 shrink tenfold. It fills the
 * half-discs in color and the other two paths in highlightColor, or all three in disabledColor
 * when not enabled. It then puts the caller's transform back; only the transform is restored, and
 * the last paint stays set on g.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class BlockedIcon extends BaseIcon {
	/**
	 * Only size is set here; color, highlightColor and disabledColor keep whatever BaseIcon gives
	 * them.
	 */
	public BlockedIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		// Saves the caller's transform so the 0.1 scale below can be undone at the end; without
		// that restore, later drawing on g would come out ten times smaller.
		transformStack.push(g.getTransform());
		AffineTransform scaleTransform = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);
		g.transform(scaleTransform);

		// Two half-discs of radius 1600 around (5120, 5120), split by a diagonal gap; both
		// subpaths wind the same way, so neither cuts into the other.
		GeneralPath generalPath = new GeneralPath();
		generalPath.moveTo(5120, 3520);
		generalPath.curveTo(6004, 3520, 6720, 4236, 6720, 5120);
		generalPath.curveTo(6720, 5326, 6681, 5524, 6610, 5705);
		generalPath.lineTo(4535, 3630);
		generalPath.curveTo(4716, 3559, 4914, 3520, 5120, 3520);
		generalPath.closePath();
		generalPath.moveTo(5705, 6610);
		generalPath.curveTo(5524, 6681, 5326, 6720, 5120, 6720);
		generalPath.curveTo(4236, 6720, 3520, 6004, 3520, 5120);
		generalPath.curveTo(3520, 4914, 3559, 4716, 3630, 4535);
		generalPath.lineTo(5705, 6610);
		generalPath.closePath();

		// The inner disc uses color while the ring and outer outline use highlightColor, so a
		// caller-chosen color only tints the center.
		g.setPaint(enabled ? color : disabledColor);
		g.fill(generalPath);

		// The two inner subpaths wind opposite to the outer circle, so under GeneralPath's default
		// non-zero rule they are holes, leaving a ring crossed by a bar. Their inner radius is
		// about 1920, so the half-discs of radius 1600 sit inside them with a 320-unit gap, or 32
		// after scaling.
		GeneralPath generalPath2 = new GeneralPath();
		generalPath2.moveTo(3310, 3310);
		generalPath2.curveTo(4310, 2310, 5930, 2310, 6930, 3310);
		generalPath2.curveTo(7930, 4310, 7930, 5930, 6930, 6930);
		generalPath2.curveTo(5930, 7930, 4310, 7930, 3310, 6930);
		generalPath2.curveTo(2310, 5930, 2310, 4310, 3310, 3310);
		generalPath2.closePath();
		generalPath2.moveTo(4007, 3555);
		generalPath2.lineTo(6685, 6232);
		generalPath2.curveTo(7219, 5483, 7150, 4435, 6478, 3762);
		generalPath2.curveTo(5805, 3090, 4757, 3021, 4007, 3555);
		generalPath2.closePath();
		generalPath2.moveTo(6233, 6685);
		generalPath2.lineTo(3555, 4007);
		generalPath2.curveTo(3021, 4757, 3090, 5805, 3762, 6478);
		generalPath2.curveTo(4435, 7150, 5483, 7219, 6233, 6685);
		generalPath2.closePath();

		g.setPaint(enabled ? highlightColor : disabledColor);
		// The outer outline is filled without resetting the paint, so it keeps highlightColor.
		g.fill(generalPath2);

		// The outer and inner almonds run in opposite directions, so the inner one becomes a hole;
		// reversing its point order would fill the whole shape solid and cover the two paths
		// painted before it.
		GeneralPath generalPath3 = new GeneralPath();
		generalPath3.moveTo(9854, 5425);
		generalPath3.curveTo(9012, 7326, 7209, 8640, 5120, 8640);
		generalPath3.curveTo(3031, 8640, 1228, 7326, 386, 5425);
		generalPath3.curveTo(298, 5226, 298, 5014, 386, 4815);
		generalPath3.curveTo(1228, 2914, 3031, 1600, 5120, 1600);
		generalPath3.curveTo(7209, 1600, 9012, 2914, 9854, 4815);
		generalPath3.curveTo(9942, 5014, 9942, 5226, 9854, 5425);
		generalPath3.closePath();
		generalPath3.moveTo(5120, 8000);
		generalPath3.curveTo(6698, 8000, 8084, 7106, 8911, 5808);
		generalPath3.curveTo(9185, 5378, 9185, 4862, 8911, 4432);
		generalPath3.curveTo(8084, 3134, 6698, 2240, 5120, 2240);
		generalPath3.curveTo(3542, 2240, 2156, 3134, 1329, 4432);
		generalPath3.curveTo(1055, 4861, 1055, 5379, 1329, 5808);
		generalPath3.curveTo(2154, 7103, 3538, 8000, 5120, 8000);
		generalPath3.closePath();
		g.fill(generalPath3);
		g.setTransform(transformStack.pop());
	}
}
