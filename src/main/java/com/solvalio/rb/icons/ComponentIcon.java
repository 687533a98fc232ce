/*
 * Paints a composite icon onto a Graphics2D in fixed coordinates: a group of puzzle-like filled
 * outlines, a solid rectangle, three overlapping shapes each outlined in a background-based paint,
 * and a two-part path, optionally followed by a badge. paint nests AffineTransforms on a local
 * stack, pushing the current transform before each change and popping it to go back, so each group
 * is drawn in its own scaled or shifted space and the caller's transform is restored at the end.
 * Most shapes use the inherited color, or disabledColor when bNoChangeColor is false; only the
 * rectangle uses fillColor.
 */
package com.solvalio.rb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import com.solvalio.util.LicenseValidator;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;

/**
 * Icon of puzzle pieces with tool shapes drawn over them.
 */
public class ComponentIcon extends BaseIcon {

	/**
	 * Paint for the single rectangle drawn in paint; every other shape uses color or
	 * disabledColor. Stays black unless the two-argument constructor supplies another colour.
	 */
	private Color fillColor = Color.BLACK;

	/**
	 * Stores iSize in the inherited size field as given, with no range check, and leaves fillColor
	 * black.
	 */
	public ComponentIcon(int iSize) {
		size = iSize;
	}

	/**
	 * Same as the one-argument constructor, but also replaces fillColor, which only the rectangle
	 * in paint uses.
	 */
	public ComponentIcon(int iSize, Color fillColor) {
		size = iSize;
		this.fillColor = fillColor;
	}

