/*
 * Annotation with one extra open/closed boolean, read by isOpen and written by setOpen.
 */
package com.solvalio.pdf.annotations;

public interface LockableAnnotation extends Annotation {
	public boolean isOpen();

	public void setOpen(boolean open);


}
