/*
 * Exposes the settings a paragraph is laid out with, including indents, spacing before and after
 * with auto flags, alignment, edges, keep and widow options and direction flags. It also gives the
 * paragraph's sections and its combined attributed text. Only getText and getColor declare
 * OfficeException.
 */
package com.solvalio.bb.text;

import com.solvalio.layout.ParagraphNode;
import com.solvalio.bb.b.e.paragraph.LayerList;
import com.solvalio.bb.paragraph.ParagraphMarkRun;
import com.solvalio.office.OfficeException;

import java.awt.Color;
import java.text.AttributedString;
import java.util.List;

public interface ParagraphStyle extends ParagraphNode {
	public boolean isAutoSpacingBefore();
	public boolean isAutoSpacingAfter();

	public float getFirstLineIndent();

	public float getSpaceBefore();
	public float getSpaceAfter();
	
	public LineSpacing getTabs();
	public String getName();
	public boolean isWidowControl();
	public int getOutlineWidth();
	
	public float getLeftIndent();
	public float getRightIndent();

	public Alignment getAlign();
	
	public float scale(float value);

	public EdgeSet getEdges();
	
	public boolean isContextualSpacing();
	public boolean isRtl();
	public boolean isVertical();
	public int getLineSpacingRule();
	/**
	 * Each TextSection returned here points back to a ParagraphStyle and lists its own
	 * TextRunSource items.
	 */
	public List<? extends TextSection> getRuns();
	public AttributedString getText() throws OfficeException;
	public TextBlockSource getAlignment();
	public boolean isJustified();
	
	public boolean isHyphenated();
	
	public ParagraphMarkRun getBorderStyle();
	
	public boolean isKeepWithNext();
	public boolean isRightToLeft();

	public LayerList getFont();
	public boolean isParagraphMarkHidden();
	public boolean isKeepLinesTogether();
	public boolean isUnderline();
	
	public Color getColor() throws OfficeException;

}
