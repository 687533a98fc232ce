/*
 * A run of formatted text: font size, caps, strike, sub- and superscript and direction flags,
 * vertical offset, an attribute map, line markers and collaborators attached through setters. Only
 * layout and getProperties declare OfficeException.
 */
package com.solvalio.bb.text;

import com.solvalio.bb.b.formfield.FieldLabel;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.text.node.InlineNode;
import com.solvalio.bb.text.node.Marker;
import com.solvalio.bb.text.node.TextNode;
import com.solvalio.office.OfficeException;

import java.text.AttributedCharacterIterator;
import java.util.List;
import java.util.Map;

public interface TextFrame {
	public List<Marker> getLines();
	public void layout() throws OfficeException;
	public Measure getFontSize();
	public boolean isFieldContent();
	public boolean isSmallCaps();
	public boolean isStrikeThrough();
	public boolean isRightToLeft();
	public void setMarker(TextMarker colorModel);
	public void setLabel(FieldLabel frameMetrics);
	/**
	 * Keys may be any AttributedCharacterIterator.Attribute, including TextAttribute2 keys, which
	 * match by reference.
	 */
	public Map<? extends AttributedCharacterIterator.Attribute, Object> getProperties() throws OfficeException;
	public void setColorModel(TextFrame ancestorBorders);
	public int getVerticalOffset();
	public InlineNode getRunBorder();
	public boolean isAllCaps();
	public TextMarker getFont();
	public TextNode getBounds();
	public boolean isSubscript();
	public boolean isSuperscript();
}
