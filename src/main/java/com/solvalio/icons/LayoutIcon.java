/*
 * Paints a fixed vector glyph at the icon's size: two small bars at the far left and right, with
 * two hollow rectangular frames between them, a tall one on the left and a shorter one on the
 * right. paint saves the caller's transform and scales coordinates by 0.1. It fills the bars in
 * highlightColor and the frames in color, or everything in disabledColor, then restores the
 * transform.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class LayoutIcon extends BaseIcon {
	public LayoutIcon (int iSize){
		size = iSize;
	}
	
	@Override
	protected void paint(Graphics2D g2d, boolean bEnabled){
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		
		// Path coordinates are ten times the drawing units; for example, x 8640 lands at 864 after
		// this scale.
		AffineTransform scale = new AffineTransform(.1f,0,0,.1f,0,0);
		g2d.transform(scale);
		
		GeneralPath handles = new GeneralPath();
		handles.moveTo(8640, 4800);
		handles.lineTo(8640, 5440);
		handles.lineTo(9600, 5440);
		handles.lineTo(9600, 4800);
		handles.lineTo(8640, 4800);
		handles.closePath();

		handles.moveTo(640, 4800);
		handles.lineTo(640, 5440);
		handles.lineTo(1600, 5440);
		handles.lineTo(1600, 4800);
		handles.lineTo(640, 4800);
		handles.closePath();
		
		g2d.setPaint(bEnabled ? highlightColor : disabledColor);
		g2d.fill(handles);
		
		GeneralPath doc1 = new GeneralPath();
		doc1.moveTo(1920, 1920);
		doc1.lineTo(1920, 8320);
		doc1.lineTo(5120, 8320);
		doc1.lineTo(5120, 1920);
		doc1.lineTo(1920, 1920);
		doc1.closePath();
		
		// This rectangle is traced in the opposite direction to the outer one, so the default
		// non-zero winding rule of GeneralPath makes it a hole. That leaves a frame 640 units
		// thick (1920 to 2560).
		doc1.moveTo(2560, 7680);
		doc1.lineTo(2560, 2560);
		doc1.lineTo(4480, 2560);
		doc1.lineTo(4480, 7680);
		doc1.lineTo(2560, 7680);
		doc1.closePath();
		
		g2d.setPaint(bEnabled ? color : disabledColor);
		g2d.fill(doc1);

		GeneralPath doc2 = new GeneralPath();
		doc2.moveTo(5760, 3200);
		doc2.lineTo(5760, 7040);
		doc2.lineTo(8320, 7040);
		doc2.lineTo(8320, 3200);
		doc2.lineTo(5760, 3200);
		doc2.closePath();
		
		doc2.moveTo(6400, 6400);
		doc2.lineTo(6400, 3840);
		doc2.lineTo(7680, 3840);
		doc2.lineTo(7680, 6400);
		doc2.lineTo(6400, 6400);
		doc2.closePath();
		
		g2d.fill(doc2);
		
		g2d.setTransform(transforms.pop());

	}
}
