/*
 * Paints a vector glyph from three filled paths: a C-shaped body, a rectangle set into its
 * opening, and a bottom piece with a stem and two round ends. The caller's transform is pushed on
 * a small stack and coordinates are scaled by 0.1. The transform is popped at the end so the scale
 * does not carry over to later painting. Only the rectangle's enabled paint depends on
 * defaultColors.
 */
package com.solvalio.icons;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.util.LicenseValidator;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PrintIcon extends BaseIcon {
	/**
	 * True when the paper and tray keep their own colours instead of the accent paint.
	 */
	private boolean defaultColors;

	public PrintIcon (int iSize){
		size = iSize;
	}

	/**
	 * bEnableIcon is inverted: passing false sets defaultColors, so the enabled tray is filled
	 * with highlightColor instead of color. The one-argument constructor leaves the flag false.
	 */
	public PrintIcon(int iSize, boolean bEnableIcon){
		size = iSize;
		defaultColors = !bEnableIcon;
	}
	
	@Override
	protected void paint(Graphics2D g2d, boolean bEnabled){
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		
		AffineTransform scale = new AffineTransform(.1f,0,0,.1f,0,0);
		g2d.transform(scale);
		
		GeneralPath paper = new GeneralPath();
		paper.moveTo(5034, 8960);
		paper.lineTo(5760, 8960);
		paper.lineTo(5760, 7360);
		paper.lineTo(7040, 7360);
		paper.lineTo(7040, 8960);
		paper.lineTo(7766, 8960);
		paper.curveTo(7876, 8769, 8083, 8640, 8320, 8640);
		paper.curveTo(8673, 8640, 8960, 8927, 8960, 9280);
		paper.curveTo(8960, 9633, 8673, 9920, 8320, 9920);
		paper.curveTo(8083, 9920, 7876, 9791, 7766, 9600);
		paper.lineTo(7040, 9600);

		paper.lineTo(7040, 9600);
		paper.curveTo(7040, 9776, 6896, 9920, 6720, 9920);
		paper.lineTo(6080, 9920);
		paper.curveTo(5904, 9920, 5760, 9776, 5760, 9600);
		paper.lineTo(5760, 9600);
		paper.lineTo(5034, 9600);
		paper.curveTo(4924, 9791, 4717, 9920, 4480, 9920);
		paper.curveTo(4127, 9920, 3840, 9633, 3840, 9280);
		paper.curveTo(3840, 8927, 4127, 8640, 4480, 8640);
		paper.curveTo(4717, 8640, 4924, 8769, 5034, 8960);
		paper.closePath();
		
		// Both branches of the inner choice give color, so the paper, and the body filled next
		// with this same paint, look the same whatever defaultColors holds.
		g2d.setPaint(bEnabled ? (!defaultColors ? color : color) : disabledColor);
		g2d.fill(paper);

		GeneralPath body = new GeneralPath();
		body.moveTo(2560, 640);
		body.lineTo(7040, 640);
		body.curveTo(7595, 640, 8070, 997, 8246, 1493);
		body.curveTo(8282, 1594, 8268, 1697, 8206, 1784);
		body.curveTo(8145, 1872, 8052, 1920, 7945, 1920);
		body.lineTo(3840, 1920);
		body.curveTo(3488, 1920, 3200, 2208, 3200, 2560);
		body.lineTo(3200, 5120);
		body.curveTo(3200, 5472, 3488, 5760, 3840, 5760);
		body.lineTo(7945, 5760);
		body.curveTo(8052, 5760, 8145, 5808, 8206, 5896);
		body.curveTo(8268, 5983, 8282, 6086, 8246, 6187);
		body.curveTo(8070, 6683, 7595, 7040, 7040, 7040);
		body.lineTo(2560, 7040);
		body.curveTo(1855, 7040, 1280, 6465, 1280, 5760);
		body.lineTo(1280, 1920);
		body.curveTo(1280, 1215, 1855, 640, 2560, 640);
		body.closePath();
		
		g2d.fill(body);

		GeneralPath tray = new GeneralPath();
		tray.moveTo(4480,2240);
		tray.lineTo(8320,2240);
		tray.lineTo(8320,5440);
		tray.lineTo(4480,5440);
		tray.closePath();

		// The tray is filled after the body, so it paints over any overlap. Its edges at y 2240
		// and 5440 sit 320 units inside the body's inner edges at 1920 and 5760.
		g2d.setPaint(bEnabled ? (!defaultColors ? color : highlightColor) : disabledColor);
		g2d.fill(tray);

		// overlay drawn only on this platform when no license flags are set
		if (PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
			// drawBadge runs while the 0.1 scale is still applied and before the saved transform
			// is popped. It receives the stack with the caller's transform still on top.
			drawBadge(g2d, transforms);
		}

		g2d.setTransform(transforms.pop());

	}
}
