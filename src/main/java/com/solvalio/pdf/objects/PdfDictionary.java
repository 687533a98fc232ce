package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

public class PdfDictionary extends PdfContainer {
	/**
	 * Keys exactly as given; this table drives writing, iteration, size and equality, so a key's
	 * original case is what reaches the output.
	 */
	protected Hashtable<String, PdfObject> entries;
	/**
	 * Lower-cased key to value, used by the case-insensitive lookups; every change to entries must
	 * be mirrored here or lookups go stale.
	 */
	protected Hashtable<String, PdfObject> lowerEntries;

	// Determines whether this dictionary should be encrypted
	private boolean encrypt = true;

	/** Optional hook that mergeFrom applies to every direct value it copies. */
	public interface Merger {
		public void mergeValue(PdfObject value, Hashtable<PdfObject, PdfReference> mapped) throws PDFException;
	}

	private Merger merger;

	public void setMerger(Merger merger) {
		this.merger = merger;
	}

	public Merger getMerger() {
		return merger;
	}

	/** Default constructor making an empty dictionary.
	 */
	public PdfDictionary() {
		entries = new Hashtable<String, PdfObject>();
		lowerEntries = new Hashtable<String, PdfObject>();
	}

	/** Construct this dictionary from the given hashtable
	 */
	public PdfDictionary(Hashtable<String, PdfObject> entries) {
		this.entries = entries;
		this.lowerEntries = new Hashtable<String, PdfObject>();

		// Build the lower-case index from the supplied table, which is kept by reference rather
		// than copied; keys differing only in case collapse to one index slot, and the last one
		// enumerated wins.
		Enumeration<String> elms = entries.keys();
		while (elms.hasMoreElements()) {
			String key = elms.nextElement();
			lowerEntries.put(key.toLowerCase(), entries.get(key));
		}
	}

	/** Add the given value to the dictionary.  The 'value' will be written as an
	 * indirect reference and the reference will be added to the dictionary
	 * using key 'key'.
	 * @param key the key for this value in the dictionary
	 * @param value the value to add as an indirect ref
	 */
	public PdfReference addIndirect(String key, PdfObject value) throws PDFException {
		PdfReference ref = PdfReference.create(this, value);
		putEntry(key, ref);
		return ref;
	}

	/** Add the given value to the dictionary using the key provided
	 *
	 * @param key the name of the object when retrieving from the dictionary
	 * @param value the value to put in the dictionary
	 */
	public void putEntry(String key, PdfObject value) {
		// Two keys differing only in case, such as "Type" and "type", both stay in entries but
		// share one lower-case slot, so getResolved returns whichever was put last.
		lowerEntries.put(key.toLowerCase(), value);
		entries.put(key, value);

		if (value instanceof PdfContainer) {
			PdfContainer container = (PdfContainer)value;

			// In dev mode a container may belong to only one dictionary; re-adding it under this
			// same dictionary is allowed.
			if (LicenseValidator.isDevEnabled() && container.getOwner() != null && container.getOwner() != this) {
				throw new RuntimeException();
			}

			container.setOwner(this);
		}

		// Runs after the owner is set.
		markModified();
	}

	/** Retrieve the text of a string entry in this dictionary, or null if the
	 * entry is missing or is not a string.
	 *
	 * @param key the key of the value you want to return
	 * @return the value of the dictionary entry
	 */
	public String getText(String key) throws PDFException{
		PdfObject val = getResolved(key);
		// Null both for a missing key and for a value of another type, so callers cannot tell the
		// two apart.
		return val != null && val instanceof PdfString ? ((PdfString)val).getValue() : null;
	}

	/** Retrieves the value of an entry, but resolves any references. Use this by
	 * default when returning values to the user of the library
	 */
	public PdfObject getResolved(String key) throws PDFException {
		// Case-insensitive lookup; resolve() follows references to their final value.
		PdfObject v = lowerEntries.get(key.toLowerCase());
		if (v == null)
			return null;
		return v.resolve();
	}
	
