/*
 * Paints a signing icon as filled vector paths in a 0.1-scaled space: a page background, a
 * scribble (pathPen), a pencil shape and a page outline band. The fastSign flag, fixed at
 * construction, reduces the icon to the scribble and pencil by skipping the background, outline
 * and badge. The flag also goes into the cache key, so the two variants are cached apart. A badge
 * may be drawn on top through drawBadge, which receives the same local transform stack.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.util.LicenseValidator;

public class SignIcon extends BaseIcon {

	/**
	 * Set only by the two-argument constructor; false draws the full page icon.
	 */
	boolean fastSign = false;

	/**
	 * 
	 * constructor used for creating a Sign icon
	 * 
	 * @param iSize the icon size
	 */
	public SignIcon(int iSize) {
		size = iSize;
	}

	public SignIcon(int iSize, boolean fastSign) {
		size = iSize;
		this.fastSign = fastSign;
	}
	
	/**
	 * Appends a suffix only in fast-sign mode, so a fast-sign key differs from the plain key built
	 * on the same base key, and the plain key is left unchanged.
	 */
	@Override
	public String cacheKey() {
		return super.cacheKey() + (fastSign ? "FastSign" : "");
	}

	/**
	 * 
	 * Paints the icon
	 * 
	 * @param g2d the graphics to paint on
	 * @param bEnabled whether the icon is painted in its enabled colors
	 */
	@Override
	protected void paint(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g2d.getTransform());

		// After this scale, page corners at 640 and 9600 become 64 and 960 in the incoming space.
		g2d.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, 0));

		GeneralPath path = new GeneralPath();

		// The background is filled only in full-color, non-fast mode; in monochrome mode only the
		// outline marks the page.
		if (!fastSign && !isMonochrome()) {
			path.moveTo(1280, 640);
			path.lineTo(5870, 640);
			path.curveTo(6222, 640, 6526, 766, 6775, 1015);
			path.lineTo(7945, 2185);
			path.curveTo(7991, 2231, 8034, 2280, 8071, 2330);
			path.lineTo(8320, 9600);
			path.lineTo(1280, 9600);
			path.lineTo(1280, 640);
			path.closePath();

			// getFillColor() is inherited; in the disabled state it is replaced by disabledColor.
			g2d.setPaint(bEnabled ? getFillColor() : disabledColor);
			g2d.fill(path);
		}

		GeneralPath pathPen = new GeneralPath();
		pathPen.moveTo(1986, 8314);
		pathPen.curveTo(1956, 8366, 1898, 8398, 1834, 8393);
		pathPen.curveTo(1746, 8385, 1681, 8308, 1688, 8220);
		pathPen.lineTo(1793, 7021);
		pathPen.curveTo(1801, 6933, 1878, 6868, 1966, 6875);
		pathPen.curveTo(2043, 6882, 2103, 6942, 2111, 7016);
		pathPen.lineTo(2184, 7493);
		pathPen.lineTo(2214, 7345);
		pathPen.curveTo(2232, 7259, 2316, 7203, 2402, 7221);
		pathPen.curveTo(2470, 7235, 2518, 7289, 2528, 7354);
		pathPen.lineTo(2529, 7353);
		pathPen.lineTo(2591, 7761);
		pathPen.curveTo(2636, 7728, 2694, 7723, 2744, 7743);
		pathPen.lineTo(2802, 7264);
		pathPen.curveTo(2813, 7176, 2893, 7114, 2980, 7124);
		pathPen.curveTo(3056, 7133, 3113, 7194, 3120, 7267);
		pathPen.lineTo(3186, 7809);
		pathPen.curveTo(3195, 7810, 3203, 7812, 3211, 7814);
		pathPen.lineTo(3211, 7814);
		pathPen.lineTo(3529, 7899);
		pathPen.curveTo(3510, 8005, 3522, 8115, 3564, 8216);
		pathPen.curveTo(3537, 8224, 3508, 8224, 3479, 8217);
		pathPen.lineTo(3244, 8153);
		pathPen.lineTo(3207, 8214);
		pathPen.curveTo(3183, 8259, 3139, 8291, 3085, 8298);
		pathPen.curveTo(3038, 8304, 2994, 8289, 2961, 8260);
		pathPen.curveTo(2957, 8264, 2952, 8267, 2948, 8271);
		pathPen.curveTo(2875, 8321, 2775, 8303, 2725, 8231);
		pathPen.lineTo(2651, 8124);
		pathPen.lineTo(2578, 8184);
		pathPen.curveTo(2556, 8203, 2529, 8216, 2499, 8220);
		pathPen.curveTo(2450, 8228, 2404, 8212, 2369, 8182);
		pathPen.lineTo(2320, 8425);
		pathPen.curveTo(2311, 8494, 2258, 8552, 2185, 8563);
		pathPen.curveTo(2098, 8576, 2016, 8516, 2003, 8428);
		pathPen.lineTo(1986, 8314);
		pathPen.closePath();

		g2d.setPaint(bEnabled ? color : disabledColor);
		g2d.fill(pathPen);

		GeneralPath pencil = new GeneralPath();

		pencil.moveTo(8612, 4807);
		pencil.lineTo(8305, 5114);
		pencil.lineTo(7355, 4165);
		pencil.lineTo(7680, 3840);
		pencil.lineTo(7229, 3840);
		pencil.lineTo(7231, 3834);
		pencil.lineTo(6247, 4821);
		pencil.curveTo(6310, 4954, 6287, 5117, 6177, 5227);
		pencil.curveTo(6038, 5366, 5812, 5366, 5673, 5227);
		pencil.curveTo(5534, 5087, 5535, 4862, 5673, 4723);
		pencil.lineTo(7317, 3073);
		pencil.curveTo(7409, 2980, 7522, 2934, 7653, 2934);
		pencil.lineTo(7831, 2934);

		pencil.curveTo(8168, 2642, 8592, 2321, 8961, 2186);
		pencil.curveTo(9139, 2121, 9327, 2162, 9461, 2296);
		pencil.lineTo(9780, 2615);
		pencil.curveTo(9914, 2749, 9955, 2937, 9889, 3115);
		pencil.curveTo(9646, 3773, 8814, 4605, 8612, 4807);
		pencil.closePath();

		pencil.moveTo(4246, 8166);
		pencil.curveTo(4153, 8259, 4003, 8259, 3910, 8166);
		pencil.curveTo(3817, 8073, 3817, 7923, 3910, 7830);
		pencil.lineTo(4100, 7640);
		pencil.lineTo(4435, 7976);
		pencil.lineTo(4246, 8166);
		pencil.closePath();

		pencil.moveTo(8079, 5340);
		pencil.lineTo(7101, 6318);
		pencil.curveTo(6240, 7180, 5583, 7625, 5007, 7835);
		pencil.curveTo(4888, 7879, 4761, 7850, 4671, 7760);
		pencil.lineTo(4334, 7422);
		pencil.curveTo(4243, 7331, 4216, 7203, 4262, 7082);
		pencil.curveTo(4445, 6603, 4786, 6033, 5379, 5373);
		pencil.curveTo(5399, 5401, 5422, 5428, 5447, 5453);
		pencil.curveTo(5711, 5717, 6139, 5717, 6403, 5453);
		pencil.curveTo(6547, 5310, 6615, 5114, 6599, 4921);
		pencil.lineTo(7129, 4391);
		pencil.lineTo(8079, 5340);
		pencil.closePath();

		// This fill relies on the paint set for pathPen, since no setPaint comes between them;
		// moving or changing that call changes the pencil's color too.
		g2d.fill(pencil);

		if (!fastSign) {

			// A single closed loop traces the outer edge and then the inner edge, so only a band
			// 640 units wide (64 after scaling) is filled, not the page interior. The band's right
			// edge is left open from the fold down to (8320, 5552), where the pencil shape sits.
			GeneralPath pageOutline = new GeneralPath();

			pageOutline.moveTo(640, 640);
			pageOutline.lineTo(5870, 640);

			pageOutline.curveTo(6222, 640, 6526, 766, 6775, 1015);
			pageOutline.lineTo(7945, 2185);
			pageOutline.curveTo(7991, 2231, 8034, 2280, 8071, 2330);
			pageOutline.curveTo(7946, 2422, 7825, 2519, 7713, 2614);

			pageOutline.lineTo(7653, 2614);
			pageOutline.curveTo(7437, 2614, 7242, 2694, 7090, 2847);
			pageOutline.lineTo(6739, 3200);

			pageOutline.lineTo(5760, 3200);
			pageOutline.lineTo(5760, 1600);

			pageOutline.curveTo(5760, 1424, 5616, 1280, 5440, 1280);

			pageOutline.lineTo(1280, 1280);
			pageOutline.lineTo(1280, 8960);
			pageOutline.lineTo(7680, 8960);

			pageOutline.lineTo(7680, 6192);
			pageOutline.lineTo(8320, 5552);
			pageOutline.lineTo(8320, 9600);

			pageOutline.lineTo(640, 9600);
			pageOutline.lineTo(640, 640);
			pageOutline.closePath();

			// The triangle lies inside the filled band near the fold and winds opposite to the
			// loop, so the non-zero rule cuts it out of the fill.
			pageOutline.moveTo(6400, 1600);
			pageOutline.lineTo(6400, 2560);
			pageOutline.lineTo(7360, 2560);
			pageOutline.lineTo(6400, 1600);
			pageOutline.closePath();

			g2d.setPaint(bEnabled ? color : disabledColor);
			g2d.fill(pageOutline);
		}
		
		// The badge is drawn only for the full icon, only when the platform check passes and
		// getLicenseFlags() returns exactly 0, and with the 0.1 scale still applied.
		if (!fastSign && PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
			drawBadge(g2d, transformStack);
		}

		// One pop restores the entry transform only if drawBadge leaves the stack holding just the
		// entry pushed at the start.
		g2d.setTransform(transformStack.pop());

		return;
	}

}
