package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io2.DocumentParser;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Base for values holding other objects. The parent link carries change notices, document and
 * owning-reference lookups upward.
 */
public abstract class PdfContainer extends PdfValue implements Iterable<PdfObject> {

	protected PdfValue parent;

	/** The headless reference that holds this container, if any. */
	protected PdfReference holder;

	public abstract PdfObject getFirstEntry();

	public abstract void collectIndirects(Hashtable<PdfObject, PdfReference> vReplacedObjects) throws PDFException;

	public abstract void collectIndirectsWithPrefix(Hashtable<PdfObject, PdfReference> vReplacedObjects, String prefix)
			throws PDFException;

	public abstract PdfContainer duplicate();

	public abstract boolean containsReference(PdfObject ref, Set<PdfObject> processed) throws PDFException;

	/** A shallow copy without a parent. */
	public abstract PdfObject copy();

	/** Other names of duplicate, copyObject, copyWithPrefix, collectIndirects, containsReference and createCursor. */
	public PdfContainer copyWithChildren() {
		return duplicate();
	}

	public PdfValue deepCopy(Hashtable<PdfObject, PdfReference> table) throws PDFException {
		return copyObject(table);
	}

	public PdfValue deepCopy(Hashtable<PdfObject, PdfReference> table, String prefix) throws PDFException {
		return copyWithPrefix(table, prefix);
	}

	public void replaceReferences(Hashtable<PdfObject, PdfReference> table) throws PDFException {
		collectIndirects(table);
	}

	public void replaceReferences(Hashtable<PdfObject, PdfReference> table, String prefix) throws PDFException {
		collectIndirectsWithPrefix(table, prefix);
	}

	public boolean equalsVisited(PdfObject obj, Set<PdfObject> seen) throws PDFException {
		return containsReference(obj, seen);
	}

	public EntryIterator entryIterator() {
		return createCursor();
	}

	/**
	 * A change notice climbs the parent chain until a value without a parent.
	 */
	protected void notifyParent() {
		if (parent != null) {
			parent.objectChanged(this);
		}
	}

	@Override
	public void objectChanged(PdfObject obj) {
		notifyParent();
	}

	public void setParent(PdfValue parent) {
		this.parent = parent;
	}

	/**
	 * Sets what this container finds its document through. Null detaches it from the value holding
	 * it (e.g. before it is moved into another dictionary, whose putEntry links it again); the
	 * reference of an indirect object stays.
	 */
	public void setParser(Parseable source) {
		if (source == null) {
			parent = null;
		} else if (source instanceof PdfReference) {
			holder = (PdfReference) source;
		} else if (source instanceof PdfValue) {
			parent = (PdfValue) source;
		}
	}

	/** Other names of setParent, getParent and notifyParent. */
	public void setOwner(PdfValue owner) {
		setParent(owner);
	}

	public PdfValue getOwner() {
		return parent;
	}

	public void markModified() {
		notifyParent();
	}

	/** Records the reference that holds this container directly. */
	public void setReference(PdfReference ref) {
		holder = ref;
	}

	public PdfReference getIndirectHolder() {
		return getReference();
	}

	public PdfReference getIndirectReference() {
		return getReference();
	}

	@Override
	public DocumentParser getDocument() {
		// A container without a parent has no document and gives null.
		if (parent != null) {
			return parent.getDocument();
		}
		// An indirect object finds its document through the reference that holds it.
		if (holder != null) {
			return holder.getDocument();
		}
		return null;
	}

	/** The document of this container, also for an indirect object that has no parent. */
	public DocumentParser getParser() {
		DocumentParser doc = getDocument();
		if (doc == null && holder != null)
			doc = holder.getDocument();
		return doc;
	}

	/** What holds this container: its own reference when it is an indirect object, else its parent. */
	public PdfValue getSourceObject() {
		if (holder != null)
			return holder;
		return parent;
	}

	/** The object number of the reference that holds this container, or 0 for a direct object. */
	public int getObjectNumber() {
		PdfReference ref = getReference();
		return ref == null ? 0 : ref.getObjectNumber();
	}

	@Override
	public PdfReference getReference() {
		if (holder != null)
			return holder;
		if (parent != null) {
			return parent.getReference();
		}
		return null;
	}

	@Override
	public PdfValue getParent() {
		return parent;
	}

	@Override
	public abstract PdfContainer.ObjectIterator iterator();
	

	public abstract EntryIterator createCursor();

	@Override
	protected void collectReferences(Set<PdfReference> refs) throws PDFException {
		ObjectIterator i = iterator();

		while (i.hasNext()) {
			PdfObject obj = i.next();
			if (obj instanceof PdfReference) {
				if (refs.contains(obj)) {
					continue;
				}
				PdfReference ref = (PdfReference) obj;
				refs.add(ref);
				obj = ref.resolve();
			}
			if (obj instanceof PdfContainer) {
				((PdfContainer) obj).collectReferences(refs);
			}
		}
	}

	public interface ObjectIterator extends Iterator<PdfObject> {
		@Override
		public abstract PdfObject next();

		@Override
		public abstract boolean hasNext();
		

	}
	
	public interface EntryIterator {
		public boolean hasMore();
		public EntryRef getCursor();

		/** Same as hasMore(). */
		default boolean hasNext() {
			return hasMore();
		}

		/** Same as getCursor(): returns the current slot and moves on. */
		default EntryRef next() {
			return getCursor();
		}
	}
	
	/**
	 * Lets a caller replace or remove a reference in place while walking with a cursor.
	 */
	public interface EntryRef {
		public PdfReference getObject();
		public void setObject(PdfReference obj);
		public void removeObject();

		/** Same as getObject(). */
		default PdfReference getReference() {
			return getObject();
		}
	}

	
}
