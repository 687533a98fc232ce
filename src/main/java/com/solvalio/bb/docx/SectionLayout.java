/*
 * Builds the layout model of one Word section from its sectPr and the body XML that belongs to it,
 * and exposes it through Element2: page size, margins, columns, headers and footers, break type,
 * direction and page numbering. The constructor's order matters: initPageSetup fills pageWidth and
 * margins before readColumns reads them, and groupBlocks fills blocks before the trailing blank
 * paragraph is trimmed. Lengths are kept as twip Measures and handed out in points.
 */
package com.solvalio.bb.docx;

import org.apache.poi.util.Units;

import org.apache.poi.ooxml.util.POIXMLUnits;

import com.solvalio.office.OfficeException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTColumn;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTColumns;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STSectionMark;

import java.awt.Color;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.xmlbeans.XmlObject;

import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.measure.TwipsMeasure;
import com.solvalio.bb.paragraph.Paragraph2;
import com.solvalio.bb.paragraph.ParagraphGroup;
import com.solvalio.bb.text.LineSpacing;
import com.solvalio.bb.text.MarginMetrics;
import com.solvalio.font2.Alignment;
import com.solvalio.layout.Borderable;
import com.solvalio.layout.Dimensions;
import com.solvalio.layout.Element2;
import com.solvalio.layout.ParagraphNode;
import com.solvalio.word.styles.StyleSheet2;

public class SectionLayout implements Element2 {

	/**
	 * Stays NEXT_PAGE when sectPr is null, has no type, or holds a value the constructor's switch
	 * does not map.
	 */
	private Element2.SectionBreak sectionType = SectionBreak.NEXT_PAGE;

	public static class SectionException extends Exception {

		private static final long serialVersionUID = 1L;

		public SectionException(String message, Throwable ex) {
			super(message, ex);
		}

	}

	/**
	 * Holds the seven page margins in MarginMetrics slots: baseline is bottom, ascent footer,
	 * descent gutter, leading header, spaceWidth left, trailing right and height top. Bottom,
	 * footer, header and top read as 0 while the context's document settings are empty; gutter,
	 * left and right are returned as stored. As an inner class it reads the enclosing section's
	 * context.
	 */
	public class PageMargins implements MarginMetrics {
		/**
		 * All seven start null; initPageSetup sets each through setMargins or useDefaultMargins,
		 * so no getter meets null after construction.
		 */
		private Measure bottom = null;
		private Measure footer = null;
		private Measure gutter = null;
		private Measure header = null;
		private Measure left = null;
		private Measure right = null;
		private Measure top = null;

		@Override
		public float getBaseline() {
			if (context.getDocumentSettings().isEmpty()) {
				return 0;
			}
			return bottom.getPointsFloat();
		}

		public void setBottom(Measure bottom) {
			this.bottom = bottom;
		}

		@Override
		public float getAscent() {
			if (context.getDocumentSettings().isEmpty()) {
				return 0;
			}
			return footer.getPointsFloat();
		}

		public void setFooter(Measure footer) {
			this.footer = footer;
		}

		@Override
		public float getDescent() {
			return gutter.getPointsFloat();
		}

		public void setGutter(Measure gutter) {
			this.gutter = gutter;
		}

		@Override
		public float getLeading() {
			if (context.getDocumentSettings().isEmpty()) {
				return 0;
			}
			return header.getPointsFloat();
		}

		public void setHeader(Measure header) {
			this.header = header;
		}

		@Override
		public float getSpaceWidth() {
			return left.getPointsFloat();
		}

		public void setLeft(Measure left) {
			this.left = left;
		}

		@Override
		public float getTrailing() {
			return right.getPointsFloat();
		}

		public void setRight(Measure right) {
			this.right = right;
		}

		@Override
		public float getHeight() {
			if (context.getDocumentSettings().isEmpty()) {
				return 0;
			}
			return top.getPointsFloat();
		}

		public void setTop(Measure top) {
			this.top = top;
		}

	}

