/*
 * Paints a two-part vector icon onto a Graphics2D: it saves the caller's transform, scales by 0.1
 * while drawing, and restores the transform at the end. paint may first fill an interior region,
 * then fills a surrounding band whose hole is that same interior outline, so the two pieces fit
 * together without overlapping. Colours come from fields and methods inherited from BaseIcon,
 * chosen by the selected flag, the dark-theme check and ThemeSettings.isEnabled(). The size passed
 * to the constructor is only stored; none of the path coordinates read it.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.ui.ThemeSettings;

/**
 * Keeps no state of its own, and each paint call builds its paths from scratch, so nothing is
 * cached between repaints.
 */
public class BottleIcon extends BaseIcon {
	/**
	 * size goes straight into the inherited field with no range check, so zero or negative values
	 * are stored as given.
	 */
	public BottleIcon(int size) {
		super();
		this.size = size;
	}

	/**
	 * The Graphics2D transform is the same on return as on entry, but the paint set last is left
	 * on g2d for whatever draws next.
	 */
	@Override
	protected void paint(Graphics2D g2d, boolean selected) {
		// LinkedList push and pop both work on the head, so this acts as a last-in, first-out
		// stack; here it only ever holds one entry.
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2d.getTransform());

		// transform for units
		AffineTransform u = new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f);
		// g2d.transform multiplies into the existing transform rather than replacing it, so the
		// 0.1 scale works inside any offset or zoom the caller set; for example the path point
		// (5100, 9790.8) lands at (510, 979.08) in the caller's space.
		g2d.transform(u);

		GeneralPath p;

		// By De Morgan, the interior is skipped in exactly one case: dark theme on,
		// ThemeSettings.isEnabled() false and selected true. In that case only the band is painted
		// and its hole stays transparent, showing whatever lies behind.
		if (!isDarkTheme() || ThemeSettings.isEnabled() || !selected) {
			// draw the bottle fill
			p = new GeneralPath();
			// The interior starts at its bottom edge and runs right, up the right side, leftward
			// over four rounded columns along the top, then down past a lobe on the left before
			// closing back here.
			p.moveTo((float) 6429.69, (float) 9359.899);
			p.curveTo((float) 6810.686, (float) 9278.864, (float) 7119.8467, (float) 9136.291, (float) 7369.479,
					(float) 8926.507);
			p.curveTo((float) 7843.064, (float) 8528.515, (float) 8117.19, (float) 7934.631, (float) 8179.098,
					(float) 7172.497);
			p.curveTo((float) 8206.543, (float) 6834.628, (float) 8206.735, (float) 2865.2969, (float) 8179.316,
					(float) 2672.397);
			p.curveTo((float) 8156.2095, (float) 2509.8398, (float) 8093.379, (float) 2374.267, (float) 8013.528,
					(float) 2314.67);
			p.curveTo((float) 7970.2764, (float) 2282.389, (float) 7921.845, (float) 2271.2695, (float) 7803.652,
					(float) 2266.484);
			p.curveTo((float) 7599.858, (float) 2258.2322, (float) 7532.0566, (float) 2294.0188, (float) 7450.002,
					(float) 2453.149);
			// The rightmost column's left side is a pair of straight segments dropping from y 2569
			// to 3660; the curves after them round the notch that separates it from its neighbour.
			p.lineTo((float) 7390.002, (float) 2569.5068);
			p.lineTo((float) 7380.002, (float) 3660.607);
			p.curveTo((float) 7369.693, (float) 4785.437, (float) 7369.127, (float) 4792.757, (float) 7286.8545,
					(float) 4864.067);
			p.curveTo((float) 7201.9033, (float) 4937.7056, (float) 7051.1074, (float) 4913.9644, (float) 6996.6113,
					(float) 4818.372);
			p.curveTo((float) 6975.309, (float) 4781.0054, (float) 6968.0063, (float) 4450.66, (float) 6960.001,
					(float) 3162.232);
			p.lineTo((float) 6950.001, (float) 1552.772);
			p.lineTo((float) 6890.001, (float) 1433.735);
			p.curveTo((float) 6814.545, (float) 1284.0339, (float) 6735.229, (float) 1238.041, (float) 6554.457,
					(float) 1239.165);
			p.curveTo((float) 6363.356, (float) 1240.3524, (float) 6259.393, (float) 1294.5654, (float) 6183.101,
					(float) 1432.813);
			p.curveTo((float) 6153.352, (float) 1486.7211, (float) 6148.9893, (float) 1650.3259, (float) 6140.0015,
					(float) 3049.013);
			// Between the second and third columns the outline dips to a notch bottoming out near
			// y 4718, which the short curve below rounds off.
			p.lineTo((float) 6130.0015, (float) 4605.233);
			p.lineTo((float) 6073.886, (float) 4653.473);
			p.curveTo((float) 5997.7744, (float) 4718.904, (float) 5882.225, (float) 4718.9023, (float) 5806.116,
					(float) 4653.473);
			p.lineTo((float) 5750.0063, (float) 4605.233);
			p.lineTo((float) 5740.0063, (float) 2869.0728);
			p.curveTo((float) 5729.2563, (float) 1002.07275, (float) 5733.5664, (float) 1073.0028, (float) 5623.7363,
					(float) 955.45276);
			p.curveTo((float) 5446.116, (float) 765.35675, (float) 5138.2563, (float) 786.8447, (float) 4990.2764,
					(float) 999.6708);
			p.lineTo((float) 4930.0063, (float) 1086.3528);
			p.lineTo((float) 4920.0063, (float) 2835.7026);
			p.lineTo((float) 4910.0063, (float) 4585.0527);
			p.lineTo((float) 4844.691, (float) 4643.384);
			p.curveTo((float) 4756.431, (float) 4722.2056, (float) 4663.585, (float) 4722.2065, (float) 4575.322,
					(float) 4643.384);
			p.lineTo((float) 4510.0117, (float) 4585.064);
			p.lineTo((float) 4500.0117, (float) 3138.894);
			p.curveTo((float) 4492.5415, (float) 2058.5742, (float) 4483.881, (float) 1682.0441, (float) 4465.776,
					(float) 1650.484);
			p.curveTo((float) 4452.4463, (float) 1627.2504, (float) 4410.4683, (float) 1580.9688, (float) 4372.491,
					(float) 1547.636);
			p.curveTo((float) 4173.455, (float) 1372.938, (float) 3850.2742, (float) 1425.955, (float) 3731.7932,
					(float) 1652.741);
			p.curveTo((float) 3690.3186, (float) 1732.1273, (float) 3689.9387, (float) 1749.2493, (float) 3680.012,
					(float) 3986.411);
			// The leftmost column's side runs down to about y 6281; from there the outline turns
			// into the side lobe, which reaches left to about x 1774 before climbing back to the
			// bottom edge.
			p.curveTo((float) 3670.0627, (float) 6228.631, (float) 3669.8022, (float) 6240.3105, (float) 3628.8164,
					(float) 6281.2812);
			p.curveTo((float) 3574.8203, (float) 6335.2505, (float) 3452.8613, (float) 6354.802, (float) 3387.6924,
					(float) 6319.9355);
			p.curveTo((float) 3360.1194, (float) 6305.184, (float) 3170.3943, (float) 6072.2544, (float) 2966.0813,
					(float) 5802.3154);
			p.curveTo((float) 2761.7683, (float) 5532.3755, (float) 2562.3423, (float) 5277.6235, (float) 2522.9133,
					(float) 5236.198);
			p.curveTo((float) 2422.4282, (float) 5130.6274, (float) 2311.4185, (float) 5081.5933, (float) 2172.9004, (float) 5081.5933);
			p.curveTo((float) 1926.7524, (float) 5081.5933, (float) 1772.2084, (float) 5240.5215, (float) 1774.0344,
					(float) 5491.7744);
			p.curveTo((float) 1775.0488, (float) 5631.3364, (float) 1804.204, (float) 5694.6904, (float) 2220.1255,
					(float) 6461.1304);
			p.curveTo((float) 2920.2974, (float) 7751.37, (float) 3295.2656, (float) 8330.9, (float) 3687.7754,
					(float) 8729.45);
			p.curveTo((float) 4076.0544, (float) 9123.707, (float) 4551.595, (float) 9326.471, (float) 5260.0156,
					(float) 9399.826);
			p.curveTo((float) 5556.5967, (float) 9430.537, (float) 6201.0234, (float) 9408.542, (float) 6429.7056,
					(float) 9359.903);
			// closePath joins the end point (6429.7056, 9359.903) to the start (6429.69,
			// 9359.899), sealing the small gap between those nearly equal points.
			p.closePath();
			// When unselected, both this fill and the band below use disabledColor, so the icon
			// shows as one solid shape. When selected, getFillColor() gives the interior a colour
			// distinct from the band.
			g2d.setPaint(selected ? getFillColor() : disabledColor);
			g2d.fill(p);
		}

		// draw the bottle outline
		p = new GeneralPath();
		// The first subpath is the outer edge. It is traced from the bottom toward the left, over
		// the top and down the right side.
		p.moveTo((float) 5100.0, (float) 9790.8);
		p.curveTo((float) 4354.36, (float) 9694.24, (float) 3840.58, (float) 9460.96, (float) 3400.38, (float) 9019.1);
		p.curveTo((float) 3182.97, (float) 8800.869, (float) 2972.15, (float) 8533.09, (float) 2751.98,
				(float) 8195.529);
		p.curveTo((float) 2372.99, (float) 7614.469, (float) 1445.23, (float) 5921.7295, (float) 1390.9,
				(float) 5712.179);
		p.curveTo((float) 1313.1588, (float) 5412.3364, (float) 1387.679, (float) 5119.5674, (float) 1596.218,
				(float) 4905.539);
		p.curveTo((float) 1841.607, (float) 4653.692, (float) 2205.27, (float) 4597.498, (float) 2549.028,
				(float) 4758.308);
		p.curveTo((float) 2720.393, (float) 4838.472, (float) 2802.1082, (float) 4917.519, (float) 3054.053,
				(float) 5246.8413);
		p.lineTo((float) 3269.993, (float) 5529.1113);
		p.lineTo((float) 3279.993, (float) 3580.9312);
		p.curveTo((float) 3291.0422, (float) 1428.3411, (float) 3281.8928, (float) 1573.4912, (float) 3419.0889,
				(float) 1374.1511);
		p.curveTo((float) 3626.8748, (float) 1072.2451, (float) 4067.929, (float) 948.7671, (float) 4417.292,
				(float) 1094.6912);
		p.curveTo((float) 4509.67, (float) 1133.2762, (float) 4513.8276, (float) 1131.8955, (float) 4527.949,
				(float) 1057.9429);
		p.curveTo((float) 4545.953, (float) 963.6578, (float) 4630.5093, (float) 790.7629, (float) 4703.95,
				(float) 698.0679);
		p.curveTo((float) 4781.2354, (float) 600.52026, (float) 4932.768, (float) 501.32187,
				(float) 5077.063, (float) 453.81787);
		p.curveTo((float) 5236.317, (float) 401.38846, (float) 5511.304, (float) 417.24646, (float) 5664.354,
				(float) 487.68607);
		p.curveTo((float) 5809.108, (float) 554.30756, (float) 5956.877, (float) 691.79706, (float) 6029.616,
				(float) 827.53906);
		p.curveTo((float) 6060.694, (float) 885.53436, (float) 6087.483, (float) 934.97504, (float) 6089.148,
				(float) 937.4081);
		p.curveTo((float) 6090.814, (float) 939.8409, (float) 6128.209, (float) 924.0093, (float) 6172.25,
				(float) 902.2267);
		p.curveTo((float) 6216.291, (float) 880.4443, (float) 6326.672, (float) 851.7897, (float) 6417.54,
				(float) 838.5498);
		p.curveTo((float) 6558.104, (float) 818.0692, (float) 6606.125, (float) 819.3084, (float) 6739.387,
				(float) 846.8547);
		p.curveTo((float) 7121.2764, (float) 925.7944, (float) 7312.6284, (float) 1182.8796, (float) 7359.826,
				(float) 1680.4307);
		p.curveTo((float) 7370.8994, (float) 1797.1587, (float) 7379.9663, (float) 1903.0447, (float) 7379.9756,
				(float) 1915.7336);
		p.curveTo((float) 7379.987, (float) 1931.2881, (float) 7411.459, (float) 1926.8522, (float) 7476.576,
				(float) 1902.1178);
		p.curveTo((float) 7614.116, (float) 1849.8741, (float) 7788.198, (float) 1834.9038, (float) 7938.9053,
				(float) 1862.3593);
		p.curveTo((float) 8248.164, (float) 1918.6995, (float) 8432.353, (float) 2086.6873, (float) 8542.865,
				(float) 2413.2012);
		p.lineTo((float) 8589.995, (float) 2552.4512);
		p.lineTo((float) 8596.076, (float) 4801.6914);
		p.curveTo((float) 8600.183, (float) 6320.3916, (float) 8595.0625, (float) 7125.2515, (float) 8580.313,
				(float) 7279.7314);
		p.curveTo((float) 8509.319, (float) 8023.3315, (float) 8239.215, (float) 8643.201, (float) 7791.5244,
				(float) 9089.941);
		p.curveTo((float) 7440.0054, (float) 9440.714, (float) 7053.2505, (float) 9642.364, (float) 6502.3047,
				(float) 9762.127);
		p.curveTo((float) 6252.1646, (float) 9816.502, (float) 5428.465, (float) 9833.353, (float) 5099.9946,
				(float) 9790.813);
		p.closePath();
		// This second subpath repeats the interior path point for point but runs the opposite way
		// round: bottom, right, top, then left. Under the default non-zero winding rule of a new
		// GeneralPath it therefore cuts a hole, and the fill below covers only the band between
		// the two edges. Any edit to the interior coordinates must be copied here as well, or the
		// band and the interior will overlap or leave a gap.
		p.moveTo((float) 6429.69, (float) 9359.899);
		p.curveTo((float) 6810.686, (float) 9278.864, (float) 7119.8467, (float) 9136.291, (float) 7369.479,
				(float) 8926.507);
		p.curveTo((float) 7843.064, (float) 8528.515, (float) 8117.19, (float) 7934.631, (float) 8179.098,
				(float) 7172.497);
		p.curveTo((float) 8206.543, (float) 6834.628, (float) 8206.735, (float) 2865.2969, (float) 8179.316,
				(float) 2672.397);
		p.curveTo((float) 8156.2095, (float) 2509.8398, (float) 8093.379, (float) 2374.267, (float) 8013.528,
				(float) 2314.67);
		p.curveTo((float) 7970.2764, (float) 2282.389, (float) 7921.845, (float) 2271.2695, (float) 7803.652,
				(float) 2266.484);
		p.curveTo((float) 7599.858, (float) 2258.2322, (float) 7532.0566, (float) 2294.0188, (float) 7450.002,
				(float) 2453.149);
		p.lineTo((float) 7390.002, (float) 2569.5068);
		p.lineTo((float) 7380.002, (float) 3660.607);
		p.curveTo((float) 7369.693, (float) 4785.437, (float) 7369.127, (float) 4792.757, (float) 7286.8545,
				(float) 4864.067);
		p.curveTo((float) 7201.9033, (float) 4937.7056, (float) 7051.1074, (float) 4913.9644, (float) 6996.6113,
				(float) 4818.372);
		p.curveTo((float) 6975.309, (float) 4781.0054, (float) 6968.0063, (float) 4450.66, (float) 6960.001,
				(float) 3162.232);
		p.lineTo((float) 6950.001, (float) 1552.772);
		p.lineTo((float) 6890.001, (float) 1433.735);
		p.curveTo((float) 6814.545, (float) 1284.0339, (float) 6735.229, (float) 1238.041, (float) 6554.457,
				(float) 1239.165);
		p.curveTo((float) 6363.356, (float) 1240.3524, (float) 6259.393, (float) 1294.5654, (float) 6183.101,
				(float) 1432.813);
		p.curveTo((float) 6153.352, (float) 1486.7211, (float) 6148.9893, (float) 1650.3259, (float) 6140.0015,
				(float) 3049.013);
		p.lineTo((float) 6130.0015, (float) 4605.233);
		p.lineTo((float) 6073.886, (float) 4653.473);
		p.curveTo((float) 5997.7744, (float) 4718.904, (float) 5882.225, (float) 4718.9023, (float) 5806.116,
				(float) 4653.473);
		p.lineTo((float) 5750.0063, (float) 4605.233);
		p.lineTo((float) 5740.0063, (float) 2869.0728);
		p.curveTo((float) 5729.2563, (float) 1002.07275, (float) 5733.5664, (float) 1073.0028, (float) 5623.7363,
				(float) 955.45276);
		p.curveTo((float) 5446.116, (float) 765.35675, (float) 5138.2563, (float) 786.8447, (float) 4990.2764,
				(float) 999.6708);
		p.lineTo((float) 4930.0063, (float) 1086.3528);
		p.lineTo((float) 4920.0063, (float) 2835.7026);
		p.lineTo((float) 4910.0063, (float) 4585.0527);
		p.lineTo((float) 4844.691, (float) 4643.384);
		p.curveTo((float) 4756.431, (float) 4722.2056, (float) 4663.585, (float) 4722.2065, (float) 4575.322,
				(float) 4643.384);
		p.lineTo((float) 4510.0117, (float) 4585.064);
		p.lineTo((float) 4500.0117, (float) 3138.894);
		p.curveTo((float) 4492.5415, (float) 2058.5742, (float) 4483.881, (float) 1682.0441, (float) 4465.776,
				(float) 1650.484);
		p.curveTo((float) 4452.4463, (float) 1627.2504, (float) 4410.4683, (float) 1580.9688, (float) 4372.491,
				(float) 1547.636);
		p.curveTo((float) 4173.455, (float) 1372.938, (float) 3850.2742, (float) 1425.955, (float) 3731.7932,
				(float) 1652.741);
		p.curveTo((float) 3690.3186, (float) 1732.1273, (float) 3689.9387, (float) 1749.2493, (float) 3680.012,
				(float) 3986.411);
		p.curveTo((float) 3670.0627, (float) 6228.631, (float) 3669.8022, (float) 6240.3105, (float) 3628.8164,
				(float) 6281.2812);
		p.curveTo((float) 3574.8203, (float) 6335.2505, (float) 3452.8613, (float) 6354.802, (float) 3387.6924,
				(float) 6319.9355);
		p.curveTo((float) 3360.1194, (float) 6305.184, (float) 3170.3943, (float) 6072.2544, (float) 2966.0813,
				(float) 5802.3154);
		p.curveTo((float) 2761.7683, (float) 5532.3755, (float) 2562.3423, (float) 5277.6235, (float) 2522.9133,
				(float) 5236.198);
		p.curveTo((float) 2422.4282, (float) 5130.6274, (float) 2311.4185, (float) 5081.5933, (float) 2172.9004, (float) 5081.5933);
		p.curveTo((float) 1926.7524, (float) 5081.5933, (float) 1772.2084, (float) 5240.5215, (float) 1774.0344,
				(float) 5491.7744);
		p.curveTo((float) 1775.0488, (float) 5631.3364, (float) 1804.204, (float) 5694.6904, (float) 2220.1255,
				(float) 6461.1304);
		p.curveTo((float) 2920.2974, (float) 7751.37, (float) 3295.2656, (float) 8330.9, (float) 3687.7754,
				(float) 8729.45);
		p.curveTo((float) 4076.0544, (float) 9123.707, (float) 4551.595, (float) 9326.471, (float) 5260.0156,
				(float) 9399.826);
		p.curveTo((float) 5556.5967, (float) 9430.537, (float) 6201.0234, (float) 9408.542, (float) 6429.7056,
				(float) 9359.903);
		p.closePath();
		// The band takes highlightColor while the interior takes getFillColor(); both come from
		// BaseIcon.
		g2d.setPaint(selected ? highlightColor : disabledColor);
		g2d.fill(p);

		// Restores the transform saved on entry, undoing the 0.1 scale.
		g2d.setTransform(stack.pop());
	}

}
