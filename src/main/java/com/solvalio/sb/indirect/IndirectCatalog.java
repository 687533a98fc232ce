/*
 * Wraps the catalog's CatalogReferences as an indirect object and builds the CatalogPageTree from
 * its /Pages entry on demand. The first getPageTree call resolves the root through the store and
 * caches the result, so later calls reuse the same root and the same grouping.
 */
package com.solvalio.sb.indirect;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.writer.SigningException;

/**
 * Indirect object holding the document catalog.
 */
public class IndirectCatalog extends SimpleIndirectObject {
	private final CatalogReferences references;
	/**
	 * Stays null until the first getPageTree call, and the lazy set-up has no locking.
	 */
	private CatalogPageTree pageTree;

	public IndirectCatalog(CatalogReferences references, int objectNumber, ObjectStore store) {
		super(objectNumber, store);
		this.references = references;
	}

	@Override
	public ObjectContent getContent() {
		return references;
	}

	public CatalogReferences getCatalogReferences() {
		return references;
	}

	/**
	 * The page tree of the catalog together with the document-level objects, grouped for the
	 * linearized layout.
	 */
	public CatalogPageTree getPageTree() throws PDFException {
		if (pageTree == null) {
			// getRaw leaves an indirect Pages value as a PdfReference, so the store can wrap it.
			PdfObject pages = references.getDictionary().getRaw("Pages");
			// Anything other than a reference, including a direct dictionary or no value at all,
			// leads to the SigningException.
			if (!(pages instanceof PdfReference))
				throw new SigningException("The catalog has no indirect Pages entry.");
			IndirectPageTree root = getStore().resolvePageTree((PdfReference) pages);
			pageTree = new CatalogPageTree(this, root);
		}
		return pageTree;
	}
}
