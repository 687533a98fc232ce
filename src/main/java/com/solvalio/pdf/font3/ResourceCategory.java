/*
 * Manages one category of resources, stored as a subdictionary under a fixed key of a parent
 * resources dictionary. It keeps a reverse map from each reference to its resource name, so
 * repeated requests for the same object reuse its name. assignName and addResource create the
 * subdictionary in the parent when it is missing. removeName detaches it again once it becomes
 * empty. Generated names are the prefix plus a counter that only grows, skipping names already
 * present.
 */
package com.solvalio.pdf.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ResourceCategory {
	PdfDictionary resources;
	private String key;
	private String prefix;
	private int nameCounter = 1;
	/**
	 * Only PdfReference values are recorded. A reference stored under several names keeps
	 * whichever name was put last.
	 */
	private Hashtable<PdfObject, String> namesByResource = new Hashtable<PdfObject, String>();

	public ResourceCategory(PdfDictionary resources, String key, String prefix) {
		this.resources = resources;
		this.key = key;
		this.prefix = prefix;
		// A null or empty dictionary leaves the reverse map empty.
		if (this.resources != null && this.resources.size() > 0) {
			Enumeration<String> e = this.resources.getKeys();
			while (e.hasMoreElements()) {
				String resname = e.nextElement();
				PdfObject o = this.resources.getOriginal(resname);
				if (o instanceof PdfReference) {
					namesByResource.put(o, resname);
				}
			}
		}
	}

	public String getName(PdfReference ref, PdfDictionary parent) throws PDFException {
		return assignName(ref, parent, prefix, null);
	}

	/**
	 * Each name whose stored entry equals ref is removed through removeName, which also drops it
	 * from the reverse map.
	 */
	public void removeResource(PdfReference ref) throws PDFException {
		if (resources == null || resources.size() == 0)
			return;

		Enumeration<String> e = resources.getKeys();
		while (e.hasMoreElements()) {
			String resname = e.nextElement();
			if (ref.equals(resources.getOriginal(resname)))
				removeName(resname);
		}
	}

	public String assignName(PdfReference ref, PdfDictionary parent, String overridePrefix, String name)
			throws PDFException {

		// A reference that already has a name returns that name unchanged, even when a different
		// name or prefix is passed.
		String rname = namesByResource.get(ref);
		if (rname != null)
			return rname;

		// If the parent lacks the subdictionary, a new empty one is put under the key and becomes
		// this category's dictionary.
		PdfDictionary subdict = (PdfDictionary) parent.getResolved(key);
		if (subdict == null) {
			subdict = new PdfDictionary();
			parent.putEntry(key, subdict);
			resources = subdict;
		}

		// When this category had no dictionary but the parent already holds one, that one is
		// adopted.
		if (resources == null)
			resources = subdict;

		if (overridePrefix == null)
			overridePrefix = prefix;

		// With prefix F and counter 1, if F1 is taken the loop tries F2, and F2 is returned. The
		// counter stays at 3 for the next call. The synchronized block keeps concurrent calls from
		// drawing the same number.
		if (name == null) {
			synchronized (this) {
				StringBuilder buf = new StringBuilder(String.valueOf(overridePrefix));
				buf.append(nameCounter++);
				name = buf.toString();
				while (subdict.getResolved(name) != null) {
					buf = new StringBuilder(String.valueOf(overridePrefix));
					buf.append(nameCounter++);
					name = buf.toString();
				}
			}
		}
		subdict.putEntry(name, ref);

		namesByResource.put(ref, name);
		return name;
	}

	/**
	 * With no subdictionary this does nothing, since no parent is given to create one in.
	 */
	public void putResource(String name, PdfReference ref) {
		if (resources != null) {
			resources.putEntry(name, ref);
			namesByResource.put(ref, name);
		}
	}

	/**
	 * Re-adding a reference under its current name is a no-op. A second name for the same
	 * reference throws, as does a name already bound to a different reference.
	 */
	public void addResource(String resName, PdfReference ref, PdfDictionary parent) throws PDFException {
		String rname = namesByResource.get(ref);
		if (rname != null) {
			if (rname.equals(resName)) {
				return; // Already present
			}
			throw new IllegalArgumentException("Tried to add resource under multiple names");
		}

		PdfDictionary subdict = (PdfDictionary) parent.getResolved(key);
		if (subdict == null) {
			subdict = new PdfDictionary();
			parent.putEntry(key, subdict);
			resources = subdict;
		}

		if (resources == null)
			resources = subdict;

		// The stored entry is looked up through getOriginal first, then getRaw, so it is compared
		// as the reference itself.
		PdfReference existingRef = (PdfReference) resources.getOriginal(resName);
		if (existingRef == null) {
			existingRef = (PdfReference) resources.getRaw(resName);
		}
		if (existingRef != null) {
			if (!existingRef.equals(ref)) {
				throw new IllegalArgumentException("Resource already exists for different object");
			}
			// Already present
			return;
		}

		resources.putEntry(resName, ref);
		namesByResource.put(ref, resName);
	}

	/**
	 * getResolvedExact is tried before getResolved. Null is returned when the entry is missing or
	 * is not a dictionary.
	 */
	public PdfDictionary getSubDictionary(String name) throws PDFException {
		PdfObject o = null;
		if (resources != null) {
			o = resources.getResolvedExact(name);
			if (o instanceof PdfDictionary) {
				return (PdfDictionary) o;
			}
			o = resources.getResolved(name);
			if (o instanceof PdfDictionary) {
				return (PdfDictionary) o;
			}
		}
		return null;
	}

	public PdfObject getResource(String name) throws PDFException {
		if (resources != null) {
			PdfObject obj = resources.getResolvedExact(name);
			if (obj == null) {
				obj = resources.getResolved(name);
			}
			return obj;
		}
		return null;
	}

	/**
	 * Unlike getResource, the entry comes back as stored, not resolved.
	 */
	public PdfObject findResource(String name) throws PDFException {
		if (resources != null) {
			PdfObject obj = resources.getOriginal(name);
			if (obj == null) {
				obj = resources.getRaw(name);
			}
			return obj;
		}
		return null;
	}

	/**
	 * The reverse map is rebuilt from scratch. A null source, or one without a dictionary, removes
	 * the key from the parent. Otherwise a new dictionary receives each raw entry of the source
	 * under the same name and is put under the key.
	 */
	public void copyFrom(ResourceCategory source, PdfDictionary parent) throws PDFException {
		namesByResource.clear();
		if (source == null || source.resources == null) {
			resources = null;
			if (parent.getResolved(key) != null) {
				parent.removeIgnoreCase(key);
			}
		} else {
			resources = new PdfDictionary();
			Enumeration<String> e = source.resources.getKeys();
			while (e.hasMoreElements()) {
				String name = e.nextElement();
				PdfObject o = source.resources.getRaw(name);
				resources.putEntry(name, o);
				if (o instanceof PdfReference) {
					namesByResource.put(o, name);
				}
			}
			parent.putEntry(key, resources);
		}
	}

	/**
	 * Null means there is no subdictionary. Otherwise only reference-valued entries are returned,
	 * and direct values are skipped.
	 */
	public Vector<PdfReference> getResourceObjects() {
		if (resources == null) {
			return null;
		}
		Vector<PdfReference> vb = new Vector<PdfReference>();

		Enumeration<PdfObject> e = resources.getValues();
		while (e.hasMoreElements()) {
			PdfObject resource = e.nextElement();
			if (resource instanceof PdfReference) {
				vb.add((PdfReference) resource);
			}
		}

		return vb;
	}

	/**
	 * @return true if this category has no subdictionary or no entries in it
	 */
	public boolean isEmpty() {
		return resources == null || resources.size() == 0;
	}

	public Enumeration<String> getNames() {
		if (resources != null) {
			return resources.getKeys();
		}
		return null;
	}

	/**
	 * Emptying the dictionary removes its key from its parent dictionary and clears resources. The
	 * next assignName or addResource then creates a new subdictionary.
	 */
	public void removeName(String name) throws PDFException {
		if (resources != null) {
			PdfObject o = resources.getRaw(name);
			if (o instanceof PdfReference) {
				namesByResource.remove(o);
			}
			resources.removeIgnoreCase(name);
			if (resources.size() == 0) {
				if (resources.getParent() instanceof PdfDictionary) {
					((PdfDictionary) resources.getParent()).removeIgnoreCase(key);
				}
				resources = null;
			}
		}
	}

	/**
	 * Returns null whenever there is no subdictionary, even if the reverse map still holds
	 * entries.
	 */
	public String getNameOf(PdfReference ref) {
		if (resources != null && namesByResource != null) {
			return namesByResource.get(ref);
		}

		return null;
	}

	/*
	 * The same operations under the names other classes use.
	 */

	public Enumeration<String> keys() {
		return getNames();
	}

	/**
	 * The entry as stored (the reference itself for indirect resources), as callers compare it
	 * with references.
	 */
	public PdfObject get(String name) throws PDFException {
		return findResource(name);
	}

	public PdfObject getEntry(String name) throws PDFException {
		return findResource(name);
	}

	public PdfDictionary getDictionary(String name) throws PDFException {
		return getSubDictionary(name);
	}

	public void put(String name, PdfReference ref) {
		putResource(name, ref);
	}

	public void put(String name, PdfReference ref, PdfDictionary parent) throws PDFException {
		// Unlike the two-argument put, this goes through addResource. It can therefore create the
		// subdictionary and throws on naming conflicts.
		addResource(name, ref, parent);
	}

	public void putEntry(String name, PdfReference ref, PdfDictionary parent) throws PDFException {
		addResource(name, ref, parent);
	}

	public Vector<PdfReference> getReferences() {
		return getResourceObjects();
	}

	public void removeReference(PdfReference ref) throws PDFException {
		removeResource(ref);
	}

	public String addReferenceWithPrefix(PdfReference ref, PdfDictionary parent, String prefix, String name) throws PDFException {
		return assignName(ref, parent, prefix, name);
	}
}
