package com.solvalio.viewer.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import com.solvalio.rb.icons.BaseIcon;

/**
 * A paper clip, for file attachment comments.
 */
public class AddAttachmentIcon extends BaseIcon {

	public AddAttachmentIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		AffineTransform saved = g.getTransform();
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		g.setPaint(enabled ? color : disabledColor);
		// Round caps give the two open ends of the clip rounded tips.
		g.setStroke(new BasicStroke(640f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		// outer loop down the right, round the bottom and up the left, then the inner loop
		GeneralPath clip = new GeneralPath();
		clip.moveTo(6720, 3200);
		clip.lineTo(6720, 7360);
		// Each curve is a U turn between two parallel legs. The bottom one joins x 6720 and 3520,
		// the top one 3520 and 5760, and the inner one 5760 and 4480.
		clip.curveTo(6720, 9040, 3520, 9040, 3520, 7360);
		clip.lineTo(3520, 2240);
		clip.curveTo(3520, 1040, 5760, 1040, 5760, 2240);
		clip.lineTo(5760, 6880);
		clip.curveTo(5760, 7680, 4480, 7680, 4480, 6880);
		clip.lineTo(4480, 3200);
		g.draw(clip);

		g.setTransform(saved);
	}
}
