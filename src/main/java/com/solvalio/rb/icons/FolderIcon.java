/*
 * Paints a pair of folders as hollow frames with a folded corner: a back folder offset up and
 * right and a front folder at the lower left. Optional extras are a background layer, a plus sign
 * with a background-colored margin, and a badge. The one-argument constructor gives the plain
 * variant, while the two-argument one always sets layered and lets the caller choose the plus;
 * cacheKey encodes both flags. Colors depend on the enabled flag, isMonochrome() and layered, and
 * all drawing uses a 10240-unit grid scaled by 0.1.
 */
package com.solvalio.rb.icons;

import com.solvalio.util.LicenseValidator;
import com.solvalio.pdf.io.PlatformUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FolderIcon extends BaseIcon {

	protected Color tealColor = new Color(0x33, 0xcc, 0xcc);
	protected Color redColor = new Color(0xcc, 0x33, 0x33);
	private boolean layered = false;
	private boolean withPlus = false;

	public FolderIcon(int iconSize) {
		this.size = iconSize;
	}

	public FolderIcon(int iconSize, boolean withPlus) {
		this.size = iconSize;
		layered = true;
		this.withPlus = withPlus;
	}

	@Override
	public String cacheKey() {
		// Appends one suffix per flag so each variant gets its own key; for example, a layered
		// folder with a plus yields the base key followed by "LayersPlus".
		return super.cacheKey() + (layered ? "Layers" : "") + (withPlus ? "Plus" : "");
	}

	@Override
	protected void paint(Graphics2D g, boolean bEnabled) {
		LinkedList<AffineTransform> lst = new LinkedList<AffineTransform>();
		lst.push(g.getTransform());

		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath l = new GeneralPath();

		// background layer for layered folders
		if (layered && !isMonochrome()) {
			l.moveTo(2560, 0);
			l.lineTo(7790, 0);
			l.curveTo(8142, 0, 8446, 126, 8695, 375);
			l.lineTo(9865, 1545);
			l.curveTo(10114, 1794, 10240, 2098, 10240, 2450);
			l.lineTo(10240, 8960);
			l.lineTo(2560, 8960);
			l.closePath();
			// getLayerPaint() fills the full silhouettes, including the areas later left hollow by
			// the frames drawn on top.
			g.setPaint(getLayerPaint());
			g.fill(l);
	
			l.moveTo(0, 1280);
			l.lineTo(5230, 1280);
			l.curveTo(5582, 1280, 5886, 1406, 6135, 1655);
			l.lineTo(7305, 2825);
			l.curveTo(7554, 3074, 7680, 3378, 7680, 3730);
			l.lineTo(7680, 10240);
			l.lineTo(0, 10240);
			l.closePath();
			g.fill(l);
		}
		
		// back folder
		GeneralPath f = new GeneralPath();
		f.moveTo(2560, 0);
		f.lineTo(7790, 0);
		f.curveTo(8142, 0, 8446, 126, 8695, 375);
		f.lineTo(9865, 1545);
		f.curveTo(10114, 1794, 10240, 2098, 10240, 2450);
		f.lineTo(10240, 8960);
		f.lineTo(2560, 8960);
		f.closePath();
		// The outer outline runs clockwise on screen and the inner one counterclockwise, which
		// leaves a 640-wide frame under non-zero winding. The inner outline skips the block from x
		// 7680 to 9600 and y 640 to 2560, so that block stays solid, and this triangle, which runs
		// opposite to the outer outline, is cut out of it.
		f.moveTo(8320, 960);
		f.lineTo(8320, 1920);
		f.lineTo(9280, 1920);
		f.closePath();
		f.moveTo(3200, 640);
		f.lineTo(3200, 8320);
		f.lineTo(9600, 8320);
		f.lineTo(9600, 2880);
		f.curveTo(9600, 2704, 9456, 2560, 9280, 2560);
		f.lineTo(7680, 2560);
		f.lineTo(7680, 960);
		f.curveTo(7680, 784, 7536, 640, 7360, 640);
		f.lineTo(3200, 640);
		f.closePath();
		// Disabled gives disabledColor; enabled gives color when layered or monochrome, and
		// redColor only for a plain colored folder.
		g.setPaint(bEnabled ? layered ? color : isMonochrome() ? color : redColor : disabledColor);
		g.fill(f);
		
		// front folder
		f = new GeneralPath();
		// Nearly the same frame as the back folder, shifted 2560 left and 1280 down, and painted
		// teal under the same rules that give the back folder red.
		f.moveTo(0, 1280);
		f.lineTo(5230, 1280);
		f.curveTo(5582, 1280, 5886, 1406, 6135, 1655);
		f.lineTo(7305, 2825);
		f.curveTo(7554, 3074, 7680, 3378, 7680, 3730);
		f.lineTo(7680, 10240);
		f.lineTo(0, 10240);
		f.closePath();
		f.moveTo(5760, 2240);
		f.lineTo(5760, 3200);
		f.lineTo(6720, 3200);
		f.closePath();
		f.moveTo(640, 1920);
		f.lineTo(640, 9600);
		f.lineTo(7040, 9600);
		f.lineTo(7040, 4160);
		f.curveTo(7040, 3944, 6896, 3840, 6720, 3840);
		f.lineTo(5120, 3840);
		f.lineTo(5120, 2240);
		f.curveTo(5120, 2064, 4976, 1920, 4800, 1920);
		f.lineTo(640, 1920);
		f.closePath();
		g.setPaint(bEnabled ? layered ? color : isMonochrome() ? color : tealColor : disabledColor);
		g.fill(f);
		
		// left and bottom edge of the back folder
		l = new GeneralPath();
		// The strips at x 2560 to 3200 and y 8320 to 8960 lie inside the front folder's hollow, so
		// this repaints the visible left and bottom edges of the back folder in color, replacing
		// red in the plain variant.
		l.moveTo(2560, 8960);
		l.lineTo(2560, 1920);
		l.lineTo(3200, 1920);
		l.lineTo(3200, 8320);
		l.lineTo(7040, 8320);
		l.lineTo(7040, 8960);
		l.closePath();
		g.setPaint(bEnabled ? color : disabledColor);
		g.fill(l);
		
		if (withPlus) {
			// draw the plus
			l = new GeneralPath();

			// A cross with 1280-wide arms spanning x 0 to 5120 and y 4480 to 9600, centred on
			// (2560, 7040).
			l.moveTo(0, 6400);
			l.lineTo(1920, 6400);
			l.lineTo(1920, 4480);
			l.lineTo(3200, 4480);
			l.lineTo(3200, 6400);
			l.lineTo(5120, 6400);
			l.lineTo(5120, 7680);
			l.lineTo(3200, 7680);
			l.lineTo(3200, 9600);
			l.lineTo(1920, 9600);
			l.lineTo(1920, 7680);
			l.lineTo(0, 7680);
			l.closePath();
			g.setPaint(bEnabled ? isMonochrome() ? color : new Color(0x76a797) : disabledColor);
			g.fill(l);

			// clear a border around the plus with the background color
			l = new GeneralPath();
			// These seven pieces form a 640-wide margin around the cross, filled with
			// g.getBackground() to separate the plus from the folder lines beneath it.
			l.moveTo(0, 6400);
			l.lineTo(1920, 6400);
			l.lineTo(1920, 4480);
			l.lineTo(1280, 4480);
			l.lineTo(1280, 5760);
			l.lineTo(0, 5760);
			l.closePath();

			l.moveTo(1920, 4480);
			l.lineTo(3200, 4480);
			l.lineTo(3200, 3840);
			l.lineTo(1920, 3840);
			l.closePath();

			l.moveTo(3200, 4480);
			l.lineTo(3200, 6400);
			l.lineTo(5120, 6400);
			l.lineTo(5120, 5760);
			l.lineTo(3840, 5760);
			l.lineTo(3840, 4480);
			l.closePath();

			l.moveTo(5120, 6400);
			l.lineTo(5120, 7680);
			l.lineTo(5760, 7680);
			l.lineTo(5760, 6400);
			l.closePath();

			l.moveTo(5120, 7680);
			l.lineTo(3200, 7680);
			l.lineTo(3200, 10240);
			l.lineTo(3840, 10240);
			l.lineTo(3840, 8320);
			l.lineTo(5120, 8320);
			l.closePath();

			l.moveTo(0, 7680);
			l.lineTo(1920, 7680);
			l.lineTo(1920, 10240);
			l.lineTo(1280, 10240);
			l.lineTo(1280, 8320);
			l.lineTo(0, 8320);
			l.closePath();

			l.moveTo(1920, 10240);
			l.lineTo(3200, 10240);
			l.lineTo(3200, 9600);
			l.lineTo(1920, 9600);
			l.closePath();

			g.setPaint(g.getBackground());
			g.fill(l);
		}

		// The badge is skipped for layered folders without a plus, and otherwise needs the
		// PlatformUtils check to hold and getLicenseFlags() to return 0. drawBadge receives the
		// transform stack, so the pop below must still find the caller's transform on top.
		if ((!layered || withPlus) && PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
			drawBadge(g, lst);
		}
		g.setTransform(lst.pop());
	}
}
