/*
 * Draws a page outline and then a circular marker scaled down into its lower-right area, using a
 * stack of saved transforms. After the 0.1 scale, a pushed 10× scale cancels it for the page;
 * popping returns to 0.1 so the marker gets its own half-size, offset transform. A badge may be
 * drawn with the same stack, and the final pop restores the entry transform, so each earlier push
 * needs its matching pop.
 */
package com.solvalio.icons;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.util.LicenseValidator;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class LocateIcon extends BaseIcon {
	
	public LocateIcon(int size) {
		super();

		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> list = new LinkedList<AffineTransform>();
		list.push(g2d.getTransform());

		AffineTransform s_tf = new AffineTransform(.1f, 0, 0, .1f, 0, 0);
		g2d.transform(s_tf);

		list.push(g2d.getTransform());
		AffineTransform tf = new AffineTransform(10, 0, 0, 10, 0, 0);
		g2d.transform(tf);

		GeneralPath path = new GeneralPath();
		path.moveTo(128, 64);
		path.lineTo(128, 960);
		// The page edge is cut along an arc about 274 units from the marker centre (736,736). For
		// example, (579,960) and (896,513) both lie that far out, which clears the marker ring of
		// radius 224.
		path.lineTo(579.08203125, 960);
		path.curveTo(553.6129 , 942.54144, 531.27814, 920.90326, 513.0215, 896);
		path.lineTo(192, 896);
		path.lineTo(192, 128);
		path.lineTo(608, 128);
		path.curveTo(625.6, 128, 640, 142.4, 640, 160);
		path.lineTo(640, 320);
		path.lineTo(800, 320);
		path.curveTo(817.6, 320, 832, 334.4, 832, 352);
		path.lineTo(832, 478.125);
		path.curveTo( 854.79236,486.8548 , 876.3161 ,498.5908 , 896.0 ,513.0215);
		path.lineTo(896, 309);
		path.curveTo( 896, 273.8 , 883.4, 243.4 ,858.5 ,218.5);
		path.lineTo(741.5, 101.5);
		path.curveTo(716.6, 76.6 ,686.2, 64 ,651.0 ,64.0);
		path.lineTo(128 ,64.0);
		path.closePath();

		path.moveTo(704, 160);
		path.lineTo(800, 256);
		path.lineTo(704, 256);
		path.lineTo(704, 160);
		path.closePath();

		path.moveTo(896, 954.9785);
		path.curveTo(893.66534,956.68964 ,891.3037,958.3637 ,888.9160,960.0);
		path.lineTo(896, 960);
		path.lineTo(896, 954.9785);
		path.closePath();
		
		g2d.setPaint(highlightColor);
		g2d.fill(path);
		g2d.setTransform(list.pop());

		// Marker circle
		list.push(g2d.getTransform());
		// Maps (x,y) to (0.5x+4800, 0.5y+4800) in the 0.1-scaled space. The ring centre
		// (5120,5120) becomes (7360,7360), which is 736 after the 0.1 scale, and the outer radius
		// 4480 becomes 224.
		tf = new AffineTransform(.5f, 0, 0, .5f, 4800, 4800);
		g2d.transform(tf);

		path = new GeneralPath();
		
		path.moveTo(3803, 2203);
		path.lineTo(5120, 4480);
		
		path.lineTo(5120, 4480);
		path.curveTo(5236 ,4480, 5346, 4511 , 5440, 4565);
		path.lineTo(7158, 3571);

		path.curveTo(7287, 3741, 7396, 3926, 7479, 4125);
		path.lineTo(5760, 5120);

		path.lineTo(5760, 5120);
		path.curveTo(5760, 5473, 5473, 5760, 5120, 5760);
		path.curveTo(4767, 5760, 4480, 5473, 4480, 5120);
		path.curveTo(4480, 5004, 4511, 4894, 4565, 4800);
		path.lineTo(3249, 2524);
		path.curveTo(3421, 2399, 3607, 2291, 3803, 2203);
		
		path.closePath();

		g2d.setPaint(color);
		g2d.fill(path);

		//marker ring
		path = new GeneralPath();
		path.moveTo(5120, 640);
		path.curveTo(7594, 640, 9600, 2646, 9600, 5120);
		path.curveTo(9600, 7594, 7594, 9600, 5120, 9600);
		path.curveTo(2646, 9600, 640, 7594, 640, 5120);
		path.curveTo(640, 2646, 2646, 640, 5120, 640);
		path.closePath();

		// This inner circle of radius 3520 is traced opposite to the outer one. Under
		// GeneralPath's default non-zero winding rule it becomes a hole, so only a 960-unit band
		// is filled.
		path.moveTo(5120, 1600);
		path.curveTo(3176, 1600, 1600, 3176, 1600, 5120);
		path.curveTo(1600, 7064, 3176, 8640, 5120, 8640);
		path.curveTo(7064, 8640, 8640, 7064, 8640, 5120);
		path.curveTo(8640, 3176, 7064, 1600, 5120, 1600);
		path.closePath();

		g2d.setPaint(highlightColor);
		g2d.fill(path);

		g2d.setTransform(list.pop());

		if (PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
			drawBadge(g2d, list);
		}

		g2d.setTransform(list.pop());
	}
}
