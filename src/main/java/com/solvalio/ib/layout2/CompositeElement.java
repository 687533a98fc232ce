/*
 * Groups child layout items inside a fixed-size box given at construction, painting and visiting
 * them in insertion order. It reports no content and zero leading, trailing and advance, so only
 * its box size contributes to layout.
 */
package com.solvalio.ib.layout2;

import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutException;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.ib.layout.LayoutSettings;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

public class CompositeElement extends LayoutItem {
	private List<LayoutItem> children = new ArrayList<>();
	private float width, height;
	
	public CompositeElement(LayoutSettings settings, float width, float height) {
		super(settings);
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean hasContent() {
		return false;
	}

	@Override
	public float getLeading() {
		return 0;
	}

	@Override
	public float getTrailing() {
		return 0;
	}

	@Override
	public float getAdvance() {
		return 0;
	}

	@Override
	public void paint(Graphics2D g) throws LayoutException, OfficeException {
		AffineTransform transform = g.getTransform();
		// The transform saved before the loop is restored after each child, so each translation
		// starts from the composite's own origin instead of piling up across children.
		for (LayoutItem child : children) {
			g.translate(child.getLeft(), child.getRight());
			child.paint(g);
			g.setTransform(transform);
		}
	}
	
	public void add(LayoutItem e) {
		children.add(e);
	}

	@Override
	public float getBoxWidth() {
		return width;
	}

	@Override
	public float getBoxHeight() {
		return height;
	}
	
	@Override
	public void accept(ContentVisitor visitor) throws OfficeException, PDFException {
		// Visitors see only the children, in the order they were added; the composite itself
		// produces no visit.
		for (LayoutItem child : children) {
			child.accept(visitor);
		}
	}

}