	/**
	 * Returns null for a missing key or a PdfNull value, and throws InvalidPdfObjectException when
	 * the resolved value is of another class.
	 */
	public <T> T getAs(String key, Class<T> requiredClass) throws PDFException, InvalidPdfObjectException{
		PdfObject pdfObject = getResolved(key);
		
		if (pdfObject == null || pdfObject instanceof PdfNull){
			return null;
		}
		
		if (!requiredClass.isInstance(pdfObject)){
			throw new InvalidPdfObjectException();
		}
		
		return requiredClass.cast(pdfObject);
	}

	/**
	 * The value of an entry with references resolved (keys compared without regard to
	 * case); null when it is missing or a reference cannot be resolved.
	 */
	public PdfObject get(String key) {
		try {
			return getResolved(key);
		} catch (PDFException e) {
			return null;
		}
	}

	/** Other names of get, getRaw, getText, putEntry, addIndirect, removeIgnoreCase, copy, mergeFrom and setEncrypt. */
	public PdfObject find(String key) { return get(key); }
	public PdfObject lookup(String key) { return get(key); }
	public PdfObject getObject(String key) { return get(key); }
	public PdfObject getValue(String key) { return get(key); }
	public PdfObject getEntry(String key) { return get(key); }

	/** Other name of getResolved. */
	public PdfObject getResolvedEntry(String key) throws PDFException { return getResolved(key); }

	/** The entries written out for debug output; same as toString. */
	public String describe() { return toString(); }

	/**
	 * For a font dictionary: the reference of the embedded font program (FontFile, FontFile2 or
	 * FontFile3 of its FontDescriptor), or null when the font program is not an indirect object.
	 */
	public PdfReference getFontFile() {
		try {
			PdfObject desc = getResolved("FontDescriptor");
			if (desc instanceof PdfDictionary) {
				String[] keys = {"FontFile", "FontFile2", "FontFile3"};
				for (String key : keys) {
					PdfObject file = ((PdfDictionary) desc).getRaw(key);
					if (file instanceof PdfReference)
						return (PdfReference) file;
				}
			}
		} catch (PDFException e) {
			com.solvalio.util.LicenseValidator.logThrowable(e);
		}
		return null;
	}
	public PdfObject getFirst(String key) { return get(key); }
	public PdfObject peek(String key) { return getRaw(key); }
	public String getString(String key) throws PDFException { return getText(key); }
	public void put(String key, PdfObject value) { putEntry(key, value); }
	public void set(String key, PdfObject value) { putEntry(key, value); }
	public void setEntry(String key, PdfObject value) { putEntry(key, value); }
	public PdfReference putIndirect(String key, PdfObject value) throws PDFException { return addIndirect(key, value); }
	public void remove(String key) { removeIgnoreCase(key); }
	public void removeKey(String key) { removeIgnoreCase(key); }
	public void removeEntry(String key) { removeIgnoreCase(key); }
	public void delete(String key) { removeIgnoreCase(key); }
	public PdfObject cloneObject() { return copy(); }
	public void putAllEntries(PdfDictionary dict, Hashtable<PdfObject, PdfReference> mapped) throws PDFException { mergeFrom(dict, mapped); }
	public void setEncrypted(boolean encrypt) { setEncrypt(encrypt); }
	public DocumentParser getStore() { return getDocument(); }

	/** Retrieves an entry as it is stored, without resolving any references.
	 * Keys are compared in a case insensitive manner.
	 */
	public PdfObject getRaw(String key) {
		return lowerEntries.get(key.toLowerCase());
	}

	/** retrieve the target of a reference, but do not traverse the chain of
	 * references.
	 */
	public PdfObject getDereferenced(String key) throws PDFException {
		// Only one hop is taken for a reference; a direct value is resolved instead.
		PdfObject v = getRaw(key);
		if (v != null) {
			if (v instanceof PdfReference) {
				v = ((PdfReference)v).getTarget();
			}
			else
				v = v.resolve();
		}

		return v;
	}

	/** Retrieve the value for a key, and do not compare keys in a case insensitive
	 * manner.
	 */
	public PdfObject getOriginal(String key) {
		return entries.get(key);
	}

	/** Retrieve the resolved value for a key, and do not compare keys in a case
	 * insensitive manner.
	 */
	public PdfObject getResolvedExact(String key) throws PDFException {
		PdfObject ret = entries.get(key);
		if (ret != null)
			ret = ret.resolve();
		return ret;
	}

