/*
 * A predicate that tells whether an annotation is accepted.
 */
package com.solvalio.rb.document;

import com.solvalio.pdf.annotations.Annotation;

public interface ObjectFilter {

	public boolean accept(Annotation annot);
	
}
