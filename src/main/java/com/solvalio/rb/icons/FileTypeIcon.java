/*
 * Draws a page shape with a folded corner and three letter shapes onto a Graphics2D, working in
 * coordinates scaled by 0.1 and handing back the caller's transform at the end. A LinkedList used
 * as a stack saves each transform before it is changed. Every push is matched by a
 * setTransform(pop), so the lettering starts from the same 0.1-scaled canvas as the page.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FileTypeIcon extends BaseIcon {

	public FileTypeIcon(int iconSize) {
		super();
		this.size = iconSize;
	}

	@Override
	protected void paint(Graphics2D g, boolean b) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		
		//  Save the original transform
		stack.push(g.getTransform());
		
		//  Prepare graphics object to draw
		// m00 - X scaling.
		// m11 - Y scaling.
		// m01 - X shearing
		// m10 - Y shearing
		// m02 - X translation
		// m12 - Y translation
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		
		//  Dog-ear background fill
		stack.push(g.getTransform());
		
		// Transforms concatenate, so coordinates pass through the innermost one first. Example:
		// page point (4890, 4508) becomes (2140, 650) after the next transform, (1925.6, 923)
		// after this one, and (192.56, 92.3) after the 0.1 scale.
		g.transform(new AffineTransform(1.f, 0, 0, 1.f, -214.4f, 273));
		
		stack.push(g.getTransform());
		g.transform(new AffineTransform(10.f, 0, 0, 10.f, -46760, -44430));

		GeneralPath terminalBoxPath = new GeneralPath();
		terminalBoxPath.moveTo(4890, 4928);
		terminalBoxPath.lineTo(4890, 4508);
		terminalBoxPath.lineTo(5335.4, 4508);
		terminalBoxPath.lineTo(5432.71, 4605.68);
		terminalBoxPath.lineTo(5530.02, 4703.3604);
		terminalBoxPath.lineTo(5530.02, 5347.9604);
		terminalBoxPath.lineTo(4890.02, 5347.9604);
		terminalBoxPath.lineTo(4890.02, 4927.9604);
		terminalBoxPath.closePath();
		g.setPaint(new Color(0xe0f2f1));
		g.fill(terminalBoxPath);
		
		// The second subpath winds the opposite way to the first, so under the default non-zero
		// winding rule the corner triangle stays unpainted and the earlier fill shows through it.
		GeneralPath terminalBoxOutlinePath = new GeneralPath();
		terminalBoxOutlinePath.moveTo(4890, 4928);
		terminalBoxOutlinePath.lineTo(4890, 4508);
		terminalBoxOutlinePath.lineTo(5337.6, 4508);
		terminalBoxOutlinePath.lineTo(5530, 4702.5);
		terminalBoxOutlinePath.lineTo(5530, 5348);
		terminalBoxOutlinePath.lineTo(4890, 5348);
		terminalBoxOutlinePath.closePath();
		terminalBoxOutlinePath.moveTo(5500, 4726.7);
		terminalBoxOutlinePath.lineTo(5310, 4533.4004);
		terminalBoxOutlinePath.lineTo(5310, 4726.7);
		terminalBoxOutlinePath.closePath();
		
		g.setPaint(isMonochrome() ? color : new Color(0x4db6ac));
		
		g.fill(terminalBoxOutlinePath);
		
		//  Pull back to the icon canvas
		g.setTransform(stack.pop());
		// Two pops for the two pushes made for the page: the first restores the translated
		// transform, the second the 0.1-scaled canvas, which is the state the lettering starts
		// from.
		g.setTransform(stack.pop());


		//  Lettering, first letter
		stack.push(g.getTransform());
		
		// Letter coordinates are stretched unevenly, 6.431 across and 8.802 down; e.g. (3175.9,
		// 4765) maps to about (2134.2, 7041.5), then to (213.4, 704.2) after the 0.1 scale.
		g.transform(new AffineTransform(6.431f, 0, 0, 8.802f, -18290, -34900));
		
		GeneralPath textBackPath = new GeneralPath();
		textBackPath.moveTo(3472, 4765);
		textBackPath.lineTo(3385.28, 4765);
		textBackPath.lineTo(3322.58, 4669.3);
		textBackPath.lineTo(3258.71, 4765);
		textBackPath.lineTo(3175.9, 4765);
		textBackPath.lineTo(3279, 4618.5);
		textBackPath.lineTo(3178, 4474.2);
		textBackPath.lineTo(3264.52, 4474.2);
		textBackPath.lineTo(3325.07, 4564.8203);
		textBackPath.lineTo(3387.37, 4474.2);
		textBackPath.lineTo(3470.3801, 4474.2);
		textBackPath.lineTo(3368.78, 4615.6);
		textBackPath.lineTo(3471.8801, 4765);
		textBackPath.closePath();

		// This paint is reused for the two letter paths that follow, which set no paint of their
		// own.
		g.setPaint(isMonochrome() ? color : new Color(0x695c));

		g.fill(textBackPath);
		
		//  Remaining letters
		GeneralPath textPath3 = new GeneralPath();
		textPath3.moveTo(3819, 4765);
		textPath3.lineTo(3744.39, 4765);
		textPath3.lineTo(3744.39, 4570.3);
		textPath3.lineTo(3690.48, 4696.6997);
		textPath3.lineTo(3638.72, 4696.6997);
		textPath3.lineTo(3584.81, 4570.3);
		textPath3.lineTo(3584.81, 4765);
		textPath3.lineTo(3514.11, 4765);
		textPath3.lineTo(3514.11, 4474.2);
		textPath3.lineTo(3601.2202, 4474.2);
		textPath3.lineTo(3666.6501, 4620.1);
		textPath3.lineTo(3731.8801, 4474.2);
		textPath3.lineTo(3818.9902, 4474.2);
		textPath3.lineTo(3818.9902, 4765);
		textPath3.closePath();
		g.fill(textPath3);
		
		GeneralPath textPath2 = new GeneralPath();
		textPath2.moveTo(4103, 4765);
		textPath2.lineTo(3893.2, 4765);
		textPath2.lineTo(3893.2, 4474.2);
		textPath2.lineTo(3968.2, 4474.2);
		textPath2.lineTo(3968.2, 4708.8003);
		textPath2.lineTo(4103, 4708.8003);
		textPath2.lineTo(4103, 4765.0503);
		textPath2.closePath();
		g.fill(textPath2);

		//  Pull back to the original transform
		g.setTransform(stack.pop());
		// The first pop returns to the 0.1-scaled canvas and the second to the transform the
		// caller passed in, leaving the stack empty.
		g.setTransform(stack.pop());

	}

}
