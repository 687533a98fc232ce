package com.solvalio.tb.pdfx.checks;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

import java.util.HashSet;
import java.util.Set;

/**
 * PDF/X does not allow for execution of actions.
 * 
 * Check document for open actions, document action and page actions
 * 
 */
public class ActionsCheck implements ComplianceCheck {
	/**
	 * Entry titles; outline actions reuse the annotation title.
	 */
	private static final String ACTIONS_DOC = "Document contains actions"; //$NON-NLS-1$
	private static final String ACTIONS_FIELD = "Document contains field actions"; //$NON-NLS-1$
	private static final String ACTIONS_ANNOT = "Document contains annotation actions"; //$NON-NLS-1$

	@Override
	public String getDescription() {
		return "PDF/X does not permit actions in a PDF document."; //$NON-NLS-1$
	}

	@Override
	public void check(PdfaDocument doc, ErrorHandler reporter) throws PDFException {
		// check outline for each node and all children for any actions
		PdfObject outlineObj = doc.catalog.getResolved("Outlines"); //$NON-NLS-1$
		// Outlines that are not a dictionary are skipped without error.
		if (outlineObj instanceof PdfDictionary) {
			PdfDictionary outline = (PdfDictionary) outlineObj;
			/*
			 * Check for any action that exist in the outline
			 */
			checkOutline(outline, doc, reporter, new HashSet<PdfDictionary>());
		}

		// check for open action
		if (doc.catalog.getResolved("OpenAction") != null) { //$NON-NLS-1$
			reporter.addResult(new PageEntry(ACTIONS_DOC, "Document Open Action not permitted", -1, true)); //$NON-NLS-1$
			if(doc.isTagged())
				doc.catalog.removeIgnoreCase("OpenAction"); //$NON-NLS-1$
		}

		// check for document-wide additional actions
		if (doc.catalog.getResolved("AA") != null) { //$NON-NLS-1$
			reporter.addResult(new PageEntry(ACTIONS_DOC, "Document Additional Actions not permitted", -1, true)); //$NON-NLS-1$
			if(doc.isTagged())
				doc.catalog.removeIgnoreCase("AA"); //$NON-NLS-1$
		}

		// scan through all form fields to check their actions
		PdfObject acroformObj = doc.catalog.getResolved("AcroForm"); //$NON-NLS-1$
		if (acroformObj instanceof PdfDictionary) {
			PdfObject fieldsObj = ((PdfDictionary) acroformObj).getResolved("Fields"); //$NON-NLS-1$
			if (fieldsObj instanceof PdfArray) {
				PdfArray fields = (PdfArray) fieldsObj;
				// Only top-level fields are checked; Kids are not visited.
				for (int i = 0; i < fields.size(); i++) {
					PdfObject fieldObj = fields.get(i);
					if (fieldObj instanceof PdfDictionary) {
						PdfDictionary field = (PdfDictionary) fieldObj;

						// check for field actions
						if (field.getResolved("AA") != null) { //$NON-NLS-1$
							reporter.addResult(new PageEntry(ACTIONS_FIELD, "Fields with actions not permitted", -1, true)); //$NON-NLS-1$
							if(doc.isTagged())
								field.removeIgnoreCase("AA"); //$NON-NLS-1$
						}
					}
				}
			}
		}

		// scan through all page annotations for main action and destination
		for (int i = 0; i < doc.pages.size(); i++) {
			PdfObject annots = doc.pages.get(i).pageDict.getResolved("Annots"); //$NON-NLS-1$
			if (annots instanceof PdfArray) {
				PdfArray annotArray = (PdfArray) annots;
				for (int j = 0; j < annotArray.size(); j++) {
					PdfObject annotObj = annotArray.get(j);
					if (annotObj instanceof PdfDictionary) {
						PdfDictionary annotDict = (PdfDictionary) annotObj;
						// Destinations count as actions here too; tagged mode removes both keys
						// even when only one is present.
						if (annotDict.getResolved("A") != null || annotDict.getResolved("Dest") != null) { //$NON-NLS-1$ //$NON-NLS-2$
							reporter.addResult(new PageEntry(ACTIONS_ANNOT, "Annotations with actions not permitted", i + 1, true)); //$NON-NLS-1$
							if(doc.isTagged()){
								annotDict.removeIgnoreCase("A"); //$NON-NLS-1$
								annotDict.removeIgnoreCase("Dest"); //$NON-NLS-1$
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Checks an outline node and its descendants; the tracker is shared across the whole walk so
	 * every node is visited at most once.
	 */
	private void checkOutline(PdfDictionary outline, PdfaDocument doc, ErrorHandler reporter, Set<PdfDictionary> tracker) throws PDFException {
		// do not check an outline node that has already been checked, to avoid an infinite loop
		if (tracker.contains(outline))
			return;
		tracker.add(outline);

		// check the main action and destination
		if (outline.getResolved("A") != null || outline.getResolved("Dest") != null) { //$NON-NLS-1$ //$NON-NLS-2$
			reporter.addResult(new PageEntry(ACTIONS_ANNOT, "Document Outlines with actions not permitted", -1, true));  //$NON-NLS-1$
			if(doc.isTagged()){
				outline.removeIgnoreCase("A"); //$NON-NLS-1$
				outline.removeIgnoreCase("Dest"); //$NON-NLS-1$
			}
		}

		// scan through child document outline nodes
		PdfObject child = outline.getResolved("First"); //$NON-NLS-1$
		PdfObject last = outline.getResolved("Last"); //$NON-NLS-1$
		// Siblings are followed through Next until the node identical to Last; the tracker stops
		// cycles within a child's subtree, and a Next chain that loops back to a visited node
		// ends the walk at this level.
		while (child instanceof PdfDictionary) {
			PdfDictionary childOutline = (PdfDictionary) child;
			if (tracker.contains(childOutline))
				break;
			checkOutline(childOutline, doc, reporter, tracker);

			// on to the next outline node at this level of heirarchy
			if (child == last)
				break;
			child = childOutline.getResolved("Next"); //$NON-NLS-1$
		}
	}
}
