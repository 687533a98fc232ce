package com.solvalio.pdf.annotations;

import com.solvalio.pdf.dom.IPDFPage;

public interface AnnotationWrapper {
	/**
	 * Returns the annotation inside the wrapper. 
	 * @return the annotation.
	 */
	public Annotation getBaseAnnotation();

	public IPDFPage getPdfPage();

	public int getIndex();
	
	/**
	 * This moves by whole int units, while Annotation.translate takes doubles.
	 */
	void moveBy(int x, int y);
	
	public void remove();

}
