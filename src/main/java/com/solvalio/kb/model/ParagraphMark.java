/*
 * Describes a paragraph mark as a ParagraphStyle with fixed plain settings: no indents, spacing,
 * colour, edges or tabs, left alignment, and every flow flag false. Runs are collected through
 * addChild and addChildren and handed out by getRuns. createRenderer wraps the mark in a
 * ParagraphLayout, and getText renders the mark itself as a pilcrow styled from the cell style
 * source.
 */
package com.solvalio.kb.model;

import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.paragraph.ParagraphMarkRun;
import com.solvalio.bb.b.e.paragraph.LayerList;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.EdgeSet;
import com.solvalio.bb.text.LineSpacing;
import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.bb.text.TextBlockSource;
import com.solvalio.bb.text.TextSection;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout4.ParagraphLayout;
import com.solvalio.sheet.CellStyleProvider;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParagraphMark implements ParagraphStyle {
	private CellStyleProvider styleSource;
	/**
	 * getRuns returns this list directly, so runs added later are seen by anyone already holding
	 * it. Insertion order is kept.
	 */
	private List<TextSection> children;

	public ParagraphMark(CellStyleProvider styleSource) {
		children = new ArrayList<TextSection>();
		this.styleSource = styleSource;
	}

	@Override
	public Flowable createRenderer() {
		return new ParagraphLayout(this);
	}

	@Override
	public void replaceLines(List<NamedMarker> markers) {
		LicenseValidator.rethrowIfDev(new UnsupportedOperationException("REFACTOR!!!!!!!!!"));
	}

	@Override
	public void addLines(List<NamedMarker> markers) {
		LicenseValidator.rethrowIfDev(new UnsupportedOperationException("REFACTOR!!!!!!!!!"));
	}

	@Override
	public boolean isAutoSpacingBefore() {
		return false;
	}

	@Override
	public boolean isAutoSpacingAfter() {
		return false;
	}

	@Override
	public float getFirstLineIndent() {
		return 0;
	}

	@Override
	public float getLeftIndent() {
		return 0;
	}

	@Override
	public float scale(float arg) {
		return arg;
	}

	@Override
	public boolean isVertical() {
		return false;
	}

	@Override
	public float getSpaceBefore() {
		return 0;
	}

	@Override
	public float getRightIndent() {
		return 0;
	}

	@Override
	public float getSpaceAfter() {
		return 0;
	}

	@Override
	public LayerList getFont() {
		// A new, empty LayerList is built on each call, so callers never share one.
		return new LayerList();
	}
	
	@Override
	public List<? extends TextSection> getRuns() {
		return children;
	}

	@Override
	public boolean isWidowControl() {
		return false;
	}

	@Override
	public TextBlockSource getAlignment() {
		return null;
	}

	@Override
	public int getLineSpacingRule() {
		return 0;
	}

	@Override
	public Alignment getAlign() {
		return Alignment.LEFT;
	}

	/**
	 * Hook for the default alignment. This class gives LEFT, and RightAlignedParagraphMark
	 * overrides it with RIGHT.
	 */
	protected Alignment getDefaultAlignment() {
		return Alignment.LEFT;
	}
	
	@Override
	public boolean isContextualSpacing() {
		return false;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public boolean isUnderline() {
		return false;
	}

	@Override
	public boolean isJustified() {
		return false;
	}

	@Override
	public ParagraphMarkRun getBorderStyle() {
		throw new UnsupportedOperationException("REFACTOR!!!!!!!!!");
	}

	@Override
	public Color getColor() {
		return null;
	}

	@Override
	public EdgeSet getEdges() {
		return null;
	}

	@Override
	public LineSpacing getTabs() {
		return null;
	}

	@Override
	public boolean isHyphenated() {
		return false;
	}

	@Override
	public boolean isRightToLeft() {
		return false;
	}

	public void addChildren(List<TextSection> sections) {
		// Appends after any runs already present, in the given list's order; duplicates are kept.
		children.addAll(sections);
	}

	public void addChild(TextSection inlineList) {
		children.add(inlineList);
	}

	@Override
	public boolean isKeepLinesTogether() {
		return false;
	}

	@Override
	public boolean isKeepWithNext() {
		return false;
	}

	@Override
	public boolean isParagraphMarkHidden() {
		return false;
	}

	@Override
	public boolean isRtl() {
		return false;
	}

	@Override
	public int getOutlineWidth() {
		return -1;
	}

	@Override
	public AttributedString getText() {
		// The style source's attribute map is applied across the whole one-character string, so
		// the pilcrow carries every attribute the cell style supplies. A new AttributedString is
		// built on each call.
		Map map = styleSource.getAttributes();
		return new AttributedString("\u00b6", map);
	}
}
