package com.solvalio.db.document;

/**
 * Rendering options, all on by default.
 */
public class ViewSettings {

	private boolean fontSubstitution = true;
	private boolean imageSmoothing = true;
	private boolean annotationRendering = true;
	private boolean formFieldRendering = true;
	private boolean textAntialiasing = true;
	
	/**
	 * Whether any missing fonts should be automatically substituted with local ones.
	 */
	public boolean getFontSubstitution() {
		return this.fontSubstitution;
	}

	/**
	 * Sets whether any missing fonts should be automatically substituted with local ones.
	 */
	public void setFontSubstitution(boolean substitution) {
		this.fontSubstitution = substitution;	
	}
	
	/**
	 * Whether images should be smoothed or should be rendered with aliased lines.
	 */
	public boolean getImageSmoothing(){
		return imageSmoothing;
	}

	/**
	 * Sets whether images should be smoothed or should be rendered with aliased lines.
	 */
	public void setImageSmoothing(boolean smoothing) {
		this.imageSmoothing = smoothing;
	}

	/**
	 * Returns whether annotations should be included in the final rendering.
	 */
	public boolean getAnnotationRendering() {
		return annotationRendering;
	}

	/**
	 * Sets whether annotations should be included in the final rendering.
	 */
	public void setAnnotationRendering(boolean annotationRendering) {
		this.annotationRendering = annotationRendering;
	}

	/**
	 * Returns whether form fields should be included in the final rendering.
	 */
	public boolean getFormFieldRendering() {
		return formFieldRendering;
	}

	/**
	 * Sets whether form fields should be included in the final rendering.
	 */
	public void setFormFieldRendering(boolean rendering) {
		this.formFieldRendering = rendering;
	}
	
	/**
	 * Returns whether text should be aliased or smoothed.
	 */
	public boolean getTextAntialiasing(){
		return textAntialiasing;
	}

	/**
	 * Sets whether text should be smoothed or should be rendered with aliased lines.
	 */
	public void setTextAntialiasing(boolean antialiasing) {
		this.textAntialiasing = antialiasing;
	}
}
