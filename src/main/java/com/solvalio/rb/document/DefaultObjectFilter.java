/*
 * Shared annotation filter that accepts every annotation except form field widgets and link
 * annotations; getInstance creates the single instance on its first call.
 */
package com.solvalio.rb.document;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.LinkAnnotation;

public class DefaultObjectFilter implements ObjectFilter {

	private static DefaultObjectFilter instance;

	public static DefaultObjectFilter getInstance() {
		if (instance == null)
			instance = new DefaultObjectFilter();

		return instance;
	}

	private DefaultObjectFilter() {
	}

	@Override
	public boolean accept(Annotation a) {
		return !(a instanceof FieldWidget) && !(a instanceof LinkAnnotation);

	}

}
