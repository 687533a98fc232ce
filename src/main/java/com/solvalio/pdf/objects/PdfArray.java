package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.xml.Attributes2;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Elements are stored as given, so references stay unresolved until a getter resolves them.
 * Containers added through the mutators get this array as parent.
 */
public class PdfArray extends PdfContainer implements Iterable<PdfObject> {
	/**
	 * Holds all elements of the PDF Array
	 */
	private Vector<PdfObject> elements = new Vector<PdfObject>();

	/**
	 * Default constructor
	 */
	public PdfArray() {
	}

	/**
	 * Add a new element to the array.
	 * 
	 * @param obj
	 *            The new element.
	 */
	public void add(PdfObject obj) {
		elements.addElement(obj);
		/* Set the given element's parent, if it is a PdfContainer. */
		if (obj instanceof PdfContainer)
			((PdfContainer) obj).setParent(this);

		// Called after the parent is set, so listeners see the array already holding the new
		// element.
		notifyParent();
	}

	/**
	 * Create a reference to the given value with PdfReference.create and add
	 * it to the end of the array.
	 * 
	 * @param value
	 *            The value to reference.
	 * @return The added reference.
	 * @throws PDFException
	 */
	public PdfReference addReference(PdfObject value) throws PDFException {
		PdfReference ref = PdfReference.create(this, value);
		add(ref);
		return ref;
	}
	
	/* Sets (overwrites) the element at iIndex to a reference to value. */
	public PdfReference insertReference(int iIndex, PdfObject value) throws PDFException {
		PdfReference ref = PdfReference.create(this, value);
		setElement(iIndex, ref);
		return ref;
	}
	
	/**
	 * Unlike insertReference, this shifts the element at iIndexOf and all later ones up by one.
	 */
	public PdfReference insertReferenceAt(PdfObject value, int iIndexOf) throws PDFException {
		PdfReference ref = PdfReference.create(this, value);
		insertElement(ref, iIndexOf);
		return ref;
	}
	
	public void insertElement(PdfObject obj, int iIndex) {
		elements.insertElementAt(obj, iIndex);
		if (obj instanceof PdfContainer)
			((PdfContainer) obj).setParent(this);
		
		notifyParent();
	}

	public int size() {
		return elements.size();
	}

	/**
	 * Get an element from the array.
	 * 
	 * @param i
	 *            The index of the element.
	 * @return The element.
	 */
	public PdfObject getElement(int i) {
		return elements.get(i);
	}

	/**
	 * Get an element from the array, resolving it if it is a reference.
	 * 
	 * @param i
	 *            The index of the element
	 * @return The resolved element.
	 * @throws PDFException
	 */
	public PdfObject getResolved(int i) throws PDFException {
		return elements.elementAt(i).resolve();
	}

	/**
	 * Get an element, resolve it, and return its value
	 * 
	 * @param index
	 *            The index of the element
	 * @param valueType
	 *            The type of the value for naive type checking.
	 * @return the resolved value, or <code>null</code> if it is missing or a null object.
	 * @throws PDFException 
	 * @throws InvalidPdfObjectException if the value is of another type.
	 */
	public <T> T getValueAs(int index, Class<T> valueType) throws PDFException, InvalidPdfObjectException {
		PdfObject obj = elements.elementAt(index).resolve();
		if (obj == null || obj instanceof PdfNull)
			return null;
		if (valueType.isInstance(obj))
			return valueType.cast(obj);
		throw new InvalidPdfObjectException();
	}

	/**
	 * Set an element of the array, overwriting any one already at that index.
	 * If the size of the array is less than the specified index, it is dynamically
	 * resized.
	 * 
	 * @param iIndex
	 *            The index of the element to set.
	 * @param obj
	 *            The new element
	 */
	public void setElement(int iIndex, PdfObject obj) {
		// Growing with setSize fills the gap with nulls. Setting index 5 on a 2-element array
		// leaves indices 2 to 4 null.
		if (elements.size() <= iIndex)
			elements.setSize(iIndex + 1);
		
		elements.set(iIndex, obj);
		
		if (obj instanceof PdfContainer)
			((PdfContainer) obj).setParent(this);
		
		notifyParent();
	}

