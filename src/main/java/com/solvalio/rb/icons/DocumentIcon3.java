/*
 * Paints a document page icon in design units scaled by 0.1. It draws an optional page fill, then
 * a gray outline with a folded corner cut out, then a row of small glyphs drawn through a second
 * transform. The caller's transform is saved on a local stack and each nested transform is pushed
 * above it, so the two pops at the end must run in reverse order of the pushes. When enabled is
 * false, disabledColor replaces every paint: the fill, the outline and the glyphs.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DocumentIcon3 extends BaseIcon {

	public DocumentIcon3 (int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		// Holds the caller's transform at the bottom, and the glyph-frame transform above it while
		// the glyphs are drawn.
		LinkedList<AffineTransform> savedAtStack = new LinkedList<AffineTransform>();
		savedAtStack.push(g.getTransform());
		g.transform(AffineTransform.getScaleInstance(0.1F, 0.1F));

		GeneralPath fill = new GeneralPath();
		fill.moveTo(1280.0F, 640.0F);
		fill.lineTo(6510.0F, 640.0F);
		fill.curveTo(6862.0F, 640.0F, 7166.0F, 766.0F, 7415.0F, 1015.0F);
		fill.lineTo(8585.0F, 2185.0F);
		fill.curveTo(8834.0F, 2434.0F, 8960.0F, 2738.0F, 8960.0F, 3090.0F);
		fill.lineTo(8960.0F, 9600.0F);
		fill.lineTo(1280.0F, 9600.0F);
		fill.lineTo(1280.0F, 640.0F);
		fill.closePath();
		// Page.
		if (!isMonochrome() || !enabled) {
			g.setPaint(enabled ? defaultBackground() : disabledColor);
			g.fill(fill);
		}

		// Three subpaths under the default non-zero winding rule: the outer page contour runs
		// clockwise on screen, while the inner contour and the small corner triangle run the other
		// way. Both become holes, so only the band between the contours, less the triangle, is
		// filled.
		GeneralPath stroke = new GeneralPath();
		stroke.moveTo(1280.0F, 640.0F);
		stroke.lineTo(6510.0F, 640.0F);
		stroke.curveTo(6862.0F, 640.0F, 7166.0F, 766.0F, 7415.0F, 1015.0F);
		stroke.lineTo(8585.0F, 2185.0F);
		stroke.curveTo(8834.0F, 2434.0F, 8960.0F, 2738.0F, 8960.0F, 3090.0F);
		stroke.lineTo(8960.0F, 9600.0F);
		stroke.lineTo(1280.0F, 9600.0F);
		stroke.lineTo(1280.0F, 640.0F);
		stroke.closePath();
		stroke.moveTo(7040.0F, 1600.0F);
		stroke.lineTo(7040.0F, 2560.0F);
		stroke.lineTo(8000.0F, 2560.0F);
		stroke.lineTo(7040.0F, 1600.0F);
		stroke.closePath();
		stroke.moveTo(1920.0F, 1280.0F);
		stroke.lineTo(1920.0F, 8960.0F);
		stroke.lineTo(8320.0F, 8960.0F);
		stroke.lineTo(8320.0F, 3520.0F);
		stroke.curveTo(8320.0F, 3344.0F, 8176.0F, 3200.0F, 8000.0F, 3200.0F);
		stroke.lineTo(6400.0F, 3200.0F);
		stroke.lineTo(6400.0F, 1600.0F);
		stroke.curveTo(6400.0F, 1424.0F, 6256.0F, 1280.0F, 6080.0F, 1280.0F);
		stroke.lineTo(1920.0F, 1280.0F);
		stroke.closePath();

		// Outline and corner.	
		g.setPaint(enabled ? grayColor : disabledColor);
		g.fill(stroke);

		savedAtStack.push(g.getTransform());
		// Maps glyph coordinates into page units as x' = 47.2818x - 6700.86 and y' = 49.4686y -
		// 8822.73. For example x 195.87 becomes 2560, x 304.15 becomes 7680, y 249.51 becomes 3520
		// and y 314.19 becomes 6720, so all glyphs land inside the inner contour.
		g.transform(new AffineTransform(47.2818F, 0.0F, 0.0F, 49.4686F, -6700.86F, -8822.73F));

		GeneralPath vectorCR = new GeneralPath();
		vectorCR.moveTo(224.166, 314.194);
		vectorCR.lineTo(211.8174, 314.194);
		vectorCR.lineTo(211.8174, 267.65588); 
		vectorCR.quadTo(205.04982, 273.984, 195.8652, 277.01624);
		vectorCR.lineTo(195.8652, 265.81012); 
		vectorCR.quadTo(200.69919, 264.2281, 206.3681, 259.83356); 
		vectorCR.quadTo(212.03705, 255.39508, 214.14642, 249.50636);
		vectorCR.lineTo(224.16592, 249.50636);
		vectorCR.lineTo(224.16592, 314.19385);
		vectorCR.closePath();
		
		// The paint set here is reused by the two fills that follow.
		g.setPaint(enabled ? color: disabledColor);
		g.fill(vectorCR);

		// two small squares
		GeneralPath vectorW = new GeneralPath();
		vectorW.moveTo(247.68, 279.873); 
		vectorW.lineTo(247.68, 267.52438);
		vectorW.lineTo(260.0286, 267.52438); 
		vectorW.lineTo(260.0286, 279.873);
		vectorW.lineTo(247.68, 279.873);
		vectorW.closePath();
		
		vectorW.moveTo(247.68, 314.19427); 
		vectorW.lineTo(247.68, 301.84567);
		vectorW.lineTo(260.0286, 301.84567); 
		vectorW.lineTo(260.0286, 314.19427);
		vectorW.lineTo(247.68, 314.19427);
		vectorW.closePath();
		
		g.fill(vectorW); 
		
		// Same outline as vectorCR, shifted right by about 80 glyph units (224.166 to 304.152),
		// which the transform turns into about 3782 page units.
		GeneralPath vectorCB = new GeneralPath(); 
		vectorCB.moveTo(304.152, 314.194);
		vectorCB.lineTo(291.8034, 314.194); 
		vectorCB.lineTo(291.8034, 267.65588);
		vectorCB.quadTo(285.03583, 273.984, 275.8512, 277.01624); 
		vectorCB.lineTo(275.8512, 265.81012);
		vectorCB.quadTo(280.68518, 264.2281, 286.3541, 259.83356);
		vectorCB.quadTo(292.02304, 255.39508, 294.13242, 249.50636); 
		vectorCB.lineTo(304.15192, 249.50636);
		vectorCB.lineTo(304.15192, 314.19385);
		vectorCB.closePath();
		
		g.fill(vectorCB);
		// Pops the glyph transform first, which restores the 0.1 scale; the next pop restores the
		// caller's transform. Swapping the two would leave the graphics in the wrong frame.
		g.setTransform(savedAtStack.pop());

		g.setTransform(savedAtStack.pop());

	}



}
