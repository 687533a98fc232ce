package com.solvalio.layout2;

import com.solvalio.office.OfficeException;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * A transformed node uses its child's element properties as is, but paints the result in a new
 * position and scale defined by a transformation.
 *
 * @param <T> the type of content to transform
 */
public abstract class TransformedNode<T extends LayoutElement2> extends DelegatingElement<T> {
	public TransformedNode(T element) {
		super(element);
	}
	
	protected abstract AffineTransform transform();

	@Override
	public void paint(Graphics2D g) throws LayoutException, OfficeException {
		// The transform is saved and put back after painting, so that sibling elements painted
		// later are not affected by this transform.
		AffineTransform atOld = g.getTransform();
		
		// transform() is called on every paint, so a subclass can depend on the current size of
		// the element.
		g.transform(transform());
		super.paint(g);
		
		g.setTransform(atOld);
	}
}