	/**
	 * 15840 twips at 1440 per inch is 11 inches (792 pt); the width, 11520 twips, is 8 inches (576
	 * pt).
	 */
	private static final Measure DEFAULT_HEIGHT = new TwipsMeasure(15840);

	private static final Measure DEFAULT_WIDTH = new TwipsMeasure(11520);

	/**
	 * Top-level content in order, with runs of consecutive paragraphs whose getTabs() match
	 * gathered into ParagraphGroups.
	 */
	protected List<ParagraphNode> blocks = null;

	private HeaderFooterSet headerFooters;

	protected PageMargins margins = null;

	protected Measure pageHeight = null;

	protected Measure pageWidth = null;

	private Alignment.VerticalAlignment verticalAlign;

	/**
	 * One entry per column: width is the column width and height carries the space after it, in
	 * points.
	 */
	private List<ColumnSpec> columnSpecs = new ArrayList<ColumnSpec>();

	private WordDocument2 context;

	private boolean bidi;

	/**
	 * -1 marks that the section sets no starting page number; hasPageNumberStart tests for it.
	 */
	private int pageNumberStart = -1;

	public SectionLayout(List<XmlObject> list, CTSectPr sectPr,
			StyleSheet2 styles, WordDocument2 context, SectionLayout prev)
			throws OfficeException {
		this.context = context;
		// Must run before readColumns, which derives column widths from pageWidth and the left and
		// right margins.
		initPageSetup(sectPr);

		groupBlocks(list, styles, context);
		headerFooters = new HeaderFooterSet(sectPr, context, prev);
		if (sectPr != null && sectPr.isSetVAlign()) {
			verticalAlign = Alignment.toVerticalAlignment(sectPr.getVAlign());
		}

		readColumns(sectPr);

		if (sectPr != null && sectPr.isSetType()) {
			switch (sectPr.getType().getVal().intValue()) {
			case STSectionMark.INT_CONTINUOUS:
				sectionType = SectionBreak.CONTINUOUS;
				break;
			case STSectionMark.INT_EVEN_PAGE:
				sectionType = SectionBreak.EVEN_PAGE;
				break;
			case STSectionMark.INT_ODD_PAGE:
				sectionType = SectionBreak.ODD_PAGE;
				break;
			case STSectionMark.INT_NEXT_COLUMN:
				sectionType = SectionBreak.NEXT_COLUMN;
				break;
			case STSectionMark.INT_NEXT_PAGE:
			default:
				sectionType = SectionBreak.NEXT_PAGE;
				break;
			}
		}

		// A val of false clears bidi, a val of true or no val sets it, and no bidi element leaves
		// it false.
		CTOnOff bidiToggle = (sectPr != null ? sectPr.getBidi() : null);
		if (bidiToggle != null) {
			Integer on = bidiToggle.isSetVal() ? (POIXMLUnits.parseOnOff(bidiToggle.xgetVal()) ? 1 : 2) : null;
			if (on != null) {
				switch(on.intValue()) {
				case 2:
				case 4:
				case 5:
					bidi = false;
					break;
				default:
					bidi = true;
					break;
				}
			} else {
				bidi = true;
			}
		} else {
			bidi = false;
		}

		if (sectPr != null) {
			CTPageNumber pageNumType = sectPr.getPgNumType();
			if (pageNumType != null) {
				// A start value that cannot be read or converted is ignored, leaving -1.
				try {
					BigInteger startNumber = pageNumType.getStart();
					if (startNumber != null) {
						pageNumberStart = startNumber.intValue();
					}
				} catch (Exception ignore) {
				}
			}
		}

		// Drops a trailing paragraph flagged as a blank section end only when another block
		// precedes it, so a section whose sole block is that paragraph keeps it.
		if (blocks.size() > 1) {
			ParagraphNode lastBlock = blocks.get(blocks.size() - 1);
			if (lastBlock instanceof Paragraph2
					&& ((Paragraph2) lastBlock).isBlankSectionEnd()) {
				blocks.remove(blocks.size() - 1);
			}
		}
	}

