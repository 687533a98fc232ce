/*
 * Draws a tall and a short hollow rectangle side by side, with a small solid bar at each outer
 * edge level with their tops. Path coordinates are ten times the drawn size. paint saves the
 * current transform, adds a 0.1 scale, fills the shapes and then pops the saved transform, so the
 * caller's transform comes back unchanged.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ColumnsIcon extends BaseIcon
{
	public ColumnsIcon(int size)
	{
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean selected)
	{
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g2d.getTransform());
	
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath arrows = new GeneralPath();
		arrows.moveTo(8640, 1920);
		arrows.lineTo(8640, 2560);
		arrows.lineTo(9600, 2560);
		arrows.lineTo(9600, 1920);
		arrows.lineTo(8640, 1920);
		arrows.closePath();
		arrows.moveTo(640, 1920);
		arrows.lineTo(640, 2560);
		arrows.lineTo(1600, 2560);
		arrows.lineTo(1600, 1920);
		arrows.lineTo(640, 1920);
		arrows.closePath();

		g2d.setPaint(selected ? color : disabledColor);
		g2d.fill(arrows);
		
		GeneralPath column1 = new GeneralPath();
		// The second subpath runs the opposite way round, so under the default non-zero winding
		// rule it cuts a hole and leaves a 640-unit outline.
		column1.moveTo(1920, 1920);
		column1.lineTo(1920, 8320);
		column1.lineTo(5120, 8320);
		column1.lineTo(5120, 1920);
		column1.lineTo(1920, 1920);
		column1.closePath();
		column1.moveTo(2560, 7680);
		column1.lineTo(2560, 2560);
		column1.lineTo(4480, 2560);
		column1.lineTo(4480, 7680);
		column1.lineTo(2560, 7680);
		column1.closePath();
	
		g2d.setPaint(selected ? highlightColor : disabledColor);
		g2d.fill(column1);
		
		GeneralPath column2 = new GeneralPath();
		column2.moveTo(5760, 1920);
		column2.lineTo(5760, 5760);
		column2.lineTo(8320, 5760);
		column2.lineTo(8320, 1920);
		column2.lineTo(5760, 1920);
		column2.closePath();
		column2.moveTo(6400, 5120);
		column2.lineTo(6400, 2560);
		column2.lineTo(7680, 2560);
		column2.lineTo(7680, 5120);
		column2.lineTo(6400, 5120);
		column2.closePath();
	
		// There is no setPaint before this fill, so column2 reuses the highlight or disabled paint
		// set for column1.
		g2d.fill(column2);
		
		g2d.setTransform(transformStack.pop());
	}
}