	/** Retrieves an enumeration that will iterate through all the keys in this
	 * dictionary.
	 *
	 * @return all of the keys in this dictionary
	 */
	public Enumeration<String> getKeys() {
		return entries.keys();
	}

	/** Retrieves an enumeration that will iterate through all the values in this
	 * dictionary.
	 *
	 * @return all of the values in this dictionary
	 */
	public Enumeration<PdfObject> getValues() {
		return entries.elements();
	}

	/** Remove the value corresponding to the given key.
	 *
	 * @param key that corresponds to the PdfObject you want to remove
	 */
	public void removeIgnoreCase(String key) {
		// The lower-case slot is removed case-insensitively, but the scan below drops only the
		// first key StringUtil.isEqual matches, and the loop stops there.
		PdfObject v = lowerEntries.remove(key.toLowerCase());
		Enumeration<String> keys = entries.keys();
		while (keys.hasMoreElements()) {
			String k = keys.nextElement();
			if (StringUtil.isEqual((Object) k, (Object) key)) {
				entries.remove(k);
				break;
			}
		}

		// The removed value is taken from the lower-case table, so the owner is cleared on
		// whatever that slot held.
		if (v instanceof PdfContainer)
			((PdfContainer)v).setOwner((PdfValue)null);
		
		markModified();
	}

	/** Remove the value corresponding to the given key, and do not compare keys
	 * in a case insensitive manner.
	 *
	 * @param key that corresponds to the PdfObject you want to remove
	 */
	public void removeExact(String key) {
		// Exact-case removal, but the shared lower-case slot is dropped too, so another key of
		// differing case loses its case-insensitive lookup.
		PdfObject v = entries.remove(key);
		lowerEntries.remove(key.toLowerCase());

		if (v instanceof PdfContainer)
			((PdfContainer)v).setOwner((PdfValue)null);
		
		markModified();
	}

	/**
	 * Removes all key/value pairs from this dictionary.
	 */
	public void clear(){
		Enumeration<String> keys = entries.keys();
		while(keys.hasMoreElements()){
			String k = keys.nextElement();
			lowerEntries.remove(k.toLowerCase());
			PdfObject v = entries.remove(k);
			if (v instanceof PdfContainer)
				((PdfContainer)v).setOwner((PdfValue) null);
		}
		
		markModified();
	}

	/**
	 * Use this method to declare that the dictionary being written should not
	 * be encrypted, even if the content stream is.
	 *
	 * @param _encrypt Set to false to force this dictionary to bypass encryption.
	 */
	public void setEncrypt(boolean _encrypt) {
		encrypt = _encrypt;
	}

	/** Write this entire PdfDictionary to the given ContentWriter, using the
	 * given encryptor.
	 * @param writer ContentWriter that receives the dictionary data
	 * @param encryptor StandardSecurityHandler to be used for encryption
	 * @param objNum object number used for encryption
	 * @param generation generation number used for encryption
	 * @throws IOException if there is a problem writing the data
	 * @throws PDFException if there is a problem related to the encryption of
	 * data
	 */
	@Override
	public void writeEncrypted(ContentWriter writer, StandardSecurityHandler encryptor, int objNum, int generation)
	throws IOException, PDFException {

		writer.writeText("<<\n");

		// A dictionary marked unencrypted writes all of its values, nested ones included, without
		// the handler.
		if (!encrypt)
			encryptor = null;

		for (Enumeration<String> e = entries.keys(); e.hasMoreElements();) {
			String key = e.nextElement();
			PdfObject value = entries.get(key);

			// Do not write keys with null values
			if (value.resolve() == null)
				continue;

			PdfName.writeEscaped(writer, key);
			writer.write(' ');
			// The same object and generation numbers are passed down, so nested strings are
			// encrypted with this object's key.
			value.write(writer, encryptor, objNum, generation);
			
			writer.writeText("\n");
		}
		writer.writeText(">>");
	}

	/**
	 * Write this dictionary into the specified content buffer.
	 *
	 * @param buf Writeable ContentBuffer to write the dictionary data
	 */
	@Override
	public void write(PdfContentBase buf) throws PDFException {
		buf.writeText("<<\n");

		for (Enumeration<String> e = entries.keys(); e.hasMoreElements();) {
			String key = e.nextElement();
			PdfObject value = entries.get(key);

			// Skip references that are not writable
			if (value instanceof PdfReference && !((PdfReference)value).isWritable()) {
				continue;
			}

			PdfName.writeEscaped(buf, key);
			buf.writeByte(' ');
			value.write(buf);
			buf.writeText("\n");
		}

		buf.writeText(">>");
	}
	
