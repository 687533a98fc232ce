/*
 * Paints two shapes in design units scaled by 0.1. First comes a rounded rectangle with a notched
 * top, filled in the icon color, then a curved gray shape drawn over it, and then the inherited
 * drawQuadrants runs when plus is set. The recording constructor picks the fill color once at
 * construction. cacheKey adds the plus flag and that choice to the key, so variants that draw
 * differently get distinct keys. Disabled icons use disabledColor for both shapes.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class MicrophoneIcon3 extends BaseIcon {
	/**
	 * Set only by the (boolean, int) constructor; the other constructor leaves it false.
	 */
	private boolean plus = false;
	/**
	 * Fill color for the recording state; cacheKey compares color against this exact instance.
	 */
	private static final Color recordingColor = new Color (0xEDC87E);


	/**
	 * @param size Icon size
	 * @param recording Whether the icon is painted in the highlight color
	 */
	public MicrophoneIcon3(int size, boolean recording) {
		this.size = size;

		// Four cases: recording and colored gives recordingColor; recording and monochrome keeps
		// the inherited color; not recording and monochrome gives grayColor; not recording and
		// colored keeps color.
		if (recording) {
			color = isMonochrome() ? color : recordingColor;
		} else {
			color = isMonochrome() ? grayColor : color;
		}
	}
	
	
	/**
	 * Leaves color as inherited; plus only adds the drawQuadrants step and the Plus suffix in
	 * cacheKey.
	 */
	public MicrophoneIcon3(boolean plus, int size) {
		this.size = size;
		this.plus = plus;
	}


	@Override
	public String cacheKey() {
		// The highlight test compares references. It matches only when the constructor assigned
		// recordingColor itself, not an equal Color built elsewhere.
		return super.cacheKey() + (plus?"Plus":"") + (color == recordingColor ? "Highlight" : "");
	}


	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> savedAtStack = new LinkedList<AffineTransform>();
		savedAtStack.push(g.getTransform());

		g.transform(AffineTransform.getScaleInstance(0.1F, 0.1F));

		// A rounded rectangle spanning x 3840 to 7040 and y 1840 to 9520. Its top edge has a
		// U-shaped notch between x 4800 and 6080 that reaches down to y 3840, and its left edge
		// steps in to about x 4160 above y 5560.
		GeneralPath background = new GeneralPath();
        background.moveTo(4480.0F, 1840.0F);
        background.lineTo(4733.0F, 1840.0F);
        background.curveTo(4781.0F, 1967.0F, 4800.0F, 2116.0F, 4800.0F, 2240.0F);
        background.lineTo(4800.0F, 3200.0F);
        background.curveTo(4800.0F, 3553.0F, 5087.0F, 3840.0F, 5440.0F, 3840.0F);
        background.curveTo(5793.0F, 3840.0F, 6080.0F, 3553.0F, 6080.0F, 3200.0F);
        background.lineTo(6080.0F, 2240.0F);
        background.curveTo(6080.0F, 2108.0F, 6069.0F, 1973.0F, 6048.0F, 1840.0F);
        background.lineTo(6400.0F, 1840.0F);
        background.curveTo(6753.0F, 1840.0F, 7040.0F, 2127.0F, 7040.0F, 2480.0F);
        background.lineTo(7040.0F, 8880.0F);
        background.curveTo(7040.0F, 9233.0F, 6753.0F, 9520.0F, 6400.0F, 9520.0F);
        background.lineTo(4480.0F, 9520.0F);
        background.curveTo(4127.0F, 9520.0F, 3840.0F, 9233.0F, 3840.0F, 8880.0F);
        background.lineTo(3840.0F, 5560.0F);
        background.curveTo(4165.0F, 4611.0F, 4160.0F, 3552.0F, 4160.0F, 2560.0F);
        background.curveTo(4160.0F, 2413.0F, 4164.0F, 2128.0F, 4207.0F, 1901.0F);
        background.curveTo(4290.0F, 1862.0F, 4382.0F, 1840.0F, 4480.0F, 1840.0F);
        background.closePath();
        
        g.setPaint(enabled ? color : disabledColor);
        g.fill(background);

        // Drawn after the background, so it covers it where they overlap. Its rounded lower end,
        // radius 320 around (5440, 3200), is concentric with the background's notch of radius 640,
        // which leaves a 320-unit gap around it.
        GeneralPath foreground = new GeneralPath();
        foreground.moveTo(5760.0F, 3200.0F);
        foreground.curveTo(5760.0F, 3377.0F, 5617.0F, 3520.0F, 5440.0F, 3520.0F);
        foreground.curveTo(5263.0F, 3520.0F, 5120.0F, 3377.0F, 5120.0F, 3200.0F);
        foreground.lineTo(5120.0F, 2240.0F);
        foreground.curveTo(5120.0F, 1961.0F, 5050.0F, 1688.0F, 4910.0F, 1502.0F);
        foreground.curveTo(4809.0F, 1367.0F, 4666.0F, 1280.0F, 4480.0F, 1280.0F);
        foreground.lineTo(4470.0F, 1280.0F);
        foreground.lineTo(4468.0F, 1280.0F);
        foreground.lineTo(4461.0F, 1280.0F);
        foreground.curveTo(4266.0F, 1283.0F, 4120.0F, 1329.0F, 4032.0F, 1459.0F);
        foreground.curveTo(3906.0F, 1644.0F, 3840.0F, 1987.0F, 3840.0F, 2560.0F);
        foreground.curveTo(3840.0F, 3888.0F, 3840.0F, 5217.0F, 3146.0F, 6257.0F);
        foreground.curveTo(3048.0F, 6405.0F, 2850.0F, 6444.0F, 2703.0F, 6346.0F);
        foreground.curveTo(2555.0F, 6248.0F, 2516.0F, 6050.0F, 2614.0F, 5903.0F);
        foreground.curveTo(3194.0F, 5032.0F, 3200.0F, 3817.0F, 3200.0F, 2598.0F);
        foreground.lineTo(3194.0F, 2621.0F);
        foreground.curveTo(3192.0F, 2633.0F, 3189.0F, 2644.0F, 3185.0F, 2656.0F);
        foreground.curveTo(2987.0F, 3451.0F, 2852.0F, 3974.0F, 1874.0F, 5604.0F);
        foreground.curveTo(1783.0F, 5755.0F, 1587.0F, 5804.0F, 1436.0F, 5714.0F);
        foreground.curveTo(1285.0F, 5623.0F, 1236.0F, 5427.0F, 1326.0F, 5276.0F);
        foreground.curveTo(2261.0F, 3718.0F, 2382.0F, 3235.0F, 2570.0F, 2483.0F);
        foreground.lineTo(2570.0F, 2482.0F);
        foreground.curveTo(2748.0F, 1772.0F, 3025.0F, 1318.0F, 3353.0F, 1037.0F);
        foreground.curveTo(3694.0F, 745.0F, 4077.0F, 644.0F, 4459.0F, 640.0F);
        foreground.lineTo(4461.0F, 640.0F);
        foreground.lineTo(4462.0F, 640.0F);
        foreground.curveTo(4468.0F, 640.0F, 4474.0F, 640.0F, 4480.0F, 640.0F);
        foreground.curveTo(4889.0F, 640.0F, 5202.0F, 829.0F, 5420.0F, 1119.0F);
        foreground.curveTo(5647.0F, 1421.0F, 5760.0F, 1834.0F, 5760.0F, 2240.0F);
        foreground.lineTo(5760.0F, 3200.0F);
        foreground.closePath();

        g.setPaint(enabled ? grayColor : disabledColor);
        g.fill(foreground);
        
		// drawQuadrants receives the same stack; the pop below expects the caller's transform to
		// be back on top when it returns.
		if(plus)
        	drawQuadrants(g, savedAtStack, enabled);

        g.setTransform(savedAtStack.pop());
	}
}
