package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * A base shape shifted left, with a small chevron in the lower right corner.
 */
public class ChevronIcon2 extends BaseIcon {

	private Color accent = null;
	
	public ChevronIcon2(int size) {
		this.size = size;
	}

	public ChevronIcon2(int size, Color accent) {
		this.size = size;
		this.accent = accent;
	}
	
	@Override
	protected void paint(Graphics2D g2, boolean selected) {
		LinkedList<AffineTransform> tStack = new LinkedList<AffineTransform>();
		tStack.push(g2.getTransform());
		g2.transform(new AffineTransform(.1f, 0f, 0f, .1f, 0, 0));
		
		GeneralPath p = new GeneralPath();
		p.moveTo(6209.18,10046);
		p.lineTo(5779.16,9679.88);
		p.lineTo(7893.33,7589.37);
		p.lineTo(10024,9679.88);
		p.lineTo(9559.36,10046);
		p.lineTo(7893.33,8446.74);
		p.closePath();
		// When selected, the chevron color is picked in this order: the accent if one was given,
		// then the secondary color if isMonochrome() is true, otherwise a fixed green.
		g2.setPaint(selected? (accent != null ? accent : (isMonochrome() ? color : new Color(0x9DC35B))) : disabledColor);
		
		g2.fill(p);
		// shift the base shape to the left
		g2.transform(new AffineTransform(1,0,0,1,-640,0) );
		p = tShape();
		g2.setPaint(selected? color : disabledColor );
		g2.fill(p);
		
		// Restores the transform saved on entry, undoing both the scale and the shift.
		g2.setTransform(tStack.pop());
	}
}
