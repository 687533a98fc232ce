/*
 * Draws three separate outlines, authored in one shared coordinate space, as a single filled shape
 * that is scaled and centred in the icon's box. draw builds the paths and merges them. paintFitted
 * then derives the fit from the merged path's own bounds rather than from a fixed reference size.
 * It sets the fill colour and applies the resulting matrix to the writer, then fills.
 */
package com.solvalio.pdf.icons;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class EditIcon implements Icon2 {

	private double width, height;
	private Color color;

	public EditIcon(double width, double height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void setColor(Color color) {
		this.color = color;
	}
	
	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public double getHeight() {
		return height;
	}
	
	@Override
	public void draw(FormXObjectWriter xMode) {
		try{
			GeneralPath blackPath = new GeneralPath();
			blackPath.moveTo(4160, 1920);
			blackPath.curveTo(5242, 1920, 6145, 2687, 6354, 3707);
			blackPath.lineTo(5593, 4950);
			blackPath.lineTo(4605, 4456);
			blackPath.curveTo(5213, 3772, 5278, 2560, 4095, 2560);
			blackPath.curveTo(3255, 2560, 2572, 3235, 2560, 4073);
			blackPath.lineTo(1931, 4388);
			blackPath.curveTo(1924, 4313, 1920, 4237, 1920, 4160);
			blackPath.curveTo(1920, 2923, 2923, 1920, 4160, 1920);
			blackPath.closePath();
			
			GeneralPath dkPath = new GeneralPath();
			dkPath.moveTo(9533, 7272);
			dkPath.curveTo(9573, 7329, 9600, 7395, 9600, 7467);
			dkPath.curveTo(9600, 7938, 8454, 8320, 7040, 8320);
			dkPath.curveTo(6695, 8320, 6367, 8297, 6067, 8256);
			dkPath.curveTo(6076, 8210, 6080, 8163, 6080, 8114);
			dkPath.lineTo(6080, 7612);
			dkPath.curveTo(6398, 7661, 6726, 7680, 7040, 7680);
			dkPath.curveTo(7059, 7680, 7079, 7680, 7098, 7680);
			dkPath.curveTo(7304, 7678, 7480, 7590, 7604, 7426);
			dkPath.curveTo(7728, 7262, 7765, 7069, 7711, 6871);
			dkPath.lineTo(7040, 4426);
			dkPath.lineTo(6080, 5994);
			dkPath.lineTo(6080, 5655);
			dkPath.curveTo(6080, 5450, 6000, 5262, 5861, 5125);
			dkPath.lineTo(6858, 3497);
			dkPath.curveTo(6898, 3432, 6964, 3395, 7040, 3395);
			dkPath.curveTo(7116, 3395, 7182, 3432, 7222, 3497);
			dkPath.lineTo(9533, 7272);
			dkPath.closePath();
			
			GeneralPath dkPath2 = new GeneralPath();
			dkPath2.moveTo(876, 5273);
			dkPath2.lineTo(3009, 4207);
			dkPath2.curveTo(3133, 4145, 3267, 4145, 3391, 4207);
			dkPath2.lineTo(5524, 5273);
			dkPath2.curveTo(5672, 5347, 5760, 5489, 5760, 5655);
			dkPath2.lineTo(5760, 8114);
			dkPath2.curveTo(5760, 8280, 5672, 8422, 5524, 8496);
			dkPath2.lineTo(3391, 9562);
			dkPath2.curveTo(3267, 9624, 3133, 9624, 3009, 9562);
			dkPath2.lineTo(876, 8496);
			dkPath2.curveTo(728, 8422, 640, 8280, 640, 8114);
			dkPath2.lineTo(640, 5655);
			dkPath2.curveTo(640, 5489, 728, 5347, 876, 5273);
			dkPath2.closePath();
			dkPath2.moveTo(1280, 6067);
			dkPath2.lineTo(1280, 7982);
			dkPath2.lineTo(2880, 8782);
			dkPath2.lineTo(2880, 6867);
			dkPath2.lineTo(1280, 6067);
			dkPath2.closePath();
			dkPath2.moveTo(3200, 6315);
			dkPath2.lineTo(4688, 5571);
			dkPath2.lineTo(3200, 4827);
			dkPath2.lineTo(1712, 5571);
			dkPath2.lineTo(3200, 6315);
			dkPath2.closePath();
			
			// append with connect false keeps each outline as its own subpath, so no joining
			// segments are added between them.
			GeneralPath path = new GeneralPath();
			path.append(blackPath, false);
			path.append(dkPath, false);
			path.append(dkPath2, false);
			
			paintFitted(path, xMode);	
		}catch (PDFException e){
			// A PDFException from the fit step is passed to LicenseValidator.logThrowable and not
			// rethrown, so draw returns normally.
			LicenseValidator.logThrowable(e);
		}
	}
	
	/**
	 * Rather than transforming the shape, this concatenates the matrix onto the writer and fills
	 * the untransformed path. Net mapping: x' = s(x − bx) + tx and y' = height − (s(y − by) + ty),
	 * with (bx, by) the bounds origin.
	 */
	private void paintFitted(Shape icon, FormXObjectWriter xMode) throws PDFException {
		AffineTransform flipVertically = new AffineTransform(1, 0, 0, -1, 0, height);
		xMode.setFillColor(color);
		
		double iconFitSize = Math.min(width, height);
		double horizontalSpacing = (width - iconFitSize) / 2;
		double verticalSpacing = (height - iconFitSize) / 2;
		
		Rectangle2D bounds = icon.getBounds2D();
		
		// The smaller ratio lets the longer bounds side fill the square: bounds of 10000×8000 in a
		// 30×20 box give iconFitSize 20 and scale min(0.002, 0.0025) = 0.002 before padding.
		double scale = Math.min(iconFitSize / bounds.getWidth(), iconFitSize / bounds.getHeight());
		
		// Shrink the icon so that it leaves a fixed margin inside the box.
		double paddingFactor = 1.5;
		
		// After dividing by 1.5, the longer bounds side spans two thirds of the square (13.33 of
		// 20 in the example), leaving a sixth on each side.
		scale /= paddingFactor;
		flipVertically.translate(-1 * bounds.getX() * scale, -1 * bounds.getY() * scale);
		flipVertically.scale(scale, scale);
		
		// These centre the scaled bounds in the square, and the outer spacings centre that square
		// in the box: tx = 5 + (20 − 13.33)/2 ≈ 8.33 and ty = 0 + (20 − 10.67)/2 ≈ 4.67.
		double leftSpacing = (iconFitSize - (bounds.getWidth() * scale)) / 2;
		double bottomSpacing = (iconFitSize - (bounds.getHeight() * scale)) / 2;
		
		double tx = horizontalSpacing + leftSpacing;
		double ty = verticalSpacing + bottomSpacing;
		
		// The translate below is concatenated after the scale, so its offset is multiplied by
		// scale; dividing first makes the net shift exactly tx and ty in box units.
		tx /= scale;
		ty /= scale;
		
		flipVertically.translate(tx, ty);

		xMode.transform(flipVertically);
		
		xMode.fillShape(icon);
	}
}
