package com.solvalio.sb.indirect;

import com.solvalio.pdf.PDFException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The page tree of a catalog and the catalog's other objects, sorted into the groups of a
 * linearized file: objects needed before the first page (heads), the page-tree nodes, and
 * everything else (unordered).
 */
public class CatalogPageTree {
	private final IndirectCatalog catalog;
	private final IndirectPageTree root;

	public CatalogPageTree(IndirectCatalog catalog, IndirectPageTree root) {
		this.catalog = catalog;
		this.root = root;
	}

	public IndirectPageTree getRoot() {
		return root;
	}

	/**
	 * Document-level objects needed to open the document (viewer preferences, open action,
	 * threads, form), plus the outlines when the document opens with them shown. The catalog itself
	 * is not included.
	 */
	public List<IndirectObject> collectHeads(ObjectStore store) throws PDFException {
		// The LinkedHashSet keeps the order in which the objects are reached and drops duplicates
		// shared by several entries.
		Set<IndirectObject> heads = new LinkedHashSet<IndirectObject>(catalog.getCatalogReferences().getPrimaryRefs(store));
		// The outlines go into exactly one group: here when the document opens showing them,
		// otherwise into collectUnordered.
		if (catalog.getCatalogReferences().usesOutlines())
			heads.addAll(catalog.getCatalogReferences().getOutlineRefs(store));
		// Removed because references can lead back to the catalog, which is placed on its own.
		heads.remove(catalog);
		return new ArrayList<IndirectObject>(heads);
	}

	/**
	 * Everything else reached from the catalog: the remaining catalog entries, the page-tree nodes
	 * and what they reference, and the outlines when they are not needed at open.
	 */
	public Collection<IndirectObject> collectUnordered(ObjectStore store) throws PDFException {
		// Same ordered, duplicate-free set as in collectHeads.
		Set<IndirectObject> other = new LinkedHashSet<IndirectObject>(catalog.getCatalogReferences().getOtherRefs(store));
		// This is the reverse of the test in collectHeads, so the outlines are never in both
		// groups.
		if (!catalog.getCatalogReferences().usesOutlines())
			other.addAll(catalog.getCatalogReferences().getOutlineRefs(store));
		// The root is added explicitly, because collect() adds only the nodes below it and what
		// the nodes reference.
		other.add(root);
		root.getPageTreeContent().collect(store, other);
		// The catalog is removed last, because any of the steps above may have reached it.
		other.remove(catalog);
		return other;
	}

	/** The page-tree nodes, root first. */
	public List<IndirectObject> collectPages(ObjectStore store) throws PDFException {
		return root.getPageTreeContent().collectNodes(store);
	}

	/** True when the root node lists the pages directly. */
	public boolean isFlatPageTree() throws PDFException {
		// Uses the catalog's own store, not a caller-supplied one.
		return root.getPageTreeContent().isFlat(catalog.getStore());
	}
}
