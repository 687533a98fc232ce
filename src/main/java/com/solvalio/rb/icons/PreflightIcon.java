/*
 * Paints a rounded body with a slot and a small button, with a lined sheet rising from it. In
 * preflight mode the body and sheet shrink toward the bottom-left and a magnifier is overlaid, its
 * handle reaching the bottom-right. Each layer uses shadeColor(), highlightColor, a fixed RGB
 * colour or color depending on bEnabled, colored and isMonochrome(). Transforms nest on a local
 * stack: one push for the 0.1 base scale, plus one push around each of the two preflight parts,
 * and each inner push is popped before the last pop restores the caller's transform. In PDF Studio
 * with license flags equal to zero, a badge is also drawn for annotated or preflight icons.
 */
package com.solvalio.rb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.util.LicenseValidator;

public class PreflightIcon extends BaseIcon {
	/**
	 * Selects the shrunken layout with the magnifier overlay, and adds a suffix to the cache key.
	 */
	boolean preflight = false;
	/** Drawn in the icon's own colours; false for the annotated variant and a given colour. */
	boolean colored = true;
	/**
	 * Read only in the badge condition at the end of paint.
	 */
	boolean annotated = false;
	
	public PreflightIcon(int iSize) {
		size = iSize;
	}
	
	public PreflightIcon(int iSize, boolean bPreflight) {
		size = iSize;
		preflight = bPreflight;
	}

	public PreflightIcon(int iSize, Color c) {
		size = iSize;
		color = c;
		colored = false;
	}

	
	/**
	 * Maps bAnnotated onto colored only; the annotated field itself stays false here.
	 */
	public PreflightIcon(int iSize, boolean bPreflight, boolean bAnnotated) {
		size = iSize;
		preflight = bPreflight;
		colored = !bAnnotated;
	}
	
	
	/**
	 * Sets annotated but leaves colored true and preflight false, so among the drawing choices
	 * only the badge condition changes.
	 */
	public PreflightIcon(boolean bAnnotated, int iSize) {
		size = iSize;
		annotated = bAnnotated;
	}
	
	@Override
	public String cacheKey() {
		return super.cacheKey() + (preflight ? "Preflight" : "");
	}

