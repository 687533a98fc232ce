package com.solvalio.pdf.form.field;

/**
 * The picture clause of an XFA text field (its format pattern, e.g. "num{z,zz9.99}"), as
 * given by the field's format element.
 */
public class PictureFormat {
	private final String pattern;

	public PictureFormat(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * @return the picture clause as given
	 */
	public String getPattern() {
		return pattern;
	}
}
