/*
 * Draws a rounded square with a circular hole and a solid dot centred in that hole. Each is a
 * separately filled path in ten-times path units, drawn under a temporary 0.1 scale that is
 * restored at the end.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class RadioIcon extends BaseIcon
{
	public RadioIcon(int size)
	{
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean selected)
	{
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g2d.getTransform());

		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath inner = new GeneralPath();
		inner.moveTo(5120, 2880);
		// The dot has radius 2240 around (5120, 5120) and the hole has radius 2560, so a 320-unit
		// gap separates them and the fill order does not matter.
		inner.curveTo(6357, 2880, 7360, 3883, 7360, 5120);
		inner.curveTo(7360, 6357, 6357, 7360, 5120, 7360);
		inner.curveTo(3883, 7360, 2880, 6357, 2880, 5120);
		inner.curveTo(2880, 3883, 3883, 2880, 5120, 2880);
		inner.closePath();

		// When selected, monochrome mode uses highlightColor and otherwise a fixed packed-RGB
		// color; when unselected, disabledColor is used.
		g2d.setPaint(selected ? (isMonochrome() ? highlightColor : new Color(15107223)) : disabledColor);
		g2d.fill(inner);
		
		GeneralPath outer = new GeneralPath();
		outer.moveTo(1920, 1280);
		outer.lineTo(8320, 1280);
		outer.curveTo(8673, 1280, 8960, 1567, 8960, 1920);
		outer.lineTo(8960, 8320);
		outer.curveTo(8960, 8673, 8673, 8960, 8320, 8960);
		outer.lineTo(1920, 8960);
		outer.curveTo(1567, 8960, 1280, 8673, 1280, 8320);
		outer.lineTo(1280, 1920);
		outer.curveTo(1280, 1567, 1567, 1280, 1920, 1280);
		outer.closePath();
		outer.moveTo(5120, 2560);
		outer.curveTo(3706, 2560, 2560, 3706, 2560, 5120);
		outer.curveTo(2560, 6534, 3706, 7680, 5120, 7680);
		outer.curveTo(6534, 7680, 7680, 6534, 7680, 5120);
		outer.curveTo(7680, 3706, 6534, 2560, 5120, 2560);
		outer.closePath();
		
		g2d.setPaint(selected ? color : disabledColor);
		g2d.fill(outer);

		g2d.setTransform(transformStack.pop());
	}
}
