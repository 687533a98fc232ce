/*
 * Paints a framed sheet holding a stepped gray shape and colored bars, optionally overlaid by a
 * right- or left-pointing arrow and a badge. paint fills the frame, the stepped shape and the bars
 * in that order. Depending on mode, it then draws a thick outline in the background color around
 * the arrow before filling the arrow, so the arrow stands apart from what lies beneath it. mode
 * chooses both the arrow and the cacheKey suffix; the badge is drawn last, before the saved
 * transform is popped.
 */
package com.solvalio.rb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.util.LicenseValidator;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;

public class TransferIcon extends BaseIcon {

	// Constant flags
	public static final int IMPORT = 0;
	public static final int EXPORT = 1;

	/**
	 * -1 matches neither IMPORT nor EXPORT, so an icon built without a mode draws no arrow and
	 * adds no cacheKey suffix.
	 */
	private int mode = -1;
	/**
	 * Only asks for the badge; paint also requires the platform and license checks to pass.
	 */
	private boolean badge = false;
	
	public TransferIcon(int size) {
		this.size = size;
	}

	public TransferIcon(int size, int mode) {
		this.size = size;
		this.mode = mode;
	}

	public TransferIcon(int size, int mode, boolean badge) {
		this.size = size;
		this.mode = mode;
		this.badge = badge;
	}

	@Override
	public String cacheKey() {
		// Separate suffixes keep the arrow variants apart in the cache; any other mode value
		// shares the plain key.
		return super.cacheKey() + (mode == EXPORT ? "Export" : mode == IMPORT ? "Import" : "");
	}