	/**
	 * Draws in a fixed order, and each later fill paints over earlier ones where they overlap, so
	 * moving a block changes which shape ends up on top.
	 */
	@Override
	protected void paint(Graphics2D g2d, boolean bNoChangeColor) {
		// Used as a stack: push and pop both work at the head, so each pop returns the most
		// recently pushed transform. Every pop here matches an earlier push, since a pop on an
		// empty list throws NoSuchElementException.
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		// The caller's transform sits at the bottom of the stack and is popped last, after the
		// optional badge.
		transformStack.push(g2d.getTransform());

		// Scales every later coordinate by one tenth, so path numbers that run up to about 9600
		// land within about 0 to 960 of the caller's units.
		g2d.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));
		transformStack.push(g2d.getTransform());
		// Stretches and shifts the first path into place: x = 2560 maps to 1.6470588 × 2560 −
		// 3576.4705 = 640 and x = 7975.7144 to about 9560, while y = 2560 maps to 1.8666667 × 2560
		// − 4138.667 = 640 and y = 7360 to 9600. After the 0.1 scale the pieces therefore span
		// about 64 to 956 across and 64 to 960 down.
		g2d.transform(new AffineTransform(1.6470588f, 0.0f, 0.0f, 1.8666667f, -3576.4705f, -4138.667f));
		// Seven closed subpaths, each started by moveTo and ended by closePath, are filled
		// together by the single fill below under GeneralPath's default non-zero winding rule.
		GeneralPath p = new GeneralPath();
		p.moveTo(2720.0, 2560.0);
		p.curveTo(2808.0, 2560.0, 2880.0, 2632.0, 2880.0, 2720.0);
		p.curveTo(2880.0, 2808.0, 2952.0, 2880.0, 3040.0, 2880.0);
		p.lineTo(3360.0, 2880.0);
		p.curveTo(3448.0, 2880.0, 3520.0, 2808.0, 3520.0, 2720.0);
		p.curveTo(3520.0, 2632.0, 3592.0, 2560.0, 3680.0, 2560.0);
		p.curveTo(3768.0, 2560.0, 3840.0, 2632.0, 3840.0, 2720.0);
		p.curveTo(3840.0, 2808.0, 3912.0, 2880.0, 4000.0, 2880.0);
		p.curveTo(4088.0, 2880.0, 4160.0, 2808.0, 4160.0, 2720.0);
		p.curveTo(4160.0, 2632.0, 4232.0, 2560.0, 4320.0, 2560.0);
		p.curveTo(4408.0, 2560.0, 4480.0, 2632.0, 4480.0, 2720.0);
		p.curveTo(4480.0, 2808.0, 4552.0, 2880.0, 4640.0, 2880.0);
		p.curveTo(4728.0, 2880.0, 4800.0, 2808.0, 4800.0, 2720.0);
		p.curveTo(4800.0, 2632.0, 4872.0, 2560.0, 4960.0, 2560.0);
		p.curveTo(5048.0, 2560.0, 5120.0, 2632.0, 5120.0, 2720.0);
		p.curveTo(5120.0, 2808.0, 5192.0, 2880.0, 5280.0, 2880.0);
		p.curveTo(5368.0, 2880.0, 5440.0, 2952.0, 5440.0, 3040.0);
		p.curveTo(5440.0, 3128.0, 5368.0, 3200.0, 5280.0, 3200.0);
		p.lineTo(4640.0, 3200.0);
		p.curveTo(4552.0, 3200.0, 4480.0, 3272.0, 4480.0, 3360.0);
		p.curveTo(4480.0, 3448.0, 4408.0, 3520.0, 4320.0, 3520.0);
		p.curveTo(4232.0, 3520.0, 4160.0, 3448.0, 4160.0, 3360.0);
		p.curveTo(4160.0, 3272.0, 4088.0, 3200.0, 4000.0, 3200.0);
		p.lineTo(3680.0, 3200.0);
		p.curveTo(3592.0, 3200.0, 3520.0, 3272.0, 3520.0, 3360.0);
		p.curveTo(3520.0, 3448.0, 3448.0, 3520.0, 3360.0, 3520.0);
		p.curveTo(3272.0, 3520.0, 3200.0, 3448.0, 3200.0, 3360.0);
		p.curveTo(3200.0, 3272.0, 3128.0, 3200.0, 3040.0, 3200.0);
		p.curveTo(2952.0, 3200.0, 2880.0, 3272.0, 2880.0, 3360.0);
		p.curveTo(2880.0, 3448.0, 2808.0, 3520.0, 2720.0, 3520.0);
		p.curveTo(2632.0, 3520.0, 2560.0, 3448.0, 2560.0, 3360.0);
		p.lineTo(2560.0, 2720.0);
		p.curveTo(2560.0, 2632.0, 2632.0, 2560.0, 2720.0, 2560.0);
		p.closePath();
		p.moveTo(2720.0, 5440.0);
		p.lineTo(3040.0, 5440.0);
		p.curveTo(3128.0, 5440.0, 3200.0, 5368.0, 3200.0, 5280.0);
		p.curveTo(3200.0, 5192.0, 3272.0, 5120.0, 3360.0, 5120.0);
		p.curveTo(3448.0, 5120.0, 3520.0, 5192.0, 3520.0, 5280.0);
		p.lineTo(3520.0, 5600.0);
		p.curveTo(3520.0, 5688.0, 3592.0, 5760.0, 3680.0, 5760.0);
		p.curveTo(3768.0, 5760.0, 3840.0, 5832.0, 3840.0, 5920.0);
		p.curveTo(3840.0, 6008.0, 3768.0, 6080.0, 3680.0, 6080.0);
		p.lineTo(3360.0, 6080.0);
		p.curveTo(3272.0, 6080.0, 3200.0, 6008.0, 3200.0, 5920.0);
		p.curveTo(3200.0, 5832.0, 3128.0, 5760.0, 3040.0, 5760.0);
		p.lineTo(2720.0, 5760.0);
		p.curveTo(2632.0, 5760.0, 2560.0, 5688.0, 2560.0, 5600.0);
		p.curveTo(2560.0, 5512.0, 2632.0, 5440.0, 2720.0, 5440.0);
		p.closePath();
		p.moveTo(5760.0, 7200.0);
		p.curveTo(5760.0, 7288.0, 5688.0, 7360.0, 5600.0, 7360.0);
		p.curveTo(5512.0, 7360.0, 5440.0, 7288.0, 5440.0, 7200.0);
		p.curveTo(5440.0, 7112.0, 5368.0, 7040.0, 5280.0, 7040.0);
		p.curveTo(5192.0, 7040.0, 5120.0, 7112.0, 5120.0, 7200.0);
		p.curveTo(5120.0, 7288.0, 5048.0, 7360.0, 4960.0, 7360.0);
		p.curveTo(4872.0, 7360.0, 4800.0, 7288.0, 4800.0, 7200.0);
		p.curveTo(4800.0, 7112.0, 4728.0, 7040.0, 4640.0, 7040.0);
		p.lineTo(4000.0, 7040.0);
		p.curveTo(3912.0, 7040.0, 3840.0, 7112.0, 3840.0, 7200.0);
		p.curveTo(3840.0, 7288.0, 3768.0, 7360.0, 3680.0, 7360.0);
		p.curveTo(3592.0, 7360.0, 3520.0, 7288.0, 3520.0, 7200.0);
		p.lineTo(3520.0, 6560.0);
		p.curveTo(3520.0, 6472.0, 3592.0, 6400.0, 3680.0, 6400.0);
		p.curveTo(3768.0, 6400.0, 3840.0, 6472.0, 3840.0, 6560.0);
		p.curveTo(3840.0, 6648.0, 3912.0, 6720.0, 4000.0, 6720.0);
		p.curveTo(4088.0, 6720.0, 4160.0, 6648.0, 4160.0, 6560.0);
		p.curveTo(4160.0, 6472.0, 4232.0, 6400.0, 4320.0, 6400.0);
		p.curveTo(4408.0, 6400.0, 4480.0, 6472.0, 4480.0, 6560.0);
		p.curveTo(4480.0, 6648.0, 4552.0, 6720.0, 4640.0, 6720.0);
		p.lineTo(5600.0, 6720.0);
		p.curveTo(5688.0, 6720.0, 5760.0, 6792.0, 5760.0, 6880.0);
		p.closePath();
		p.moveTo(3200.0, 6880.0);
		p.curveTo(3200.0, 6968.0, 3128.0, 7040.0, 3040.0, 7040.0);
		p.curveTo(2952.0, 7040.0, 2880.0, 7112.0, 2880.0, 7200.0);
		p.curveTo(2880.0, 7288.0, 2808.0, 7360.0, 2720.0, 7360.0);
		p.curveTo(2632.0, 7360.0, 2560.0, 7288.0, 2560.0, 7200.0);
		p.lineTo(2560.0, 6880.0);
		p.curveTo(2560.0, 6792.0, 2632.0, 6720.0, 2720.0, 6720.0);
		p.lineTo(3040.0, 6720.0);
		p.curveTo(3128.0, 6720.0, 3200.0, 6792.0, 3200.0, 6880.0);
		p.closePath();
		// These two small subpaths lie furthest right, and their edge at x = 7975.7144 sets the
		// right limit of the group.
		p.moveTo(7629.2856, 5440.0);
		p.lineTo(7815.7144, 5440.0);
		p.curveTo(7903.7144, 5440.0, 7975.7144, 5512.0, 7975.7144, 5600.0);
		p.curveTo(7975.7144, 5688.0, 7903.7144, 5760.0, 7815.7144, 5760.0);
		p.lineTo(7629.2856, 5760.0);
		p.curveTo(7541.2856, 5760.0, 7469.2856, 5688.0, 7469.2856, 5600.0);
		p.curveTo(7469.2856, 5512.0, 7541.2856, 5440.0, 7629.2856, 5440.0);
		p.closePath();
		p.moveTo(7025.7144, 5440.0);
		p.curveTo(7113.7144, 5440.0, 7185.7144, 5512.0, 7185.7144, 5600.0);
		p.curveTo(7185.7144, 5688.0, 7113.7144, 5760.0, 7025.7144, 5760.0);
		p.curveTo(6937.7144, 5760.0, 6865.7144, 5832.0, 6865.7144, 5920.0);
		p.curveTo(6865.7144, 6008.0, 6793.7144, 6080.0, 6705.7144, 6080.0);
		p.curveTo(6617.7144, 6080.0, 6545.7144, 6008.0, 6545.7144, 5920.0);
		p.curveTo(6545.7144, 5832.0, 6414.2236, 5826.53, 6385.7144, 5760.0);
		p.curveTo(6342.96, 5660.227, 6342.96, 5539.773, 6385.7144, 5440.0);
		p.curveTo(6414.2236, 5373.47, 6545.7144, 5368.0, 6545.7144, 5280.0);
		p.curveTo(6545.7144, 5192.0, 6617.7144, 5120.0, 6705.7144, 5120.0);
		p.curveTo(6793.7144, 5120.0, 6865.7144, 5192.0, 6865.7144, 5280.0);
		p.curveTo(6865.7144, 5368.0, 6937.7144, 5440.0, 7025.7144, 5440.0);
		p.closePath();
		p.moveTo(2720.0, 3840.0);
		p.curveTo(2808.0, 3840.0, 2880.0, 3912.0, 2880.0, 4000.0);
		p.curveTo(2880.0, 4088.0, 2952.0, 4160.0, 3040.0, 4160.0);
		p.lineTo(3360.0, 4160.0);
		p.curveTo(3448.0, 4160.0, 3520.0, 4088.0, 3520.0, 4000.0);
		p.curveTo(3520.0, 3912.0, 3592.0, 3840.0, 3680.0, 3840.0);
		p.curveTo(3768.0, 3840.0, 3840.0, 3912.0, 3840.0, 4000.0);
		p.curveTo(3840.0, 4088.0, 3912.0, 4160.0, 4000.0, 4160.0);
		p.lineTo(4640.0, 4160.0);
		p.curveTo(4728.0, 4160.0, 4800.0, 4232.0, 4800.0, 4320.0);
		p.curveTo(4800.0, 4408.0, 4728.0, 4480.0, 4640.0, 4480.0);
		p.lineTo(3680.0, 4480.0);
		p.curveTo(3592.0, 4480.0, 3520.0, 4552.0, 3520.0, 4640.0);
		p.curveTo(3520.0, 4728.0, 3448.0, 4800.0, 3360.0, 4800.0);
		p.curveTo(3272.0, 4800.0, 3200.0, 4728.0, 3200.0, 4640.0);
		p.curveTo(3200.0, 4552.0, 3128.0, 4480.0, 3040.0, 4480.0);
		p.curveTo(2952.0, 4480.0, 2880.0, 4552.0, 2880.0, 4640.0);
		p.curveTo(2880.0, 4728.0, 2808.0, 4800.0, 2720.0, 4800.0);
		p.curveTo(2632.0, 4800.0, 2560.0, 4728.0, 2560.0, 4640.0);
		p.lineTo(2560.0, 4000.0);
		p.curveTo(2560.0, 3912.0, 2632.0, 3840.0, 2720.0, 3840.0);
		p.closePath();

		// True bNoChangeColor selects the inherited color and false selects disabledColor; the
		// same choice is repeated before every later fill.
		g2d.setPaint(bNoChangeColor ? color : disabledColor);
		g2d.fill(p);
		// Pops the transform pushed after the 0.1 scale, dropping the stretch, so the rectangle
		// and the rest of the drawing until the final pop use the tenth-scaled space.
		g2d.setTransform(transformStack.pop());

		g2d.setPaint(bNoChangeColor ? fillColor : disabledColor);
		// In the tenth-scaled space this rectangle covers about 61 to 330 across and 541 to 733
		// down in the caller's units.
		g2d.fill(new Rectangle2D.Double(613.3602905273438, 5415.2421875, 2687.3330078125, 1920.0));

		// Saves the tenth-scaled transform so the three shapes below can use their own scale and
		// offset, which the pop after the third shape undoes.
		transformStack.push(g2d.getTransform());
		// Near-uniform scale of about 0.8657 plus a shift: the point 3095, 8839 maps to 0.8656686
		// × 3095 + 1699.8773 ≈ 4379 across and 0.8656678 × 8839 − 637.2397 ≈ 7014 down, about 438,
		// 701 after the 0.1 scale.
		g2d.transform(new AffineTransform(0.8656686f, 0.0f, 0.0f, 0.8656678f, 1699.8773f, -637.2397f));
		p = new GeneralPath();
		p.moveTo(3095.0, 8839.0);
		p.lineTo(2822.0, 9112.0);
		p.curveTo(2760.0, 9174.0, 2684.0, 9206.0, 2596.0, 9206.0);
		p.lineTo(941.0, 9206.0);
		p.curveTo(809.0, 9206.0, 696.0, 9130.0, 645.0, 9008.0);
		p.curveTo(595.0, 8886.0, 621.0, 8753.0, 714.0, 8660.0);
		p.lineTo(1815.0, 7559.0);
		p.closePath();
		g2d.setPaint(bNoChangeColor ? color : disabledColor);
		g2d.fill(p);
		// outline in the background color, white when the background is black
		Color c = g2d.getBackground();
		// c is read once, and the same choice of outline paint is repeated for the next two
		// shapes.
		g2d.setPaint(StringUtil.isSameColor(c, Color.BLACK) ? Color.WHITE : c);
		// The width 231.0354 times the 0.8656686 scale is about 200 path units, or about 20 of the
		// caller's units after the 0.1 scale. This stroke stays set on g2d for the two later draw
		// calls and after paint returns.
		g2d.setStroke(new BasicStroke(231.0354f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4.0f));
		// Filling first and drawing second puts the outline on top of this shape; the stroke is
		// centred on the path, so half its width lies outside and covers whatever was drawn there
		// before.
		g2d.draw(p);

		// Second shape, filled and outlined the same way; it is drawn after the first, so its fill
		// and outline cover the first where they overlap.
		p = new GeneralPath();
		p.moveTo(5516.379, 7740.379);
		p.lineTo(5282.379, 7974.379);
		p.curveTo(5079.379, 8177.379, 4771.379, 8215.379, 4529.379, 8087.379);
		p.curveTo(4276.379, 7953.379, 3973.0757, 7993.2114, 3776.379, 8200.379);
		p.lineTo(3342.379, 8634.379);
		p.lineTo(2019.6213, 7311.6216);
		p.lineTo(2453.6213, 6877.6216);
		p.curveTo(2655.6213, 6675.6216, 2700.6213, 6377.6216, 2566.6213, 6124.6216);
		p.curveTo(2438.6213, 5882.6216, 2475.6213, 5574.6216, 2679.6213, 5371.6216);
		p.lineTo(2913.6213, 5137.6216);
		p.closePath();
		g2d.setPaint(bNoChangeColor ? color : disabledColor);
		g2d.fill(p);
		g2d.setPaint(StringUtil.isSameColor(c, Color.BLACK) ? Color.WHITE : c);
		g2d.draw(p);

		// Third and largest shape, drawn last of the three, so it lies over both earlier ones
		// where they meet.
		p = new GeneralPath();
		p.moveTo(8305.621, 1555.6213);
		p.lineTo(9098.379, 2348.3787);
		p.curveTo(9596.379, 2846.3787, 9594.668, 3658.6733, 9098.379, 4158.379);
		p.lineTo(5742.379, 7514.379);
		p.lineTo(3139.6213, 4911.6216);
		p.lineTo(6495.621, 1555.6216);
		p.curveTo(6993.621, 1056.6216, 7807.621, 1056.6216, 8305.621, 1555.6216);
		p.closePath();
		g2d.setPaint(bNoChangeColor ? color : disabledColor);
		g2d.fill(p);
		g2d.setPaint(StringUtil.isSameColor(c, Color.BLACK) ? Color.WHITE : c);
		g2d.draw(p);

		// Returns to the tenth-scaled space for the last path.
		g2d.setTransform(transformStack.pop());

		transformStack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(1.0f, 0.0f, 0.0f, 1.0f, -10950.745f, 214.37099f));
		g2d.setTransform(transformStack.pop());

		// Two closed subpaths placed directly in the tenth-scaled space with no further transform;
		// for example the start point 8732.933, 7811.661 lands at about 873, 781.
		p = new GeneralPath();
		p.moveTo(8732.933, 7811.661);

		p.curveTo(8877.874, 7811.661, 8996.462, 7946.061, 8996.462, 8110.3276);
		p.curveTo(8996.462, 8274.595, 9115.051, 8408.994, 9259.992, 8408.994);

		p.curveTo(9404.934, 8408.994, 9523.521, 8543.395, 9523.521, 8707.661);
		p.curveTo(9523.521, 8871.928, 9404.934, 9006.328, 9259.992, 9006.328);

		p.lineTo(8205.874, 9006.328);

		p.curveTo(8060.9326, 9006.328, 7942.3447, 9140.729, 7942.3447, 9304.994);
		p.curveTo(7908.3887, 9726.748, 7423.612, 9612.804, 7415.286, 9304.994);

		p.lineTo(7415.286, 8110.3276);

		p.curveTo(7415.286, 7946.061, 7533.8745, 7811.661, 7678.8154, 7811.661);
		p.curveTo(7823.757, 7811.661, 7942.3447, 7946.061, 7942.3447, 8110.3276);
		p.curveTo(7942.3447, 8274.595, 8060.933, 8408.994, 8205.874, 8408.994);
		p.curveTo(8350.815, 8408.994, 8469.403, 8274.594, 8469.403, 8110.3276);
		p.curveTo(8469.403, 7946.061, 8587.991, 7811.661, 8732.933, 7811.661);
		p.closePath();
		p.moveTo(6624.6973, 7811.661);

		p.curveTo(6769.638, 7811.661, 6888.2266, 7946.061, 6888.2266, 8110.3276);
		p.lineTo(6888.2266, 8707.661);
		p.curveTo(6888.2266, 8871.928, 6769.638, 9006.328, 6624.6973, 9006.328);
		p.lineTo(5570.579, 9006.328);
		p.curveTo(5425.638, 9006.328, 5307.05, 8871.928, 5307.05, 8707.661);
		p.curveTo(5307.05, 8543.395, 5425.638, 8408.994, 5570.579, 8408.994);
		p.lineTo(6097.638, 8408.994);
		p.curveTo(6242.579, 8408.994, 6361.1675, 8274.594, 6361.1675, 8110.3276);
		p.curveTo(6361.1675, 7946.061, 6479.756, 7811.661, 6624.697, 7811.661);
		p.closePath();

		// Filled only, with no outline, unlike the three shapes above.
		g2d.setPaint(bNoChangeColor ? color : disabledColor);
		g2d.fill(p);

		// The badge is drawn only when the PlatformUtils check is true and the license flags are
		// exactly 0. It receives the stack, which at this point holds only the caller's transform,
		// while the current transform is still the tenth-scaled one.
		if (PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
			drawBadge(g2d, transformStack);
		}

		// Restores the caller's transform, which works only if drawBadge leaves the stack with the
		// caller's transform on top, as it was when passed in.
		g2d.setTransform(transformStack.pop());

	}
}
