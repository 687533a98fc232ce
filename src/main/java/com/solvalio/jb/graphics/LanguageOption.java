package com.solvalio.jb.graphics;

/**
 * An OCR language in a combo box: the name shown to the user and the Tesseract language code.
 */
public class LanguageOption {
	private final String label;
	private final String code;

	public LanguageOption(String label, String code) {
		this.label = label;
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public String getCode() {
		return code;
	}

	@Override
	public boolean equals(Object o) {
		// Only the code counts, so options with different labels but the same code are equal. The
		// code must not be null.
		return o instanceof LanguageOption && code.equals(((LanguageOption) o).code);
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}

	@Override
	public String toString() {
		// The combo box shows toString, so the user sees the label.
		return label;
	}
}
