/*
 * Paints two near mirror-image halves of a microphone shape, one above and one below a gap, both
 * in highlightColor at one-tenth scale, and restores the caller's transform.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class MicrophoneIcon extends BaseIcon {
	public MicrophoneIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> list = new LinkedList<AffineTransform>();
		list.push(g2.getTransform());
		
		g2.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		// Upper piece: a U-shaped band whose outer edge spans x 3159–7000 and inner edge x
		// 4119–6039, so each wall is about 960 units thick; its wall tips end near y 4387.
		GeneralPath p = new GeneralPath();
		p.moveTo(3158.623, 1640.8804);
		p.lineTo(3158.623, 2920.7437);
		p.curveTo(3159.33, 3574.8174, 3555.31, 4139.089, 4119.581, 4386.576);
		p.lineTo(4118.874, 1640.8806);
		p.curveTo(4119.581, 1289.4485, 4408.0806, 1000.9489, 4758.8057, 1000.9489);
		p.lineTo(5399.4443, 1000.9489);
		p.curveTo(5750.1694, 1000.9489, 6038.669, 1289.4485, 6039.376, 1640.8806);
		p.lineTo(6038.669, 4386.576);
		p.curveTo(6602.94, 4139.089, 6998.92, 3574.8176, 6999.627, 2920.7437);
		p.lineTo(6999.627, 1640.8804);
		p.curveTo(6998.92, 759.1182, 6280.4995, 40.69771, 5399.4443, 40.69771);
		p.lineTo(4758.8057, 40.69771);
		p.curveTo(3877.7507, 40.69771, 3158.623, 759.8253, 3158.623, 1640.8805);
		p.closePath();

		// Always painted with highlightColor; the enabled flag is not consulted, so the disabled
		// state looks the same.
		g2.setPaint(highlightColor);
		g2.fill(p);

		// Lower piece, roughly the upper one flipped vertically; its wall tips start near y 5875,
		// leaving about 1488 units, 149 after scaling, between the halves.
		GeneralPath p2 = new GeneralPath();
		p2.moveTo(3159.33, 7340.653);
		p2.lineTo(3159.33, 8620.516);
		p2.curveTo(3158.623, 9502.277, 3877.7505, 10221.405, 4759.5127, 10220.698);
		p2.lineTo(5398.7373, 10220.698);
		p2.curveTo(6280.4995, 10221.405, 6999.627, 9502.277, 6998.92, 8620.516);
		p2.lineTo(6998.92, 7340.653);
		p2.curveTo(6998.92, 6687.286, 6603.6475, 6122.3076, 6039.376, 5874.8203);
		p2.lineTo(6039.376, 8621.223);
		p2.curveTo(6039.376, 8971.947, 5750.1694, 9261.154, 5399.4443, 9261.154);
		p2.lineTo(4758.8057, 9261.154);
		p2.curveTo(4408.0806, 9261.154, 4118.874, 8971.947, 4118.874, 8621.223);
		p2.lineTo(4118.874, 5874.8203);
		p2.curveTo(3554.6028, 6122.3076, 3159.33, 6687.286, 3159.33, 7340.6523);
		p2.closePath();

		// Reuses highlightColor from the first half, since no setPaint comes between.
		g2.fill(p2);

		// Only the transform is restored; the paint stays set to highlightColor on the caller's
		// Graphics2D.
		g2.setTransform(list.pop());
	}
}
