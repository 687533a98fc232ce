/*
 * Works out, for one section, which header and footer paragraph lists apply to first, default and
 * even pages. The constructor reads the section's header and footer references from the document.
 * It then fills each slot left unset, either by copying the previous section's list into a new
 * list or by sharing another slot's list. Finally, resolveTitlePage settles the first-page slots.
 * After construction the lists are only read through the getters.
 */
package com.solvalio.bb.docx;

import com.solvalio.font2.Alignment;
import com.solvalio.layout.ParagraphNode;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHdrFtrRef;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHdrFtr;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterSet {
	private List<ParagraphNode> firstHeaders;
	private List<ParagraphNode> defaultHeaders;
	private List<ParagraphNode> evenHeaders;

	private List<ParagraphNode> firstFooters;
	private List<ParagraphNode> defaultFooters;
	private List<ParagraphNode> evenFooters;

	/**
	 * sectionProperties may be null, in which case no references are read; a null previousSection
	 * means nothing is inherited, so every unset slot ends up as an empty list.
	 */
	HeaderFooterSet(CTSectPr sectionProperties, WordDocument2 docx, SectionLayout previousSection) {
		/*
		 * Read the sectionProperties if they exist.
		 */
		if (sectionProperties != null) {
			for (CTHdrFtrRef headerReference : sectionProperties.getHeaderReferenceList()) {
				String headerId = headerReference.getId();

				// A reference of type even fills the default slot and one of type default fills
				// the even slot; a later reference of the same type replaces an earlier one, and
				// any other type is ignored.
				switch (headerReference.getType().intValue()) {
				case STHdrFtr.INT_EVEN:
					defaultHeaders = docx.getHeaders(headerId);
					break;
				case STHdrFtr.INT_DEFAULT:
					evenHeaders = docx.getHeaders(headerId);
					break;
				case STHdrFtr.INT_FIRST:
					firstHeaders = docx.getHeaders(headerId);
					break;
				}
			}

			for (CTHdrFtrRef footerReference : sectionProperties.getFooterReferenceList()) {
				String footerId = footerReference.getId();

				switch (footerReference.getType().intValue()) {
				case STHdrFtr.INT_EVEN:
					defaultFooters = docx.getFooters(footerId);
					break;
				case STHdrFtr.INT_DEFAULT:
					evenFooters = docx.getFooters(footerId);
					break;
				case STHdrFtr.INT_FIRST:
					firstFooters = docx.getFooters(footerId);
					break;
				}
			}
		}

		/*
		 * Dig through document hierarchy to find headers and footers.
		 */
		boolean evenAndOddHeaders = docx.isEvenAndOddHeaders();

		// The even slots are resolved first, because the default and first slots may share these
		// same list objects.
		if (evenHeaders == null) {
			evenHeaders = new ArrayList<ParagraphNode>();
			if (previousSection != null)
				evenHeaders.addAll(previousSection.getEvenHeaders());
		}

		if (evenFooters == null) {
			evenFooters = new ArrayList<ParagraphNode>();
			if (previousSection != null)
				evenFooters.addAll(previousSection.getEvenFooters());
		}

		// With even/odd headers off, the default slot shares the even list and any list read for
		// it is dropped; it also shares that list when even/odd is on but there is neither a
		// reference nor a previous section; a list read from a reference is otherwise kept.
		if (!evenAndOddHeaders || (defaultHeaders == null && previousSection == null)) {
			defaultHeaders = evenHeaders;
		} else if (defaultHeaders == null && previousSection != null) {
			// With even/odd headers on and no reference of its own, this slot copies the previous
			// section's headers for the same slot.
			defaultHeaders = new ArrayList<ParagraphNode>();
			defaultHeaders.addAll(previousSection.getDefaultHeaders());
		}

		// Footers follow exactly the same rule as the headers above.
		if (!evenAndOddHeaders || (defaultFooters == null && previousSection == null)) {
			defaultFooters = evenFooters;
		} else if (defaultFooters == null && previousSection != null) {
			defaultFooters = new ArrayList<ParagraphNode>();
			defaultFooters.addAll(previousSection.getDefaultFooters());
		}

		// The section has a title page only when titlePg is present and Alignment.isOn accepts its
		// value; a null sectionProperties or an absent element means no title page.
		resolveTitlePage(sectionProperties != null && sectionProperties.isSetTitlePg() ? Alignment.isOn(sectionProperties
				.getTitlePg()) : false, previousSection);
	}

	/**
	 * Without a title page, the first slots share the even lists and overwrite anything read from
	 * a first-type reference; with one, an unset first slot copies the previous section's default
	 * list rather than its first list, or stays empty when there is no previous section.
	 */
	private void resolveTitlePage(boolean titlePage, SectionLayout previousSection) {
		if (titlePage == false) {
			firstHeaders = evenHeaders;
			firstFooters = evenFooters;
		} else {
			if (firstFooters == null) {
				firstFooters = new ArrayList<ParagraphNode>();
				if (previousSection != null)
					firstFooters.addAll(previousSection.getDefaultFooters());
			}

			if (firstHeaders == null) {
				firstHeaders = new ArrayList<ParagraphNode>();
				if (previousSection != null)
					firstHeaders.addAll(previousSection.getDefaultHeaders());
			}
		}
	}

	/**
	 * The getters return the stored list itself, so a change made through one getter is seen by
	 * every slot sharing that list.
	 */
	public List<ParagraphNode> getFirstHeaders() {
		return firstHeaders;
	}

	public List<ParagraphNode> getDefaultHeaders() {
		return defaultHeaders;
	}

	public List<ParagraphNode> getEvenHeaders() {
		return evenHeaders;
	}

	public List<ParagraphNode> getFirstFooters() {
		return firstFooters;
	}

	public List<ParagraphNode> getDefaultFooters() {
		return defaultFooters;
	}

	public List<ParagraphNode> getEvenFooters() {
		return evenFooters;
	}
}