	/**
	 * getHeight returns the space that follows the column, including any leftover width given to
	 * the last column.
	 */
	private class ColumnSpec implements Dimensions {
		private float width;
		private float space;

		@Override
		public float getWidth() {
			return width;
		}

		ColumnSpec(float width, float space) {
			this.width = width;
			this.space = space;
		}

		@Override
		public float getHeight() {
			return space;
		}
	}

	/**
	 * With no cols element the section gets one column spanning page width minus left and right
	 * margins, with no gap. equalWidth set to false reads the explicit column list; set to true or
	 * absent, equal columns are computed.
	 */
	private void readColumns(CTSectPr sectPr) {
		// columns
		CTColumns colLayout = (sectPr != null ? sectPr.getCols() : null);
		if (colLayout == null) {
			columnSpecs.add(new ColumnSpec(getSectionWidth()
					- getLeftMargin() - getRightMargin(), 0));
		} else {
			if (colLayout.isSetEqualWidth()) {
				switch ((POIXMLUnits.parseOnOff(colLayout.xgetEqualWidth()) ? 1 : 2)) {
				case 2:
				case 4:
				case 5:
					readColumnList(colLayout);
					break;
				default:
					equalColumns(colLayout);
					break;
				}
			} else {
				equalColumns(colLayout);
			}
		}
	}

	/**
	 * Reads each column's width and space, null counting as 0, and adds to the last column's space
	 * whatever remains of the full page width, margins not subtracted. Example: a 612 pt page with
	 * two 200 pt columns spaced 36 pt leaves 612 - 236 - 236 = 140, so the last space becomes 176.
	 * An empty list adds no column.
	 */
	private void readColumnList(CTColumns colLayout) {
		List<CTColumn> cols = colLayout.getColList();
		if (cols == null) {
			columnSpecs.add(new ColumnSpec(getSectionWidth()
					- getLeftMargin() - getRightMargin(), 0));
			return;
		}
		int count = cols.size();
		int colNo = 0;
		float unused = getSectionWidth();
		for (CTColumn col : cols) {
			float width = toTwipLength((BigInteger) col.getW()).getPointsFloat();
			float space = toTwipLength((BigInteger) col.getSpace()).getPointsFloat();
			unused -= (width + space + 0);
			if (colNo == (count - 1)) {
				space += unused;
			}
			columnSpecs.add(new ColumnSpec(width, space));
			++colNo;
		}

	}

	/**
	 * Splits the text width into num columns (1 when num is missing or below 2) separated by the
	 * section's space. Example: 612 pt page, 72 pt margins, two columns, 36 pt gap give width (612
	 * - 144 - 36) / 2 = 216; unused goes 612 - (72 + 216 + 36) = 288, then 288 - 252 = 36, so the
	 * last gap becomes 72, which by these sums works out to the right margin.
	 */
	private void equalColumns(CTColumns colLayout) {
		int cCount = 1;
		BigInteger num = colLayout.getNum();
		if (num != null && num.intValue() > 1) {
			cCount = num.intValue();
		}
		float gap = toTwipLength((BigInteger) colLayout.getSpace()).getPointsFloat();

		float cWidth = (getSectionWidth() - getLeftMargin() - getRightMargin() - ((cCount - 1) * gap))
				/ cCount;
		float unused = getSectionWidth();
		for (int i = 0; i < cCount; ++i) {
			float leading = 0;
			if (i == 0) {
				leading = getLeftMargin();
			}
			unused -= (leading + cWidth + gap);
			if (i == (cCount - 1)) {
				gap += unused; // Put any extra space in the last column
			}
			columnSpecs.add(new ColumnSpec(cWidth, gap));
		}
	}

	private float getSectionWidth() {
		return pageWidth.getPointsFloat();
	}

	/**
	 * Left comes from getSpaceWidth and right from getTrailing, neither of which is zeroed by the
	 * empty-settings check.
	 */
	private float getLeftMargin() {
		return margins.getSpaceWidth();
	}

