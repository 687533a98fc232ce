/*
 * Paints a fixed vector glyph from cubic curves: a large closed band with a small ring in its
 * middle, plus five smaller closed blobs, each filled in turn under a 0.1 scale that is undone at
 * the end. Without alt every part gets disabledColor. With alt, the band and the part named ear
 * use highlightColor, and the other four use fixed RGB colours. When the inherited isMonochrome
 * returns true, those four take color or highlightColor instead.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SunCloudIcon extends BaseIcon {
	/**
	 * Stores iSize in the inherited size field without checking it.
	 */
	public SunCloudIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paint(Graphics2D g2, boolean alt) {
		// Saved transforms are kept as a stack, and this push pairs with the pop at the end. Only
		// the transform is saved, so the last paint set below is still on g2 after paint returns.
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2.getTransform());
		// Scales by 0.1 on top of the caller's transform: the point (8950, 4476) draws at (895,
		// 447.6).
		g2.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath clouds = new GeneralPath();
		// This first subpath is the band's outer edge, traced left, then top, right and bottom;
		// the second subpath traces the inner edge the other way round.
		clouds.moveTo(1402, 5089);
		clouds.curveTo(1093, 4988, 832, 4798, 708, 4488);
		clouds.curveTo(527, 4034, 738, 3584, 940, 3181);
		clouds.curveTo(1547, 1963, 2642, 1044, 3979, 746);
		clouds.curveTo(5133, 488, 6392, 706, 7368, 1382);
		clouds.curveTo(8370, 2076, 8889, 3284, 8950, 4476);
		clouds.curveTo(9019, 5828, 8509, 7162, 7546, 8116);
		clouds.curveTo(6586, 9067, 5282, 9548, 3943, 9596);
		clouds.curveTo(2787, 9638, 1421, 9425, 778, 8335);
		clouds.curveTo(550, 7949, 618, 7463, 943, 7154);
		clouds.curveTo(1187, 6921, 1473, 6741, 1758, 6563);
		clouds.curveTo(2012, 6404, 2560, 6112, 2560, 5760);
		clouds.curveTo(2560, 5660, 2544, 5575, 2472, 5502);
		clouds.curveTo(2271, 5300, 1671, 5176, 1402, 5089);
		clouds.closePath();
		// Opposite winding to the first subpath, so under GeneralPath's default non-zero rule the
		// area it encloses sums to 0 and stays unfilled, which leaves a band.
		clouds.moveTo(1600, 4480);
		clouds.curveTo(2207, 4677, 3200, 4800, 3200, 5760);
		clouds.curveTo(3200, 6720, 2017, 7014, 1384, 7617);
		clouds.curveTo(1275, 7721, 1253, 7881, 1329, 8010);
		clouds.curveTo(1831, 8861, 3014, 8989, 3920, 8957);
		clouds.curveTo(5099, 8914, 6251, 8497, 7095, 7661);
		clouds.curveTo(7933, 6831, 8370, 5681, 8310, 4509);
		clouds.curveTo(8260, 3521, 7841, 2489, 7003, 1908);
		clouds.curveTo(6174, 1334, 5100, 1151, 4119, 1370);
		clouds.curveTo(2966, 1628, 2038, 2427, 1512, 3466);
		clouds.curveTo(1267, 3971, 1115, 4322, 1600, 4480);
		clouds.closePath();
		// This circle runs the same way as the inner edge, so inside it the winding sum is -1 and
		// the area fills again.
		clouds.moveTo(5393, 5377);
		clouds.curveTo(5888, 4873, 5881, 4063, 5377, 3567);
		clouds.curveTo(4873, 3072, 4063, 3079, 3567, 3583);
		clouds.curveTo(3072, 4087, 3079, 4897, 3583, 5393);
		clouds.curveTo(4087, 5888, 4897, 5881, 5393, 5377);
		clouds.closePath();
		// The smaller circle runs the other way and brings the sum back to 0, so the centre
		// becomes a ring rather than a disc.
		clouds.moveTo(4936, 4929);
		clouds.curveTo(4689, 5181, 4284, 5184, 4031, 4936);
		clouds.curveTo(3779, 4689, 3776, 4283, 4024, 4031);
		clouds.curveTo(4271, 3779, 4677, 3776, 4929, 4024);
		clouds.curveTo(5181, 4271, 5184, 4677, 4936, 4929);
		clouds.closePath();
		// When alt is false every part uses disabledColor, giving a single-colour silhouette; only
		// alt mode distinguishes the parts.
		g2.setPaint(alt ? highlightColor : disabledColor);
		g2.fill(clouds);

		GeneralPath nose = new GeneralPath();
		nose.moveTo(5031, 6736);
		nose.curveTo(5434, 6634, 5541, 7057, 5344, 7232);
		nose.curveTo(5250, 7315, 5409, 7333, 5409, 7434);
		nose.curveTo(5409, 7587, 5306, 7722, 5156, 7761);
		nose.curveTo(4598, 7903, 4642, 8228, 4632, 8255);
		nose.curveTo(4580, 8392, 4440, 8490, 4275, 8490);
		nose.curveTo(4067, 8490, 3898, 8333, 3898, 8138);
		nose.curveTo(3898, 8123, 3899, 8107, 3901, 8092);
		nose.curveTo(3921, 7947, 3849, 7813, 3712, 7741);
		nose.curveTo(3597, 7680, 3520, 7565, 3520, 7434);
		nose.curveTo(3520, 7246, 3677, 7093, 3876, 7082);
		nose.curveTo(4110, 7069, 4164, 7081, 4272, 6924);
		nose.curveTo(4442, 6677, 4684, 6824, 5031, 6736);
		nose.closePath();
		// In alt mode this part switches to color when highlighted, otherwise a fixed
		// colour.
		g2.setPaint(alt ? (isMonochrome() ? color : new Color(0x76A797)) : disabledColor);
		g2.fill(nose);

		GeneralPath ear = new GeneralPath();
		// The outline starts and ends at (7040, 3840), and each curveTo starts from the previous
		// end point, so closePath adds no visible edge.
		ear.moveTo(7040, 3840);
		ear.curveTo(7217, 3840, 7360, 3698, 7360, 3523);
		ear.curveTo(7360, 3486, 7354, 3451, 7342, 3418);
		ear.curveTo(7329, 3382, 7329, 3348, 7342, 3312);
		ear.curveTo(7354, 3279, 7360, 3243, 7360, 3206);
		ear.curveTo(7360, 3066, 7271, 2948, 7146, 2904);
		ear.curveTo(6963, 2840, 7119, 2566, 6880, 2566);
		ear.curveTo(6798, 2566, 6733, 2547, 6702, 2460);
		ear.curveTo(6658, 2335, 6540, 2246, 6400, 2246);
		ear.curveTo(6223, 2246, 6076, 2389, 6080, 2566);
		ear.curveTo(6090, 2966, 5760, 2880, 5760, 3206);
		ear.curveTo(5760, 3382, 5903, 3526, 6080, 3526);
		ear.curveTo(6295, 3526, 6520, 3348, 6602, 3481);
		ear.curveTo(6697, 3636, 6720, 3840, 7040, 3840);
		ear.closePath();
		// Highlighted alt mode uses highlightColor here, so this part matches the base ring rather than
		// contrasting with it.
		g2.setPaint(alt ? (isMonochrome() ? highlightColor : highlightColor) : disabledColor);
		g2.fill(ear);

		GeneralPath hair = new GeneralPath();
		hair.moveTo(7363, 4359);
		hair.curveTo(7446, 4256, 7541, 4160, 7680, 4160);
		hair.curveTo(7857, 4160, 8000, 4303, 8000, 4480);
		hair.curveTo(8000, 4619, 7911, 4738, 7786, 4782);
		hair.curveTo(7555, 4863, 7680, 5272, 7680, 5440);
		hair.curveTo(7680, 5617, 7537, 5760, 7360, 5760);
		hair.curveTo(7220, 5760, 7102, 5671, 7058, 5546);
		hair.curveTo(7008, 5405, 6838, 5440, 6720, 5440);
		hair.curveTo(6543, 5440, 6400, 5297, 6400, 5120);
		hair.curveTo(6400, 4980, 6489, 4862, 6614, 4818);
		hair.curveTo(6701, 4787, 6720, 4722, 6720, 4640);
		hair.curveTo(6720, 4552, 6792, 4480, 6880, 4480);
		hair.curveTo(6993, 4480, 7261, 4485, 7363, 4359);
		hair.closePath();
		// Highlighted alt mode takes the colour from highlightColor rather than a field.
		g2.setPaint(alt ? (isMonochrome() ? highlightColor : new Color(0xEDC87E)) : disabledColor);
		g2.fill(hair);

		GeneralPath eye = new GeneralPath();
		eye.moveTo(6886, 7148);
		eye.curveTo(6886, 7331, 6787, 7398, 6599, 7418);
		eye.curveTo(6445, 7434, 6409, 7680, 6197, 7680);
		eye.curveTo(6042, 7680, 5916, 7561, 5916, 7414);
		eye.curveTo(5916, 7287, 6046, 7181, 5899, 7069);
		eye.curveTo(5814, 7003, 5760, 6904, 5760, 6792);
		eye.curveTo(5760, 6631, 5872, 6496, 6026, 6451);
		eye.curveTo(6218, 6396, 6141, 6080, 6510, 6080);
		eye.curveTo(6767, 6080, 6767, 6247, 6907, 6287);
		eye.curveTo(6984, 6309, 7040, 6377, 7040, 6457);
		eye.curveTo(7040, 6541, 6993, 6626, 6926, 6675);
		eye.curveTo(6682, 6852, 6886, 6989, 6886, 7148);
		eye.closePath();
		// In monochrome mode the fixed RGB value gives way to highlightColor, as it does for the
		// hair part. A new Color is allocated on every paint call.
		g2.setPaint(alt ? (isMonochrome() ? highlightColor : new Color(0xE68497)) : disabledColor);
		g2.fill(eye);

		GeneralPath eyelash = new GeneralPath();
		eyelash.moveTo(4897, 1925);
		eyelash.curveTo(5080, 1925, 5242, 2044, 5262, 2204);
		eyelash.curveTo(5267, 2250, 5291, 2288, 5332, 2315);
		eyelash.curveTo(5398, 2359, 5440, 2429, 5440, 2507);
		eyelash.curveTo(5440, 2640, 5321, 2747, 5174, 2747);
		eyelash.curveTo(5124, 2747, 5083, 2736, 5050, 2721);
		eyelash.curveTo(4974, 2684, 4883, 2701, 4829, 2761);
		eyelash.curveTo(4763, 2834, 4664, 2880, 4552, 2880);
		eyelash.curveTo(4391, 2880, 4256, 2784, 4211, 2653);
		eyelash.curveTo(4193, 2600, 4151, 2562, 4093, 2546);
		eyelash.curveTo(3946, 2506, 3840, 2384, 3840, 2240);
		eyelash.curveTo(3840, 2021, 4007, 2021, 4047, 1902);
		eyelash.curveTo(4069, 1836, 4137, 1788, 4217, 1788);
		eyelash.curveTo(4301, 1788, 4349, 1849, 4390, 1911);
		eyelash.curveTo(4518, 2104, 4738, 1925, 4897, 1925);
		eyelash.closePath();
		// Unlike the eye and hair, monochrome mode gives this part color, matching the nose rather
		// than highlightColor.
		g2.setPaint(alt ? (isMonochrome() ? color : new Color(0xED9A56)) : disabledColor);
		g2.fill(eyelash);

		// Puts back the transform saved at the start; without this, the 0.1 scale would stay on g2
		// and compound with any later scaling.
		g2.setTransform(transforms.pop());
	}
}
