/*
 * Paints a badge made of a filled body, an outline with a cut-out folded corner and a white
 * two-contour glyph, all as vector paths. paint nests transforms on a local stack and draws the
 * body under three of them. It then unwinds two levels to draw the glyph under its own scale, and
 * unwinds fully so the caller's transform is restored.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.ui.ThemeSettings;

public class PdfBadgeIcon extends BaseIcon {

	/**
	 * 
	 * constructor used for creating a PDF badge icon
	 * 
	 * @param iSize the icon size
	 */
	public PdfBadgeIcon(int iSize) {
		size = iSize;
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
		// There are four pushes and four pops in this method, so g2d ends with the transform it
		// had on entry.
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g2d.getTransform());

		g2d.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, 0));
		
		transformStack.push(g2d.getTransform());
		
		g2d.transform(new AffineTransform(1f, 0f, 0f, 1f, -214.4f, 273.0f));
		transformStack.push(g2d.getTransform());
		// Combined, a body point (x, y) lands at 0.1*(10x - 46974.4), 0.1*(10y - 44157) in the
		// incoming space; for example, corner (4890, 4508) maps to (192.56, 92.3).
		g2d.transform(new AffineTransform(10f, 0f, 0f, 10f, -46760f, -44430f));

		GeneralPath pdfBadgeFront = new GeneralPath();
		pdfBadgeFront.moveTo(4890, 4928);
		pdfBadgeFront.lineTo(4890, 4508);
		pdfBadgeFront.lineTo(5335.4, 4508);
		pdfBadgeFront.lineTo(5432.71, 4605.68);
		pdfBadgeFront.lineTo(5530.02, 4703.3604);
		pdfBadgeFront.lineTo(5530.02, 5347.9604);
		pdfBadgeFront.lineTo(4890.02, 5347.9604);
		pdfBadgeFront.lineTo(4890.02, 4927.9604);
		pdfBadgeFront.closePath();

		// The outline below paints over nearly the whole body, so this fill shows mainly through
		// the outline's corner hole; monochrome mode uses the inherited color.
		g2d.setPaint(isMonochrome() ? color : new Color(0xFFF3E0));
		g2d.fill(pdfBadgeFront);

		// badge outline with folded corner
		GeneralPath pdfBadgeBack = new GeneralPath();
		pdfBadgeBack.moveTo(4890, 4928);
		pdfBadgeBack.lineTo(4890, 4508);
		pdfBadgeBack.lineTo(5337.6, 4508);
		pdfBadgeBack.lineTo(5530, 4702.5);
		pdfBadgeBack.lineTo(5530, 5348);
		pdfBadgeBack.lineTo(4890, 5348);
		pdfBadgeBack.closePath();

		// This triangle winds opposite to the outline before it, so GeneralPath's default non-zero
		// winding rule leaves it unfilled.
		pdfBadgeBack.moveTo(5500, 4726.7);
		pdfBadgeBack.lineTo(5310, 4533.4004);
		pdfBadgeBack.lineTo(5310, 4726.7);
		pdfBadgeBack.closePath();

		// Monochrome mode uses highlightColor only when the theme accent is enabled, and a fixed
		// color otherwise.
		g2d.setPaint(isMonochrome() ? ThemeSettings.isAccentEnabled() ? highlightColor : new Color(0xB4B4B4) : new Color(0xFF6D00));
		g2d.fill(pdfBadgeBack);
		
		g2d.setTransform(transformStack.pop());
		
		// The two pops drop the 10x scale and then the translation, leaving only the 0.1 scale for
		// the glyph.
		g2d.setTransform(transformStack.pop());

		transformStack.push(g2d.getTransform());
		// Scales glyph x by 1.787 and y by 1.605 before the 0.1 scale; for example, x 3641.52
		// becomes 0.1*(1.787*3641.52 - 2588) ≈ 391.9.
		g2d.transform(new AffineTransform(1.787f, 0f, 0f, 1.605f, -2588f, -1515f));

		GeneralPath pdfShadedPortion = new GeneralPath();

		pdfShadedPortion.moveTo(4984, 4208);
		pdfShadedPortion.curveTo(4984, 4311.8, 4966.71, 4407.9, 4932.12, 4496.4f);
		pdfShadedPortion.curveTo(4897.5303, 4583.88, 4860, 4659.6997, 4791.8203, 4723.8);
		pdfShadedPortion.curveTo(4723.66, 4787.8896, 4666.4204, 4837.6997, 4564.62, 4873.3f);
		pdfShadedPortion.curveTo(4462.92, 4908.9, 4344.92, 4926.71, 4210.62, 4926.71f);
		pdfShadedPortion.lineTo(4019.9202, 4926.71);
		pdfShadedPortion.lineTo(4019.9202, 5567.61);
		pdfShadedPortion.lineTo(3641.5203, 5567.61);
		pdfShadedPortion.lineTo(3641.5203, 3573.6099f);
		pdfShadedPortion.lineTo(4225.9204, 3573.6099f);
		pdfShadedPortion.curveTo(4355.1206, 3573.6099f, 4469.0205, 3587.8499f, 4567.72, 3616.3298f);
		pdfShadedPortion.curveTo(4667.41, 3643.7998f, 4709.3203, 3684.4897f, 4776.4204, 3738.43f);
		pdfShadedPortion.curveTo(4844.5806, 3792.3398f, 4895.9204, 3858.93f, 4930.5205, 3938.3298f);
		pdfShadedPortion.curveTo(4966.1206, 4016.66, 4983.9307, 4106.73, 4983.9307, 4208.4297);
		pdfShadedPortion.closePath();

		// This inner contour winds opposite to the outer one, so under the non-zero rule it stays
		// unfilled and the body shows through.
		pdfShadedPortion.moveTo(4631.8, 4233.94f);
		pdfShadedPortion.curveTo(4631.8, 4181.04, 4623.153, 4133.2397, 4605.86, 4090.54f);
		pdfShadedPortion.curveTo(4589.58, 4046.8, 4564.15, 4009.67, 4529.57, 3979.1401f);
		pdfShadedPortion.curveTo(4496, 3948.62, 4453.28, 3925.2302, 4401.3696, 3908.9502f);
		pdfShadedPortion.curveTo(4349.4897, 3892.6702, 4287.9697, 3884.5403, 4216.7695, 3884.5403f);
		pdfShadedPortion.lineTo(4019.9695, 3884.5403f);
		pdfShadedPortion.lineTo(4019.9695, 4615.4404f);
		pdfShadedPortion.lineTo(4228.9697, 4615.4404f);
		pdfShadedPortion.curveTo(4294.07, 4615.4404f, 4351.57, 4606.7935f, 4401.3696, 4589.5005f);
		pdfShadedPortion.curveTo(4451.2197, 4571.1904, 4492.9194, 4545.2505f, 4526.4697, 4511.6807f);
		pdfShadedPortion.curveTo(4561.0596, 4478.111, 4586.9995, 4437.9307f, 4604.2896, 4391.1807f);
		pdfShadedPortion.curveTo(4622.5996, 4344.3906f, 4631.76, 4292.0005, 4631.76, 4233.9805f);
		pdfShadedPortion.closePath();

		// The glyph is white in every mode and enabled state.
		g2d.setPaint(Color.WHITE);
		g2d.fill(pdfShadedPortion);

		g2d.setTransform(transformStack.pop());
		
		g2d.setTransform(transformStack.pop());

		return;
	}

}
