/*
 * Paints a page of text bars beside a vertical strip holding two arrowheads, at one tenth of the
 * path coordinates. The strip and the page frame are each an outer subpath with opposite-wound
 * inner subpaths, so the inner shapes are cut out under the default non-zero rule. Each fill uses
 * highlightColor when the enabled argument is true and disabledColor otherwise, some by reusing
 * the paint already set. A badge is drawn when the PlatformUtils check passes and the license
 * flags are zero, and the caller's transform is restored at the end.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.util.LicenseValidator;
import com.solvalio.pdf.io.PlatformUtils;

public class PageSwapIcon extends BaseIcon {

	public PageSwapIcon(int size) {
		super();
		this.size = size;
	}
	@Override
	protected void paint(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> atStack = new LinkedList<AffineTransform>(); // Transform stack
		atStack.push(g2d.getTransform());

		AffineTransform at = new AffineTransform(0.1f, 0f, 0f, 0.1f, 0f, 0f);
		g2d.transform(at);

		// The strip runs from x 7040 to 9600. The up arrowhead, the down arrowhead and the middle
		// bar wind against it, so they appear as holes.
		GeneralPath p = new GeneralPath();
		
		p.moveTo(7040, 640);
		p.lineTo(9600, 640);
		p.lineTo(9600, 9600);
		p.lineTo(7040, 9600);
		p.closePath();
		
		p.moveTo(7667, 8067);
		p.curveTo(7605, 8067, 7552, 8100, 7524, 8155);
		p.curveTo(7496, 8211, 7502, 8273, 7539, 8323);
		p.lineTo(8179, 9176);
		p.curveTo(8210, 9218, 8255, 9240, 8307, 9240);
		p.curveTo(8359, 9240, 8404, 9218, 8435, 9176);
		p.lineTo(9075, 8323);
		p.curveTo(9112, 8273, 9118, 8211, 9090, 8155);
		p.curveTo(9062, 8100, 9009, 8067, 8947, 8067);
		p.closePath();

		p.moveTo(7672, 2185);
		p.lineTo(8953, 2185);
		p.curveTo(9015, 2185, 9068, 2152, 9096, 2097);
		p.curveTo(9123, 2041, 9118, 1979, 9081, 1929);
		p.lineTo(8440, 1076);
		p.curveTo(8409, 1034, 8365, 1012, 8312, 1012);
		p.curveTo(8260, 1012, 8216, 1034, 8185, 1076);
		p.lineTo(7544, 1929);
		p.curveTo(7507, 1979, 7502, 2041, 7529, 2097);
		p.curveTo(7557, 2152, 7610, 2185, 7672, 2185);
		p.closePath();

		p.moveTo(7680, 2880);
		p.lineTo(7680, 7360);
		p.lineTo(8960, 7360);
		p.lineTo(8960, 2880);
		p.closePath();
		
		g2d.setPaint(enabled ? highlightColor : disabledColor );
		g2d.fill(p);

		// The frame's outer right edge at 7100 overlaps the strip, which starts at 7040, by 60
		// units, so no gap shows between the two.
		p = new GeneralPath();

		p.moveTo(7100, 640);
		p.lineTo(7100, 9600);
		p.lineTo(640, 9600);
		p.lineTo(640, 640);
		p.closePath();

		p.moveTo(7040, 1280);
		p.lineTo(1280, 1280);
		p.lineTo(1280, 8960);
		p.lineTo(7040, 8960);
		p.closePath();

		g2d.fill(p);

		// There are five bars in all, each 640 tall, starting 1280 apart from y 1920 to 7040. They
		// are split over two paths that fill with the same paint.
		p = new GeneralPath();
		p.moveTo(1920, 1920);
		p.lineTo(1920, 2560);
		p.lineTo(6400, 2560);
		p.lineTo(6400, 1920);
		p.closePath();
		
		p.moveTo(1920, 3200);
		p.lineTo(1920, 3840);
		p.lineTo(6400, 3840);
		p.lineTo(6400, 3200);
		p.closePath();
		
		p.moveTo(1920, 4480);
		p.lineTo(1920, 5120);
		p.lineTo(6400, 5120);
		p.lineTo(6400, 4480);
		p.closePath();

		g2d.setPaint(enabled ? highlightColor : disabledColor);
		g2d.fill(p);

		p = new GeneralPath();
		

// row 3		
		p.moveTo(1920, 5760);
		p.lineTo(1920, 6400);
		p.lineTo(6400, 6400);
		p.lineTo(6400, 5760);
		p.closePath();

// row 4
		p.moveTo(1920, 7040);
		p.lineTo(1920, 7680);
		p.lineTo(6400, 7680);
		p.lineTo(6400, 7040);
		p.closePath();

		g2d.fill(p);
		
		if (PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
			drawBadge(g2d, atStack);
		}
		
		// Restore the g2d's transform
		g2d.setTransform(atStack.pop());
	}
}
