package com.solvalio.sb.indirect;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfContainer.EntryIterator;
import com.solvalio.pdf.objects.PdfContainer.EntryRef;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.writer.SigningException;

import java.util.Map;
import java.util.Set;

/**
 * Content made of a container (dictionary or array) whose references lead to other indirect
 * objects. It can collect the objects it reaches and, after the objects have been renumbered,
 * point its references at the new numbers.
 */
public abstract class DocumentVisitor implements ObjectContent {

	/**
	 * Decides which reached objects are collected. The default collector skips pages, page-tree
	 * nodes and the catalog: those are placed by the page tree and the page graph, so following
	 * e.g. an annotation's /P or a destination would otherwise pull every page into one set.
	 */
	public static class Collector {
		/**
		 * Accepts everything except pages, page-tree nodes and the catalog. Override to widen or
		 * narrow what collect() follows.
		 */
		public boolean accept(IndirectObject object) {
			return !(object instanceof IndirectPage || object instanceof IndirectPageTree || object instanceof IndirectCatalog);
		}
	}

	/** The container whose references are visited. */
	public abstract PdfContainer getContainer();

	@Override
	public PdfObject getPdfObject() {
		return getContainer();
	}

	/**
	 * Adds every object reached from this content (directly or through other collected objects) to
	 * the set. An object already in the set is not visited again, which also ends reference cycles.
	 */
	public void collect(ObjectStore store, Set<IndirectObject> set, Collector collector) throws PDFException {
		visitContainer(getContainer(), store, set, collector);
	}

	/**
	 * Visits all references in the container, including those inside nested direct containers.
	 */
	protected void visitContainer(PdfContainer container, ObjectStore store, Set<IndirectObject> set, Collector collector) throws PDFException {
		// A null container contributes nothing.
		if (container == null)
			return;
		for (EntryIterator entries = container.createCursor(); entries.hasMore();) {
			EntryRef entry = entries.getCursor();
			// Entries that are not references give null and are skipped. Nested direct containers
			// are reached through the cursor.
			PdfReference ref = entry.getObject();
			if (ref != null)
				visitReference(ref, store, set, collector);
		}
	}

	/**
	 * Wraps the referenced object, adds it to the set when the collector accepts it and then
	 * visits its own references.
	 */
	protected void visitReference(PdfReference ref, ObjectStore store, Set<IndirectObject> set, Collector collector) throws PDFException {
		// References the store cannot resolve are ignored.
		IndirectObject object = store.resolveObject(ref);
		// A null collector accepts every object.
		if (object == null || (collector != null && !collector.accept(object)))
			return;
		// The object is added before its own references are visited. A second visit then stops
		// here, which ends cycles and avoids repeated work.
		if (!set.add(object))
			return;
		ObjectContent content = object.getContent();
		// The guard keeps this content from collecting itself again when an object's content is
		// this visitor.
		if (content instanceof DocumentVisitor && content != this)
			((DocumentVisitor) content).collect(store, set, collector);
	}

	/**
	 * Points each reference of the container at the renumbered object that replaces it. The map is
	 * keyed by the old object numbers. A reference to an object that is not written is replaced
	 * by null.
	 */
	public void resolve(Map<Integer, IndirectObject> objectsByNumber) throws SigningException {
		// Run only after every written object has its new number: the map is keyed by old numbers,
		// and getReference() gives the new one.
		PdfContainer container = getContainer();
		if (container == null)
			return;
		for (EntryIterator entries = container.createCursor(); entries.hasMore();) {
			EntryRef entry = entries.getCursor();
			PdfReference ref = entry.getObject();
			if (ref == null)
				continue;
			IndirectObject target = objectsByNumber.get(ref.getNumber());
			// A reference to an object absent from the map is removed, not left pointing at a
			// stale number.
			if (target != null)
				entry.setObject(target.getReference());
			else
				entry.removeObject();
		}
	}
}
