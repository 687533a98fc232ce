package com.solvalio.pdf.annotation;

/**
 * Text properties of a text form-field widget: length limit, layout flags and string measuring.
 */
public interface AnnotationHost {

	public int getMaxLength();

	public void setMaxLength(int maxLength);

	public boolean isMultiline();

	public boolean isFileSelect();

	/**
	 * Comb fields split the widget into as many equal cells as the max length, one character in
	 * each.
	 */
	public boolean isCombField();

	public boolean isPassword();

	/**
	 * Width of the string in the widget's current font.
	 */
	public double getStringWidth(String str);
}