	@Override
	public void encryptAll(StandardSecurityHandler enc, int obj, int gen) throws PDFException{
		// Each encrypt pass asks detectEncryption first, which may switch encryption off for good.
		if (!detectEncryption())
			return;
		
		for (Enumeration<PdfObject> e = entries.elements(); e.hasMoreElements();) {
			e.nextElement().encryptAll(enc, obj, gen);
		}
	}
	
	@Override
	public void encryptStrings(StandardSecurityHandler enc, int obj, int gen) throws PDFException{
		if (!detectEncryption())
			return;
		
		for (Enumeration<String> e = entries.keys(); e.hasMoreElements();) {
			String k = e.nextElement();
			PdfObject v = entries.get(k);
			if (v instanceof PdfString) {
				PdfString str = (PdfString)v;
				// Strings get their dictionary key as well, so encryptWithKey can treat particular
				// keys differently.
				str.encryptWithKey(enc, obj, gen, k);
			}
			else
				v.encryptAll(enc, obj, gen);
		}
	}
	
	@Override
	public void encryptExceptContents(StandardSecurityHandler enc, int obj, int gen) throws PDFException{
		if (!detectEncryption())
			return;
		
		// Compared by identity, so only the exact object that Contents resolves to is skipped; an
		// equal copy elsewhere is still encrypted.
		PdfObject contents = getResolved("Contents");
		for (Enumeration<PdfObject> e = entries.elements(); e.hasMoreElements();) {
			PdfObject v = e.nextElement();
			if (v != contents)
				v.encryptExceptContents(enc, obj, gen);
		}
	}
	
	private boolean detectEncryption() throws PDFException{
		// Once false, encrypt never returns to true here; only setEncrypt can restore it.
		if (encrypt) {	// a dictionary with Filter, O and U entries is left unencrypted
			// Filter, O and U together mark a dictionary as an encryption dictionary, which must
			// stay readable.
			if (getResolved("Filter") != null && getResolved("O") != null && getResolved("U") != null)
				encrypt = false;
		}
		return encrypt;
	}

	/** Copy into this dictionary the entries of the given dictionary that are
	 * missing here; nested dictionaries present in both are merged.
	 */
	public void mergeFrom(PdfDictionary dict, Hashtable<PdfObject, PdfReference> mapped) throws PDFException {
		if (dict == null)
			return;
		
		for (Enumeration<String> i = dict.entries.keys(); i.hasMoreElements();) {
			String key = i.nextElement();
			// An existing key, matched case-insensitively, is never overwritten; only nested
			// dictionaries present on both sides are merged deeper.
			PdfObject v = getResolved(key);
			if (v == null) {
				PdfObject merge = dict.getResolvedExact(key);
				// The raw value decides whether the copy stays indirect; the resolved value
				// supplies the content.
				PdfObject raw = dict.getRaw(key);
				// Copy direct containers so that later changes do not affect the source
				if (merge instanceof PdfDictionary) {
					// Shallow copy: its children are still shared, and replaceReferences then maps
					// them through the table.
					merge = ((PdfDictionary)merge).copy();
					((PdfDictionary)merge).replaceReferences(mapped);
				}
				else if (merge instanceof PdfArray) {
					merge = ((PdfArray)merge).copy();
					((PdfArray)merge).replaceReferences(mapped);
				}
				if (raw instanceof PdfReference) {
					addIndirect(key, merge);
				}
				else {
					if (merge instanceof PdfValue && getMerger() != null)
						getMerger().mergeValue(merge, mapped);
					
					putEntry(key, merge);
				}
			}
			else if (v instanceof PdfDictionary) {
				PdfObject vDest = dict.getResolvedExact(key);
				if (vDest instanceof PdfDictionary)
					((PdfDictionary)v).mergeFrom((PdfDictionary)vDest, mapped);
			}
		}
		
		markModified();
	}

	/** Get the number of entries in this dictionary.
	 *
	 * @return number of entries
	 */
	public int size() {
		return entries.size();
	}

