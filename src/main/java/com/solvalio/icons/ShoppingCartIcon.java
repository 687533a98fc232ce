/*
 * Paints a vector glyph at the icon's size from three filled paths. Two round wheels and a bar
 * with a raised arm use color, and a basket outline with a grid of cut-out cells uses
 * highlightColor; all three use disabledColor when disabled. It pushes the caller's transform,
 * scales coordinates by 0.1 and pops the transform at the end, so the scale does not carry over to
 * later painting.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ShoppingCartIcon extends BaseIcon {
	public ShoppingCartIcon (int iSize){
		size = iSize;
	}
	
	@Override
	protected void paint(Graphics2D g2d, boolean bEnabled){
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		
		AffineTransform scale = new AffineTransform(.1f,0,0,.1f,0,0);
		g2d.transform(scale);
		
		GeneralPath wheels = new GeneralPath();
		// Each wheel is a circle of radius 960 (this one centred at 7360, 8640) built from four
		// cubic curves. The control offset 530 is about 0.552 × 960, the usual factor for fitting
		// a quarter circle with one cubic.
		wheels.moveTo(7360, 7680);
		wheels.curveTo(7890, 7680, 8320, 8110, 8320, 8640);
		wheels.curveTo(8320, 9170, 7890, 9600, 7360, 9600);
		wheels.curveTo(6830, 9600, 6400, 9170, 6400, 8640);
		wheels.curveTo(6400, 8110, 6830, 7680, 7360, 7680);
		wheels.closePath();
		
		wheels.moveTo(2240, 7680);
		wheels.curveTo(2770, 7680, 3200, 8110, 3200, 8640);
		wheels.curveTo(3200, 9170, 2770, 9600, 2240, 9600);
		wheels.curveTo(1710, 9600, 1280, 9170, 1280, 8640);
		wheels.curveTo(1280, 8110, 1710, 7680, 2240, 7680);
		wheels.closePath();
		
		g2d.setPaint(bEnabled ? color : disabledColor);
		g2d.fill(wheels);
		
		// The handle reuses the paint set for the wheels. Its outline runs along a bar from y 6400
		// to 7356 with a rounded left end of radius 478 around (1920, 6878). It then climbs
		// diagonally to a rounded tip whose edge reaches (9461, 1216).
		GeneralPath handle = new GeneralPath();
		handle.moveTo(1920, 7356);
		handle.curveTo(1656, 7356, 1442, 7142, 1442, 6878);
		handle.curveTo(1442, 6614, 1656, 6400, 1920, 6400);
		handle.lineTo(7040, 6400);
		handle.lineTo(6592, 5316);
		handle.curveTo(6547, 5214, 6540, 5105, 6565, 5005);
		handle.lineTo(6564, 5005);
		handle.lineTo(7316, 1997);
		handle.curveTo(7353, 1848, 7456, 1733, 7586, 1675);
		handle.lineTo(8814, 1019);
		handle.curveTo(9047, 895, 9336, 983, 9461, 1216);
		handle.curveTo(9585, 1449, 9497, 1739, 9264, 1863);
		handle.lineTo(8195, 2434);
		handle.lineTo(7534, 5078);
		handle.lineTo(8216, 6683);
		handle.lineTo(8216, 6683);
		handle.curveTo(8242, 6743, 8257, 6809, 8257, 6878);
		handle.curveTo(8257, 7142, 8043, 7356, 7779, 7356);
		handle.lineTo(1920, 7356);
		handle.closePath();
		
		g2d.fill(handle);
		
		GeneralPath basket = new GeneralPath();
		// Outer edge of the basket: a rounded quadrilateral whose right side slants inward from x
		// 6841 near the top to 6069 near the bottom.
		basket.moveTo(1407, 1600);
		basket.lineTo(6220, 1600);
		basket.curveTo(6424, 1600, 6599, 1688, 6725, 1852);
		basket.curveTo(6850, 2017, 6891, 2213, 6841, 2415);
		basket.lineTo(6069, 5583);
		basket.curveTo(5986, 5924, 5655, 6138, 5318, 6066);
		basket.lineTo(1703, 5299);
		basket.curveTo(1442, 5244, 1250, 5043, 1203, 4774);
		basket.lineTo(777, 2374);
		basket.curveTo(742, 2175, 790, 1990, 915, 1836);
		basket.curveTo(1041, 1681, 1210, 1600, 1407, 1600);
		basket.closePath();
		
		// This cell and the ten after it are traced opposite to the outline, so the non-zero
		// winding rule turns them into holes. They form four columns by three rows, separated by
		// gaps of about 320 units (2240 to 2560, 3192 to 3520), with no bottom-left cell. Cells in
		// the right column have slanted right edges that follow the outline.
		basket.moveTo(1407, 2256);
		basket.lineTo(1573, 3192);
		basket.lineTo(2240, 3192);
		basket.lineTo(2240, 2256);
		basket.lineTo(1407, 2256);
		basket.closePath();

		basket.moveTo(1631, 3520);
		basket.lineTo(1801, 4480);
		basket.lineTo(2240, 4480);
		basket.lineTo(2240, 3520);
		basket.lineTo(1631, 3520);
		basket.closePath();
		
		basket.moveTo(2560, 4811);
		basket.lineTo(3520, 5015);
		basket.lineTo(3520, 4808);
		basket.lineTo(2560, 4808);
		basket.lineTo(2560, 4811);
		basket.closePath();
		
		basket.moveTo(3520, 4480);
		basket.lineTo(3520, 3520);
		basket.lineTo(2560, 3520);
		basket.lineTo(2560, 4480);
		basket.lineTo(3520, 4480);
		basket.closePath();
		
		basket.moveTo(3520, 3192);
		basket.lineTo(3520, 2256);
		basket.lineTo(2560, 2256);
		basket.lineTo(2560, 3192);
		basket.lineTo(3520, 3192);
		basket.closePath();
		
		basket.moveTo(3840, 5082);
		basket.lineTo(4800, 5286);
		basket.lineTo(4800, 4808);
		basket.lineTo(3840, 4808);
		basket.lineTo(3840, 5082);
		basket.closePath();
		
		basket.moveTo(4800, 4480);
		basket.lineTo(4800, 3520);
		basket.lineTo(3840, 3520);
		basket.lineTo(3840, 4480);
		basket.lineTo(4800, 4480);
		basket.closePath();
		
		basket.moveTo(4800, 3192);
		basket.lineTo(4800, 2256);
		basket.lineTo(3840, 2256);
		basket.lineTo(3840, 3192);
		basket.lineTo(4800, 3192);
		basket.closePath();
		
		basket.moveTo(5120, 5354);
		basket.lineTo(5448, 5424);
		basket.lineTo(5598, 4808);
		basket.lineTo(5120, 4808);
		basket.lineTo(5120, 5354);
		basket.closePath();
		
		basket.moveTo(5678, 4480);
		basket.lineTo(5912, 3520);
		basket.lineTo(5120, 3520);
		basket.lineTo(5120, 4480);
		basket.lineTo(5678, 4480);
		basket.closePath();
		
		basket.moveTo(5992, 3192);
		basket.lineTo(6220, 2256);
		basket.lineTo(5120, 2256);
		basket.lineTo(5120, 3192);
		basket.lineTo(5992, 3192);
		basket.closePath();
		
		g2d.setPaint(bEnabled ? highlightColor : disabledColor);
		g2d.fill(basket);

		g2d.setTransform(transforms.pop());
	}
}
