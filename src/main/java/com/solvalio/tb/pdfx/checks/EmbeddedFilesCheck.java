/*
 * Flags embedded files in two places: an EmbeddedFiles entry in the catalog's Names dictionary,
 * and an EF entry in any Filespec dictionary reached by walking the object graph from the catalog.
 * Each finding becomes a PageEntry that records whether the options allow a fix. The entry is
 * removed only when the document is also tagged. The walk shares one visited set of references, so
 * each indirect object is examined once.
 */
package com.solvalio.tb.pdfx.checks;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.db.compliance.ComplianceOptions;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * Check that no embedded files are present.
 * 
 */
public class EmbeddedFilesCheck implements ComplianceCheck {

	/**
	 * Conformance state used.
	 */
	private ComplianceOptions checkState;

	/**
	 * Create an embedded files conformance check.
	 * 
	 * @param checkState the conformance state to use.
	 */
	public EmbeddedFilesCheck(ComplianceOptions checkState) {
		this.checkState = checkState;
	}

	/**
	 * Create an embedded files conformance check that uses default compliance options.
	 */
	public EmbeddedFilesCheck() {
		checkState = new ComplianceOptions();
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "Embedded Files";
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws ConformanceException
	 */
	@Override
	public void check(PdfaDocument doc, ErrorHandler handler) throws PDFException, ConformanceException {
		PdfObject nameObj = doc.catalog.getResolved("Names");
		if (nameObj instanceof PdfDictionary) {
			PdfDictionary nameDict = (PdfDictionary) nameObj;

			PdfObject efDict = nameDict.getResolved("EmbeddedFiles");
			if (efDict != null) {
				// Fixability comes only from the options, where an embedded-files option of 0
				// allows it. The result records canFix even for an untagged document where nothing
				// is removed.
				boolean canFix = checkState.getEmbeddedFilesOption() == 0;
				// Removal happens before the graph walk below, so once removed, the tree under
				// this key is no longer reached through the Names dictionary.
				if (doc.isTagged() && canFix) {
					nameDict.removeIgnoreCase("EmbeddedFiles");
				}
				handler.addResult(new PageEntry(title(), "EmbeddedFiles key not allowed in Name dictionary", -1, true, canFix));
			}
		}

		Set<PdfReference> visited = new HashSet<PdfReference>();
		// The tagged flag travels down as canFixDoc, so each Filespec follows the same rule as the
		// Names entry.
		checkDictionary(doc.catalog, handler, visited, doc.isTagged());

	}

	private void checkDictionary(PdfDictionary dict, ErrorHandler handler, Set<PdfReference> visited, boolean canFixDoc) throws PDFException {

		try {
			PdfName type = dict.getAs("Type", PdfName.class);
			if (type != null && type.isNameEqual("Filespec") && dict.getResolved("EF") != null) {
				boolean canFix = checkState.getEmbeddedFilesOption() == 0;
				if (canFixDoc && canFix) {
					// EF is removed before this dictionary's values are enumerated, so the removed
					// embedded-file entries are not walked.
					dict.removeIgnoreCase("EF");
				}
				handler.addResult(new PageEntry(title(), "EF key not allowed in Filespec dictionary", -1, true, canFix));
			}
		} catch (InvalidPdfObjectException e) {
			// Type is not a name; continue with the values
		}

		for (Enumeration<PdfObject> itValues = dict.getValues(); itValues.hasMoreElements();)
			checkObject(itValues.nextElement(), handler, visited, canFixDoc);
	}

	private void checkObject(PdfObject obj, ErrorHandler handler, Set<PdfReference> visited, boolean canFixDoc) throws PDFException {

		if (obj instanceof PdfReference) {
			// A reference seen before is skipped without resolving it, which also stops cycles;
			// direct objects are not deduplicated.
			if (visited.contains((PdfReference) obj)) {
				return;
			}
			visited.add((PdfReference) obj);

			obj = obj.resolve();
		}

		if (obj instanceof PdfContainer) {
			if (obj instanceof PdfDictionary)
				checkDictionary((PdfDictionary) obj, handler, visited, canFixDoc);

			if (obj instanceof PdfArray)
				checkArray((PdfArray) obj, handler, visited, canFixDoc);
		}
	}

	private void checkArray(PdfArray array, ErrorHandler handler, Set<PdfReference> visited, boolean canFixDoc) throws PDFException {
		for (int i = 0; i < array.size(); ++i)
			checkObject(array.get(i), handler, visited, canFixDoc);
	}

	private String title() {
		// Results are titled with the description, "Embedded Files".
		return getDescription();
	}
}
