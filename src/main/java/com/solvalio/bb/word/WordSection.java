/*
 * Adapts one Word section to the layout model. Page size, margins, header distances, section break
 * and page numbering are read from the section and its properties and converted from twips to
 * points. The body and the six header and footer stories are turned into lists of paragraph nodes.
 * The constructor builds the header and footer lists first, then walks the body paragraphs,
 * merging each table into one TableElement and each run of matching paragraphs into a
 * ParagraphGroup. The section also serves as its own MarginMetrics and exposes a single column
 * that spans the text width.
 */
package com.solvalio.bb.word;

import com.solvalio.bb.d.style.WordParagraph;
import com.solvalio.bb.d.table.TableElement;
import com.solvalio.bb.paragraph.ParagraphGroup;
import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.bb.text.LineSpacing;
import com.solvalio.bb.text.MarginMetrics;
import com.solvalio.font2.Alignment;
import com.solvalio.layout.Borderable;
import com.solvalio.layout.Dimensions;
import com.solvalio.layout.Element2;
import com.solvalio.layout.ParagraphNode;
import com.solvalio.office.OfficeException;
import org.apache.poi.hwpf.usermodel.HeaderStories;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Section;
import org.apache.poi.hwpf.usermodel.Table;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class WordSection implements Element2, MarginMetrics  {
	private Section section;
	private boolean bidi;
	
	/**
	 * Top-level body nodes in document order; a table or a grouped run of paragraphs takes up a
	 * single entry.
	 */
	private List<ParagraphNode> paragraphs = new ArrayList<ParagraphNode>();
	/**
	 * Every header and footer list is non-null after construction. Several fields may refer to the
	 * same list when one falls back to another.
	 */
	private List<ParagraphNode> firstHeader;
	private List<ParagraphNode> evenHeader;
	private List<ParagraphNode> oddHeader;
	private List<ParagraphNode> firstFooter;
	private List<ParagraphNode> evenFooter;
	private List<ParagraphNode> oddFooter;
	
	/**
	 * Word stores these lengths in twips, twentieths of a point, so dividing by 20 gives points.
	 */
	private static final float TWIP_UNIT = 20f;
	
	/**
	 * Holds a single column whose width is the text width and whose height is zero.
	 */
	private List<Spacing> rows = new ArrayList<>();
	
	public WordSection (Section section, WordDocument2 document, int sectionIndex) throws OfficeException {
		this.section = section;
		this.bidi = HwpfSections.isBidi (document.getDocument (), sectionIndex);
		
		initHeadersFooters (document, sectionIndex);
		
		// By this point initHeadersFooters has switched header mode back off, so body paragraphs
		// are built with it off.
		for (int i = 0; i < section.numParagraphs (); i++) {
			Paragraph poiParagraph = section.getParagraph (i);
			// A table becomes one node, whose level is read from its last paragraph, and the index
			// then jumps past the table. Example: a 4-paragraph table found at i = 3 sets i to 6,
			// and the loop's increment resumes at 7.
			if (poiParagraph.isInTable ()) {
				Table poiTable = section.getTable(poiParagraph);
				Paragraph poiTLP = poiTable.getParagraph(poiTable.numParagraphs()-1);
				paragraphs.add (new TableElement (poiTable, document, poiTLP.getTableLevel ()));
				i += poiTable.numParagraphs() - 1;
			} else {
				WordParagraph p = new WordParagraph (poiParagraph, document, this);
				// A paragraph whose getTabs result is non-null starts a group together with the
				// matching paragraphs that follow it, and the index skips ahead by the group's run
				// count.
				if (p.getTabs () != null) {
					ParagraphGroup g = buildList  (section, i, p, document);
					paragraphs.add (g);
					i += g.getRunCount () - 1;
				} else {
					paragraphs.add (p);
				}
			}
		}
		
		// if trailing paragraph is blank, remove it.
		if (paragraphs.size () > 1) {
			ParagraphNode lastPara = paragraphs.get (paragraphs.size () - 1);
			if (lastPara instanceof WordParagraph && ((WordParagraph)lastPara).isBlank ())
				paragraphs.remove (paragraphs.size () - 1);
		}
		
		// Example: a 12240 twip wide page with 1440 twip side margins gives 612 - 72 - 72 = 468
		// points of column width.
		rows.add (new Spacing (this.getPageWidth () - this.getSpaceWidth () - this.getTrailing (), 0f));
		
	}
	
	/**
	 * Grouping stops at the first following paragraph for which createFrame returns null or whose
	 * result is not sameAs the first paragraph's tabs, so only a contiguous run is merged. Each
	 * added paragraph reuses the LineSpacing already computed for the test.
	 */
	private ParagraphGroup buildList (Section section, int iP, WordParagraph p, WordDocument2 document) throws OfficeException {
		List<ParagraphStyle> list = new ArrayList<ParagraphStyle> ();
		list.add (p);
		// collect the consecutive following paragraphs of the section that match the first one.
		for (int i = iP + 1; i < section.numParagraphs (); i++) {
			Paragraph pp = section.getParagraph(i);
			LineSpacing lines = WordParagraph.createFrame (pp);
			if (lines != null && p.getTabs ().sameAs (lines))
				list.add (new WordParagraph (pp, document, this, lines));
			else
				break;
		}
		return new ParagraphGroup (list);
	}
	
	/**
	 * Same grouping as buildList, but over the paragraph vector of a header or footer story.
	 */
	private ParagraphGroup buildHeaderList (Vector<Paragraph> nodes, int iP, WordParagraph p, WordDocument2 document) throws OfficeException {
		List<ParagraphStyle> list = new ArrayList<ParagraphStyle> ();
		list.add (p);
		// collect the consecutive following paragraphs of the story that match the first one.
		for (int i = iP + 1; i < nodes.size (); i++) {
			Paragraph pp = nodes.get (i);
			LineSpacing lines = WordParagraph.createFrame (pp);
			if (lines != null && p.getTabs ().sameAs (lines))
				list.add (new WordParagraph (pp, document, this, lines));
			else
				break;
		}
		return new ParagraphGroup (list);
	}
	
	/**
	 * Builds the six stories with header mode on, then fills the gaps. A missing default header or
	 * footer becomes an empty list. Even ones fall back to the default unless the document uses
	 * facing pages and defines them. First-page ones fall back to the default unless the section's
	 * title-page flag is set.
	 */
	private void initHeadersFooters (WordDocument2 document, int sectionIndex) throws OfficeException {
		
		document.setHeaderMode (true);
		HeaderStories headers = new HeaderStories (document.getDocument ());
		
		firstHeader = buildHeaderBlocks (HwpfSections.getStory (headers, sectionIndex, HwpfSections.FIRST_HEADER), document, headers.getRange ());
		evenHeader = buildHeaderBlocks (HwpfSections.getStory (headers, sectionIndex, HwpfSections.EVEN_HEADER), document, headers.getRange ());
		oddHeader = buildHeaderBlocks (HwpfSections.getStory (headers, sectionIndex, HwpfSections.ODD_HEADER), document, headers.getRange ());
		firstFooter = buildHeaderBlocks (HwpfSections.getStory (headers, sectionIndex, HwpfSections.FIRST_FOOTER), document, headers.getRange ());
		evenFooter = buildHeaderBlocks (HwpfSections.getStory (headers, sectionIndex, HwpfSections.EVEN_FOOTER), document, headers.getRange ());
		oddFooter = buildHeaderBlocks (HwpfSections.getStory (headers, sectionIndex, HwpfSections.ODD_FOOTER), document, headers.getRange ());
		
		boolean documentDiff = document.isFacingPages ();
		
		//fill in the missing headers/footers.
		
		if (oddHeader == null)
			oddHeader = new ArrayList<ParagraphNode> (0);
		
		if (oddFooter == null)
			oddFooter = new ArrayList<ParagraphNode> (0);
		
		// Falling back shares the same list instance rather than a copy.
		if (!documentDiff || evenHeader == null)
			evenHeader = oddHeader;
		
		if (!documentDiff || evenFooter == null)
			evenFooter = oddFooter;
		
		if (!HwpfSections.getProperties(section).getFTitlePage ()) {
			firstFooter = oddFooter;
			firstHeader = oddHeader;
		} else {
			if (firstFooter == null)
				firstFooter = new ArrayList<ParagraphNode> (0);
			if (firstHeader == null)
				firstHeader = new ArrayList<ParagraphNode> (0);
		}
		
		document.setHeaderMode (false);
	}
	
	/**
	 * Returns null, not an empty list, when a story is missing or starts with a null entry;
	 * initHeadersFooters treats null as absent and substitutes a fallback. Tables are looked up in
	 * the header range passed in, because these paragraphs come from header stories.
	 */
	private List<ParagraphNode> buildHeaderBlocks (Vector<Paragraph> nodes, WordDocument2 document, Range range) throws OfficeException {
		if (nodes == null || nodes.isEmpty () || nodes.get (0) == null)
			return null;
		
		List<ParagraphNode> output = new ArrayList<ParagraphNode> ();
		
		for (int i = 0; i < nodes.size (); i++) {
			Paragraph poiParagraph  = nodes.get(i); 
			if (poiParagraph.isInTable ()) {
				Table poiTable = range.getTable (poiParagraph);
				Paragraph poiTLP = poiTable.getParagraph(poiTable.numParagraphs()-1);
				output.add (new TableElement(poiTable, document, poiTLP.getTableLevel ()));
				i += poiTable.numParagraphs() - 1;
			} else {
				WordParagraph p = new WordParagraph (poiParagraph, document, this);
				if (p.getTabs () != null) {
					// Grouping here scans the header paragraphs from the current index.
					ParagraphGroup g = buildHeaderList  (nodes, i, p, document);
					output.add (g);
					i += g.getRunCount () - 1;
				} else {
					output.add (p);
				}
			}
		}
		return output;
	}
	
	@Override
	public List<? extends ParagraphNode> getChildren() {
		return paragraphs;
	}

	@Override
	public Color getBackgroundColor() {
		return null;
	}

	@Override
	public MarginMetrics getMargins() {
		return this;
	}

	@Override
	public Borderable getBorders() {
		return null;
	}

	@Override
	public boolean isBidi(){
		return bidi;
	}
	
	@Override
	public float getPageHeight() {
		return section.getPageHeight () / TWIP_UNIT;
	}

	@Override
	public float getPageWidth() {
		return section.getPageWidth () / TWIP_UNIT;
	}

	@Override
	public List<? extends ParagraphNode> getFirstHeaders() {
		return firstHeader;
	}

	@Override
	public List<? extends ParagraphNode> getEvenHeaders() {
		return evenHeader;
	}

	@Override
	public List<? extends ParagraphNode> getDefaultHeaders() {
		return oddHeader;
	}

	@Override
	public List<? extends ParagraphNode> getFirstFooters() {
		return firstFooter;
	}

	@Override
	public List<? extends ParagraphNode> getEvenFooters() {
		return evenFooter;
	}

	@Override
	public List<? extends ParagraphNode> getDefaultFooters() {
		return oddFooter;
	}

	@Override
	public List<? extends Dimensions> getColumns() {
		return rows;
	}

	@Override
	public Alignment.VerticalAlignment getVerticalAlignment() {
		return Alignment.VerticalAlignment.TOP;
	}

	@Override
	public SectionBreak getSectionBreak() {
		// Break codes 0 to 4 map in order, and any other value is treated as a new-page break.
		switch (HwpfSections.getProperties(section).getBkc ()) {
		case 0:
			return SectionBreak.CONTINUOUS;
		case 1:
			return SectionBreak.NEXT_COLUMN;
		case 2:
			return SectionBreak.NEXT_PAGE;
		case 3:
			return SectionBreak.EVEN_PAGE;
		case 4:
			return SectionBreak.ODD_PAGE;
		default:
			return SectionBreak.NEXT_PAGE;
		}
	}

	/**
	 * These MarginMetrics getters convert section margins and header distances from twips to
	 * points. Baseline is the bottom margin, ascent is dyaHdrBottom, leading is dyaHdrTop, space
	 * width is the left margin, trailing is the right margin and height is the top margin. Descent
	 * is always 0.
	 */
	@Override
	public float getBaseline() {
		return section.getMarginBottom () / TWIP_UNIT;
	}

	@Override
	public float getAscent() {
		return HwpfSections.getProperties(section).getDyaHdrBottom() / TWIP_UNIT;
	}

	@Override
	public float getDescent() {
		return 0f;
	}

	@Override
	public float getLeading() {
		return HwpfSections.getProperties(section).getDyaHdrTop () / TWIP_UNIT;
	}

	@Override
	public float getSpaceWidth() {
		return section.getMarginLeft () / TWIP_UNIT;
	}

	@Override
	public float getTrailing() {
		return section.getMarginRight () / TWIP_UNIT;
	}

	@Override
	public float getHeight() {
		return section.getMarginTop() / TWIP_UNIT;
	}

	@Override
	public int getPageNumberStart() {
		return HwpfSections.getProperties(section).getPgnStart ();
	}

	@Override
	public boolean hasPageNumberStart() {
		// Reports whether the section restarts page numbering, read from its fPgnRestart flag.
		return HwpfSections.getProperties(section).getFPgnRestart ();
	}

	/**
	 * Column dimensions: the first constructor argument is returned as the width and the second as
	 * the height.
	 */
	private class Spacing implements Dimensions {
		private float before;
		private float after;
		
		Spacing (float b,  float a) {
			this.before = b;
			this.after =a;
		}
		@Override
		public float getWidth() {
			return before;
		}

		@Override
		public float getHeight() {
			return after;
		}
	}
}
