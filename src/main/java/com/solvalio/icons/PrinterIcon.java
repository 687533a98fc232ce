/*
 * Draws a printer: a rounded body with three round holes and a slanted sheet above it. The fixed
 * variant adds a smaller wrench. The nested flag allows drawBadge when the platform and license
 * checks pass. Transforms sit on a local LinkedList used as a stack, and each push is matched by a
 * pop, so the caller's transform is restored.
 */
package com.solvalio.icons;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.util.LicenseValidator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PrinterIcon extends BaseIcon
{
	boolean fixed = false, nested = false;
	public PrinterIcon(int size)
	{
		this.size = size;
	}

	public PrinterIcon(int size, boolean fixed)
	{
		this.size = size;
		this.fixed = fixed;
	}
	
	public PrinterIcon(boolean nested, int size)
	{
		this.size = size;
		this.nested = nested;
	}

	@Override
	public String cacheKey()
	{
		// The prefix keeps fixed and plain icons apart in anything keyed on this string. nested is
		// not in the key, so icons that differ only in nested give the same key.
		return (fixed ? "Fix" : "") + super.cacheKey();
	}
	
	@Override
	protected void paint(Graphics2D g2d, boolean selected)
	{
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g2d.getTransform());
	
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath body = new GeneralPath();
		// The body outline runs clockwise on screen and the three 320-radius circles at y 7040 run
		// counter-clockwise, so non-zero winding punches them out as holes.
		body.moveTo(8960, 8640);
		body.curveTo(8960, 8816, 8816, 8960, 8640, 8960);
		body.lineTo(1600, 8960);
		body.curveTo(1424, 8960, 1280, 8816, 1280, 8640);
		body.lineTo(1280, 8320);
		body.curveTo(927, 8320, 640, 8033, 640, 7680);
		body.lineTo(640, 7040);
		body.curveTo(640, 6688, 927, 6400, 1280, 6400);
		body.lineTo(8960, 6400);
		body.curveTo(9313, 6400, 9600, 6688, 9600, 7040);
		body.lineTo(9600, 7680);
		body.curveTo(9600, 8033, 9313, 8320, 8960, 8320);
		body.lineTo(8960, 8640);
		body.closePath();
		body.moveTo(1920, 6720);
		body.curveTo(1743, 6720, 1600, 6863, 1600, 7040);
		body.curveTo(1600, 7217, 1743, 7360, 1920, 7360);
		body.curveTo(2097, 7360, 2240, 7217, 2240, 7040);
		body.curveTo(2240, 6863, 2097, 6720, 1920, 6720);
		body.closePath();
		body.moveTo(2880, 6720);
		body.curveTo(2703, 6720, 2560, 6863, 2560, 7040);
		body.curveTo(2560, 7217, 2703, 7360, 2880, 7360);
		body.curveTo(3057, 7360, 3200, 7217, 3200, 7040);
		body.curveTo(3200, 6863, 3057, 6720, 2880, 6720);
		body.closePath();
		body.moveTo(3840, 6720);
		body.curveTo(3663, 6720, 3520, 6863, 3520, 7040);
		body.curveTo(3520, 7217, 3663, 7360, 3840, 7360);
		body.curveTo(4017, 7360, 4160, 7217, 4160, 7040);
		body.curveTo(4160, 6863, 4017, 6720, 3840, 6720);
		body.closePath();

		g2d.setPaint(selected ? highlightColor : disabledColor);
		g2d.fill(body);
		
		GeneralPath papers = new GeneralPath();
		papers.moveTo(3793, 893);
		papers.lineTo(4550, 1307);
		papers.curveTo(4861, 1478, 5111, 1649, 5383, 1877);
		papers.lineTo(8038, 4105);
		papers.curveTo(8309, 4332, 8522, 4550, 8743, 4826);
		papers.lineTo(9282, 5499);
		papers.curveTo(9379, 5620, 9377, 5787, 9278, 5905);
		papers.lineTo(9138, 6072);
		papers.curveTo(9081, 6139, 8980, 6148, 8912, 6091);
		papers.lineTo(3274, 1361);
		papers.curveTo(3207, 1304, 3198, 1203, 3254, 1135);
		papers.lineTo(3394, 968);
		papers.curveTo(3493, 850, 3658, 819, 3793, 893);
		papers.closePath();
		
		// With no setPaint in between, the sheet shares the body's highlight or disabled paint.
		g2d.fill(papers);
		
		if (fixed)
		{
			transformStack.push(g2d.getTransform());
				
			// This is applied after the 0.1 scale, so it maps a wrench point (x, y) to (0.59375x,
			// 0.59375y + 1280) in path units. For example, y 9428 lands near 6878, below the
			// body's top edge at 6400.
			g2d.transform(new AffineTransform(0.59375, 0, 0, 0.59375, 0, 1280));

			GeneralPath wrench = new GeneralPath();
			wrench.moveTo(5665, 5966);
			wrench.lineTo(3160, 8892);
			wrench.curveTo(2702, 9428, 1848, 9391, 1350, 8892);
			wrench.lineTo(1350, 8892);
			wrench.curveTo(851, 8394, 809, 7534, 1350, 7082);
			wrench.lineTo(4307, 4608);
			wrench.curveTo(4802, 4194, 3628, 3024, 4986, 1667);
			wrench.curveTo(5468, 1184, 6157, 907, 6790, 894);
			wrench.curveTo(6923, 892, 7038, 966, 7090, 1089);
			wrench.curveTo(7143, 1211, 7117, 1346, 7022, 1441);
			wrench.lineTo(5891, 2572);
			wrench.lineTo(6343, 3930);
			wrench.lineTo(7701, 4382);
			wrench.lineTo(8832, 3251);
			wrench.curveTo(8927, 3156, 9062, 3130, 9184, 3183);
			wrench.curveTo(9307, 3235, 9381, 3350, 9379, 3483);
			wrench.curveTo(9366, 4116, 9089, 4805, 8606, 5287);
			wrench.curveTo(7249, 6645, 6119, 5436, 5665, 5966);
			wrench.closePath();
			wrench.moveTo(2708, 7534);
			wrench.curveTo(2458, 7285, 2052, 7285, 1802, 7534);
			wrench.curveTo(1553, 7784, 1553, 8190, 1802, 8440);
			wrench.curveTo(2052, 8689, 2458, 8689, 2708, 8440);
			wrench.curveTo(2957, 8190, 2957, 7784, 2708, 7534);
			wrench.closePath();

			// Draw outline in background color (white when the background is black)
			g2d.setPaint(StringUtil.isSameColor(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
			// The stroke is drawn before the fill, so the fill covers the inner half of the line
			// and only the outer half shows as a halo, about 190 path units wide after the 0.59375
			// scale.
			g2d.setStroke(new BasicStroke(640));
			g2d.draw(wrench);

			// Fill wrench
			g2d.setPaint(selected ? color : disabledColor);
			g2d.fill(wrench);

			g2d.setTransform(transformStack.pop());
		}
		
		// Overlay only when requested and no license flags are set
		if (nested && PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0)
			drawBadge(g2d, transformStack);
		
		// This pop must return the transform saved at entry, so drawBadge has to leave the stack
		// with that entry on top.
		g2d.setTransform(transformStack.pop());
	}
}