	/**
	 * Remove and return the object at position iIndex.
	 * @param iIndex
	 * @return the removed element
	 */
	public PdfObject removeElement(int iIndex) {
		// The removed container's parent is cleared so it stops reporting changes to this array.
		PdfObject obj = elements.remove(iIndex);
		if (obj instanceof PdfContainer)
			((PdfContainer) obj).setParent((PdfValue) null);
		notifyParent();
		return obj;
	}

	/**
	 * Write the PDF Array to an output stream. This is used to serialize the
	 * PDF document.
	 * 
	 * @param out
	 *            The stream to output to.
	 * @param securityHandler
	 *            The security handler for counting or encrypting strings or
	 *            streams.
	 * @param iObjNum
	 *            The object number of the WRITER, used for setting up
	 *            encryption if required.
	 * @param iGenNum
	 *            The generation number of the WRITER.
	 * @throws IOException
	 * @throws PDFException
	 */
	@Override
	public void writeEncrypted(ContentWriter out, StandardSecurityHandler securityHandler, int iObjNum, int iGenNum)
			throws IOException, PDFException {
		out.write('[');

		for (int i = 0; i < elements.size(); i++) {
			PdfObject obj = elements.get(i);
			// No separator before the first element. A newline goes before indices 15, 31, 47 and
			// so on, a space before every other one.
			if (i > 0)
				if ((i + 1) % 16 == 0)
					out.write('\n');
				else
					out.write(' ');
			
			// Null slots left by setElement produce no text, only their separator.
			if (obj != null) {
				obj.writeTo(out, securityHandler, iObjNum, iGenNum);
			}
		}

		out.write(']');
	}

	/**
	 * Recursively encrypt all strings and streams.
	 */
	@Override
	public void encryptAll(StandardSecurityHandler securityHandler, int iObjNum, int iGenNum) throws PDFException {
		for (int i = 0; i < elements.size(); i++) {
			PdfObject obj = elements.get(i);
			if (obj != null)
				obj.encryptAll(securityHandler, iObjNum, iGenNum);
		}
	}

	/**
	 * Copy this array without attaching it to any parent.
	 */
	@Override
	public PdfObject copy() {
		/*
		 * To do a shallow copy, create a new array and copy each element
		 * directly but leave the parent as null.
		 */
		PdfArray ret = new PdfArray();
		ret.parent = null;
		// A new Vector with the same element objects. Resizing the copy leaves the original alone,
		// but nested containers are shared and still name the original as parent.
		ret.elements = new Vector<PdfObject>(elements);
		return ret;
	}

	/* The prefix is not used by arrays. */
	@Override
	public PdfValue copyWithPrefix(Hashtable<PdfObject, PdfReference> visitedObjects, String prefix) throws PDFException {
		return copyObject(visitedObjects);
	}

	/**
	 * Create a copy of this array whose elements are copied in turn, reusing
	 * the references already recorded in visitedObjects.
	 */
	@Override
	public PdfValue copyObject(Hashtable<PdfObject, PdfReference> visitedObjects) throws PDFException {
		// The copy's Vector is separate, so collectIndirects below replaces elements in the copy
		// only.
		PdfArray ret = (PdfArray) copy();

		/* Go through the elements, and link or reconstruct them. */
		ret.collectIndirects(visitedObjects);

		return ret;
	}

	/* The prefix is not used by arrays. */
	@Override
	public void collectIndirectsWithPrefix(Hashtable<PdfObject, PdfReference> visitedObjects, String prefix) throws PDFException {
		collectIndirects(visitedObjects);
	}

