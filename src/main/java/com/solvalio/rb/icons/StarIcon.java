/*
 * Draws a star icon onto a Graphics2D in 0.1-scaled coordinates, optionally as an outline ring and
 * optionally with a plus badge at its lower right. The constructors fix two boolean flags, and
 * both paint and cacheKey read them, so each drawn variant has its own key. The caller's transform
 * is pushed first and popped last, and the badge pushes and pops its own offset in between.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.StringUtil;

public class StarIcon extends BaseIcon {
	/**
	 * When true, paint cuts out the star's inside and fills the remaining ring with color, or with
	 * disabledColor when b is false.
	 */
	boolean groupParent = false;
	/**
	 * When true, paint draws the plus badge after the star.
	 */
	boolean addBadge = false;
	
	public StarIcon(int iconSize) {
		super();
		this.size = iconSize;
	}

	public StarIcon(int iconSize, boolean groupParent) {
		super();
		this.size = iconSize;
		this.groupParent = groupParent;
	}

	/**
	 * The boolean comes first so this overload differs from StarIcon(int, boolean); no constructor
	 * sets both flags.
	 */
	public StarIcon(boolean plus, int iconSize) {
		super();
		this.size = iconSize;
		this.addBadge = plus;
	}

	@Override
	public String cacheKey() {
		// Example: groupParent true and addBadge false gives the parent key followed by
		// "GroupParent"; both false leaves the parent key unchanged.
		return super.cacheKey() + (groupParent ? "GroupParent" : "") + (addBadge ? "Add" : "");
	}
	
	@Override
	protected void paint(Graphics2D g, boolean b) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		
		// Save the original transform
		stack.push(g.getTransform());
		
		// Prepare graphics object to draw
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath star = new GeneralPath();
		star.moveTo(5725, 1082);
		star.lineTo(6412, 3230);
		star.curveTo(6455, 3365, 6575, 3453, 6717, 3452);
		star.lineTo(8963, 3448);
		star.curveTo(9242, 3447, 9481, 3620, 9567, 3887);
		star.curveTo(9654, 4154, 9564, 4435, 9338, 4600);
		star.lineTo(7513, 5932);
		star.curveTo(7399, 6015, 7354, 6155, 7397, 6289);
		star.lineTo(8095, 8444);
		star.curveTo(8182, 8712, 8091, 8992, 7864, 9157);
		star.curveTo(7636, 9322, 7342, 9321, 7116, 9155);
		star.lineTo(5310, 7825);
		star.curveTo(5195, 7741, 5045, 7741, 4930, 7825);
		star.lineTo(3124, 9155);
		star.curveTo(2898, 9321, 2604, 9322, 2376, 9157);
		star.curveTo(2149, 8992, 2058, 8712, 2145, 8444);
		star.lineTo(2843, 6289);
		star.curveTo(2886, 6155, 2841, 6015, 2727, 5932);
		star.lineTo(903, 4600);
		star.curveTo(676, 4435, 586, 4154, 673, 3887);
		star.curveTo(759, 3620, 998, 3447, 1277, 3448);
		star.lineTo(3523, 3452);
		star.curveTo(3665, 3453, 3785, 3365, 3828, 3230);
		star.lineTo(4515, 1082);
		star.curveTo(4601, 814, 4839, 640, 5120, 640);
		star.curveTo(5401, 640, 5639, 814, 5725, 1082);
		star.closePath();
		
		g.setPaint(b ? isMonochrome() ? color : new Color(0xedc87e) : disabledColor);
		
		// The inner star is added to the same path winding the opposite way, so the default
		// non-zero rule leaves its inside unpainted; the paint set just above is replaced by the
		// plain color.
		if(groupParent) {
			star.moveTo(5120, 1293);
			star.lineTo(4438, 3425);
			
			star.curveTo(4310, 3825, 3942, 4093, 3522, 4092);
			star.lineTo(1287, 4088);
			star.lineTo(3105, 5415);
			star.curveTo(3440, 5660, 3580, 6092, 3452, 6487);
			star.lineTo(2757, 8630);
			star.lineTo(4551, 7310);
			star.curveTo(4891, 7059, 5349, 7059, 5689, 7310);
			star.lineTo(7483, 8630);
			star.lineTo(6788, 6487);
			star.curveTo(6660, 6092, 6800, 5660, 7135, 5415);
			star.lineTo(8953, 4088);
			star.lineTo(6718, 4092);
			star.curveTo(6298, 4093, 5930, 3825, 5802, 3425);
			star.lineTo(5120, 1293);
			star.closePath();
			
			g.setPaint(b ? color : disabledColor);
		}
		
		g.fill(star);
		
		if (addBadge) {
			// Plus / Add.
			
			// Push current transform onto stack
			stack.push(g.getTransform());
			
			// Translate down
			g.transform(new AffineTransform(1, 0, 0, 1, 0, 640));
			
			GeneralPath backbox = new GeneralPath();
			
			backbox.moveTo(5120, 6400);
			backbox.lineTo(7040, 6400);
			backbox.lineTo(7040, 4480);
			backbox.lineTo(8320, 4480);
			backbox.lineTo(8320, 6400);
			backbox.lineTo(10240, 6400);
			backbox.lineTo(10240, 7680);
			backbox.lineTo(8320, 7680);
			backbox.lineTo(8320, 9600);
			backbox.lineTo(7040, 9600);
			backbox.lineTo(7040, 7680);
			backbox.lineTo(5120, 7680);
			backbox.closePath();

			g.setPaint(b ? (isMonochrome() ? color : new Color(0x76A797)) : disabledColor);
			g.fill(backbox);
			
			GeneralPath frontbox = new GeneralPath();
			
			frontbox.moveTo(5120, 6400);
			frontbox.lineTo(7040, 6400);
			frontbox.lineTo(7040, 4480);
			frontbox.lineTo(6400, 4480);
			frontbox.lineTo(6400, 5760);
			frontbox.lineTo(5120, 5760);
			frontbox.closePath();
			
			frontbox.moveTo(7040, 4480);
			frontbox.lineTo(8320, 4480);
			frontbox.lineTo(8320, 3840);
			frontbox.lineTo(7040, 3840);
			frontbox.closePath();

			frontbox.moveTo(8320, 4480);
			frontbox.lineTo(8320, 6400);
			frontbox.lineTo(10240, 6400);
			frontbox.lineTo(10240, 5760);
			frontbox.lineTo(8960, 5760);
			frontbox.lineTo(8960, 4480);
			frontbox.closePath();
			
			frontbox.moveTo(5120, 6400);
			frontbox.lineTo(4480, 6400);
			frontbox.lineTo(4480, 7680);
			frontbox.lineTo(5120, 7680);
			frontbox.closePath();
			
			frontbox.moveTo(5120, 7680);
			frontbox.lineTo(7040, 7680);
			frontbox.lineTo(7040, 9600);
			frontbox.lineTo(6400, 9600);
			frontbox.lineTo(6400, 8320);
			frontbox.lineTo(5120, 8320);
			frontbox.closePath();

			// The frontbox pieces are filled with the graphics background, or with white when
			// StringUtil.colorsMatch finds that background matching black; they overlap and border
			// the plus drawn just before.
			g.setPaint(StringUtil.colorsMatch(g.getBackground(), Color.BLACK) ? Color.white : g.getBackground());
			g.fill(frontbox);
			
			// Pull badge transform
			g.setTransform(stack.pop());
		}
		
		// Pull back to the original transform
		g.setTransform(stack.pop());
	}

}