	@Override
	protected void paint(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> undo = new LinkedList<AffineTransform>();

		// transform area
		undo.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		// paint shapes
		if (preflight) {
			undo.push(g2d.getTransform());
			
			// A point (x, y) maps to (0.84375x - 640, 0.84375y + 1920) before the 0.1 scale. For
			// example, the body corner (9600, 8960) lands at (7460, 9480), moving the picture down
			// and left to make room for the magnifier.
			g2d.transform(new AffineTransform(0.84375f, 0, 0, 0.84375f, -640, 1920));
		}

		// The slot and button contours below run opposite to this outer contour, so the non-zero
		// fill rule cuts them out as holes.
		GeneralPath p = new GeneralPath();
		p.moveTo(1920, 4480);
		p.lineTo(8320, 4480);
		p.curveTo(9025, 4480, 9600, 5055, 9600, 5760);
		p.lineTo(9600, 7680);
		p.curveTo(9600, 8385, 9025, 8960, 8320, 8960);
		p.lineTo(1920, 8960);
		p.curveTo(1215, 8960, 640, 8385, 640, 7680);
		p.lineTo(640, 5760);
		p.curveTo(640, 5055, 1215, 4480, 1920, 4480);
		p.closePath();

		p.moveTo(2240, 7040);
		p.curveTo(2064, 7040, 1920, 7184, 1920, 7360);
		p.lineTo(1920, 8000);
		p.curveTo(1920, 8176, 2064, 8320, 2240, 8320);
		p.lineTo(8000, 8320);
		p.curveTo(8176, 8320, 8320, 8176, 8320, 8000);
		p.lineTo(8320, 7360);
		p.curveTo(8320, 7184, 8176, 7040, 8000, 7040);
		p.lineTo(2240, 7040);
		p.closePath();

		p.moveTo(2240, 5120);
		p.curveTo(2064, 5120, 1920, 5264, 1920, 5440);
		p.lineTo(1920, 5440);
		p.curveTo(1920, 5616, 2064, 5760, 2240, 5760);
		p.lineTo(2880, 5760);
		p.curveTo(3056, 5760, 3200, 5616, 3200, 5440);
		p.lineTo(3200, 5440);
		p.curveTo(3200, 5264, 3056, 5120, 2880, 5120);
		p.lineTo(2240, 5120);
		p.closePath();

		g2d.setPaint(bEnabled ? 
					(colored ? shadeColor() : color) 
				  : color);
		
		g2d.fill(p);
		
		// The sheet backdrop is filled only when colored is true and the icon is either not
		// monochrome or disabled. Otherwise the sheet's interior is left unpainted.
		if ((!isMonochrome() || !bEnabled) && colored) {
			p = new GeneralPath();
			p.moveTo(2560, 640);
			p.lineTo(7680, 640);
			p.lineTo(7680, 4160);
			p.lineTo(2560, 4160);
			p.closePath();
			
			g2d.setPaint(bEnabled ? color : color);
			g2d.fill(p);
		}

		// Four lines, each 320 units high, sit on the sheet; they use highlightColor only when the
		// icon is enabled and colored.
		p = new GeneralPath();
		p.moveTo(3840, 3520);
		p.lineTo(6400, 3520);
		p.lineTo(6400, 3840);
		p.lineTo(3840, 3840);
		p.lineTo(3840, 3520);
		p.closePath();

		p.moveTo(3840, 1600);
		p.lineTo(6400, 1600);
		p.lineTo(6400, 1920);
		p.lineTo(3840, 1920);
		p.lineTo(3840, 1600);
		p.closePath();

		p.moveTo(3840, 2240);
		p.lineTo(6400, 2240);
		p.lineTo(6400, 2560);
		p.lineTo(3840, 2560);
		p.lineTo(3840, 2240);
		p.closePath();

		p.moveTo(3840, 2880);
		p.lineTo(6400, 2880);
		p.lineTo(6400, 3200);
		p.lineTo(3840, 3200);
		p.lineTo(3840, 2880);
		p.closePath();

		g2d.setPaint(bEnabled ? 
					(colored ? highlightColor : color) 
				  : color);
		
		g2d.fill(p);

		// The sheet frame forms an inverted U: two sides 640 wide and a top band down to y 1280,
		// open at y 4160 where it meets the body.
		p = new GeneralPath();
		p.moveTo(2560, 640);
		p.lineTo(7680, 640);
		p.lineTo(7680, 4160);
		p.lineTo(7040, 4160);
		p.lineTo(7040, 1280);
		p.lineTo(3200, 1280);
		p.lineTo(3200, 4160);
		p.lineTo(2560, 4160);
		p.closePath();

		g2d.setPaint(bEnabled ? 
					(colored ? shadeColor() : color)
				  : color);
		
		g2d.fill(p);
		
		if (preflight) {
			// Pops back to the plain 0.1-scaled space, then pushes it again so the magnifier gets
			// its own transform. That transform scales by 0.84375 and shifts right by 1920,
			// placing the lens centre (3526, 3526) at about (4895, 2975).
			g2d.setTransform(undo.pop());
			
			undo.push(g2d.getTransform());
			g2d.transform(new AffineTransform(0.84375, 0, 0, 0.84375, 1920, 0));

			p = new GeneralPath();
			p.moveTo(5986, 6814);
			p.lineTo(6814, 5986);
			p.curveTo(6938, 5862, 7142, 5862, 7266, 5986);
			p.lineTo(9694, 8414);
			p.curveTo(9818, 8538, 9818, 8742, 9694, 8866);
			p.lineTo(8866, 9694);
			p.curveTo(8742, 9818, 8538, 9818, 8414, 9694);
			p.lineTo(5986, 7266);
			p.curveTo(5862, 7142, 5862, 6938, 5986, 6814);
			p.closePath();

			
			// A 640-wide stroke is drawn before the fill, in the background colour or in white
			// when the background is black. Half of it (320 units) lies outside the shape, leaving
			// a halo that separates the handle from the drawing beneath.
			g2d.setPaint(StringUtil.isSameColor(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
			g2d.setStroke(new BasicStroke(640));
			g2d.draw(p);
			
			// When enabled and colored, this uses highlightColor if monochrome and a fixed RGB
			// colour otherwise. When not colored, or when disabled, it uses color.
			g2d.setPaint(bEnabled ? 
						(colored ? (isMonochrome() ? highlightColor : new Color(15583358)) : color) 
					  : color);
			
			g2d.fill(p);



			// The lens ring is an outer circle of radius 3194 about (3526, 3526) with a stub
			// toward the handle. Its inner circle of radius 2555 runs in the opposite direction,
			// so it is cut out and only the ring is filled.
			p = new GeneralPath();
			p.moveTo(6082, 5442);
			p.lineTo(6494, 5854);
			p.lineTo(5854, 6494);
			p.lineTo(5442, 6082);
			p.curveTo(4908, 6483, 4245, 6720, 3526, 6720);
			p.curveTo(1762, 6720, 332, 5290, 332, 3526);
			p.curveTo(332, 1762, 1762, 332, 3526, 332);
			p.curveTo(5290, 332, 6720, 1762, 6720, 3526);
			p.curveTo(6720, 4245, 6483, 4908, 6082, 5442);
			p.closePath();

			p.moveTo(3526, 971);
			p.curveTo(2115, 971, 971, 2115, 971, 3526);
			p.curveTo(971, 4937, 2115, 6081, 3526, 6081);
			p.curveTo(4937, 6081, 6081, 4937, 6081, 3526);
			p.curveTo(6081, 2115, 4937, 971, 3526, 971);
			p.closePath();

			
			g2d.setPaint(StringUtil.isSameColor(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
			g2d.setStroke(new BasicStroke(640));
			g2d.draw(p);

			g2d.setPaint(bEnabled ? 
					(colored ? shadeColor() : color) 
				  : color);
			g2d.fill(p);

			// Pops the magnifier transform, leaving only the caller's original transform on the
			// stack.
			g2d.setTransform(undo.pop());
		}
		
		// extra overlay only in PDF Studio when no license flags are set
		if ((annotated || preflight) && PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
			drawBadge(g2d, undo);
		}

		// restore transform
		g2d.setTransform(undo.pop());
	}
}