	@Override
	protected void paint(Graphics2D grphcs, boolean bln) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		// save the current graphics transform for local dimensions
		stack.push(grphcs.getTransform());
		// now 1024x1024 instead of 10240x10240
		grphcs.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0f, 0f));

		// begin define shape
		GeneralPath gp = new GeneralPath();
		// Frame from (1280, 640) to (8960, 9600) with an inner rectangle traced the other way,
		// which leaves a 640-wide border under the non-zero rule.
		gp.moveTo(1280, 640);
		gp.lineTo(8960, 640);
		gp.lineTo(8960, 9600);
		gp.lineTo(1280, 9600);
		gp.closePath();
		gp.moveTo(1920, 1280);
		gp.lineTo(1920, 8960);
		gp.lineTo(8320, 8960);
		gp.lineTo(8320, 1280);
		gp.closePath();

		grphcs.setPaint(bln ? grayColor : disabledColor);
		grphcs.fill(gp);

		gp = new GeneralPath();
		// Stepped outline filled with the frame's paint, since no setPaint comes between the two
		// fills.
		gp.moveTo(3200, 3200);
		gp.lineTo(4480, 3200);
		gp.lineTo(4480, 3840);
		gp.lineTo(3200, 3840);
		gp.lineTo(3200, 4480);
		gp.lineTo(4480, 4480);
		gp.lineTo(4480, 5120);
		gp.lineTo(3840, 5120);
		gp.lineTo(3840, 5760);
		gp.lineTo(5120, 5760);
		gp.lineTo(5120, 6400);
		gp.lineTo(3840, 6400);
		gp.lineTo(3840, 7040);
		gp.lineTo(5120, 7040);
		gp.lineTo(5120, 7680);
		gp.lineTo(3200, 7680);
		gp.lineTo(3200, 5120);
		gp.lineTo(2560, 5120);
		gp.lineTo(2560, 1920);
		gp.lineTo(3200, 1920);
		gp.closePath();
		grphcs.fill(gp);

		gp = new GeneralPath();
		// Five separate bars, each 640 high and 1920 or 2560 wide, filled together in color or
		// disabledColor.
		gp.moveTo(5760, 7040);
		gp.lineTo(7680, 7040);
		gp.lineTo(7680, 7680);
		gp.lineTo(5760, 7680);
		gp.closePath();
		gp.moveTo(5760, 5760);
		gp.lineTo(7680, 5760);
		gp.lineTo(7680, 6400);
		gp.lineTo(5760, 6400);
		gp.closePath();
		gp.moveTo(5120, 4480);
		gp.lineTo(7040, 4480);
		gp.lineTo(7040, 5120);
		gp.lineTo(5120, 5120);
		gp.closePath();
		gp.moveTo(5120, 3200);
		gp.lineTo(7040, 3200);
		gp.lineTo(7040, 3840);
		gp.lineTo(5120, 3840);
		gp.closePath();
		gp.moveTo(3840, 1920);
		gp.lineTo(6400, 1920);
		gp.lineTo(6400, 2560);
		gp.lineTo(3840, 2560);
		gp.closePath();

		// end define shape
		// use fill() instead of draw()
		grphcs.setPaint(bln ? color : disabledColor);
		grphcs.fill(gp);

		GeneralPath arrow;

		if (mode == EXPORT) {
			arrow = new GeneralPath();
			// Right-pointing arrow whose tip reaches x 10240, the full 1024 width after scaling,
			// past the frame's right edge at 8960.
			arrow.moveTo(8930, 6539);
			arrow.lineTo(10116, 5353);
			arrow.curveTo(10240, 5229, 10240, 5025, 10116, 4901);
			arrow.lineTo(8930, 3714);
			arrow.curveTo(8825, 3590, 8673, 3528, 8497, 3527);
			arrow.lineTo(7658, 3520);
			arrow.curveTo(7593, 3519, 7536, 3558, 7511, 3619);
			arrow.curveTo(7485, 3680, 7499, 3746, 7545, 3793);
			arrow.lineTo(8232, 4480);
			arrow.lineTo(5832, 4480);
			arrow.curveTo(5744, 4480, 5672, 4552, 5672, 4640);
			arrow.lineTo(5672, 5600);
			arrow.curveTo(5672, 5688, 5744, 5760, 5832, 5760);
			arrow.lineTo(8232, 5760);
			arrow.lineTo(7545, 6447);
			arrow.curveTo(7499, 6494, 7485, 6560, 7511, 6621);
			arrow.curveTo(7536, 6682, 7592, 6719, 7658, 6720);
			arrow.lineTo(8497, 6727);
			arrow.curveTo(8673, 6728, 8825, 6664, 8950, 6539);
			arrow.closePath();

			// Create a fill and a outline, then combine them
			grphcs.setPaint(StringUtil.colorsMatch(grphcs.getBackground(), Color.BLACK) ? Color.white : grphcs.getBackground()); // white fill
			// The 640-unit stroke reaches 320 units beyond each arrow edge; filling the arrow on
			// top leaves only that halo in the background color (white when the background matches
			// black), which separates the arrow from the frame and bars beneath.
			grphcs.setStroke(new BasicStroke(640.0f));
			grphcs.draw(arrow); // slightly thicker outline

			// Monochrome icons use color for the arrow and others use a fixed color; disabledColor
			// replaces both when bln is false.
			grphcs.setPaint(bln ? (isMonochrome() ? color : new Color(0x76a797)) : disabledColor);
			grphcs.fill(arrow);

		} else if (mode == IMPORT) {

			arrow = new GeneralPath();
			// Mirror of the export arrow, pointing left: the tip sits near x 5652 and the shaft
			// runs right to x 10240.
			arrow.moveTo(6962, 6539);
			arrow.lineTo(5776, 5353);
			arrow.curveTo(5652, 5229, 5652, 5025, 5776, 4901);
			arrow.lineTo(6962, 3714);
			arrow.curveTo(7087, 3590, 7239, 3528, 7415, 3527);
			arrow.lineTo(8254, 3520);
			arrow.curveTo(8319, 3519, 8376, 3558, 8401, 3619);
			arrow.curveTo(8427, 3680, 8413, 3746, 8367, 3793);
			arrow.lineTo(7680, 4480);
			arrow.lineTo(10080, 4480);
			arrow.curveTo(10168, 4480, 10240, 4552, 10240, 4640);
			arrow.lineTo(10240, 5600);
			arrow.curveTo(10240, 5688, 10168, 5760, 10080, 5760);
			arrow.lineTo(7680, 5760);
			arrow.lineTo(8367, 6447);
			arrow.curveTo(8413, 6494, 8427, 6560, 8401, 6621);
			arrow.curveTo(8376, 6682, 8320, 6719, 8257, 6720);
			arrow.lineTo(7415, 6727);
			arrow.curveTo(7239, 6728, 7087, 6664, 6962, 6539);
			arrow.closePath();

			// Create a fill and a outline, then combine them
			grphcs.setPaint(StringUtil.colorsMatch(grphcs.getBackground(), Color.BLACK) ? Color.white : grphcs.getBackground());
			grphcs.setStroke(new BasicStroke(640.0f));
			grphcs.draw(arrow); // slightly thicker outline

			grphcs.setPaint(bln ? (isMonochrome() ? color : new Color(0x76a797)) : disabledColor);
			grphcs.fill(arrow);
		}
		
		// Drawn only when badge is set, PlatformUtils.isPdfStudio() is true and
		// LicenseValidator.getLicenseFlags() returns 0. drawBadge is given the stack that holds
		// the saved transform, and the pop below expects that entry to still be on top.
		if (badge && PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
			drawBadge(grphcs, stack);
		}

		// return the previous transform
		grphcs.setTransform(stack.pop());
	}

}
