/*
 * Draws a rounded rectangular outline inside a dashed square ring, as two filled shapes in two
 * paints. Path coordinates are ten times the drawn size. paint saves the current transform, adds a
 * 0.1 scale, fills both shapes and pops the saved transform back, so the caller's transform is
 * left unchanged. While selected, the outline uses color and the ring uses highlightColor;
 * otherwise both use disabledColor.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FrameIcon extends BaseIcon
{
	public FrameIcon(int size)
	{
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean selected)
	{
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g2d.getTransform());

		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath border = new GeneralPath();
		// The outer rounded rectangle spans 2560..7680 by 3200..7040 with 640-unit corners. The
		// inner rectangle, 3200..7040 by 3840..6400, runs the other way round, so the non-zero
		// winding rule leaves a 640-thick frame.
		border.moveTo(3200, 3200);
		border.lineTo(7040, 3200);
		border.curveTo(7393, 3200, 7680, 3488, 7680, 3840);
		border.lineTo(7680, 6400);
		border.curveTo(7680, 6752, 7392, 7040, 7040, 7040);
		border.lineTo(3200, 7040);
		border.curveTo(2847, 7040, 2560, 6753, 2560, 6400);
		border.lineTo(2560, 3840);
		border.curveTo(2560, 3487, 2847, 3200, 3200, 3200);
		border.closePath();
		border.moveTo(3200, 3840);
		border.lineTo(3200, 6400);
		border.lineTo(7040, 6400);
		border.lineTo(7040, 3840);
		border.lineTo(3200, 3840);
		border.closePath();

		g2d.setPaint(selected ? color : disabledColor);
		g2d.fill(border);

		GeneralPath ants = new GeneralPath();
		// Sixteen 640-thick pieces lie on the 1280..8960 square: a 640 square at each corner and
		// three 1280-long dashes per side, with 640 gaps between them. None overlap, so their
		// mixed winding directions do not affect the fill.
		ants.moveTo(1280, 1280);
		ants.lineTo(1920, 1280);
		ants.lineTo(1920, 1920);
		ants.lineTo(1280, 1920);
		ants.closePath();
		ants.moveTo(8320, 1280);
		ants.lineTo(8960, 1280);
		ants.lineTo(8960, 1920);
		ants.lineTo(8320, 1920);
		ants.closePath();
		ants.moveTo(8320, 8320);
		ants.lineTo(8960, 8320);
		ants.lineTo(8960, 8960);
		ants.lineTo(8320, 8960);
		ants.closePath();
		ants.moveTo(6400, 8960);
		ants.lineTo(7680, 8960);
		ants.lineTo(7680, 8320);
		ants.lineTo(6400, 8320);
		ants.closePath();
		ants.moveTo(4480, 8960);
		ants.lineTo(5760, 8960);
		ants.lineTo(5760, 8320);
		ants.lineTo(4480, 8320);
		ants.closePath();
		ants.moveTo(2560, 8960);
		ants.lineTo(3840, 8960);
		ants.lineTo(3840, 8320);
		ants.lineTo(2560, 8320);
		ants.closePath();
		ants.moveTo(1280, 8320);
		ants.lineTo(1920, 8320);
		ants.lineTo(1920, 8960);
		ants.lineTo(1280, 8960);
		ants.closePath();

		ants.moveTo(6400, 1920);
		ants.lineTo(7680, 1920);
		ants.lineTo(7680, 1280);
		ants.lineTo(6400, 1280);
		ants.closePath();
		ants.moveTo(4480, 1920);
		ants.lineTo(5760, 1920);
		ants.lineTo(5760, 1280);
		ants.lineTo(4480, 1280);
		ants.closePath();

		ants.moveTo(8320, 4480);
		ants.lineTo(8960, 4480);
		ants.lineTo(8960, 5760);
		ants.lineTo(8320, 5760);
		ants.closePath();
		ants.moveTo(8320, 2560);
		ants.lineTo(8960, 2560);
		ants.lineTo(8960, 3840);
		ants.lineTo(8320, 3840);
		ants.closePath();
		ants.moveTo(8320, 6400);
		ants.lineTo(8960, 6400);
		ants.lineTo(8960, 7680);
		ants.lineTo(8320, 7680);
		ants.closePath();

		ants.moveTo(1280, 4480);
		ants.lineTo(1920, 4480);
		ants.lineTo(1920, 5760);
		ants.lineTo(1280, 5760);
		ants.closePath();
		ants.moveTo(2560, 1920);
		ants.lineTo(3840, 1920);
		ants.lineTo(3840, 1280);
		ants.lineTo(2560, 1280);
		ants.closePath();
		ants.moveTo(1280, 2560);
		ants.lineTo(1920, 2560);
		ants.lineTo(1920, 3840);
		ants.lineTo(1280, 3840);
		ants.closePath();
		ants.moveTo(1280, 6400);
		ants.lineTo(1920, 6400);
		ants.lineTo(1920, 7680);
		ants.lineTo(1280, 7680);
		ants.closePath();

		g2d.setPaint(selected ? highlightColor : disabledColor);
		g2d.fill(ants);

		// Restores the transform saved at entry, which undoes the 0.1 scale.
		g2d.setTransform(transformStack.pop());
	}
}