	/** Create a copy of this dictionary.  The new dictionary will contains
	 * references to the same objects as this dictionary.
	 */
	@Override
	public PdfObject copy() {
		PdfDictionary dict = new PdfDictionary();
		// The copy starts unowned; its entries, however, still name this dictionary or earlier
		// owners as their owner.
		dict.parent = null;
		dict.entries = new Hashtable<String, PdfObject>(entries);
		dict.lowerEntries = new Hashtable<String, PdfObject>(lowerEntries);
		return dict;
	}

	/** Create a copy of this PdfDictionary whose values are replaced using the
	 * given table.
	 */
	@Override
	public PdfValue deepCopy(Hashtable<PdfObject, PdfReference> stable) throws PDFException {
		return deepCopy(stable, "");
	}

	@Override
    public PdfValue deepCopy(Hashtable<PdfObject, PdfReference> stable, String nullKey) throws PDFException {
	    PdfDictionary dict = (PdfDictionary)copy();
		// The copy's own tables are independent, so replacing references cannot change this
		// dictionary.
		dict.replaceReferences(stable, nullKey);
		return dict;
    }
	
	/** Replace all references in this dictionary with the corresponding value
	 * in the given table.
	 */
	@Override
	public void replaceReferences(Hashtable<PdfObject, PdfReference> table) throws PDFException {
		replaceReferences(table, "");
	}

