/*
 * Draws a document outline, a coloured band across it and three glyph outlines on the band, all on
 * a design grid scaled by 0.1, and optionally adds a badge. The outline is filled with color or
 * disabledColor. The band uses a fixed colour, or highlightColor in monochrome mode, and the
 * glyphs use white or the graphics background colour. A local transform stack holds the caller's
 * transform at the bottom. The glyph transform is pushed and popped around the glyphs, and the
 * last pop restores the caller's state after the optional badge.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

public class PdfIcon extends BaseIcon {
	/**
	 * Only requests the badge; paint draws it only when the platform and license checks also pass.
	 */
	private boolean nested = false;
	
	public PdfIcon(int iSize) {
		size = iSize;
	}
	
	public PdfIcon(int iSize, boolean nested) {
		size = iSize;
		this.nested = nested;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean isEnabled) {
		LinkedList<AffineTransform> transformList = new LinkedList<AffineTransform>();
		transformList.push(g2d.getTransform());
		AffineTransform globalTx = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);
		g2d.transform(globalTx);

		// The first subpath traces the outer edge with a cut upper-right corner; the later
		// subpaths trace inner contours of the same path, and all are filled in one call.
		GeneralPath shape1 = new GeneralPath();
		shape1.moveTo(1280d, 640d);
		shape1.lineTo(6510d, 640d);

		shape1.curveTo(6862d, 640d, 7166d, 766d, 7415d, 1015d);
		shape1.lineTo(8585d, 2185d);
		shape1.curveTo(8834d, 2434d, 8960d, 2738d, 8960d, 3090d);
		shape1.lineTo(8960d, 9600d);

		shape1.lineTo(1280d, 9600d);
		shape1.lineTo(1280d, 640d);
		shape1.closePath();

		shape1.moveTo(1920d, 1280d);
		shape1.lineTo(1920d, 4747d);
		shape1.lineTo(1755d, 4846d);
		shape1.curveTo(1656d, 4905d, 1600d, 5004d, 1600d, 5120d);
		shape1.curveTo(1600d, 5236d, 1656d, 5335d, 1755d, 5394d);
		shape1.lineTo(1920d, 5493d);
		shape1.lineTo(1920d, 8960d);
		shape1.lineTo(8320d, 8960d);
		shape1.lineTo(8320d, 5493d);

		shape1.lineTo(8485d, 5394d);
		shape1.curveTo(8584d, 5335d, 8640d, 5236d, 8640d, 5120d);
		shape1.curveTo(8640d, 5004d, 8584d, 4905d, 8485d, 4846d);
		shape1.lineTo(8320d, 4747d);

		shape1.lineTo(8320d, 3520d);
		shape1.curveTo(8320d, 3344d, 8176d, 3200d, 8000d, 3200d);
		shape1.lineTo(6400d, 3200d);
		shape1.lineTo(6400d, 1600d);
		shape1.curveTo(6400d, 1424d, 6256d, 1280d, 6080d, 1280d);
		shape1.lineTo(1920d, 1280d);
		shape1.closePath();

		shape1.moveTo(7040d, 1600d);
		shape1.lineTo(7040d, 2560d);
		shape1.lineTo(8000d, 2560d);
		shape1.lineTo(7040d, 1600d);
		shape1.closePath();

		g2d.setPaint(isEnabled ? color : disabledColor);
		g2d.fill(shape1);

		// The band spans the full width 1280–8960 and y 3520–6720.
		Color textColor = isMonochrome() ? highlightColor : new Color(0xD86344);
		g2d.setPaint(textColor);
		Rectangle2D.Double rect = new Rectangle2D.Double(1280d, 3520d, 7680d, 3200d);
		g2d.fill(rect);

		transformList.push(g2d.getTransform());
		// Scales the glyph coordinates into the grid, for example x 192.657 × 32.7188 − 4383.514 ≈
		// 1920. Likewise, x 388.263 lands at about 8320, y 248.671 at about 3840 and y 315.292 at
		// about 6400. The glyphs therefore sit inside the band with 320 units spare above and
		// below.
		AffineTransform newTx = new AffineTransform(32.718803f, 0, 0, 38.426266f, -4383.514f, -5715.5127f);
		g2d.transform(newTx);
		
		GeneralPath shape = new GeneralPath();
		shape.moveTo(192.65723,282.37744);
		shape.quadTo(192.65723,272.5337,195.60156,265.854);
		shape.quadTo(197.79883,260.93213,201.57812,257.021);
		shape.quadTo(205.40138,253.10986,209.92773,251.22021);
		shape.quadTo(215.94824,248.67139,223.81445,248.67139);
		shape.quadTo(238.05273,248.67139,246.57812,257.5044);
		shape.quadTo(255.14746,266.3374,255.14746,282.06982);
		shape.quadTo(255.14746,297.6704,246.66602,306.50342);
		shape.quadTo(238.18457,315.29248,223.99022,315.29248);
		shape.quadTo(209.62012,315.29248,201.13866,306.54736);
		shape.quadTo(192.65721,297.7583,192.65721,282.37744);
		shape.closePath();
		shape.moveTo(206.06055,281.938);
		shape.quadTo(206.06055,292.88037,211.11426,298.54932);
		shape.quadTo(216.16797,304.17432,223.94629,304.17432);
		shape.quadTo(231.72461,304.17432,236.69043,298.59326);
		shape.quadTo(241.7002,292.96826,241.7002,281.7622);
		shape.quadTo(241.7002,270.688,236.82227,265.23877);
		shape.quadTo(231.98828,259.78955,223.94629,259.78955);
		shape.quadTo(215.9043,259.78955,210.98242,265.32666);
		shape.quadTo(206.06055,270.81982,206.06055,281.938);
		shape.closePath();
		// The background colour is used only when monochrome mode and the theme setting both hold;
		// this paint stays set for the next two glyph fills.
		g2d.setPaint(isMonochrome() && ThemeSettings.useBackgroundColor() ? g2d.getBackground() : Color.WHITE);
		g2d.fill(shape);
		
		shape = new GeneralPath();
		shape.moveTo(306.4784,290.50732);
		shape.lineTo(319.0907,294.50635);
		shape.quadTo(316.1903,305.05322,309.42273,310.19482);
		shape.quadTo(302.6991,315.29248,292.328,315.29248);
		shape.quadTo(279.49597,315.29248,271.23425,306.54736);
		shape.quadTo(262.97253,297.7583,262.97253,282.55322);
		shape.quadTo(262.97253,266.46924,271.2782,257.5923);
		shape.quadTo(279.58386,248.67139,293.11902,248.67139);
		shape.quadTo(304.9403,248.67139,312.32312,255.65869);
		shape.quadTo(316.71765,259.78955,318.91492,267.52393);
		shape.lineTo(306.03894,270.6001);
		shape.quadTo(304.89636,265.59033,301.2489,262.68994);
		shape.quadTo(297.6454,259.78955,292.45984,259.78955);
		shape.quadTo(285.29675,259.78955,280.81433,264.93115);
		shape.quadTo(276.37585,270.07275,276.37585,281.58643);
		shape.quadTo(276.37585,293.80322,280.7704,298.98877);
		shape.quadTo(285.16492,304.17432,292.19617,304.17432);
		shape.quadTo(297.3817,304.17432,301.11707,300.87842);
		shape.quadTo(304.85242,297.58252,306.4784,290.50732);
		shape.closePath();
		// Reuses the paint set for the first glyph.
		g2d.fill(shape);
		
		shape = new GeneralPath();
		shape.moveTo(330.34348,314.19382);
		shape.lineTo(330.34348,249.76999);
		shape.lineTo(357.7214,249.76999);
		shape.quadTo(368.04855,249.76999,372.70676,251.5278);
		shape.quadTo(377.4089,253.24167,380.2214,257.68015);
		shape.quadTo(383.0339,262.11862,383.0339,267.8315);
		shape.quadTo(383.0339,275.0825,378.7712,279.82858);
		shape.quadTo(374.5085,284.53073,366.02707,285.7612);
		shape.quadTo(370.24582,288.22214,372.97043,291.16647);
		shape.quadTo(375.73898,294.1108,380.3972,301.62546);
		shape.lineTo(388.2634,314.19382);
		shape.lineTo(372.70676,314.19382);
		shape.lineTo(363.30246,300.17526);
		shape.quadTo(358.2927,292.6606,356.447,290.72702);
		shape.quadTo(354.6013,288.74948,352.53586,288.04636);
		shape.quadTo(350.47043,287.2993,345.988,287.2993);
		shape.lineTo(343.3513,287.2993);
		shape.lineTo(343.3513,314.19382);
		shape.lineTo(330.34348,314.19382);
		shape.closePath();
		shape.moveTo(343.3513,277.01608);
		shape.lineTo(352.9753,277.01608);
		shape.quadTo(362.33566,277.01608,364.66476,276.22507);
		shape.quadTo(366.99387,275.43405,368.31223,273.50046);
		shape.quadTo(369.63058,271.56686,369.63058,268.66647);
		shape.quadTo(369.63058,265.41452,367.87277,263.43698);
		shape.quadTo(366.1589,261.4155,362.99484,260.88815);
		shape.quadTo(361.4128,260.66843,353.50266,260.66843);
		shape.lineTo(343.3513,260.66843);
		shape.lineTo(343.3513,277.01608);
		shape.closePath();
		g2d.fill(shape);
		
		// Pops the glyph transform, returning to the 0.1 grid before the optional badge.
		g2d.setTransform(transformList.pop());
		
		// Draw the nested overlay when requested and the platform and license checks pass
		if (nested &&
			PlatformUtils.isPdfStudio() &&
			LicenseValidator.getLicenseFlags() == 0 ) {
			// drawBadge receives the stack, which still holds the caller's transform.
			drawBadge(g2d, transformList);
		}

		// Pops the caller's transform saved at the start, undoing the 0.1 scale.
		g2d.setTransform(transformList.pop());

	}
}
