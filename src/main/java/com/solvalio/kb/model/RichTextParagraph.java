/*
 * Wraps either a plain string or a list of styled runs as a single paragraph with fixed layout
 * settings, for a renderer that consumes ParagraphStyle. Only the alignment, the run list and the
 * character attributes vary. Indents, spacing, borders, tabs and the other properties return
 * constant values. createRenderer hands the paragraph to a ParagraphLayout, which reads those
 * values back through this interface.
 */
package com.solvalio.kb.model;

import com.solvalio.bb.paragraph.ParagraphContent;
import com.solvalio.bb.paragraph.ParagraphMarkRun;
import com.solvalio.bb.paragraph.ParsedLine;
import com.solvalio.bb.b.e.paragraph.LayerList;
import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.EdgeSet;
import com.solvalio.bb.text.LineSpacing;
import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.bb.text.TextBlockSource;
import com.solvalio.bb.text.TextSection;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout4.ParagraphLayout;
import com.solvalio.bb.text.model.StyledText;
import com.solvalio.office.OfficeException;

import java.awt.Color;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RichTextParagraph implements ParagraphStyle {
	private List<TextSection> runs;
	private Alignment alignment;
	/**
	 * Character attributes applied to the paragraph-mark text from getText; the plain-text
	 * constructor also hands them to its single run.
	 */
	private Map<? extends AttributedCharacterIterator.Attribute, ?> attributes;
	
	/**
	 * 
	 * @param value Plain text
	 */
	public RichTextParagraph(String value, Alignment alignment, Map<? extends AttributedCharacterIterator.Attribute, ?> attr) {
		// The run is built before alignment and attributes are stored, so this object is passed to
		// it while those fields are still null.
		runs = createRun(value, attr);
		this.alignment = alignment;
		this.attributes = attr;
	}
	
	/**
	 * 
	 * @param renderers Rich text runs
	 */
	public RichTextParagraph(List<StyledText> renderers, Alignment alignment, Map<? extends AttributedCharacterIterator.Attribute, ?> attr) {
		runs = wrapRuns(renderers);
		this.alignment = alignment;
		this.attributes = attr;
	}

	private List<TextSection> wrapRuns(List<StyledText> renderers) {
		// The styled runs become one ParagraphContent inside a single ParsedLine, both owned by
		// this paragraph, so the paragraph has exactly one section.
		ParagraphContent content = new ParagraphContent(renderers, null, this);
		List list = new ArrayList();
		list.add(content);
		ParsedLine line = new ParsedLine(list, this);
		
		// Assigns the field as well as returning the list; the constructor then stores the same
		// list again.
		runs = new ArrayList<TextSection>();
		runs.add(line);
		return runs;
	}

	private List<TextSection> createRun(String value, Map<? extends AttributedCharacterIterator.Attribute, ?> attr) {
		List<RichText> list = new ArrayList<RichText>();
		list.add(new RichText(value, this, attr));
		// The raw cast lets the RichText list be returned as a TextSection list.
		return (List)list;
	}

	@Override
	public Flowable createRenderer() {
		return new ParagraphLayout(this);
	}
	

	/**
	 * Both line-change hooks ignore their input, so the runs fixed at construction stay unchanged.
	 */
	@Override
	public void replaceLines(List<NamedMarker> oStyles) {
	}

	@Override
	public void addLines(List<NamedMarker> arrayList) {
	}

	/**
	 * Identity scaling: sizes pass through unchanged.
	 */
	@Override
	public float scale(float val) {
		return val;
	}

	@Override
	public boolean isHyphenated() {
		return false;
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
	public boolean isUnderline() {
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
	public int getOutlineWidth() {
		return -1;
	}

	@Override
	public boolean isKeepLinesTogether() {
		return false;
	}

	@Override
	public ParagraphMarkRun getBorderStyle() {
		return null;
	}

	@Override
	public TextBlockSource getAlignment() {
		return null;
	}

	@Override
	public float getSpaceAfter() {
		return 0;
	}

	@Override
	public float getLeftIndent() {
		return 0;
	}

	@Override
	public float getFirstLineIndent() {
		return 0;
	}

	@Override
	public float getRightIndent() {
		return 0;
	}

	@Override
	public boolean isRtl() {
		return true;
	}

	@Override
	public LineSpacing getTabs() {
		return null;
	}

	@Override
	public int getLineSpacingRule() {
		return 0;
	}

	@Override
	public float getSpaceBefore() {
		return 0;
	}

	@Override
	public boolean isRightToLeft() {
		return false;
	}

	@Override
	public boolean isJustified() {
		return false;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public Color getColor() throws OfficeException {
		return null;
	}

	/**
	 * A new, empty LayerList is returned on every call.
	 */
	@Override
	public LayerList getFont() {
		return new LayerList();
	}

	@Override
	public EdgeSet getEdges() {
		return null;
	}

	@Override
	public Alignment getAlign() {
		return alignment;
	}

	@Override
	public boolean isWidowControl() {
		return false;
	}

	@Override
	public boolean isContextualSpacing() {
		return false;
	}

	@Override
	public List<? extends TextSection> getRuns() {
		return runs;
	}

	@Override
	public boolean isVertical() {
		return false;
	}

	/**
	 * Returns a single pilcrow carrying the paragraph attributes, which serves as the
	 * paragraph-mark text rather than the cell content.
	 */
	@Override
	public AttributedString getText() throws OfficeException {
		return new AttributedString("¶", attributes);
	}
}