	@Override
    public void replaceReferences(Hashtable<PdfObject, PdfReference> table, String nullKey) throws PDFException {
		// If a removal key is used, nuke it!
		if (!StringUtil.isEmpty((Object) nullKey))
			removeIgnoreCase(nullKey);

		Enumeration<String> keys = entries.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			PdfObject v = entries.get(key);
			if (v instanceof PdfValue) {
				// Each value is replaced by its deep copy; a null result keeps the original value.
				PdfValue c = ((PdfValue)v).copyWithPrefix(table, nullKey);
				if (c instanceof PdfContainer) {
					((PdfContainer)c).setOwner(this);
				}
				if (c != null) {
					// Overwriting an existing key does not change the Hashtable's structure, so
					// the live key enumeration stays valid.
					entries.put(key, c);
					lowerEntries.put(key.toLowerCase(), c);
				}
			}
		}
	}

	/** Merge 'src' into 'dst' -- the source dict is not modified.  The resulting
	 * dictionary will have any keys from 'src' that are not present in 'dst'.
	 * For keys that are present in both dictionaries, the value is left
	 * unmodified if neither is a dictionary. If both have a corresponding value
	 * that is a dictionary, then the two dictionaries are merged.
	 *
	 * @param dst the dictionary that will be modified
	 * @param src the dictionary that is describing how to change 'dst'
	 * @return the result of merging 'src' and 'dst'
	 */
	public static PdfObject merge(PdfObject dst, PdfObject src) throws PDFException {
		// visited makes sure each destination value is merged only once, so cyclic structures
		// terminate.
		return mergeInto(dst, src, new Hashtable<PdfObject, PdfObject>());
	}

	private static PdfObject mergeInto(PdfObject dst, PdfObject src, Hashtable<PdfObject, PdfObject> visited) throws PDFException {
		if (dst == null && src != null)
			return src;
		if (src == null)
			return dst;

		if (dst instanceof PdfDictionary && src instanceof PdfDictionary) {

			PdfDictionary dstDict = (PdfDictionary)dst;
			PdfDictionary srcDict = (PdfDictionary)src;
			for (Enumeration<String> e = srcDict.getKeys(); e.hasMoreElements();) {
				String key = e.nextElement();
				PdfObject dstVal = dstDict.getResolved(key);
				PdfObject copy = null;
				if (dstVal != null)
					copy = visited.get(dstVal);
				if (copy == null) {
					if (dstVal == null) {
						// Missing values are taken raw, so a reference is shared rather than
						// resolved; direct containers are copied shallowly.
						dstVal = srcDict.getRaw(key);
						if (dstVal instanceof PdfDictionary) {
							dstVal = ((PdfDictionary)dstVal).copy();
						}
						else if (dstVal instanceof PdfArray) {
							dstVal = ((PdfArray)dstVal).copy();
						}
						// The copy is recorded so a later key that resolves to it is not merged
						// again.
						visited.put(dstVal, dstVal);
						dstDict.putEntry(key, dstVal);
					}
					else {
						visited.put(dstVal, dstVal);
						mergeInto(dstVal, srcDict.getResolved(key), visited);
					}
				}
			}
			return dstDict;
		}
		return dst;
	}

	/** Compare this <code>PdfDictionary</code> to another for equality.
	 *
	 *  @param pdfObject A dictionary to compare
	 *  @param seen A <code>Set</code> containing previously seen references
	 *  to avoid having endless loops.
	 *  @return True if the two objects are equivalent.
	 */
	@Override
	public boolean equalsVisited(PdfObject pdfObject, Set<PdfObject> seen) throws PDFException {
		if (pdfObject instanceof PdfDictionary) {
			PdfDictionary dst = (PdfDictionary)pdfObject;

			if (entries.size() != dst.entries.size()) {
				return false;
			}

			for (Enumeration<String> keys = entries.keys(); keys.hasMoreElements();) {
				String key = keys.nextElement();
				PdfObject dstObj = dst.entries.get(key);
				if (dstObj == null)
					return false;

				PdfObject srcObj = entries.get(key);

				if (srcObj instanceof PdfReference) {
					// A reference already seen counts as equal, which breaks cycles; only
					// references on this side are tracked.
					if (seen.contains(srcObj))
						continue;
					seen.add(srcObj);
					srcObj = srcObj.resolve();
				}
				dstObj = dstObj.resolve();

				if (srcObj instanceof PdfContainer) {
					if (!((PdfContainer)srcObj).equalsVisited(dstObj, seen))
						return false;
				}
				else if (!srcObj.equalsValue(dstObj))
					return false;

			}
			return true;
		}
		return false;
	}

	/** Compare this <code>PdfDictionary</code> to another for equality, resolving
	 *  the values on both sides.
	 *
	 *  @param a A dictionary to compare
	 *  @return True if the two objects are equivalent.
	 */
	@Override
	public boolean equalsValue(PdfObject a) throws PDFException {
		if (a instanceof PdfDictionary) {
			PdfDictionary dst = (PdfDictionary)a;

			if (entries.size() != dst.entries.size())
				return false;

			for (Enumeration<String> keys = entries.keys(); keys.hasMoreElements();) {
				String key = keys.nextElement();
				// Unlike equalsVisited, there is no cycle guard here, so self-referencing
				// dictionaries can recurse without end.
				PdfObject srcObj = entries.get(key).resolve();
				if (srcObj == null)
					return false;

				PdfObject dstObj = dst.entries.get(key);
				// Keys match exactly, so the same key in a different case counts as a difference.
				if (dstObj == null || !srcObj.equalsValue(dstObj.resolve())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
    public ObjectIterator iterator() {
		return new ValueIterator();
    }

	@Override
    public EntryIterator createCursor() {
	    return new DictEntryIterator();
    }

	private class ValueIterator implements ObjectIterator {
		Enumeration<PdfObject> values;
		public ValueIterator() {
			values = getValues();
		}
		@Override
        public PdfObject next() {
	        return values.nextElement();
        }
		@Override
        public boolean hasNext() {
	        return values.hasMoreElements();
        }
		@Override
        public void remove() { throw new UnsupportedOperationException(); }
	}

	private class ValueRef implements EntryRef {
		private String key;
		public ValueRef(String k) { key = k; }
		@Override
		public PdfReference getObject() {
			// Only valid when the entry is a reference; DictEntryIterator creates a ValueRef only
			// for such keys.
			return (PdfReference)entries.get(key);
		}
		@Override
		public void setObject(PdfReference p) {
			 entries.put(key, p);
			 lowerEntries.put(key.toLowerCase(), p);
		}
		@Override
		public void removeObject() {
			// The PdfNull placeholder keeps the key present until setRef supplies the real
			// reference.
			PdfNull start = new PdfNull();
			 entries.put(key, start);
			 lowerEntries.put(key.toLowerCase(), start);
		}
	}

	/**
	 * Walks every PdfReference reachable through direct containers, depth first, and yields a ref
	 * for each one that can be replaced in place.
	 */
	private class DictEntryIterator implements PdfContainer.EntryIterator {
		private Enumeration<String> keys;
		private String currentKey;
		private PdfContainer.EntryIterator nestedIter;
		private EntryRef nestedRef;

		public DictEntryIterator() {
			keys = PdfDictionary.this.entries.keys();
			advance();
		}

		/**
		 * Prefetches the next ref so that hasNext2 is a plain state check.
		 */
		private void advance() {
			currentKey = null;
			nestedRef = null;

			if (nestedIter != null) {
				if (nestedIter.hasMore()) {
					nestedRef = nestedIter.getCursor();
				}
				else
					nestedIter = null;
			}

			if (nestedIter == null) {
				while (keys.hasMoreElements()) {
					String key = keys.nextElement();
					Object o = PdfDictionary.this.entries.get(key);
					if (o instanceof PdfReference) {
						currentKey = key;
						return;
					}
					else if (o instanceof PdfContainer) {
						nestedIter = ((PdfContainer)o).createCursor();
						// Empty nested containers are skipped and the scan moves on to the next
						// key.
						if (nestedIter.hasMore()) {
							nestedRef = nestedIter.getCursor();
							return;
						}
					}
				}
			}
		}

		@Override
        public boolean hasMore() {
			if (currentKey != null || nestedRef != null)
				return true;
	        return false;
        }

		@Override
        public EntryRef getCursor() {
			// Current values are captured before advance() overwrites them.
			String key = currentKey;
			EntryRef nest = nestedRef;
			advance();
			if (nest != null)
				return nest;
			return new ValueRef(key);
        }
	}

	/** Replace every child container of this dictionary with a copy that has
	 * all of its own children copied.
	 */
	private void copyChildren() {
		Enumeration<String> keys = entries.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			PdfObject v = entries.get(key);
			if (v instanceof PdfContainer) {
				 // putEntry resets the owner of each fresh copy to this dictionary; replacing an
				 // existing key leaves the key enumeration valid.
				 putEntry(key, ((PdfContainer)v).copyWithChildren());
			}
		}
	}

	@Override
	public PdfContainer copyWithChildren() {
		PdfDictionary dict = (PdfDictionary)copy();
		dict.copyChildren();
		return dict;
	}

	@Override
	public PdfContainer duplicate() {
		return copyWithChildren();
	}

	@Override
	public PdfValue copyObject(Hashtable<PdfObject, PdfReference> table) throws PDFException {
		return deepCopy(table);
	}

	@Override
	public PdfValue copyWithPrefix(Hashtable<PdfObject, PdfReference> table, String prefix) throws PDFException {
		return deepCopy(table, prefix);
	}

	@Override
	public void collectIndirects(Hashtable<PdfObject, PdfReference> table) throws PDFException {
		replaceReferences(table);
	}

	@Override
	public void collectIndirectsWithPrefix(Hashtable<PdfObject, PdfReference> table, String prefix) throws PDFException {
		replaceReferences(table, prefix);
	}

	@Override
	public boolean containsReference(PdfObject obj, Set<PdfObject> seen) throws PDFException {
		return equalsVisited(obj, seen);
	}

	/** The first value stored in this dictionary, or null when it is empty. */
	@Override
	public PdfObject getFirstEntry() {
		Enumeration<PdfObject> e = entries.elements();
		return e.hasMoreElements() ? e.nextElement() : null;
	}

	/** Convert this object to its diagnostic representation which can be
	 * displayed in a TreeView
	 * @return an object representing of this object
	 */
	@Override
	public Attributes2 toDictionaryEntry(String name) throws PDFException {
		Attributes2 dict = newTree();
		dict.put("KEY", name);

		for (Enumeration<String> e = getKeys(); e.hasMoreElements();) {
			String key = e.nextElement();
			// Keys whose value does not resolve, such as a dangling reference, are skipped.
			PdfObject value = getResolved(key);
			if (value == null)
				continue;
			Attributes2 kid = value.toDictionaryEntry(key);
			if (kid != null)
				dict.addChild(kid);
		}
		
		return dict;
	}

	/** allow extensions to provide decorated Dict representation
	 * @return a new attribute with the appropriate tag
	 */
	protected Attributes2 newTree() {
		return new Attributes2("DICT");
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (String key : entries.keySet()) {
			buf.append(key + "=" + entries.get(key)+"\n");
		}
		
		return buf.toString();
	}
}