	private float getRightMargin() {
		return margins.getTrailing();
	}

	/**
	 * Walks ContentBuilder's nodes and groups runs of consecutive paragraphs whose tabs are
	 * non-null with a non-zero value or minimum and match, via sameAs, the run's first paragraph.
	 * Any other paragraph or node closes the open run. Example: A and B with tabs T, C without
	 * tabs, D with tabs U give [group(A, B), C, group(D)]; a lone tabbed paragraph still becomes a
	 * one-member group.
	 */
	private void groupBlocks(List<XmlObject> list, StyleSheet2 styles,
			DocumentContext context) throws OfficeException {

		Iterable<?> builder = ContentBuilder.buildContent(list,
				styles.getDefaultTableStyle(), context, this, false);
		Iterator<?> it = builder.iterator();

		blocks = new ArrayList<ParagraphNode>();

		List<Paragraph2> currentTabbedGroup = null;
		// Set together with currentTabbedGroup and only when a run starts, so it is non-null while
		// a run is open and holds the run's first paragraph.
		Paragraph2 lastTabbed = null;

		while (it.hasNext()) {
			ParagraphNode node = (ParagraphNode) it.next();
			if (node instanceof Paragraph2) {
				Paragraph2 currentPara = (Paragraph2) node;
				LineSpacing tabs = currentPara.getTabs();
				if (tabs != null
						&& (tabs.getValue() != 0 || tabs.getMinimum() != 0)) {
					if (currentTabbedGroup != null
							&& lastTabbed.getTabs().sameAs(tabs)) {
						currentTabbedGroup.add(currentPara);
					} else {
						if (currentTabbedGroup != null
								&& !currentTabbedGroup.isEmpty()) {
							blocks.add(new ParagraphGroup(currentTabbedGroup));
						}
						currentTabbedGroup = new ArrayList<Paragraph2>();
						currentTabbedGroup.add(currentPara);
						lastTabbed = currentPara;
					}
				} else {
					if (currentTabbedGroup != null
							&& !currentTabbedGroup.isEmpty()) {
						blocks.add(new ParagraphGroup(currentTabbedGroup));
					}
					blocks.add(currentPara);
					currentTabbedGroup = null;
					lastTabbed = null;
				}
			} else {
				if (currentTabbedGroup != null && !currentTabbedGroup.isEmpty()) {
					blocks.add(new ParagraphGroup(currentTabbedGroup));
				}
				blocks.add(node);
				currentTabbedGroup = null;
				lastTabbed = null;
			}
		}
		// Flushes a run still open when the content ends.
		if (currentTabbedGroup != null && !currentTabbedGroup.isEmpty()) {
			blocks.add(new ParagraphGroup(currentTabbedGroup));
		}

	}

	/**
	 * Sets page size and all seven margins, falling back to defaults when sectPr, its pgMar or its
	 * pgSz is missing.
	 */
	private void initPageSetup(CTSectPr sectPr) {
		margins = new PageMargins();
		if (sectPr != null) {
			if (sectPr.isSetPgMar()) {
				setMargins(sectPr.getPgMar());
			} else {
				useDefaultMargins();
			}
			if (sectPr.isSetPgSz()) {
				setPageSize(sectPr.getPgSz());
			} else {
				useDefaultPageSize();
			}
		} else {
			useDefaultMargins();
			useDefaultPageSize();
		}
	}

	private void useDefaultPageSize() {
		pageHeight = DEFAULT_HEIGHT;
		pageWidth = DEFAULT_WIDTH;
	}

	/**
	 * parseLength gives EMUs; dividing by EMU_PER_DXA yields twips, truncated to int. Height and
	 * width fall back to the defaults independently.
	 */
	private void setPageSize(CTPageSz pgSize) {
		if (pgSize.isSetH()) {
			pageHeight = new TwipsMeasure(((int) (POIXMLUnits.parseLength(pgSize.xgetH()) / Units.EMU_PER_DXA)));
		} else {
			pageHeight = DEFAULT_HEIGHT;
		}
		if (pgSize.isSetW()) {
			pageWidth = new TwipsMeasure(((int) (POIXMLUnits.parseLength(pgSize.xgetW()) / Units.EMU_PER_DXA)));
		} else {
			pageWidth = DEFAULT_WIDTH;
		}
	}

