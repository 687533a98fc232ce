/*
 * Keeps every layout query of a delegating element's inner item, via ElementDelegate, but sends
 * painting through the delegating element itself so its own drawing wraps the inner one.
 */
package com.solvalio.ib.layout2;

import com.solvalio.layout2.DelegatingElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.office.OfficeException;

import java.awt.Graphics2D;

public class ElementAdapter<T extends LayoutItem> extends ElementDelegate<T> {
	private DelegatingElement<T> source;

	public ElementAdapter(DelegatingElement<T> source) {
		super(source.getDelegate());
		
		this.source = source;
	}

	@Override
	public void paint(Graphics2D g) throws LayoutException, OfficeException {
		source.paint(g);
	}

}
