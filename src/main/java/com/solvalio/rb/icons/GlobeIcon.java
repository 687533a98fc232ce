/*
 * Fills a rim-shaped outline with irregular inner shapes, plus two C-shaped bands around a rounded
 * bar below its lower right, in one colour chosen by the active flag. The coordinates run from
 * about 640 to 9600 and are scaled by 0.1 on top of the caller's transform. That transform is
 * saved first and restored after both fills.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class GlobeIcon extends BaseIcon {

	public GlobeIcon(int iSize) {
		super();
		this.size = iSize;
	}
	
	@Override
	protected void paint(Graphics2D oG2D, boolean bActive) {
		LinkedList<AffineTransform> aTransforms = new LinkedList<AffineTransform>();
		aTransforms.push(oG2D.getTransform());

		// This is a uniform 0.1 scale with no offset, so the bar's right end at x 8000 draws at
		// 800.
		AffineTransform oTr = new AffineTransform(0.1f, 0f, 0f, 0.1f, 0f, 0f);
		oG2D.transform(oTr);
	
		GeneralPath oPath = new GeneralPath();
		
		// The rounded bar spans x 4800 to 8000 and is 640 tall. Each end is two Bézier arcs of
		// radius 320, with handles 176 units out, about 0.55 of the radius.
		oPath.moveTo(5120, 8000);
		oPath.lineTo(7680, 8000);
		oPath.curveTo(7856, 8000, 8000, 8144, 8000, 8320);
		oPath.curveTo(8000, 8496, 7856, 8640, 7680, 8640);
		oPath.lineTo(5120, 8640);
		oPath.curveTo(4944, 8640, 4800, 8496, 4800, 8320);
		oPath.curveTo(4800, 8144, 4944, 8000, 5120, 8000);
		oPath.closePath();
		// The left band has an outer arc of radius 1280 and an inner arc of radius 640, both
		// centred on (4480, 8320). The contour runs around the inner arc instead of closing on it,
		// so the band stays open on the right. The bar sits in that opening with 320 units clear
		// above (7680 to 8000) and below (8640 to 8960).
		oPath.moveTo(4480, 7040);
		oPath.lineTo(5120, 7040);
		oPath.curveTo(5592, 7040, 6006, 7298, 6228, 7680);
		oPath.lineTo(4480, 7680);
		oPath.curveTo(4127, 7680, 3840, 7967, 3840, 8320);
		oPath.curveTo(3840, 8672, 4127, 8960, 4480, 8960);
		oPath.lineTo(6228, 8960);
		oPath.curveTo(6006, 9342, 5592, 9600, 5120, 9600);
		oPath.lineTo(4480, 9600);
		oPath.curveTo(3775, 9600, 3200, 9025, 3200, 8320);
		oPath.curveTo(3200, 7615, 3775, 7040, 4480, 7040);
		oPath.closePath();
		// The right band mirrors the left about x 6400: its open ends at x 6572 face the left
		// band's ends at 6228, leaving a gap of 344.
		oPath.moveTo(6572, 8960);
		oPath.curveTo(6794, 9342, 7208, 9600, 7680, 9600);
		oPath.lineTo(8320, 9600);
		oPath.curveTo(9025, 9600, 9600, 9025, 9600, 8320);
		oPath.curveTo(9600, 7615, 9025, 7040, 8320, 7040);
		oPath.lineTo(7680, 7040);
		oPath.curveTo(7208, 7040, 6794, 7298, 6572, 7680);
		oPath.lineTo(8320, 7680);
		oPath.curveTo(8673, 7680, 8960, 7968, 8960, 8320);
		oPath.curveTo(8960, 8672, 8672, 8960, 8320, 8960);
		oPath.lineTo(6572, 8960);
		oPath.closePath();
		
		oG2D.setPaint(bActive ? highlightColor : disabledColor);
		oG2D.fill(oPath);
		
		// The outer circle has radius 4160 and is centred on (4800, 4800); for example, the first
		// arc runs from the top point (4800, 640) to the right point (8960, 4800).
		GeneralPath oPath1 = new GeneralPath();
		oPath1.moveTo(4800, 640);
		oPath1.curveTo(7097, 640, 8960, 2502, 8960, 4800);
		oPath1.curveTo(8960, 5496, 8789, 6152, 8487, 6729);
		// Near the bands the outline turns inward along y 6720, 320 above the right band's top
		// edge at 7040. It then dips to (6400, 7361) over the gap between the bands, so the two
		// fills keep a margin and never touch.
		oPath1.curveTo(8432, 6723, 8376, 6720, 8320, 6720);
		oPath1.lineTo(7750, 6720);
		// Where the inner edge is not irregular, it follows a circle of radius 3520 about the same
		// centre, as at (8320, 4800) here and (5072, 1290) later. The filled area is therefore a
		// 640-wide rim with shapes reaching inward from it.
		oPath1.curveTo(8111, 6168, 8320, 5508, 8320, 4800);
		oPath1.curveTo(8320, 4606, 8304, 4416, 8274, 4230);
		oPath1.curveTo(8240, 4194, 8206, 4171, 8179, 4179);
		oPath1.curveTo(8119, 4198, 8115, 4388, 8050, 4497);
		oPath1.curveTo(7997, 4586, 7878, 4596, 7859, 4622);
		oPath1.curveTo(7731, 4796, 8158, 4935, 7973, 5176);
		oPath1.curveTo(7893, 5279, 7652, 5512, 7587, 5813);
		oPath1.curveTo(7450, 6453, 7540, 6067, 7335, 6579);
		oPath1.curveTo(7321, 6613, 7303, 6690, 7283, 6770);
		oPath1.curveTo(6932, 6861, 6620, 7069, 6400, 7361);
		oPath1.curveTo(6332, 7271, 6255, 7188, 6170, 7114);
		oPath1.lineTo(6170, 7114);
		oPath1.curveTo(6169, 7107, 6167, 7099, 6166, 7091);
		oPath1.curveTo(6141, 6947, 5991, 6764, 6006, 6650);
		oPath1.curveTo(6029, 6472, 6044, 6415, 6047, 6212);
		oPath1.curveTo(6048, 6203, 5925, 5711, 5905, 5668);
		oPath1.curveTo(5814, 5474, 5665, 5387, 5455, 5459);
		oPath1.curveTo(5291, 5516, 5153, 5434, 5023, 5381);
		oPath1.curveTo(4765, 5276, 4644, 4938, 4590, 4661);
		oPath1.curveTo(4589, 4660, 4629, 4227, 4631, 4204);
		oPath1.curveTo(4639, 4089, 4692, 3981, 4754, 3893);
		oPath1.curveTo(5219, 3226, 5110, 3512, 5710, 3297);
		oPath1.curveTo(5810, 3261, 5956, 3255, 6010, 3274);
		oPath1.curveTo(6277, 3367, 6264, 3642, 6540, 3688);
		oPath1.curveTo(6571, 3694, 6714, 3606, 6747, 3612);
		oPath1.curveTo(6915, 3642, 7076, 3800, 7224, 3726);
		oPath1.curveTo(7312, 3681, 7358, 3514, 7279, 3454);
		oPath1.curveTo(7203, 3396, 7086, 3439, 7003, 3380);
		oPath1.curveTo(6880, 3292, 6778, 3415, 6675, 3297);
		oPath1.curveTo(6629, 3244, 6547, 3078, 6487, 2991);
		oPath1.curveTo(6422, 2898, 6227, 2936, 6258, 2978);
		oPath1.curveTo(6359, 3113, 6506, 3135, 6525, 3209);
		oPath1.curveTo(6546, 3291, 6336, 3398, 6392, 3251);
		oPath1.curveTo(6421, 3173, 6271, 3124, 6096, 3033);
		oPath1.curveTo(6005, 2986, 5915, 2862, 5777, 2928);
		oPath1.curveTo(5709, 2961, 5580, 3123, 5529, 3199);
		oPath1.curveTo(5441, 3331, 5241, 3295, 5107, 3230);
		oPath1.curveTo(4975, 3165, 4972, 2845, 5144, 2706);
		oPath1.curveTo(5309, 2572, 5444, 2654, 5604, 2608);
		oPath1.curveTo(5669, 2590, 5702, 2519, 5800, 2453);
		oPath1.curveTo(5916, 2375, 5729, 2252, 5791, 2126);
		oPath1.curveTo(5842, 2023, 6012, 2002, 6102, 1958);
		oPath1.curveTo(6186, 1916, 6281, 1846, 6374, 1901);
		oPath1.curveTo(6501, 1976, 6639, 1984, 6764, 2062);
		oPath1.curveTo(6923, 2160, 7046, 2222, 7193, 2218);
		oPath1.curveTo(6627, 1694, 5889, 1353, 5072, 1290);
		oPath1.curveTo(5192, 1400, 5339, 1595, 5290, 1706);
		oPath1.curveTo(5232, 1835, 5148, 1996, 4898, 2089);
		oPath1.curveTo(4713, 2158, 4470, 2160, 4284, 2241);
		oPath1.curveTo(4091, 2325, 3900, 2318, 3789, 2344);
		oPath1.curveTo(3615, 2384, 3798, 1773, 3747, 1704);
		oPath1.curveTo(3672, 1603, 3209, 1690, 3170, 1794);
		oPath1.curveTo(3077, 2039, 3294, 2246, 3284, 2294);
		oPath1.curveTo(3265, 2387, 3267, 2757, 3179, 2852);
		
		oPath1.curveTo(3045, 2997, 2704, 3128, 2659, 3134);
		oPath1.curveTo(2438, 3165, 2387, 3391, 2222, 3523);
		oPath1.curveTo(2152, 3578, 1802, 3946, 1746, 4060);
		oPath1.curveTo(1594, 4371, 1742, 4569, 1811, 4631);
		oPath1.curveTo(1930, 4738, 1979, 4749, 2112, 4791);
		oPath1.curveTo(2164, 4807, 2664, 5064, 2801, 5204);
		
		oPath1.curveTo(2939, 5347, 3008, 5495, 3147, 5579);
		oPath1.curveTo(3316, 5681, 3624, 5797, 3664, 5876);
		oPath1.curveTo(3849, 6234, 3786, 6737, 3258, 7093);
		oPath1.curveTo(3121, 7185, 2841, 7337, 2911, 7592);
		oPath1.curveTo(2931, 7666, 2934, 7733, 2949, 7794);
		oPath1.lineTo(2965, 7805);
		oPath1.lineTo(2965, 7804);
		// On the left the outline passes x 2880, 320 units outside the left band's leftmost point
		// at 3200, before it returns to the outer arc at (640, 4800).
		oPath1.curveTo(2910, 7966, 2880, 8140, 2880, 8320);
		oPath1.curveTo(2880, 8380, 2883, 8438, 2890, 8496);
		oPath1.curveTo(1553, 7804, 640, 6409, 640, 4800);
		oPath1.curveTo(640, 2502, 2502, 640, 4800, 640);
		oPath1.closePath();
		// This separate shape is bounded on its left by the radius-3520 inner circle, reaching x
		// 1280 (4800 - 3520), and it fills on its own inside the rim.
		oPath1.moveTo(2621, 7564);
		oPath1.curveTo(2463, 7369, 2315, 7165, 2262, 7035);
		oPath1.curveTo(2188, 6852, 2168, 6520, 2079, 6418);
		oPath1.curveTo(1896, 6208, 1728, 6037, 1694, 5823);
		oPath1.curveTo(1663, 5627, 1550, 5342, 1530, 5187);
		oPath1.curveTo(1504, 4990, 1421, 4776, 1285, 4610);
		oPath1.curveTo(1282, 4673, 1280, 4736, 1280, 4800);
		oPath1.curveTo(1280, 5921, 1804, 6920, 2621, 7564);
		oPath1.closePath();
		// Uses highlightColor when active, while the links use highlightColor.
		oG2D.setPaint(bActive ? highlightColor : disabledColor);
		oG2D.fill(oPath1);
		
		oG2D.setTransform(aTransforms.pop());
	}
}
