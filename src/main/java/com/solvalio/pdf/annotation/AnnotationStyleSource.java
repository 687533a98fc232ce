package com.solvalio.pdf.annotation;

import com.solvalio.pdf.io.FontFamilyUtil;

/**
 * Source of an annotation's border style and its locked and hidden flags.
 */
public interface AnnotationStyleSource {
	/**
	 * Gets the border style information of the annotation.
	 */
	public FontFamilyUtil getBorderStyle();

	/**
	 * Gets whether the style source is locked or not.
	 */
	public boolean isLocked();

	/**
	 * Gets whether the style source is hidden from view or not.
	 */
	public boolean isHidden();
}