	/**
	 * Replace each value element of this array by its copy and make this array
	 * the parent of copied containers.
	 */
	@Override
	public void collectIndirects(Hashtable<PdfObject, PdfReference> visitedObjects) throws PDFException {

		// Replaces the Vector first so the element swaps below never reach a Vector shared with
		// the array this one was copied from.
		elements = new Vector<PdfObject>(elements);

		PdfValue objValue;
		for (int i = 0; i < elements.size(); i++) {
			PdfObject obj = elements.get(i);

			// Elements that are not PdfValue are kept as they are.
			if (obj instanceof PdfValue) {
				objValue = (PdfValue) obj;

				// References already in visitedObjects map to the same copy, so a target reached
				// twice is copied once and cycles end.
				objValue = objValue.copyObject(visitedObjects);

				obj = objValue;
				
				if (obj instanceof PdfContainer)
					((PdfContainer)obj).setParent(this);
			}

			elements.set(i, obj);
		}
	}

	/**
	 * Compares this array with obj element by element. For each element of
	 * this array:
	 * <ul>
	 * <li>If the element is a reference that has been seen before, it is
	 * skipped. Otherwise it is added to the seen references and resolved.</li>
	 * <li>If the element is a container, 'containsReference' is called on it
	 * with the resolved element of obj.</li>
	 * <li>Any other element is compared by value with the resolved element of
	 * obj.</li>
	 * </ul>
	 * Returns 'false' if obj is not an array of the same size or any element
	 * differs.
	 */
	@Override
	public boolean containsReference(PdfObject obj, Set<PdfObject> seenRefs) throws PDFException {
		if (obj instanceof PdfArray) {
			PdfArray testArray = (PdfArray) obj;

			/* Simplest case: number of elements differs. */
			if (elements.size() != testArray.elements.size())
				return false;

			for (int i = 0; i < elements.size(); i++) {
				PdfObject objCheck = elements.get(i);
				// A reference already in seenRefs is skipped and counts as matching. This ends
				// cycles through self-referencing structures.
				if (objCheck instanceof PdfReference) {
					if (seenRefs.contains(objCheck))
						continue;
					else {
						seenRefs.add(objCheck);
						objCheck = objCheck.resolve();
					}
				}

				// The other array's element is always resolved, and its references are not added
				// to seenRefs. Null gap slots match only each other.
				PdfObject objTest = testArray.elements.get(i);
				if (objCheck == null || objTest == null) {
					if (objCheck != objTest)
						return false;
					continue;
				}
				objTest = objTest.resolve();

				if (objCheck instanceof PdfContainer) {
					if (((PdfContainer) objCheck).containsReference(objTest, seenRefs) == false)
						return false;
				} else if (objCheck.equalsValue(objTest) == false)
					return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * <p>
	 * Returns 'true' if the two arrays (this and obj) have the same value:
	 * the two arrays must have the same number of elements and the
	 * corresponding resolved elements must also be equal.
	 * </p>
	 * 
	 * @param obj
	 *            The object to compare with.
	 * @return 'true' if the arrays are equal by value.
	 */
	@Override
	public boolean equalsValue(PdfObject obj) throws PDFException {
		if (obj instanceof PdfArray) {
			PdfArray testArray = (PdfArray) obj;

			if (elements.size() != testArray.elements.size())
				return false;

			for (int i = 0; i < elements.size(); i++) {
				// Both sides are resolved, so a reference equals the value it points to.
				PdfObject objCheck = elements.get(i);
				PdfObject objTest = testArray.elements.get(i);
				if (objCheck == null || objTest == null) {
					if (objCheck != objTest)
						return false;
					continue;
				}
				objCheck = objCheck.resolve();
				objTest = objTest.resolve();

				if (objCheck.equalsValue(objTest) == false)
					return false;
			}

			return true;
		} else
			return false;
	}

	/**
	 * Write a list of floats separated by spaces inside an object array.
	 * 
	 * @param content
	 *            The content writer.
	 * @param floats
	 *            The floats to write
	 */
	public static void writeFloats(ContentStreamWriter content, float[] floats) {

		// Write array
		content.writeByte('[');
		for (int i = 0; i < floats.length; i++) {
			float obj = floats[i];
			if (i > 0)
				if ((i + 1) % 16 == 0)
					content.writeByte('\n');
				else
					content.writeByte(' ');
			
			PdfNumber.writeValue(content, obj);
			content.writeString("");
		}
		content.writeByte(']');
	}
	
	/**
	 * Same layout as writeTo: a newline before every 16th element, a space before the others.
	 */
	@Override
	public void write(PdfContentBase writer) throws PDFException {
		// Write array
		writer.writeByte('[');
		for (int i = 0; i < size(); i++) {
			PdfObject obj = getElement(i);
			if (i > 0)
				if ((i + 1) % 16 == 0)
					writer.writeByte('\n');
				else
					writer.writeByte(' ');
			
			if (obj != null)
				obj.write(writer);
		}
		writer.writeByte(']');
	}
	
	/**
	 * Iterate over the elements of the array as they are stored, without
	 * resolving references. Removal is not supported.
	 */
	@Override
	public ObjectIterator iterator() {
		// Yields stored elements, references included, without resolving them.
		return new ElementIterator();
	}
	
	/**
	 * Create a cursor over the reference slots of this array, including those
	 * of nested containers.
	 */
	@Override
	public EntryIterator createCursor() {
		return new NestedIterator();
	};

	private class ElementIterator implements ObjectIterator {
		Iterator<PdfObject> iterator;
		
		public ElementIterator() {
			iterator = elements.iterator();
		}
		
		@Override
		public PdfObject next() {
			return iterator.next();
		}

		@Override
		public boolean hasNext() {
			return iterator.hasNext();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
		
	}

	/**
	 * Nested containers are duplicated recursively and all other elements are shared. add makes
	 * the new array the parent of each duplicate.
	 */
	@Override
	public PdfContainer duplicate() {
		PdfArray dest = new PdfArray();
		
		for (PdfObject obj : elements) {
			if (obj instanceof PdfContainer)
				dest.add(((PdfContainer) obj).duplicate());
			else
				dest.add(obj);
		}
		
		return dest;
	}

	/**
	 * Ensure that this array has length iLength. If it currently has more elements
	 * than iLength, they are removed from the end. If there are fewer elements, nothing changes.
	 * @param iLength
	 */
	public void truncate(int iLength) {
		// A negative length is treated as 0, which empties the array.
		if (iLength < 0)
			iLength = 0;
		
		for (int i = elements.size(); i > iLength; i--) {
			// Removes from the end so the remaining indices never shift. Each removed container's
			// parent is cleared.
			PdfObject obj = elements.remove(i - 1);
			if (obj instanceof PdfContainer)
				((PdfContainer) obj).setParent((PdfValue) null);
		}
		// Runs even when nothing was removed.
		notifyParent();
	}
	
	@Override
	public Attributes2 toDictionaryEntry(String key) throws PDFException {
		// Each element is resolved first and gets the same key. Elements that return null, such as
		// PdfNull2, are left out.
		Attributes2 a = new Attributes2("ARRAY");
		a.setAttribute("KEY", key);
		
		for (int i = 0; i < size(); i++) {
			if (getElement(i) == null)
				continue;
			Attributes2 b = getResolved(i).toDictionaryEntry(key);
			if (b != null)
				a.addChild(b);
		}
		
		return a;
	}
	
	/**
	 * Walks, in order, the direct reference slots of this array and the cursors of nested
	 * containers. Containers without entries are skipped.
	 */
	private class NestedIterator implements EntryIterator {
		/**
		 * Starts at -1 so the first advance lands on index 0.
		 */
		private int iIndex = -1;
		private EntryIterator nested;
		private EntryRef iCursor;
		
		public NestedIterator() {
			advance();
		}

		private void advance() {
			// A null cursor with iIndex still inside the array means iIndex points at a direct
			// reference.
			iCursor = null;
			if (nested != null) {
				if (nested.hasMore()) {
					iCursor = nested.getCursor();
				} else {
					// The nested container is used up, so the loop below moves past it.
					nested = null;
				}
			}
			if (nested == null) {
				while (true) {
					if (++iIndex >= elements.size())
						return;
					
					Object obj = elements.get(iIndex);
					
					if (obj instanceof PdfReference)
						return;
					
					if (obj instanceof PdfContainer) {
						nested = ((PdfContainer)obj).createCursor();
						if (nested.hasMore()) {
							iCursor = nested.getCursor();
							return;
						}
					}
				}
			}
		}

		@Override
		public boolean hasMore() {
			// Ends only when no nested cursor is pending and the index has passed the last
			// element.
			if (iCursor == null && iIndex >= elements.size())
				return false;
			
			return true;
		}

		@Override
		public EntryRef getCursor() {
			EntryRef out;
			// The index and pending cursor are saved before advance moves past them.
			int iTemp = iIndex;
			out = iCursor;
			advance();
			if (out == null) {
				// No nested cursor, so the saved index is a direct reference of this array.
				return new ReferenceSlot(iTemp);
			}
			
			return out;
		}
	}

	/**
	 * A slot for one index of this array. getObject's cast needs that index to still hold a
	 * reference.
	 */
	private class ReferenceSlot implements EntryRef {
		private int iIndex;

		public ReferenceSlot(int index) {
			this.iIndex = index;
		}

		@Override
		public PdfReference getObject() {
			return (PdfReference) elements.get(iIndex);
		}

		@Override
		public void setObject(PdfReference ref) {
			elements.set(iIndex, ref);
		}

		@Override
		public void removeObject() {
			// Puts PdfNull in the slot instead of removing it, so later indices and other slots
			// stay valid.
			elements.set(iIndex, new PdfNull());
		}
	}

	/** The first element, or null when the array is empty. */
	@Override
	public PdfObject getFirstEntry() {
		return elements.isEmpty() ? null : elements.get(0);
	}

	/**
	 * The element at index i with references resolved; null when a reference cannot
	 * be resolved.
	 */
	public PdfObject get(int i) {
		PdfObject obj = elements.get(i);
		try {
			return obj == null ? null : obj.resolve();
		} catch (PDFException e) {
			return null;
		}
	}

	/** Other names of get, getElement, getValueAs, setElement, removeElement, add, addReference, insertElement and size. */
	public PdfObject getObject(int i) { return get(i); }
	/** The element as stored (a reference stays a reference), like getElement. */
	public PdfObject getItem(int i) { return getElement(i); }
	public PdfObject getAt(int i) { return getElement(i); }
	public PdfObject getResolvedAt(int i) { return get(i); }
	public PdfObject getRaw(int i) { return getElement(i); }
	public PdfObject getUnresolved(int i) { return getElement(i); }

	/** The resolved element at index i if it is a dictionary, else null. */
	public PdfDictionary getDictionary(int i) {
		PdfObject obj = get(i);
		return obj instanceof PdfDictionary ? (PdfDictionary) obj : null;
	}

	public <T> T getAs(int index, Class<T> valueType) throws PDFException, InvalidPdfObjectException {
		return getValueAs(index, valueType);
	}

	public void set(int i, PdfObject obj) { setElement(i, obj); }

	/** Makes value an indirect object and puts its reference at index i, as PdfDictionary.addIndirect does for a key. */
	public PdfReference makeIndirect(int i, PdfObject value) throws PDFException {
		PdfReference ref = PdfReference.create(this, value);
		set(i, ref);
		return ref;
	}
	public PdfObject remove(int i) { return removeElement(i); }
	public PdfObject removeAt(int i) { return removeElement(i); }
	public void append(PdfObject obj) { add(obj); }
	public PdfReference addIndirect(PdfObject value) throws PDFException { return addReference(value); }
	public void insert(PdfObject obj, int i) { insertElement(obj, i); }
	public void insert(int i, PdfObject obj) { insertElement(obj, i); }
	public void insertAt(PdfObject obj, int i) { insertElement(obj, i); }
	public int getSize() { return size(); }

	public boolean contains(PdfObject obj) {
		return elements.contains(obj);
	}

	public int indexOf(PdfObject obj) {
		return elements.indexOf(obj);
	}
}
