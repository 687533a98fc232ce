package com.solvalio.layout;

import com.solvalio.font2.Alignment;
import com.solvalio.bb.text.MarginMetrics;

import java.util.List;

/**
 * A section-like element with margins, indents, node groups, column count and a break type.
 */
public interface Element2 extends StyledNode {

	public MarginMetrics getMargins();

	/**
	 * @return the page height of the section, in points
	 */
	public float getPageHeight();

	/**
	 * @return the page width of the section, in points
	 */
	public float getPageWidth();

	/**
	 * @return the body paragraphs and tables of the section, in order
	 */
	public List<? extends ParagraphNode> getChildren();

	public float getLeftIndent();
	public float getRightIndent();

	public List<? extends ParagraphNode> getBeforeNodes();
	public List<? extends ParagraphNode> getAfterNodes();
	public List<? extends ParagraphNode> getBodyNodes();
	public List<? extends ParagraphNode> getFooterNodes();
	public List<? extends ParagraphNode> getHeaderNodes();
	public List<? extends ParagraphNode> getTrailingNodes();

	public List<? extends Dimensions> getSizes();

	public Alignment.VerticalAlignment getVerticalAlignment();
	/**
	 * Decides where the content following this element starts, for example on the next page or on
	 * the same page.
	 */
	public SectionBreak getSectionBreak();

	public Borderable getAngle();

	public boolean isKeepLines();

	public int getColumnCount();

	public boolean isRightToLeft();

	public enum SectionBreak {
		NEXT_PAGE, CONTINUOUS, EVEN_PAGE, ODD_PAGE, NEXT_COLUMN
	}

}