	private int intOrZero(BigInteger value) {
		return (value == null ? 0 : value.intValue());
	}

	/**
	 * A missing attribute becomes a zero-length measure.
	 */
	private TwipsMeasure toTwipLength(BigInteger bi) {
		int value = intOrZero(bi);
		return new TwipsMeasure(value);
	}

	private void setMargins(CTPageMar pgMar) {
		margins.setBottom(toTwipLength((BigInteger) pgMar.getBottom()));
		margins.setFooter(toTwipLength((BigInteger) pgMar.getFooter()));
		margins.setGutter(toTwipLength((BigInteger) pgMar.getGutter()));
		margins.setHeader(toTwipLength((BigInteger) pgMar.getHeader()));
		margins.setLeft(toTwipLength((BigInteger) pgMar.getLeft()));
		margins.setRight(toTwipLength((BigInteger) pgMar.getRight()));
		margins.setTop(toTwipLength((BigInteger) pgMar.getTop()));
	}

	private void useDefaultMargins() {
		// 1440 twips (one inch) on every side
		margins.setBottom(new TwipsMeasure(1440));
		margins.setFooter(new TwipsMeasure(1440));
		margins.setGutter(new TwipsMeasure(1440));
		margins.setHeader(new TwipsMeasure(1440));
		margins.setLeft(new TwipsMeasure(1440));
		margins.setRight(new TwipsMeasure(1440));
		margins.setTop(new TwipsMeasure(1440));
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	@Override
	public List<? extends ParagraphNode> getChildren() {
		return blocks;
	}

	@Override
	public MarginMetrics getMargins() {
		return margins;
	}

	@Override
	public float getPageHeight() {
		return pageHeight.getPointsFloat();
	}

	@Override
	public float getPageWidth() {
		return pageWidth.getPointsFloat();
	}

	/**
	 * The six header and footer getters all delegate to the HeaderFooterSet built in the
	 * constructor.
	 */
	@Override
	public List<? extends ParagraphNode> getDefaultHeaders() {
		return headerFooters.getDefaultHeaders();
	}

	@Override
	public List<? extends ParagraphNode> getFirstHeaders() {
		return headerFooters.getFirstHeaders();
	}

	@Override
	public List<? extends ParagraphNode> getEvenHeaders() {
		return headerFooters.getEvenHeaders();
	}

	@Override
	public List<? extends ParagraphNode> getDefaultFooters() {
		return headerFooters.getDefaultFooters();
	}

	@Override
	public List<? extends ParagraphNode> getFirstFooters() {
		return headerFooters.getFirstFooters();
	}

	@Override
	public List<? extends ParagraphNode> getEvenFooters() {
		return headerFooters.getEvenFooters();
	}

	/**
	 * Defaults to TOP when sectPr had no vAlign.
	 */
	@Override
	public Alignment.VerticalAlignment getVerticalAlignment() {
		if (verticalAlign != null) {
			return verticalAlign;
		}
		return Alignment.VerticalAlignment.TOP;
	}

	@Override
	public List<? extends Dimensions> getColumns() {
		return columnSpecs;
	}

	@Override
	public SectionBreak getSectionBreak() {
		return sectionType;
	}

	@Override
	public Color getBackgroundColor() {
		return null;
	}

	/**
	 * Borders come from the document context's style, not from this section.
	 */
	@Override
	public Borderable getBorders() {
		return context.getStyle();
	}

	@Override
	public boolean isBidi() {
		return bidi;
	}

	/**
	 * Returns -1 when unset; hasPageNumberStart tells the cases apart.
	 */
	@Override
	public int getPageNumberStart() {
		return pageNumberStart;
	}

	@Override
	public boolean hasPageNumberStart() {
		return (pageNumberStart != -1);
	}
}
