/*
 * Draws a lock in one of two poses chosen at construction, plus a bar along the bottom, using a
 * stack of saved transforms to place parts drawn on one shared design grid. paint first scales
 * everything by 0.1. The locked pose draws a closed shackle and body reduced to two thirds and
 * centred. The unlocked pose draws the reduced body shifted left, then an open shackle in the
 * unreduced grid at the upper right. Both poses finish by drawing the bar shifted downward, and
 * the two poses report different cache keys.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class LockIcon extends BaseIcon {

	/**
	 * Selects the pose; read only by paint and cacheKey.
	 */
	boolean locked = true;
	
	public LockIcon(int iSize, boolean locked) {
		size = iSize;
		this.locked = locked;
	}
	
	@Override
	public String cacheKey() {
		// Appends a suffix to the key BaseIcon builds, so two icons of equal size but different
		// pose get different keys.
		return super.cacheKey() + (locked ? "-locked" : "-unlocked");
	}

	@Override
	protected void paint(Graphics2D g2d, boolean isEnabled) {
		LinkedList<AffineTransform> transformList = new LinkedList<AffineTransform>();
		// The bottom entry of the stack is the caller's transform, which the final pop restores.
		transformList.push(g2d.getTransform());
		AffineTransform globalTx = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);
		g2d.transform(globalTx);

		GeneralPath shape1 = new GeneralPath();
		
		if (locked) {
			transformList.push(g2d.getTransform());
			// Maps x to 2/3·x + 1706.67, so the body's 1280–8960 lands at 2560–7680, centred on
			// 5120. Likewise, y 652 at the shackle top lands at 754.67.
			AffineTransform newTx = new AffineTransform(2f / 3f, 0, 0, 2f / 3f, 1706.6667f, 319.99997f);
			g2d.transform(newTx);

			// Arch spanning x 1920–8320 whose legs stop at y 4800, short of the body top at 5120.
			shape1.moveTo(5120d, 652d);
			shape1.curveTo(6887d, 652d, 8320d, 2085d, 8320d, 3852d);
			shape1.lineTo(8320d, 4800d);
			shape1.lineTo(7040d, 4800d);
			shape1.lineTo(7040d, 3852d);
			shape1.curveTo(7040d, 2792d, 6180d, 1932d, 5120d, 1932d);
			shape1.curveTo(4060d, 1932d, 3200d, 2792d, 3200d, 3852d);
			shape1.lineTo(3200d, 4800d);
			shape1.lineTo(1920d, 4800d);
			shape1.lineTo(1920d, 3852d);
			shape1.curveTo(1920d, 2085d, 3353d, 652d, 5120d, 652d);
			shape1.closePath();

			g2d.setPaint(isEnabled ? color : disabledColor);
			g2d.fill(shape1);

			GeneralPath shape2 = new GeneralPath();

			shape2.moveTo(1920d, 5120d);
			shape2.lineTo(8320d, 5120d);
			shape2.curveTo(8673d, 5120d, 8960d, 5407d, 8960d, 5760d);
			shape2.lineTo(8960d, 8960d);
			shape2.curveTo(8960d, 9313d, 8673d, 9600d, 8320d, 9600d);
			shape2.lineTo(1920d, 9600d);
			shape2.curveTo(1567d, 9600d, 1280d, 9313d, 1280d, 8960d);
			shape2.lineTo(1280d, 5760d);
			shape2.curveTo(1280d, 5407d, 1567d, 5120d, 1920d, 5120d);
			shape2.closePath();

			shape2.moveTo(5120d, 6080d);
			shape2.curveTo(4767d, 6080d, 4480d, 6367d, 4480d, 6720d);
			shape2.curveTo(4480d, 6921d, 4572d, 7100d, 4717d, 7217d);
			shape2.lineTo(4480d, 8640d);
			shape2.lineTo(5760d, 8640d);
			shape2.lineTo(5523d, 7217d);
			shape2.curveTo(5668d, 7100d, 5760d, 6921d, 5760d, 6720d);
			shape2.curveTo(5760d, 6367d, 5473d, 6080d, 5120d, 6080d);
			shape2.closePath();

			// In colour mode the body gets a fixed colour, in monochrome mode highlightColor;
			// disabledColor overrides both.
			Color unlockColor = isMonochrome() ? highlightColor : new Color(0xEDC87E);

			g2d.setPaint(isEnabled ? unlockColor : disabledColor);
			g2d.fill(shape2);

			// Returns to the 0.1 grid before the bottom bar.
			g2d.setTransform(transformList.pop());
		} else {
			transformList.push(g2d.getTransform());
			// Same two-thirds scale with a smaller x shift: the body's 1280–8960 lands at
			// 1280–6400, leaving the right side free for the open shackle.
			AffineTransform newTx = new AffineTransform(2f / 3f, 0, 0, 2f / 3f, 426.66666f, 319.99997f);
			g2d.transform(newTx);

			shape1.moveTo(1920d, 5120d);
			shape1.lineTo(8320d, 5120d);
			shape1.curveTo(8673d, 5120d, 8960d, 5407d, 8960d, 5760d);
			shape1.lineTo(8960d, 8960d);
			shape1.curveTo(8960d, 9313d, 8673d, 9600d, 8320d, 9600d);
			shape1.lineTo(1920d, 9600d);
			shape1.curveTo(1567d, 9600d, 1280d, 9313d, 1280d, 8960d);
			shape1.lineTo(1280d, 5760d);
			shape1.curveTo(1280d, 5407d, 1567d, 5120d, 1920d, 5120d);
			shape1.closePath();

			shape1.moveTo(5120d, 6080d);
			shape1.curveTo(4767d, 6080d, 4480d, 6367d, 4480d, 6720d);
			shape1.curveTo(4480d, 6921d, 4572d, 7100d, 4717d, 7217d);
			shape1.lineTo(4480d, 8640d);
			shape1.lineTo(5760d, 8640d);
			shape1.lineTo(5523d, 7217d);
			shape1.curveTo(5668d, 7100d, 5760d, 6921d, 5760d, 6720d);
			shape1.curveTo(5760d, 6367d, 5473d, 6080d, 5120d, 6080d);
			shape1.closePath();

			Color unlockColor = isMonochrome() ? highlightColor : new Color(0xEDC87E);

			g2d.setPaint(isEnabled ? unlockColor : disabledColor);
			g2d.fill(shape1);

			// Popped before shape2, so the open shackle is drawn in the unreduced 0.1 grid. Its
			// coordinates already carry the two-thirds reduction: the top at 754.67 matches where
			// the locked shackle's 652 lands, and its width of 4266.67 equals 6400 × 2/3.
			g2d.setTransform(transformList.pop());

			GeneralPath shape2 = new GeneralPath();

			shape2.moveTo(7253.3335d, 754.6665d);
			shape2.curveTo(8431.334d, 754.6665d, 9386.667d, 1709.9999d, 9386.667d, 2888d);
			shape2.lineTo(9386.667d, 3520d);
			shape2.lineTo(8533.334d, 3520d);
			shape2.lineTo(8533.334d, 2888d);
			shape2.curveTo(8533.334d, 2181.3333d, 7960.0005d, 1608d, 7253.334d, 1608d);
			shape2.curveTo(6546.6675d, 1608d, 5973.334d, 2181.3333d, 5973.334d, 2888d);
			shape2.lineTo(5973.334d, 3520d);
			shape2.lineTo(5120d, 3520d);
			shape2.lineTo(5120d, 2888d);
			shape2.curveTo(5120d, 1710d, 6075.3335d, 754.6665d, 7253.3335d, 754.6665d);
			shape2.closePath();

			g2d.setPaint(isEnabled ? color : disabledColor);
			g2d.fill(shape2);

		}
		
		// Pushed in both poses, so the stack now holds the caller's transform and the 0.1 grid
		// transform.
		transformList.push(g2d.getTransform());
		// Shifts the bar down by 3200, so its outline at y 3840–6400 lands at 7040–9600.
		AffineTransform newTx = new AffineTransform(1f, 0, 0, 1f, 0, 3200f);
		g2d.transform(newTx);

		GeneralPath shape = new GeneralPath();
		shape.moveTo(640d,6080d);
		shape.lineTo(640d,4160d);
		shape.curveTo(640d,3984d,784d,3840d,960d,3840d);
		shape.lineTo(9280d,3840d);
		shape.curveTo(9456d,3840d,9600d,3984d,9600d,4160d);
		shape.lineTo(9600d,6080d);
		shape.curveTo(9600d,6256d,9456d,6400d,9280d,6400d);
		shape.lineTo(960d,6400d);
		shape.curveTo(784d,6400d,640d,6256d,640d,6080d);
		shape.closePath();

		shape.moveTo(8067d,5773d);
		shape.curveTo(8067d,5835d,8100d,5888d,8155d,5916d);
		shape.curveTo(8211d,5944d,8273d,5938d,8323d,5901d);
		shape.lineTo(9176d,5261d);
		shape.curveTo(9218d,5230d,9240d,5185d,9240d,5133d);
		shape.curveTo(9240d,5081d,9218d,5036d,9176d,5005d);
		shape.lineTo(8323d,4365d);
		shape.curveTo(8273d,4328d,8211d,4322d,8155d,4350d);
		shape.curveTo(8100d,4378d,8067d,4431d,8067d,4493d);
		shape.closePath();

		shape.moveTo(2185d,5768d);
		shape.lineTo(2185d,4487d);
		shape.curveTo(2185d,4425d,2152d,4372d,2097d,4344d);
		shape.curveTo(2041d,4317d,1979d,4322d,1929d,4359d);
		shape.lineTo(1076d,5000d);
		shape.curveTo(1034d,5031d,1012d,5075d,1012d,5128d);
		shape.curveTo(1012d,5180d,1034d,5224d,1076d,5255d);
		shape.lineTo(1929d,5896d);
		shape.curveTo(1979d,5933d,2041d,5938d,2097d,5911d);
		shape.curveTo(2152d,5883d,2185d,5830d,2185d,5768d);
		shape.closePath();

		shape.moveTo(2880d,5760d);
		shape.lineTo(7360d,5760d);
		shape.lineTo(7360d,4480d);
		shape.lineTo(2880d,4480d);
		shape.closePath();
		
		// The bar uses color in monochrome mode and highlightColor otherwise.
		Color borderColor = isMonochrome() ? color : highlightColor;

		g2d.setPaint(isEnabled ? borderColor : disabledColor);
		g2d.fill(shape);
		
		// The first pop restores the 0.1 grid and the second restores the caller's transform,
		// leaving g2d as paint received it.
		g2d.setTransform(transformList.pop());
		g2d.setTransform(transformList.pop());
	}

}
