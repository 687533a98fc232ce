/*
 * paint fills five paths in layers under a combined scale of 1000/512, choosing each fill's color
 * from enabled, adaptToTheme and isMonochrome(). It then switches to a 0.1 scale to possibly call
 * drawBadge. The first constructor leaves adaptToTheme at its inherited value and the second sets
 * it. Each transform stage pushes before transforming and pops afterwards, so g2d leaves with its
 * incoming transform.
 */
package com.solvalio.icons;

import com.solvalio.pdf.io.DesktopUtil;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class TrashIcon extends BaseIcon {

	public TrashIcon(int size) {
		this.size = size;
	}
	
	public TrashIcon(int size, boolean adaptToTheme) {
		this.size = size;
		this.adaptToTheme = adaptToTheme;
	}
	
	
	@Override
	protected void paint(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2d.getTransform());
		// The two scales multiply to 0.001953125 × 1000 = 1.953125, that is 1000/512, so the
		// path's 0 to 512 range covers 0 to 1000; for example, y 512 maps to 1000.
		g2d.transform(new AffineTransform(0.00195312500f, 0.00000000f, 0.00000000f, 0.00195312500f, 0.00000000f, 0.00000000f));
		stack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(1000.00000000f, 0.00000000f, 0.00000000f, 1000.00000000f, 0.00000000f, 0.00000000f));
		
		GeneralPath fillPath = new GeneralPath();
		// Several subpaths here and below end without closePath; fill closes each open subpath
		// with a straight line back to its start.
		fillPath.moveTo(108.40000000, 0.00000000);
		fillPath.lineTo(131.40000000, 0.00000000);
		fillPath.lineTo(131.40000000, 22.80000000);
		fillPath.lineTo(152.59999000, 22.80000000);
		fillPath.lineTo(152.59999000, 0.00000000);
		fillPath.lineTo(175.59999000, 0.00000000);
		fillPath.lineTo(175.59999000, 69.00000000);
		fillPath.lineTo(152.59999000, 69.00000000);
		fillPath.lineTo(152.59999000, 46.00000000);
		fillPath.lineTo(131.59999000, 46.00000000);
		fillPath.lineTo(131.59999000, 69.00000000);
		fillPath.lineTo(108.39999400, 69.00000000);

		fillPath.moveTo(206.00000000, 23.00000000);
		fillPath.lineTo(185.70000000, 23.00000000);
		fillPath.lineTo(185.70000000, 0.00000000);
		fillPath.lineTo(249.40000000, 0.00000000);
		fillPath.lineTo(249.40000000, 23.00000000);
		fillPath.lineTo(229.00000000, 23.00000000);
		fillPath.lineTo(229.00000000, 69.00000000);
		fillPath.lineTo(206.00000000, 69.00000000);

		fillPath.moveTo(259.50000000, 0.00000000);
		fillPath.lineTo(283.60000000, 0.00000000);
		fillPath.lineTo(298.40000000, 24.30000000);
		fillPath.lineTo(313.20000000, 0.00000000);
		fillPath.lineTo(337.30002000, 0.00000000);
		fillPath.lineTo(337.30002000, 69.00000000);
		fillPath.lineTo(314.30002000, 69.00000000);
		fillPath.lineTo(314.30002000, 34.80000000);
		fillPath.lineTo(298.20000000, 59.60000000);
		fillPath.lineTo(282.10000000, 34.80000000);
		fillPath.lineTo(282.10000000, 69.00000000);
		fillPath.lineTo(259.50000000, 69.00000000);

		fillPath.moveTo(348.70000000, 0.00000000);
		fillPath.lineTo(371.70000000, 0.00000000);
		fillPath.lineTo(371.70000000, 46.20000000);
		fillPath.lineTo(404.30002000, 46.20000000);
		fillPath.lineTo(404.30002000, 69.00000000);
		fillPath.lineTo(348.70000000, 69.00000000);
		
		// This fill does not consult enabled. It uses the theme's Label.foreground, falling back
		// to black, when adaptToTheme is set, and defaultBackground() otherwise.
		g2d.setPaint(adaptToTheme ? ThemeSettings.getColor("Label.foreground", Color.BLACK) : defaultBackground());
		g2d.fill(fillPath);
		
		fillPath = new GeneralPath();
		fillPath.moveTo(107.60000000, 471.00000000);
		fillPath.lineTo(74.60000610, 100.60000610);
		fillPath.lineTo(437.39999390, 100.60000610);
		fillPath.lineTo(404.39999390, 470.80002000);
		fillPath.lineTo(255.70000000, 512.00000000);
		// Disabled gives disabledColor. Enabled without adaptToTheme gives defaultBackground().
		// Enabled with adaptToTheme gives grayColor in monochrome mode, otherwise the fixed
		// 0xE44D26.
		g2d.setPaint(enabled ? ((!adaptToTheme)? defaultBackground() : (isMonochrome() ? grayColor : new Color(0xE44D26))): disabledColor);
		g2d.fill(fillPath);
		
		// Painted after the previous fill, this one covers it where they overlap, from x 256
		// rightwards. Its color follows the same rules, with color in place of grayColor and
		// 0xF16529 as the fixed color.
		fillPath = new GeneralPath();
		fillPath.moveTo(256.00000000, 480.50000000);
		fillPath.lineTo(256.00000000, 131.00000000);
		fillPath.lineTo(404.30000000, 131.00000000);
		fillPath.lineTo(376.00000000, 447.00000000);
		g2d.setPaint(enabled ? ((!adaptToTheme)? defaultBackground(): (isMonochrome() ? color : new Color(0xF16529))) : disabledColor);
		g2d.fill(fillPath);
		
		fillPath = new GeneralPath();
		fillPath.moveTo(142.00000000, 176.30000000);
		fillPath.lineTo(256.00000000, 176.30000000);
		fillPath.lineTo(256.00000000, 221.70001000);
		fillPath.lineTo(191.80000000, 221.70001000);
		fillPath.lineTo(196.00000000, 268.20000000);
		fillPath.lineTo(256.00000000, 268.20000000);
		fillPath.lineTo(256.00000000, 313.50000000);
		fillPath.lineTo(154.40000000, 313.50000000);
		fillPath.moveTo(156.40000000, 336.30000000);
		fillPath.lineTo(202.00000000, 336.30000000);
		fillPath.lineTo(205.20000000, 372.59998000);
		fillPath.lineTo(256.00000000, 386.19998000);
		fillPath.lineTo(256.00000000, 433.59998000);
		fillPath.lineTo(162.80000000, 407.59998000);
		// Without adaptToTheme this takes g2d.getBackground(), so the result follows whatever
		// background is set on g2d at that moment.
		g2d.setPaint(enabled ? (adaptToTheme? new Color(0xebebeb): g2d.getBackground()) : disabledColor);
		g2d.fill(fillPath);
		
		fillPath = new GeneralPath();
		fillPath.moveTo(369.60000000, 176.30000000);
		fillPath.lineTo(255.80000000, 176.30000000);
		fillPath.lineTo(255.80000000, 221.70001000);
		fillPath.lineTo(365.40000000, 221.70001000);
		fillPath.moveTo(361.30000000, 268.20000000);
		fillPath.lineTo(255.80000000, 268.20000000);
		fillPath.lineTo(255.80000000, 313.60000000);
		fillPath.lineTo(311.80000000, 313.60000000);
		fillPath.lineTo(306.50000000, 372.60000000);
		fillPath.lineTo(255.80000000, 386.20000000);
		fillPath.lineTo(255.80000000, 433.40002000);
		fillPath.lineTo(348.80000000, 407.60004000);
		// Unlike the fills above it, this color depends only on adaptToTheme, so a disabled icon
		// still gets g2d's background or white here.
		g2d.setPaint(!adaptToTheme ? g2d.getBackground() : Color.WHITE);
		g2d.fill(fillPath);
				
		g2d.setTransform(stack.pop());
		// Two pops undo both scales and bring back the incoming transform before the badge's own
		// 0.1 scale is pushed.
		g2d.setTransform(stack.pop());
		
		stack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.10000000f, 0.00000000f, 0.00000000f, 0.10000000f, 0.00000000f, 0.00000000f));
		
		
		// drawBadge runs only when the DesktopUtil check returns true and
		// LicenseValidator.getLicenseFlags() returns exactly 0. It draws under the 0.1 scale and
		// receives the same stack.
		if (DesktopUtil.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
			drawBadge(g2d, stack);
		}

		// This pop restores the incoming transform, whether or not drawBadge ran.
		g2d.setTransform(stack.pop());

		
	}

	
}
