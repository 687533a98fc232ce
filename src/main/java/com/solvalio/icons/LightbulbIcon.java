/*
 * Fills two shapes on a 10240-unit design grid scaled by 0.1: a downward-pointing arrow in color,
 * then a large rounded outline with irregular interior curves in highlightColor. Each shape is
 * built as its own path and filled in that order. One transform is saved on entry and restored
 * once both fills are done. When disabled, both shapes use disabledColor, so they merge into one
 * flat color.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class LightbulbIcon extends BaseIcon {

	public LightbulbIcon(int size) {
		super();

		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> list = new LinkedList<AffineTransform>();
		list.push(g2d.getTransform());

		// The 0.1 scale maps design units to tenths; for example, the outline's top point
		// (5120,320) lands at (512,32) in the incoming transform.
		AffineTransform transform = new AffineTransform(.1f, 0, 0, .1f, 0, 0);
		g2d.transform(transform);
		GeneralPath path = new GeneralPath();
		// Arrow outline: a tip rounded between (5346,9639) and (4894,9639), arms spanning x 2880
		// to 7360 and topped at y 6201, and a shaft 1280 wide (x 4480–5760) that rises to y 5120.
		// The inner corners at (4480,7415) and (5760,7415) are where the arm edges meet the shaft.
		path.moveTo(7173, 7813);
		path.lineTo(5346, 9639);
		path.curveTo(5222, 9763, 5018, 9763, 4894, 9639);
		path.lineTo(3067, 7813);
		path.curveTo(2943, 7688, 2880, 7536, 2880, 7360);
		path.lineTo(2880, 6201);
		path.curveTo(2880, 6059, 3052, 5987, 3153, 6088);
		path.lineTo(4480, 7415);
		path.lineTo(4480, 5280);
		path.curveTo(4480, 5192, 4552, 5120, 4640, 5120);
		path.lineTo(5600, 5120);
		path.curveTo(5688, 5120, 5760, 5192, 5760, 5280);
		path.lineTo(5760, 7415);
		path.lineTo(7087, 6088);
		path.curveTo(7188, 5987, 7360, 6059, 7360, 6201);
		path.lineTo(7360, 7360);
		path.curveTo(7360, 7536, 7297, 7688, 7173, 7813);
		path.closePath();

		g2d.setPaint(bEnabled ? color : disabledColor);
		g2d.fill(path);

		// Built fresh so that the arrow's subpaths are not filled a second time in highlightColor.
		path = new GeneralPath();
		// The top arcs are quarter-circle Béziers of radius 3840 around (5120,4160). From
		// (5120,320) the control points sit 2121 units out, such as (7241,320), which brings the
		// curve to (8960,4160) at the right edge. The outline stops at (7680,7022) and (2560,7022)
		// instead of closing the circle, leaving the bottom open where the arrow sits.
		path.moveTo(5120, 320);
		path.curveTo(7241, 320, 8960, 2039, 8960, 4160);
		path.curveTo(8960, 5297, 8466, 6319, 7680, 7022);
		path.lineTo(7680, 6201);
		path.curveTo(7680, 6164, 7676, 6129, 7669, 6095);
		path.curveTo(8077, 5558, 8320, 4887, 8320, 4160);
		path.curveTo(8320, 3965, 8303, 3775, 8269, 3589);
		path.curveTo(8259, 3585, 8249, 3584, 8239, 3587);
		path.curveTo(8184, 3604, 8180, 3780, 8120, 3880);
		path.curveTo(8071, 3962, 7962, 3972, 7944, 3996);
		path.curveTo(7826, 4156, 8220, 4285, 8049, 4507);
		path.curveTo(7975, 4602, 7752, 4817, 7693, 5095);
		path.curveTo(7566, 5685, 7649, 5332, 7461, 5799);
		path.curveTo(7284, 5686, 7036, 5687, 6861, 5862);
		// This 45-degree segment, like the one ending at (3379,5862), runs parallel to the arrow
		// arm below it about 320 units away. The same 320 separates the outline's ends at x 2560
		// from the arm edge at 2880, so the two fills never touch.
		path.lineTo(6392, 6331);
		path.curveTo(6388, 6312, 6384, 6293, 6381, 6275);
		path.curveTo(6358, 6142, 6219, 5973, 6233, 5867);
		path.curveTo(6255, 5704, 6268, 5651, 6271, 5463);
		path.curveTo(6272, 5455, 6159, 5001, 6140, 4961);
		path.curveTo(6056, 4782, 5918, 4702, 5724, 4769);
		path.curveTo(5573, 4821, 5446, 4745, 5326, 4696);
		path.curveTo(5087, 4600, 4976, 4287, 4926, 4032);
		path.curveTo(4926, 4031, 4962, 3631, 4964, 3609);
		path.curveTo(4971, 3504, 5021, 3404, 5077, 3323);
		path.curveTo(5507, 2707, 5406, 2971, 5960, 2773);
		path.curveTo(6052, 2740, 6187, 2734, 6237, 2751);
		path.curveTo(6484, 2837, 6472, 3091, 6726, 3134);
		path.curveTo(6755, 3139, 6887, 3058, 6917, 3063);
		path.curveTo(7073, 3091, 7221, 3237, 7357, 3168);
		path.curveTo(7439, 3127, 7481, 2973, 7408, 2918);
		path.curveTo(7338, 2864, 7230, 2904, 7153, 2849);
		path.curveTo(7040, 2768, 6946, 2881, 6851, 2773);
		path.curveTo(6808, 2724, 6733, 2571, 6677, 2490);
		path.curveTo(6617, 2404, 6437, 2439, 6466, 2479);
		path.curveTo(6559, 2603, 6695, 2623, 6712, 2692);
		path.curveTo(6732, 2767, 6537, 2866, 6589, 2730);
		path.curveTo(6617, 2659, 6478, 2613, 6316, 2529);
		path.curveTo(6232, 2485, 6150, 2371, 6022, 2432);
		path.curveTo(5959, 2462, 5840, 2612, 5793, 2683);
		path.curveTo(5712, 2804, 5527, 2771, 5404, 2711);
		path.curveTo(5282, 2651, 5279, 2356, 5438, 2227);
		path.curveTo(5590, 2104, 5714, 2179, 5862, 2137);
		path.curveTo(5923, 2120, 5953, 2055, 6043, 1994);
		path.curveTo(6150, 1922, 5977, 1808, 6035, 1691);
		path.curveTo(6082, 1597, 6239, 1577, 6322, 1537);
		path.curveTo(6400, 1498, 6487, 1433, 6573, 1484);
		path.curveTo(6690, 1554, 6817, 1561, 6933, 1633);
		path.curveTo(7050, 1705, 7147, 1756, 7250, 1772);
		path.curveTo(6755, 1331, 6123, 1041, 5426, 975);
		path.curveTo(5521, 1077, 5611, 1218, 5572, 1304);
		path.curveTo(5519, 1423, 5442, 1572, 5211, 1657);
		path.curveTo(5040, 1721, 4815, 1724, 4643, 1798);
		path.curveTo(4466, 1875, 4289, 1869, 4187, 1893);
		path.curveTo(4027, 1930, 4195, 1366, 4148, 1302);
		path.curveTo(4079, 1209, 3652, 1289, 3615, 1386);
		path.curveTo(3529, 1612, 3730, 1803, 3721, 1847);
		path.curveTo(3703, 1933, 3705, 2274, 3624, 2362);
		path.curveTo(3500, 2495, 3185, 2616, 3143, 2622);
		path.curveTo(2940, 2651, 2893, 2859, 2740, 2981);
		path.curveTo(2676, 3032, 2352, 3372, 2301, 3477);
		path.curveTo(2160, 3764, 2297, 3947, 2361, 4004);
		path.curveTo(2471, 4103, 2516, 4113, 2638, 4151);
		path.curveTo(2687, 4166, 3149, 4404, 3274, 4533);
		path.curveTo(3402, 4665, 3466, 4802, 3595, 4879);
		path.curveTo(3750, 4974, 4034, 5080, 4072, 5153);
		path.curveTo(4235, 5471, 4189, 5910, 3754, 6236);
		path.lineTo(3379, 5862);
		path.curveTo(3172, 5655, 2863, 5691, 2690, 5872);
		path.curveTo(2669, 5778, 2645, 5695, 2609, 5654);
		path.curveTo(2440, 5459, 2285, 5302, 2253, 5104);
		path.curveTo(2224, 4923, 2120, 4660, 2101, 4517);
		path.curveTo(2081, 4359, 2020, 4189, 1922, 4047);
		path.curveTo(1921, 4084, 1920, 4122, 1920, 4160);
		path.curveTo(1920, 4887, 2163, 5558, 2571, 6095);
		path.curveTo(2564, 6129, 2560, 6164, 2560, 6201);
		path.lineTo(2560, 7022);
		path.curveTo(1775, 6319, 1280, 5297, 1280, 4160);
		path.curveTo(1280, 2039, 2999, 320, 5120, 320);
		path.closePath();

		g2d.setPaint(bEnabled ? highlightColor : disabledColor);
		g2d.fill(path);

		// Restored only after both fills; popping earlier would paint the outline without the 0.1
		// scale.
		g2d.setTransform(list.pop());

	}

}
