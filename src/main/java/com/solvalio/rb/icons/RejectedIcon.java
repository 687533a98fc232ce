/*
 * Paints a gray block with rounded left corners against the right edge, then a hand drawn as one
 * closed band, on a grid scaled by 0.1. The caller's transform is pushed before scaling and popped
 * at the end, so the Graphics2D transform is left as it was.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/*
 * An icon drawn with two paths that look like a thumbs down hand with a cuff.
 */
public class RejectedIcon extends BaseIcon {

	// Create a rejected icon with a particular size.
	public RejectedIcon(int size) {
		super();
		
		this.size = size;
	
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());  // Save our initial transform matrix so that we can restore it later.
		
		// Scale the path coordinates down to the icon size.
		g.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));
	
		// This is our icon's gray cuff at the wrist.
		GeneralPath box = new GeneralPath();
		// Spans x 7680 to 9600 and y 2240 to 6720, and the two curves round the left corners with
		// a radius of 640. After scaling, the right side sits at 960.
		box.moveTo(8320.0f, 6720.0f);
		box.lineTo(9600.0f, 6720.0f);
		box.lineTo(9600.0f, 2240.0f);
		box.lineTo(8320.0f, 2240.0f);
		box.curveTo(7967.0f, 2240.0f, 7680.0f, 2527.0f, 7680.0f, 2880.0f);
		box.lineTo(7680.0f, 6080.0f);
		box.curveTo(7680.0f, 6433.0f, 7967.0f, 6720.0f, 8320.0f, 6720.0f);
		box.closePath();
		
		// Set the color of the outline and fill it.
		g.setPaint(grayColor);
		
		g.fill(box);
		
		// This is our main icon's hand.
		GeneralPath body = new GeneralPath();
		// A single contour traces the hand's outer edge and then its inner edge, so the fill gives
		// an outline about 640 units thick (y 1920 outside and 2560 inside along the top) with the
		// middle left empty.
		body.moveTo(3840.0f, 7040.0f);
		body.curveTo(3840.0f, 7040.0f, 3840.0f, 7040.0f, 3840.0f, 7040.0f);
		body.lineTo(3214.0f, 7040.0f);
		body.curveTo(2813.0f, 7040.0f, 2452.0f, 6863.0f, 2205.0f, 6548.0f);
		body.curveTo(1959.0f, 6232.0f, 1875.0f, 5838.0f, 1972.0f, 5449.0f);
		body.lineTo(2616.0f, 2876.0f);
		body.curveTo(2617.0f, 2871.0f, 2618.0f, 2868.0f, 2619.0f, 2863.0f);
		body.curveTo(2770.0f, 2309.0f, 3253.0f, 1932.0f, 3827.0f, 1920.0f);
		body.curveTo(3832.0f, 1920.0f, 3836.0f, 1920.0f, 3840.0f, 1920.0f);
		body.lineTo(5138.0f, 1920.0f);
		body.curveTo(5344.0f, 1920.0f, 5526.0f, 1963.0f, 5710.0f, 2055.0f);
		body.lineTo(6450.0f, 2425.0f);
		body.curveTo(6634.0f, 2517.0f, 6816.0f, 2560.0f, 7022.0f, 2560.0f);
		// Both ends of the band stop at x 7360, 320 units left of the block's 7680 edge, so the
		// hand and block do not touch.
		body.lineTo(7360.0f, 2560.0f);
		body.curveTo(7378.0f, 2560.0f, 7396.0f, 2561.0f, 7414.0f, 2562.0f);
		body.curveTo(7379.0f, 2662.0f, 7360.0f, 2769.0f, 7360.0f, 2880.0f);
		body.lineTo(7360.0f, 3200.0f);
		body.lineTo(7022.0f, 3200.0f);
		body.curveTo(6716.0f, 3200.0f, 6438.0f, 3134.0f, 6164.0f, 2997.0f);
		body.lineTo(5424.0f, 2628.0f);
		body.curveTo(5328.0f, 2579.0f, 5246.0f, 2560.0f, 5138.0f, 2560.0f);
		// From here the contour runs back along the inner edge.
		body.lineTo(3840.0f, 2560.0f);
		body.curveTo(3550.0f, 2566.0f, 3313.0f, 2751.0f, 3237.0f, 3031.0f);
		body.lineTo(2593.0f, 5605.0f);
		body.curveTo(2544.0f, 5802.0f, 2584.0f, 5993.0f, 2710.0f, 6154.0f);
		body.curveTo(2835.0f, 6314.0f, 3010.0f, 6400.0f, 3214.0f, 6400.0f);
		body.lineTo(3840.0f, 6400.0f);
		body.curveTo(4052.0f, 6400.0f, 4235.0f, 6494.0f, 4359.0f, 6666.0f);
		// The inner edge bends down into a lobe near y 8600 and climbs to x 7360 at y 5760. The
		// outer edge later passes through the same lobe down to about y 9200 before closing at
		// 3840, 7040.
		body.curveTo(4483.0f, 6838.0f, 4514.0f, 7041.0f, 4447.0f, 7242.0f);
		body.curveTo(4335.0f, 7579.0f, 4305.0f, 8083.0f, 4533.0f, 8381.0f);
		body.curveTo(4615.0f, 8488.0f, 4722.0f, 8550.0f, 4842.0f, 8583.0f);
		body.curveTo(4933.0f, 8043.0f, 5149.0f, 7552.0f, 5548.0f,7149.0f);
		body.curveTo(5698.0f,6996.0f, 5862.0f,6870.0f, 6039.0f,6749.0f);
		body.curveTo(6102.0f,6706.0f, 6214.0f,6639.0f, 6268.0f,6587.0f);
		body.curveTo(6612.0f,6243.0f, 6757.0f,5760.0f, 7360.0f,5760.0f);
		body.lineTo(7360.0f,6080.0f);
		body.curveTo(7360.0f,6191.0f, 7379.0f,6298.0f, 7414.0f,6398.0f);
		body.curveTo(7396.0f,6399.0f, 7378.0f,6400.0f, 7360.0f,6400.0f);
		body.curveTo(7303.0f,6400.0f, 7270.0f,6405.0f, 7227.0f,6441.0f);
		body.curveTo(7163.0f,6494.0f, 7101.0f,6579.0f, 7051.0f,6644.0f);
		body.curveTo(6945.0f,6783.0f, 6843.0f,6917.0f, 6719.0f,7041.0f);
		body.curveTo(6620.0f,7140.0f, 6514.0f,7200.0f, 6401.0f,7277.0f);
		body.curveTo(6260.0f,7374.0f, 6123.0f,7477.0f, 6002.0f,7599.0f);
		body.curveTo(5702.0f,7902.0f, 5543.0f,8272.0f,5473.0f,8689.0f);
		body.curveTo(5442.0f,8874.0f, 5344.0f,9022.0f,5186.0f,9123.0f);
		body.curveTo(5028.0f,9224.0f, 4853.0f,9250.0f,4672.0f,9200.0f);
		body.curveTo(4413.0f,9129.0f, 4189.0f,8985.0f,4024.0f,8769.0f);
		body.curveTo(3662.0f,8294.0f, 3657.0f,7588.0f,3840.0f,7040.0f);
		body.closePath();
		
		// The skin tone is used only when isMonochrome() is false.
		g.setPaint(isMonochrome() ? color : new Color(0xEFC1B4));
		
		g.fill(body);
		
		// Reset our transform matrix to its initial state.
		g.setTransform(transforms.pop());	
	}
	
}
