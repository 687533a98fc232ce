package com.solvalio.sb.indirect;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Content of a page-tree node (/Type /Pages).
 */
public class PageTreeContent extends DictionaryReferences {
	/**
	 * Set by the IndirectPageTree constructor; null if this content is never wrapped.
	 */
	private IndirectPageTree holder;

	public PageTreeContent(PdfDictionary dictionary) throws PDFException {
		super(dictionary);
	}

	void setHolder(IndirectPageTree holder) {
		this.holder = holder;
	}

	/** The indirect object holding this node, or null before it is wrapped. */
	public IndirectPageTree getHolder() {
		return holder;
	}

	/** The kids of this node wrapped as indirect objects (pages and page-tree nodes). */
	public List<IndirectObject> getKids(ObjectStore store) throws PDFException {
		List<IndirectObject> kids = new ArrayList<IndirectObject>();
		// Kids may be an indirect array, so it is resolved once before the type check.
		PdfObject value = dictionary.getRaw("Kids");
		if (value instanceof PdfReference)
			value = ((PdfReference) value).resolve();
		// A missing or non-array Kids gives an empty list.
		if (value instanceof PdfArray) {
			PdfArray array = (PdfArray) value;
			for (int i = 0; i < array.size(); i++) {
				PdfObject kid = array.getRaw(i);
				// Direct kids are skipped, as are references the store cannot resolve.
				if (kid instanceof PdfReference) {
					IndirectObject object = store.resolveObject((PdfReference) kid);
					if (object != null)
						kids.add(object);
				}
			}
		}
		return kids;
	}

	/**
	 * Adds the page-tree nodes below this one and the objects referenced by this node and those
	 * nodes (inherited resources and the like) to the set. Pages are not added.
	 */
	public void collect(ObjectStore store, Set<IndirectObject> set) throws PDFException {
		collectOwn(store, set);
		// Only page-tree kids are followed, so pages never enter the set. set.add failing means
		// the node was already visited, which stops cycles.
		for (IndirectObject kid : getKids(store)) {
			if (kid instanceof IndirectPageTree && set.add(kid))
				((IndirectPageTree) kid).getPageTreeContent().collect(store, set);
		}
	}

	/** Objects referenced by this node itself, apart from its kids and its parent. */
	protected void collectOwn(ObjectStore store, Set<IndirectObject> set) throws PDFException {
		Enumeration<String> keys = dictionary.getKeys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			// Both keys are matched case-insensitively. Kids are handled by collect(), and Parent
			// would lead back up the tree.
			if (!"kids".equalsIgnoreCase(key) && !"parent".equalsIgnoreCase(key))
				collectNamed(key, store, set);
		}
	}

	/** This node (when wrapped) and all page-tree nodes below it, parents before children. */
	public List<IndirectObject> collectNodes(ObjectStore store) throws PDFException {
		Set<IndirectObject> nodes = new LinkedHashSet<IndirectObject>();
		// This node comes first, so the root precedes its subtree.
		if (holder != null)
			nodes.add(holder);
		addNodes(store, nodes);
		return new ArrayList<IndirectObject>(nodes);
	}

	private void addNodes(ObjectStore store, Set<IndirectObject> nodes) throws PDFException {
		// Depth first, each node added before its children. The set check stops cycles and nodes
		// listed twice.
		for (IndirectObject kid : getKids(store)) {
			if (kid instanceof IndirectPageTree && nodes.add(kid))
				((IndirectPageTree) kid).getPageTreeContent().addNodes(store, nodes);
		}
	}

	/** True when every kid of this node is a page (no nested page-tree nodes). */
	public boolean isFlat(ObjectStore store) throws PDFException {
		// A node with no kids, or only pages, counts as flat.
		for (IndirectObject kid : getKids(store)) {
			if (kid instanceof IndirectPageTree)
				return false;
		}
		return true;
	}
}
