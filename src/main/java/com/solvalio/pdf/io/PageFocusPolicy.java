package com.solvalio.pdf.io;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.form.field.ReadingOrderComparator;
import com.solvalio.pdf.ui.PageView;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.util.Collections;
import java.util.Vector;

/**
 * Focus cycling over the annotation components of a page. The page adds each component of the
 * tab order of the form (see sortByTabOrder) in front of the ones before it, so that later ones
 * are drawn on top; focus moves through them in reverse container order and wraps around at the
 * ends of the page.
 */
public class PageFocusPolicy extends ContainerOrderFocusTraversalPolicy {
	private static final long serialVersionUID = 1L;

	private final PageView page;

	public PageFocusPolicy(PageView page) {
		this.page = page;
	}

	public PageView getPage() {
		return page;
	}

	@Override
	public Component getComponentAfter(Container aContainer, Component aComponent) {
		// Components later in tab order sit at lower indexes, so moving forward steps by -1.
		return step(aContainer, aComponent, -1);
	}

	@Override
	public Component getComponentBefore(Container aContainer, Component aComponent) {
		return step(aContainer, aComponent, 1);
	}

	@Override
	public Component getFirstComponent(Container aContainer) {
		return step(aContainer, null, -1);
	}

	@Override
	public Component getLastComponent(Container aContainer) {
		return step(aContainer, null, 1);
	}

	/**
	 * The next component that takes the focus, going through the page's components from the one
	 * holding aComponent by the given index step and wrapping around (from the end or the start
	 * of the page when there is none).
	 */
	private Component step(Container aContainer, Component aComponent, int step) {
		// Climbs to the direct child of aContainer; a component outside it ends as null and is
		// treated as none.
		while (aComponent != null && aComponent.getParent() != aContainer)
			aComponent = aComponent.getParent();
		int count = aContainer.getComponentCount();
		// Starts just past an end: with 5 components and step -1 the first candidate is index 4,
		// and with step 1 it is index 0.
		int index = aComponent == null ? (step < 0 ? count : -1) : aContainer.getComponentZOrder(aComponent);
		// Each component is tried at most once; an empty container gives null.
		for (int i = 1; i <= count; i++) {
			// Adding count before the second % keeps the index non-negative when stepping down
			// from 0.
			Component next = aContainer.getComponent(((index + i * step) % count + count) % count);
			if (accept(next))
				return next;
		}
		return null;
	}

	@Override
	public Component getDefaultComponent(Container aContainer) {
		// The page itself takes the focus when none of its components can.
		Component c = super.getDefaultComponent(aContainer);
		// The superclass default is the first component, as given by getFirstComponent above.
		return c != null ? c : (aContainer == page && page.isFocusable() ? page : null);
	}

	/**
	 * Returns the annotations in tab order: the order of the form (field order for XFA forms,
	 * else reading order by rows "R" or columns "C" for the page rotation). Other tab orders
	 * keep the given order. The given vector is not changed.
	 */
	public static Vector<Annotation> sortByTabOrder(Vector<Annotation> annotations, AcroForm form, String tabOrder, int rotation) {
		if (annotations == null)
			return null;
		if (form != null)
			return form.collectFieldsInOrder(annotations, tabOrder, rotation);
		Vector<Annotation> sorted = new Vector<Annotation>(annotations);
		if (ReadingOrderComparator.isValidOrientation(tabOrder))
			Collections.sort(sorted, new ReadingOrderComparator(tabOrder, rotation));
		return sorted;
	}
}
