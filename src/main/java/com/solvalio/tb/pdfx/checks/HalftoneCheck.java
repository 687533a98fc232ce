package com.solvalio.tb.pdfx.checks;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PageInfo;
import com.solvalio.tb.parser.PdfaDocument;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Checks for disallowed halftone dictionaries.  Type 1 and 5 are permitted, but no other types.  A HalftoneName
 * is not permitted either.
 */
public class HalftoneCheck implements ComplianceCheck {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "Remove Halftones";
	}
	
	private void collectGraphicsStates(Set<PdfDictionary> gsDicts, Set<PdfDictionary> visited, PdfDictionary source) throws PDFException {
		// The set guards against revisiting a dictionary.
		if (!visited.add(source))
			return;
		
		PdfObject pageResources = source.getResolved("Resources");
		if (pageResources instanceof PdfDictionary) {
			PdfDictionary resources = (PdfDictionary) pageResources;
			pageResources = resources.getResolved("ExtGState");
			if (pageResources instanceof PdfDictionary) {
				for (Enumeration<String> itKeys = ((PdfDictionary) pageResources).getKeys(); itKeys.hasMoreElements(); ) {
					PdfObject res = ((PdfDictionary) pageResources).getResolved(itKeys.nextElement());
					if (res instanceof PdfDictionary)
						gsDicts.add((PdfDictionary) res);
				}
			}
			
			pageResources = resources.getResolved("XObject");
			// Each form XObject in the XObject resource dictionary is passed as the source, so its
			// own Resources entry is what gets read.
			if (pageResources instanceof PdfDictionary) {
				for (Enumeration<String> itKeys = ((PdfDictionary) pageResources).getKeys(); itKeys.hasMoreElements(); ) {
					PdfObject res = ((PdfDictionary) pageResources).getResolved(itKeys.nextElement());
					if (res instanceof PdfDictionary)
						collectGraphicsStates(gsDicts, visited, (PdfDictionary) res);
				}
			}
			}
	}

	private void collectPageStates(PdfaDocument doc, Set<PdfDictionary> gsDicts, Set<PdfDictionary> visited) throws PDFException {
		for (PageInfo pageInfo : doc.pages) {
			PdfDictionary page = pageInfo.pageDict;
			
			// Inherited resources are reached by climbing Parent links to the root of the page
			// tree.
			while (page != null) {
				PdfObject pageResources = page.getResolved("Resources");
				if (pageResources instanceof PdfDictionary) {
					PdfDictionary resources = (PdfDictionary) pageResources;
					pageResources = resources.getResolved("ExtGState");
					if (pageResources instanceof PdfDictionary) {
						for (Enumeration<String> itKeys = ((PdfDictionary) pageResources).getKeys(); itKeys.hasMoreElements(); ) {
							PdfObject res = ((PdfDictionary) pageResources).getResolved(itKeys.nextElement());
							if (res instanceof PdfDictionary)
								gsDicts.add((PdfDictionary) res);
						}
					}
					
					pageResources = resources.getResolved("XObject");
					if (pageResources instanceof PdfDictionary) {
						for (Enumeration<String> itKeys = ((PdfDictionary) pageResources).getKeys(); itKeys.hasMoreElements(); ) {
							PdfObject res = ((PdfDictionary) pageResources).getResolved(itKeys.nextElement());
							if (res instanceof PdfDictionary)
								collectGraphicsStates(gsDicts, visited, (PdfDictionary) res);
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
	 * @throws ConformanceException as per the method contract.
	 */
	@Override
	public void check(PdfaDocument doc, ErrorHandler handler) throws PDFException, ConformanceException {

		Set<PdfDictionary> gsDicts = new HashSet<PdfDictionary>();
		collectPageStates(doc, gsDicts, new HashSet<PdfDictionary>());

		for (Iterator<PdfDictionary> it = gsDicts.iterator(); it.hasNext();) {
			PdfDictionary gsState = it.next();

			// Every collected graphics state is treated as fixable, so a disallowed halftone is
			// always removed as well as reported.
			reportHalftone(gsState, true, handler);
		}
	}

	/**
	 * Determine if the graphics state contains an disallowed halftone.  Other aspects of the halftone dictionary are
	 * checked at other points.
	 * 
	 * @param state the graphics state dictionary
	 * @return true if the halftone is not permitted
	 * @throws PDFException 
	 */
	private boolean isDisallowedHalftone(PdfDictionary state) throws PDFException {
		// Without a halftone dictionary there is nothing to check
		PdfObject halftone = state.getResolved("HT");
		// A halftone given as a stream or a name is not examined, because only dictionary
		// halftones are tested.
		if (halftone instanceof PdfDictionary) {
			PdfObject halftypeObj = ((PdfDictionary) halftone).getResolved("HalftoneType");
			// A HalftoneType that is missing or not a number is not rejected on its own; the
			// HalftoneName test below still applies.
			if (halftypeObj instanceof PdfNumber2) {
				int halftype = ((PdfNumber2) halftypeObj).intValue();
				if (halftype != 1 && halftype != 5)
					return true;
			}
			
			// A HalftoneName disallows even type 1 or type 5 halftones.
			if (((PdfDictionary) halftone).getResolved("HalftoneName") != null)
				return true;
		}
		
		return false;
	}

	private void reportHalftone(PdfDictionary gsState, boolean canFix, ErrorHandler handler) throws PDFException {
		if (isDisallowedHalftone(gsState)) {
			if (canFix)
				gsState.removeIgnoreCase("HT");
			handler.addResult(new PageEntry("Halftones", "Disllowed Halftone type used", -1, true, canFix));
		}
	}
}
