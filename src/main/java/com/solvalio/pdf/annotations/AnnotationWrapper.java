/*
 * Pairs an annotation with its page and page index, and moves it by integer offsets. When the
 * implementing object is itself an AWT component, it can also take it off its parent container.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdf.dom.IPDFPage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;

public interface AnnotationWrapper {
	/**
	 * Returns the annotation inside the wrapper. 
	 * @return the annotation.
	 */
	public Annotation getAnnotation();

	public default Annotation getBaseAnnotation() {
		return getAnnotation();
	}

	public IPDFPage getPage();

	public default IPDFPage getPdfPage() {
		return getPage();
	}

	public int getPageIndex();

	public default int getIndex() {
		return getPageIndex();
	}
	
	void moveBy(int x, int y);
	
	/**
	 * Takes the wrapper's component off its parent container.
	 */
	public default void remove() {
		// Does nothing if this wrapper is not an AWT component, or if the component has no parent.
		if (this instanceof Component) {
			Container parent = ((Component) this).getParent();
			if (parent != null) {
				// Bounds are read before removal and are in the parent's coordinates, so only the
				// vacated area is repainted afterwards.
				Rectangle r = ((Component) this).getBounds();
				parent.remove((Component) this);
				parent.repaint(r.x, r.y, r.width, r.height);
			}
		}
	}

}
