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
 * Focus cycling over the annotation components of a page. The page adds its components in the
 * tab order of the form (see sortByTabOrder), so focus moves through them in container order and
 * wraps around at the ends of the page.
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
	public Component getDefaultComponent(Container aContainer) {
		// The page itself takes the focus when none of its components can.
		Component c = super.getDefaultComponent(aContainer);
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
