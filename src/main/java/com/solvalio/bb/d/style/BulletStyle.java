/*
 * Supplies a fixed text style whose only content is one BreakRun, created once in a static block.
 * Every getter returns a constant (null, false, zero or InlineNode.EMPTY_NODE), and the setters
 * and layout ignore their input, so instances carry no state and all of them behave the same.
 */
package com.solvalio.bb.d.style;

import com.solvalio.bb.shape.text.run.BreakRun;
import com.solvalio.bb.b.formfield.FieldLabel;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.text.TextFrame;
import com.solvalio.bb.text.node.InlineNode;
import com.solvalio.bb.text.node.Marker;
import com.solvalio.bb.text.node.TextNode;

import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BulletStyle implements TextFrame{
	/**
	 * Resolved text lines for this style
	 */
	private static final List<Marker> components = new ArrayList<Marker>();
	/**
	 * Shared, always empty attribute map
	 */
	private static final Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
	static{
		// The list is filled once at class load, so every instance and every call to getLines see
		// this same single element.
		components.add(new BreakRun());
	}
	
	@Override
	public List<Marker> getLines() {
		// Returns the shared static list itself, so anything a caller adds or removes is seen by
		// all instances.
		return components;
	}

	@Override
	public Map<TextAttribute, Object> getProperties() {
		return attributes;
	}

	/**
	 * Font size of this style
	 */
	@Override
	public Measure getFontSize() {
		// No size is given here, so callers must handle a null Measure.
		return null;
	}

	@Override
	public boolean isFieldContent() {
		return true;
	}

	@Override
	public void setMarker(TextMarker node) {
		// Nothing to do
	}

	@Override
	public void setLabel(FieldLabel label) {
		// Nothing to do
	}

	@Override
	public void layout() {
		// Nothing to do
	}

	@Override
	public TextMarker getFont() {
		return null;
	}

	@Override
	public InlineNode getRunBorder() {
		return InlineNode.EMPTY_NODE;
	}

	@Override
	public void setColorModel(TextFrame parent) {
		// Nothing to do
	}

	@Override
	public TextNode getBounds() {
		return null;
	}

	@Override
	public boolean isAllCaps() {
		return false;
	}

	@Override
	public boolean isSuperscript() {
		return false;
	}

	@Override
	public boolean isSubscript() {
		return false;
	}

	@Override
	public boolean isStrikeThrough() {
		return false;
	}

	@Override
	public boolean isRightToLeft() {
		return false;
	}

	@Override
	public boolean isSmallCaps() {
		return false;
	}

	@Override
	public int getVerticalOffset() {
		return 0;
	}
}
