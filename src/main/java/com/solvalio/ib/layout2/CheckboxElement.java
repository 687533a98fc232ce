/*
 * Fixed-size checkbox item whose square sides equal the model size times 1.09. It paints an
 * outlined square centred in that cell and adds both diagonals when the model reports it is
 * checked.
 */
package com.solvalio.ib.layout2;

import com.solvalio.bb.b.formfield.CheckBoxModel;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.LayoutSettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * A checkbox of fixed size, drawn as a square that is crossed when checked.
 */
public class CheckboxElement extends LayoutItem {

	private float size;
	private float boxSize;
	private float margin;
	private CheckBoxModel style;

	public CheckboxElement(CheckBoxModel style_, LayoutSettings lmc) {
		super(lmc);
		style = style_;
		// For a model size of 10: size 10.9, boxSize 6.54, margin 2.18, so the square is centred
		// in the cell.
		size = style.getSize()*1.09f;
		boxSize = size*0.6f;
		margin = (size-boxSize)/2;
	}

	@Override
	public float getBoxWidth() {
		return size;
	}

	@Override
	public float getBoxHeight() {
		return size;
	}

	@Override
	public boolean hasContent() {
		return true;
	}

	@Override
	public float getAdvance() {
		return getWidth();
	}

	@Override
	public float getAscent() {
		return 0;
	}

	@Override
	public float getDescent() {
		return 0;
	}

	@Override
	public void accept(ContentVisitor descent) {
		descent.visitFontRunItem(this);
	}

	@Override
	public void paint(Graphics2D g) throws LayoutException {
		// Margin and square size are rounded to whole pixels, so 2.18 and 6.54 become 2 and 7.
		int m = Math.round(margin);
		int width = Math.round(boxSize);
		Stroke old = g.getStroke();
		Color oldColor = g.getColor();
		g.setColor(Color.black);
		g.setStroke(new BasicStroke(1));
		g.drawRect(m, m, width, width);
		if (style.isChecked()) {
			g.drawLine(m, m, m+width, m+width);
			g.drawLine(m, m+width, m+width, m);	
		}
		// Color and stroke are restored so that later painting with the same Graphics2D is not
		// affected.
		g.setColor(oldColor);
		g.setStroke(old);
	}

}
