/*
 * Declares one callback that applies text attributes to a list of fonts, flagged as permanent or
 * not.
 */
package com.solvalio.annotation.ui;

import com.solvalio.pdf.annotation.XfaFontDocument;

import java.util.List;

import javax.swing.text.AttributeSet;

public interface AttributeUpdater {
	void applyAttributes(List<Object> fonts, AttributeSet attrs, XfaFontDocument document, boolean permanentChange);
}
