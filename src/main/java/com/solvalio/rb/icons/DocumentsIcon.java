/*
 * Paints a two-sheet document glyph at one tenth of its path coordinates, so a point at 9600 lands
 * at 960 in the caller's space. Four separate paths are filled in turn: text bars on the front
 * sheet, the front sheet outline, bars on the rear sheet, and the rear sheet's exposed edge. Each
 * fill uses highlightColor when the enabled argument is true and disabledColor otherwise. The
 * caller's transform is saved on a local stack before scaling and restored at the end.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DocumentsIcon extends BaseIcon {

	public DocumentsIcon(int size) {
		super();
		this.size = size;
	}
	
	@Override
	protected void paint(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> atStack = new LinkedList<AffineTransform>(); // Transform stack
		atStack.push(g2d.getTransform());

		AffineTransform at = new AffineTransform(0.1f, 0f, 0f, 0.1f, 0f, 0f);
		g2d.transform(at);

		// The first bar spans x 4480 to 6400 and the other three span 4480 to 8320, each 640 tall,
		// all inside the hollow of the front sheet drawn next.
		GeneralPath p = new GeneralPath();
		
		// Create foreground
		p.moveTo(4480, 3840);
		p.lineTo(6400, 3840);
		p.lineTo(6400, 4480);
		p.lineTo(4480, 4480);
		p.lineTo(4480, 3840);
		p.closePath();
		
		p.moveTo(4480, 7680);
		p.lineTo(8320, 7680);
		p.lineTo(8320, 8320);
		p.lineTo(4480, 8320);
		p.lineTo(4480, 7680);
		p.closePath();
		
		p.moveTo(4480, 6400);
		p.lineTo(8320, 6400);
		p.lineTo(8320, 7040);
		p.lineTo(4480, 7040);
		p.lineTo(4480, 6400);
		p.closePath();
		
		p.moveTo(4480, 5120);
		p.lineTo(8320, 5120);
		p.lineTo(8320, 5760);
		p.lineTo(4480, 5760);
		p.lineTo(4480, 5120);
		p.closePath();
		
		g2d.setPaint(enabled ? highlightColor : disabledColor);				
		g2d.fill(p);

		// The outline, the fold triangle and the inner edge are subpaths of one path. The triangle
		// and the inner edge wind opposite to the outline, so under the default non-zero rule both
		// stay unfilled, leaving a frame with a cut-out fold.
		p = new GeneralPath();
		p.moveTo(3200, 1920);
		p.lineTo(7150, 1920);
		p.curveTo(7502, 1920, 7806, 2046, 8055, 2295);
		p.lineTo(9225, 3465);
		p.curveTo(9474, 3714, 9600, 4018, 9600, 4370);
		p.lineTo(9600, 9600);
		p.lineTo(3200, 9600);
		p.lineTo(3200, 1920);
		p.closePath();
		p.moveTo(7680, 2880);
		p.lineTo(7680, 3840);
		p.lineTo(8640, 3840);
		p.lineTo(7680, 2880);
		p.closePath();
		p.moveTo(3840, 2560);
		p.lineTo(3840, 8960);
		p.lineTo(8960, 8960);
		p.lineTo(8960, 4800);
		p.curveTo(8960, 4624, 8816, 4480, 8640, 4480);
		p.lineTo(7040, 4480);
		p.lineTo(7040, 2880);
		p.curveTo(7040, 2704, 6896, 2560, 6720, 2560);
		p.lineTo(3840, 2560);
		p.closePath();

		g2d.setPaint(enabled ? highlightColor : disabledColor );
		g2d.fill(p);

		// These bars sit at x 1920 to 2880, left of the front sheet's edge at 3200.
		p = new GeneralPath();
		p.moveTo(1920, 2560);
		p.lineTo(2880, 2560);
		p.lineTo(2880, 3200);
		p.lineTo(1920, 3200);
		p.lineTo(1920, 2560);
		p.closePath();
		
		p.moveTo(1920, 6400);
		p.lineTo(2880, 6400);
		p.lineTo(2880, 7040);
		p.lineTo(1920, 7040);
		p.lineTo(1920, 6400);
		p.closePath();
		
		p.moveTo(1920, 5120);
		p.lineTo(2880, 5120);
		p.lineTo(2880, 5760);
		p.lineTo(1920, 5760);
		p.lineTo(1920, 5120);
		p.closePath();
		
		p.moveTo(1920, 3840);
		p.lineTo(2880, 3840);
		p.lineTo(2880, 4480);
		p.lineTo(1920, 4480);
		p.lineTo(1920, 3840);
		p.closePath();

		g2d.setPaint(enabled ? highlightColor : disabledColor);
		g2d.fill(p);

		// The rear sheet outline; no setPaint comes before its fill, so it reuses the previous
		// paint, highlightColor or disabledColor.
		p = new GeneralPath();
		// A single subpath traces a thin L-shaped band along the rear sheet's top and left edges;
		// it has no inner subpath, so the whole band is filled.
		p.moveTo(640, 640);
		p.lineTo(4590, 640);
		p.curveTo(4942, 640, 5246, 766, 5495, 1015);
		p.lineTo(6080, 1600);
		p.lineTo(5120, 1600);
		p.lineTo(4480, 1600);
		p.curveTo(4480, 1424, 4336, 1280, 4160, 1280);
		p.lineTo(1280, 1280);
		p.lineTo(1280, 7680);
		p.lineTo(2880, 7680);
		p.lineTo(2880, 8000);
		p.lineTo(2880, 8320);
		p.lineTo(640, 8320);
		p.lineTo(640, 640);

		p.closePath();

		g2d.fill(p);
		// Restore the g2d's transform
		g2d.setTransform(atStack.pop());
	}

}
