/*
 * Holds a cell's style and answers the CellStyleProvider queries from values given through its
 * setters. Text attributes come from a FontAttributeProvider and the four borders from a
 * BorderProvider. Colour, alignment, format selector, lock flag and id are stored directly. Call
 * the setters before the getters: getAttributes needs its font provider, while the border getters
 * work without one.
 */
package com.solvalio.kb.model;

import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.text.Alignment;
import com.solvalio.format.FormatSelector;
import com.solvalio.sheet.BorderProvider;
import com.solvalio.sheet.CellStyleProvider;
import com.solvalio.sheet.FontAttributeProvider;

import java.awt.Color;
import java.text.AttributedCharacterIterator;
import java.util.Map;

public class CellStyle implements CellStyleProvider {
	private FontAttributeProvider fontSettings;
	private Color color;
	private BorderProvider fontSource;
	private Alignment lineStyle;
	private FormatSelector shading;
	private boolean enabled = false;
	private long sequence = 0;

	/**
	 * Requires setFontSettings to have been called first, because the provider is dereferenced
	 * directly.
	 */
	@Override
	public Map<? extends AttributedCharacterIterator.Attribute, ?> getAttributes() {
		return fontSettings.getAttributes();
	}

	public void setFontSettings(FontAttributeProvider fontSettings) {
		this.fontSettings = fontSettings;
	}

	@Override
	public Color getColor() {
		return this.color;
	}
	
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Each border getter returns null while no BorderProvider has been set, and otherwise returns
	 * that provider's side.
	 */
	@Override
	public BorderStyle getLeftBorder() {
		if (this.fontSource != null) {
			return this.fontSource.getLeftBorder();
		}
		return null;
	}
	
	@Override
	public BorderStyle getTopBorder() {
		if (this.fontSource != null) {
			return this.fontSource.getTopBorder();
		}
		return null;
	}

	@Override
	public BorderStyle getRightBorder() {
		if (this.fontSource != null) {
			return this.fontSource.getRightBorder();
		}
		return null;
	}

	@Override
	public BorderStyle getBottomBorder() {
		if (this.fontSource != null) {
			return this.fontSource.getBottomBorder();
		}
		return null;
	}

	public void setFontSource(BorderProvider fontSource) {
		this.fontSource = fontSource;
	}

	@Override
	public Alignment getFormat() {
		return this.lineStyle;
	}
	public void setLineStyle(Alignment lineStyle) {
		this.lineStyle = lineStyle;
	}

	@Override
	public FormatSelector getFontStyle() {
		return this.shading;
	}
	public void setShading(FormatSelector shading) {
		this.shading = shading;
	}

	/**
	 * Reports the flag given to setEnabled, which is false until set.
	 */
	@Override
	public boolean isLocked() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns the value given to setSequence, which is 0 by default.
	 */
	@Override
	public long getStyleId() {
		return sequence;
	}
	
	public void setSequence(long sequence) {
		this.sequence = sequence;	
	}
}
