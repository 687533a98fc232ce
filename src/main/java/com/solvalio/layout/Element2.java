package com.solvalio.layout;

import com.solvalio.font2.Alignment;
import com.solvalio.bb.text.MarginMetrics;

import java.util.List;

/**
 * A section-like element with margins, indents, node groups, column count and a break type.
 */
public interface Element2 extends StyledNode {

	public MarginMetrics getMargins();

	public float getPageHeight();

	public float getPageWidth();

	public List<? extends ParagraphNode> getChildren();

	/** Header and footer blocks: first page, default (odd) pages, even pages. */
	public List<? extends ParagraphNode> getFirstHeaders();
	public List<? extends ParagraphNode> getFirstFooters();
	public List<? extends ParagraphNode> getDefaultHeaders();
	public List<? extends ParagraphNode> getDefaultFooters();
	public List<? extends ParagraphNode> getEvenHeaders();
	public List<? extends ParagraphNode> getEvenFooters();

	/** The text columns: width and the gap after each. */
	public List<? extends Dimensions> getColumns();

	public Alignment.VerticalAlignment getVerticalAlignment();
	public SectionBreak getSectionBreak();

	/** Page border and background of the section. */
	public Borderable getBorders();

	public boolean isBidi();

	/** The first page number, meaningful when hasPageNumberStart is true. */
	public int getPageNumberStart();
	public boolean hasPageNumberStart();

	public enum SectionBreak {
		NEXT_PAGE, CONTINUOUS, EVEN_PAGE, ODD_PAGE, NEXT_COLUMN
	}

}
