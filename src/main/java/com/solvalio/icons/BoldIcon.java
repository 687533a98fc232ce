/*
 * Fills one path made of three closed subpaths, in color or disabledColor, after stacking four
 * transforms on g2d: a 0.1 scale, a 0.8 scale offset by (960, 960), a shift of 1550 along x, and
 * an uneven scale of 0.981425 by 1.01893. The constructor stores IconSizes.iconWidthFor(size),
 * while withSize can later overwrite that value on the same instance. paint pushes the transform
 * before each step and pops all four at the end; the last pop restores the incoming transform.
 */
package com.solvalio.icons;

import com.solvalio.pdf.io.IconSizes;
import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.rb.icons.SizedIcon2;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class BoldIcon extends SizedIcon2 {

	public BoldIcon(int size) {
		this.size = IconSizes.iconWidthFor(size);
	}
	
	@Override
	public BaseIcon withSize(int size) {
		this.size = size;
		cachedImage = null;
		return this;
	}
	
	@Override
	protected void paint(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.10000000f, 0.00000000f, 0.00000000f, 0.10000000f, 0.00000000f, 0.00000000f));
		stack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.80000000, 0.00000000, 0.00000000, 0.80000000, 960.0, 960.0));
		stack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(1.00000000f, 0.00000000f, 0.00000000f, 1.00000000f, 1550.00000000f, 0.00000000f));
		stack.push(g2d.getTransform());
		// The most recently added transform acts first on path points. For example, (747.906,
		// 1465.647) becomes (734.01, 1493.39) here, then (2284.01, 1493.39) after the shift, then
		// (2787.21, 2154.71) after the 0.8 scale and offset, and finally (278.72, 215.47) after
		// the 0.1 scale.
		g2d.transform(new AffineTransform(0.98142500f, 0.00000000f, 0.00000000f, 1.01893000f, 0.00000000f, 0.00000000f));
	
		// new GeneralPath() uses the non-zero winding rule, so the two inner subpaths stay
		// unfilled only if they run the opposite way round from the outer one. If they do,
		// reversing their point order would make them filled.
		GeneralPath fillPath = new GeneralPath();
		fillPath.moveTo(4760.14550, 4408.57229);
		fillPath.quadTo(5650.72705, 4618.12060, 6011.27393, 4913.95398);
		fillPath.quadTo(6528.98242, 5333.05127, 6528.98242, 6004.83984);
		fillPath.quadTo(6528.98242, 6710.52539, 5961.96826, 7172.76538);
		fillPath.quadTo(5262.44580, 7733.61572, 3931.19580, 7733.61572);
		fillPath.lineTo(747.90576, 7733.61572);
		fillPath.lineTo(747.90576, 7561.04639);
		fillPath.quadTo(1182.41100, 7561.04639, 1336.49084, 7480.92500);
		fillPath.quadTo(1490.57070, 7400.80322, 1553.74341, 7271.37600);
		fillPath.quadTo(1616.91626, 7141.94900, 1616.91626, 6633.48535);
		fillPath.lineTo(1616.91626, 2565.77710);
		fillPath.quadTo(1616.91626, 2057.31348, 1553.74341, 1924.80480);
		fillPath.quadTo(1490.57070, 1792.29600, 1333.40930, 1713.71533);
		fillPath.quadTo(1176.24780, 1635.13464, 747.90576, 1635.13464);
		fillPath.lineTo(747.90576, 1465.64673);
		fillPath.lineTo(3752.46313, 1465.64673);
		fillPath.quadTo(4827.94043, 1465.64673, 5276.31299, 1656.70581);
		fillPath.quadTo(5724.68555, 1847.76477, 5983.53955, 2229.88281);
		fillPath.quadTo(6242.39355, 2612.00098, 6242.39355, 3040.34302);
		fillPath.quadTo(6242.39355, 3493.33789, 5914.20361, 3847.72144);
		fillPath.quadTo(5586.01367, 4202.10498, 4760.14550, 4408.57227);
		fillPath.closePath();

		fillPath.moveTo(3077.59326, 4285.30811);
		fillPath.quadTo(3733.97363, 4285.30811, 4045.21484, 4137.39160);
		fillPath.quadTo(4356.45605, 3989.47485, 4522.86230, 3721.37598);
		fillPath.quadTo(4689.26855, 3453.27710, 4689.26855, 3037.26147);
		fillPath.quadTo(4689.26855, 2621.24585, 4525.94385, 2354.68750);
		fillPath.quadTo(4362.61963, 2088.12940, 4057.54126, 1949.45752);
		fillPath.quadTo(3752.46313, 1810.78564, 3077.59326, 1816.94890);
		fillPath.lineTo(3077.59326, 4285.30811);
		fillPath.closePath();

		fillPath.moveTo(3077.59326, 4645.85498);
		fillPath.lineTo(3077.59326, 6655.05664);
		fillPath.lineTo(3071.43018, 6886.17627);
		fillPath.quadTo(3071.43018, 7135.78564, 3199.31641, 7263.67236);
		fillPath.quadTo(3327.20264, 7391.55859, 3576.81201, 7391.55859);
		fillPath.quadTo(3946.60376, 7391.55859, 4257.84500, 7226.69287);
		fillPath.quadTo(4569.08640, 7061.82764, 4735.49268, 6750.58594);
		fillPath.quadTo(4901.89900, 6439.34473, 4901.89900, 6054.14502);
		fillPath.quadTo(4901.89900, 5616.55859, 4698.51367, 5266.79688);
		fillPath.quadTo(4495.12793, 4917.03564, 4139.20361, 4778.36400);
		fillPath.quadTo(3783.27905, 4639.69189, 3077.59326, 4645.85498);
		fillPath.closePath();

		g2d.setPaint(enabled ? color : disabledColor);
		g2d.fill(fillPath);
		g2d.setTransform(stack.pop());
		g2d.setTransform(stack.pop());
		g2d.setTransform(stack.pop());
		g2d.setTransform(stack.pop());
	}
	

}
