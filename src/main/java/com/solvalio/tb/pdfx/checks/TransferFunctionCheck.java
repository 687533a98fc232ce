/*
 * Strips the TR and TR2 entries from the graphics state dictionaries that the pages can reach.
 * collectPageResources visits each page and then its chain of Parent dictionaries. At each level
 * it gathers the dictionaries in ExtGState and hands every XObject and Pattern resource to
 * collectResources, which reads that object's own Resources and recurses the same way. check then
 * edits every gathered dictionary, whether or not the document is tagged.
 */
package com.solvalio.tb.pdfx.checks;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PageInfo;
import com.solvalio.tb.parser.PdfaDocument;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * Removes transfer functions (TR and TR2) from the graphics state dictionaries used by the pages.
 */
public class TransferFunctionCheck implements ComplianceCheck {

	/**
	 * Message for transfer functions
	 */
	public static final String TRANSFER_FUNCTIONS_MESSAGE = "Transfer functions not permitted";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return TRANSFER_FUNCTIONS_MESSAGE;
	}

	private void collectResources(Set<PdfDictionary> gsDicts, Set<PdfDictionary> visited, PdfDictionary source) throws PDFException {
		// The visited set is checked first, so a form or pattern listed by several pages, or
		// reached again through its own resources, is read only once and the recursion ends.
		if (visited.contains(source))
			return;

		visited.add(source);

		PdfObject pageResources = source.getResolved("Resources");
		if (pageResources instanceof PdfDictionary) {
			PdfDictionary resources = (PdfDictionary) pageResources;
			pageResources = resources.getResolved("ExtGState");
			// Only dictionary values are kept; a graphics state entry that resolves to anything
			// else is skipped.
			if (pageResources instanceof PdfDictionary) {
				for (Enumeration<String> itKeys = ((PdfDictionary) pageResources).getKeys(); itKeys.hasMoreElements();) {
					PdfObject res = ((PdfDictionary) pageResources).getResolved(itKeys.nextElement());
					if (res instanceof PdfDictionary)
						gsDicts.add((PdfDictionary) res);
				}
			}

			pageResources = resources.getResolved("XObject");
			if (pageResources instanceof PdfDictionary) {
				for (Enumeration<String> itKeys = ((PdfDictionary) pageResources).getKeys(); itKeys.hasMoreElements();) {
					PdfObject res = ((PdfDictionary) pageResources).getResolved(itKeys.nextElement());
					if (res instanceof PdfDictionary)
						collectResources(gsDicts, visited, (PdfDictionary) res);
				}
			}

			// Patterns are followed as well as forms, because a pattern carries its own Resources,
			// and the graphics states in them would otherwise be missed.
			pageResources = resources.getResolved("Pattern");
			if (pageResources instanceof PdfDictionary) {
				for (Enumeration<String> itKeys = ((PdfDictionary) pageResources).getKeys(); itKeys.hasMoreElements();) {
					PdfObject res = ((PdfDictionary) pageResources).getResolved(itKeys.nextElement());
					if (res instanceof PdfDictionary)
						collectResources(gsDicts, visited, (PdfDictionary) res);
				}
			}
		}
	}

	/**
	 * Pages are not added to visited, so Parent dictionaries shared by pages are read once per
	 * page, and the gsDicts set absorbs the repeated finds.
	 */
	private void collectPageResources(PdfaDocument doc, Set<PdfDictionary> gsDicts, Set<PdfDictionary> visited) throws PDFException {
		for (PageInfo pageInfo : doc.pages) {
			PdfDictionary page = pageInfo.pageDict;

			// Climbing the chain picks up resources declared on page tree nodes, e.g. page →
			// intermediate Pages node → root Pages. The climb stops when Parent is absent or not a
			// dictionary.
			while (page != null) {
				PdfObject pageResources = page.getResolved("Resources");
				if (pageResources instanceof PdfDictionary) {
					PdfDictionary resources = (PdfDictionary) pageResources;
					pageResources = resources.getResolved("ExtGState");
					if (pageResources instanceof PdfDictionary) {
						for (Enumeration<String> itKeys = ((PdfDictionary) pageResources).getKeys(); itKeys.hasMoreElements();) {
							PdfObject res = ((PdfDictionary) pageResources).getResolved(itKeys.nextElement());
							if (res instanceof PdfDictionary)
								gsDicts.add((PdfDictionary) res);
						}
					}

					pageResources = resources.getResolved("XObject");
					if (pageResources instanceof PdfDictionary) {
						for (Enumeration<String> itKeys = ((PdfDictionary) pageResources).getKeys(); itKeys.hasMoreElements();) {
							PdfObject res = ((PdfDictionary) pageResources).getResolved(itKeys.nextElement());
							if (res instanceof PdfDictionary)
								collectResources(gsDicts, visited, (PdfDictionary) res);
						}
					}

					pageResources = resources.getResolved("Pattern");
					if (pageResources instanceof PdfDictionary) {
						for (Enumeration<String> itKeys = ((PdfDictionary) pageResources).getKeys(); itKeys.hasMoreElements();) {
							PdfObject res = ((PdfDictionary) pageResources).getResolved(itKeys.nextElement());
							if (res instanceof PdfDictionary)
								collectResources(gsDicts, visited, (PdfDictionary) res);
						}
					}
				}

				PdfObject parent = page.getResolved("Parent");
				if (parent instanceof PdfDictionary)
					page = (PdfDictionary) parent;
				else
					page = null;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws ConformanceException
	 */
	@Override
	public void check(PdfaDocument doc, ErrorHandler handler) throws PDFException, ConformanceException {

		Set<PdfDictionary> gsDicts = new HashSet<PdfDictionary>();
		// A fresh visited set on each call keeps forms seen in an earlier run from being skipped.
		collectPageResources(doc, gsDicts, new HashSet<PdfDictionary>());

		// Each collected dictionary is changed in place, so the removal shows on every page that
		// shares that graphics state.
		for (PdfDictionary dict : gsDicts) {
			dict.removeIgnoreCase("TR");
			dict.removeIgnoreCase("TR2");
		}
	}

}
