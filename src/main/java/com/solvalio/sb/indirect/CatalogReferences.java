/*
 * Sorts the indirect objects reachable from a document catalog into three groups: primary (viewer
 * preferences, threads, open action, a referenced AcroForm dictionary), outline, and other (page
 * tree, form contents, remaining entries). collect does the work once, on the first getter call,
 * and later calls reuse the sets whatever store they pass. Entries are read unresolved from the
 * DictionaryReferences dictionary and resolved through the ObjectStore, which hands back one
 * cached wrapper per object number.
 */
package com.solvalio.sb.indirect;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfContainer.EntryIterator;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handler for indirect objects referenced by the document catalog (root)
 */
public class CatalogReferences extends DictionaryReferences {
	/**
	 * Null until the first getter runs; objects reached both from here and from other entries stay
	 * here only.
	 */
	private Set<IndirectObject> primaryRefs;
	private Set<IndirectObject> otherRefs;
	/**
	 * Never subtracted from the other two sets, so an object reached from Outlines can also appear
	 * in them.
	 */
	private Set<IndirectObject> outlineRefs;

	public CatalogReferences(PdfDictionary dictionary) throws PDFException {
		super(dictionary);
	}
	
	/**
	 * True only when PageMode resolves to a name matching useoutlines; a null result gives false.
	 */
	public boolean usesOutlines() throws PDFException {
		PdfName mode = (PdfName) dictionary.getResolved("PageMode");
		if (mode != null && mode.isNameEqual("useoutlines"))
			return true;
		return false;
	}

	/**
	 * Fills all three sets in one pass, so one call serves every getter. Only the final
	 * subtraction depends on order: an object reached from both OpenAction and a page ends up in
	 * primaryRefs alone.
	 */
	private void collect(ObjectStore store) throws PDFException {
		primaryRefs = new HashSet<IndirectObject>();
		otherRefs = new HashSet<IndirectObject>();
		outlineRefs = new HashSet<IndirectObject>();

		collectNamed("ViewerPreferences", store, primaryRefs);
		collectNamed("PageMode", store, primaryRefs);
		collectThreads(store);
		collectNamed("OpenAction", store, primaryRefs);

		// Collect AcroForms (dictionary entry)

		PdfObject acroForm = dictionary.getRaw("AcroForm");
		// A referenced AcroForm counts as primary itself while what it reaches goes to otherRefs;
		// an inline one adds only what it reaches.
		if (acroForm instanceof PdfReference) {
			IndirectDictionary indirectDict = store.resolveDictionary((PdfReference) acroForm);
			if (indirectDict != null) {
				primaryRefs.add(indirectDict);
				indirectDict.getDictionaryContent().collect(store, otherRefs, new DocumentVisitor.Collector());
			}
		} else if (acroForm instanceof PdfContainer) {
			visitContainer((PdfContainer) acroForm, store, otherRefs, new DocumentVisitor.Collector());
		}

		// Collect Pages tree (reference)
		IndirectPageTree pageTree = store.resolvePageTree((PdfReference) dictionary.getRaw("Pages"));
		// Pages is cast to a reference; the tree root and everything its content collects go to
		// otherRefs.
		otherRefs.add(pageTree);
		pageTree.getPageTreeContent().collect(store, otherRefs);

		// Collect Outlines

		collectNamed("Outlines", store, outlineRefs);

		// Collect remaining entries ("other")

		Set<String> handled = new HashSet<String>(Arrays.asList(new String[]{"viewerpreferences", "pagemode", "openaction", "acroform",
				"encrypt", "pages", "outlines"}));
		// Keys are compared lower-cased, so any capitalisation of a handled entry is skipped;
		// unhandled values that are neither references nor containers, such as Type, add nothing.
		Enumeration<?> keys = dictionary.getKeys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (!handled.contains(key.toLowerCase()))
				collectNamed(key, store, otherRefs);
		}

		otherRefs.removeAll(primaryRefs);

		// intersect is evaluated only when assertions are enabled.
		assert(intersect(primaryRefs, otherRefs).isEmpty());
	}
	
	private Set<IndirectObject> intersect(Set<IndirectObject> first, Set<IndirectObject> second) {
		Set<IndirectObject> common = new HashSet<>(first);
		common.retainAll(second);
		return common;
	}

	/**
	 * Returns a new list on each call, so callers cannot change the cached set; the list has no
	 * defined order.
	 */
	public List<IndirectObject> getPrimaryRefs(ObjectStore store) throws PDFException {
		if (primaryRefs == null)
			collect(store);

		assert(primaryRefs != null);
		return new ArrayList<IndirectObject>(primaryRefs);
	}

	public List<IndirectObject> getOutlineRefs(ObjectStore store) throws PDFException {
		if (outlineRefs == null)
			collect(store);

		assert(outlineRefs != null);
		return new ArrayList<IndirectObject>(outlineRefs);
	}

	public List<IndirectObject> getOtherRefs(ObjectStore store) throws PDFException {
		if (otherRefs == null)
			collect(store);

		assert(otherRefs != null);
		return new ArrayList<IndirectObject>(otherRefs);
	}

	/**
	 * Threads may be an inline array of thread references or a reference to an array object; in
	 * the second case the array object is primary too.
	 */
	private void collectThreads(ObjectStore store) throws PDFException {

		PdfObject threads = dictionary.getRaw("Threads");
		if (threads instanceof PdfArray) {
			collectThreadArray(store, (PdfArray) threads);
			return;
		}
		
		PdfReference threadRef = (PdfReference) dictionary.getRaw("Threads");
		if (threadRef != null) {
			IndirectArray threadObj = store.resolveArray(threadRef);
			primaryRefs.add(threadObj);
			collectThreadObject(store, threadObj);
		}
	}

	private void collectThreadArray(ObjectStore store, PdfArray array) throws PDFException {
		for (EntryIterator entries = array.entryIterator(); entries.hasNext();) {
			// Entries resolving to null are skipped; each thread dictionary is primary, and what
			// it reaches is other.
			IndirectDictionary indirectDict = store.resolveDictionary(entries.next().getReference());
			if (indirectDict != null) {
				primaryRefs.add(indirectDict);
				indirectDict.getDictionaryContent().collect(store, otherRefs, new DocumentVisitor.Collector());
			}
		}
	}

	private void collectThreadObject(ObjectStore store, IndirectArray thread) throws PDFException {

		for (EntryIterator entries = thread.getArrayContent().getContainer().entryIterator(); entries.hasNext();) {
			IndirectDictionary indirectDict = store.resolveDictionary(entries.next().getReference());
			if (indirectDict != null) {
				primaryRefs.add(indirectDict);
				indirectDict.getDictionaryContent().collect(store, otherRefs, new DocumentVisitor.Collector());
			}
		}
	}
}
