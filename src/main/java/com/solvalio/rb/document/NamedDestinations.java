/*
 * Reads, edits, merges and prunes a PDF catalog's named destinations, which may live in the
 * catalog's Dests dictionary, in the Dests name tree under Names, or in both. The constructor
 * finds both containers. parseDestination turns an explicit array, a dictionary with a D array, or
 * a name into PageCoordinates; a name is looked up in the dictionary first and then in the tree.
 * Add, remove and rename write to the tree when it exists, otherwise to the dictionary, and update
 * the cached name list if it has been built. Static helpers merge another catalog's destinations,
 * renaming clashing keys and rewriting references to them. Other methods drop name-tree entries
 * and null out link destinations that point at removed pages.
 */
package com.solvalio.rb.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.ActionUtil;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.NameTreeUtil;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * Instance methods share legacyDests, nameTree and the destNames cache, so edits should go through
 * this object to keep all three consistent.
 */
public class NamedDestinations {
	private PDFDocumentBase document;
	/**
	 * The catalog's Dests dictionary, or null when absent or after removeDestination has emptied
	 * it.
	 */
	private PdfDictionary legacyDests;
	/**
	 * The Dests name tree under the catalog's Names dictionary, or null when absent or after it
	 * has been emptied.
	 */
	private PdfDictionary nameTree;
	/**
	 * Lazily built cache of names; null until getDestinationNames fills it, and still null
	 * afterwards if neither container exists.
	 */
	private Vector<String> destNames;
	
	private static final String D = "D";
	private static final String DESTS = "Dests";
	private static final String OPEN_ACTION = "OpenAction";
	
	/**
	 * Codes that destParams stores as the first element of its result, one per destination fit
	 * type.
	 */
	public final static int FIT_XYZ = 0, FIT = 1, FIT_H = 2, FIT_V = 3,
			FIT_B = 4, FIT_BH = 5, FIT_BV = 6, FIT_R = 7;
	
	/**
	 * Either container may be missing and is then left null; the casts assume that any Dests and
	 * Names entries present are dictionaries.
	 */
	public NamedDestinations(PdfDictionary catalog, PDFDocumentBase document) throws PDFException {
		destNames = null;
		this.document = document;
		
		legacyDests = (PdfDictionary) catalog.getResolvedExact(DESTS);
		
		PdfDictionary names = (PdfDictionary) catalog.getResolvedExact("Names");
		if (names != null)
			nameTree = (PdfDictionary) names.getResolvedExact(DESTS);
	}

	/**
	 * A reference is mapped through findPageByRef; a number is accepted only when it is above 0
	 * and below the page count. With 5 pages, 1 to 4 resolve, while 0 and 5 return null.
	 */
	public static IPDFPage resolvePage(PdfObject dest, PDFDocumentBase document) throws PDFException {
		if (dest instanceof PdfReference)
			return document.findPageByRef( (PdfReference) dest);
		else if (dest instanceof PdfNumber2) {
			int pageNumber = dest.getIntValue();
			if (pageNumber > 0 && pageNumber < document.getPageCount()) {
				return document.getIPage(pageNumber);
			}
		}
		
		return null;
	}

	/**
	 * Checks only the Dests dictionary; parseDestination falls back to the name tree when this
	 * returns null.
	 */
	private PageCoordinates findDestination(String destName) throws PDFException {
		if (legacyDests != null) {
			PdfObject o = legacyDests.getResolvedExact(destName);
			if (o != null)
				return parseDestination(o);
		}
		
		return null;
	}

	/**
	 * Walks the tree depth first and returns the first match. Limits lets a whole subtree be
	 * skipped: with Limits ["b", "d"], a lookup for "a" or "e" returns null without scanning its
	 * Names or Kids.
	 */
	private PageCoordinates searchNameTree(String destName, PdfDictionary node) throws PDFException {
		PdfObject limits = node.getResolvedExact("Limits");
		if (limits != null && limits instanceof PdfArray) {
			PdfArray arr = (PdfArray) limits;
			if (arr.size() >= 2) {
				String start = arr.get(0).getText();
				String end = arr.get(1).getText();

				// Uses plain String ordering, so the check depends on getText producing strings
				// that sort the same way the tree was built.
				if (destName.compareTo(start) < 0 || destName.compareTo(end) > 0) {
					return null;
				}
			}
		}

		PdfArray arr = (PdfArray) node.getResolvedExact("Names");
		if (arr != null) {
			// Names holds key/value pairs, so only even indices are keys; stopping at size - 1
			// keeps i + 1 in range and ignores an odd trailing key.
			for (int i = 0; i<arr.size() - 1; i += 2) {
				if (arr.get(i).getText().equals(destName))
					return parseDestination(arr.get(i + 1));
			}
		}

		// A node that has Kids returns null when no child matches, just as a leaf without a match
		// does.
		arr = (PdfArray) node.getResolvedExact("Kids");
		if (arr != null) {
			for (int i = 0; i < arr.size(); i++) {
				PdfDictionary node2 = (PdfDictionary) arr.get(i);
				PageCoordinates dest = searchNameTree(destName, node2);

				if (dest != null)
					return dest;
			}
			
			return null;
		}
		
		return null;
	}

	/**
	 * Returns null when the page cannot be resolved or the array is empty. A name is resolved by
	 * lookup, and its looked-up value comes back through this method.
	 */
	public PageCoordinates parseDestination(PdfObject dest) throws PDFException {
		PdfArray destArray;

		if (dest instanceof PdfArray) {
			destArray = (PdfArray) dest;
			if (destArray.size() > 0) {
				IPDFPage page = resolvePage(destArray.getAt(0), document);
				double[] params = destParams(destArray);
				if (page != null && params != null)
					return new PageCoordinates(page, params);
			}
		} else if (dest instanceof PdfDictionary) {
			// Dictionary form: the explicit destination array is taken from the D entry.
			destArray = (PdfArray) ( (PdfDictionary) dest).getResolvedExact(D);
			if (destArray != null && destArray.size() > 0) {
				IPDFPage page = resolvePage(destArray.getAt(0), document);
			
				double[] params = destParams(destArray);
				if (page != null && params != null) {
					return new PageCoordinates(page, params);
				}
			}
		} else if (dest instanceof PdfString || dest instanceof PdfName) {
			// Strings and names are treated alike; the dictionary wins over the tree when both
			// hold the name.
			String name = dest.getText();
			PageCoordinates location = findDestination(name);
			if (location == null && nameTree != null)
				location = searchNameTree(name, nameTree);

			return location;
		}
		
		return null;
	}

	/**
	 * Built once: names from the tree first, then the dictionary keys appended. Callers get a
	 * clone, so changing the returned Vector does not change the cache. A null result is not
	 * cached and is computed again on the next call.
	 */
	public Vector<String> getDestinationNames() throws PDFException {
		if (destNames == null) {
			if (nameTree != null) {
				destNames = new Vector<String>();
				NameTreeUtil.collectNames(destNames, nameTree);
			}
			
			// An empty dictionary adds nothing and, without a tree, leaves the result null.
			if (legacyDests != null && legacyDests.size() > 0) {
				if (destNames == null)
					destNames = new Vector<String>(legacyDests.size());
				
				Enumeration<?> keys = legacyDests.getKeys();
				while (keys.hasMoreElements())
					destNames.add((String) keys.nextElement());
			}
		}
		
		return destNames != null ? (Vector<String>) destNames.clone() : destNames;
	}

	/**
	 * Removes the name from both containers. A container left empty is removed from the catalog
	 * and its field set to null, so later adds create a fresh tree.
	 */
	public void removeDestination(String name, PdfDictionary catalog) throws PDFException {
		if (legacyDests != null) {
			legacyDests.removeExact(name);
			
			if (legacyDests.size() == 0) {
				catalog.removeExact(DESTS);
				legacyDests = null;
			}
		}
		
		if (nameTree != null) {
			NameTreeUtil.removeNamedEntry(nameTree, name);
			
			if (nameTree.size() == 0) {
				// If the Names dictionary loses its last entry, it is removed from the catalog as
				// well.
				PdfDictionary names = (PdfDictionary) catalog.getResolvedExact("Names");
				names.removeExact(DESTS);
				nameTree = null;
				if (names.size() == 0)
					catalog.removeExact("Names");
			}
		}
		
		if (destNames != null)
			destNames.remove(name);
	}

	/**
	 * When neither container exists, a new name tree is created under Names, and Names is created
	 * too if it is missing. The tree is preferred, so a document that has both gets new names only
	 * in the tree.
	 */
	public void addDestination(String destName, PdfDictionary destination, PdfDictionary catalog) throws PDFException {
		if (nameTree == null && legacyDests == null) {
			PdfDictionary names = (PdfDictionary) catalog.getResolvedExact("Names");
			if (names == null) {
				names = new PdfDictionary();
				catalog.addIndirect("Names", names);
			}
			
			nameTree = new PdfDictionary();
			names.addIndirect(DESTS, nameTree);
		}
		
		if (nameTree != null) {
			NameTreeUtil.insertName(nameTree, destName, destination);
		} else if (legacyDests != null) {
			legacyDests.addIndirect(destName, destination);
		}
		
		// Inserts before the first cached name that compares greater, so a sorted cache stays
		// sorted. Example: adding "c" to ["a", "b", "d"] stops at index 2 and gives ["a", "b",
		// "c", "d"]; a name greater than all of them is appended.
		if (destNames != null) {
			for (int i = 0; i < destNames.size(); i++) {
				if (NameTreeUtil.compareNames(new PdfString(destName), new PdfString(destNames.get(i))) < 0) {
					destNames.insertElementAt(destName, i);
					return;
				}
			}
			
			destNames.add(destName);
		}
	}

	/**
	 * Moves the stored value to the new key in whichever container is in use, tree first. The
	 * value is read before the entry is removed, because removal discards it.
	 */
	public void renameDestination(String oldName, String newName) throws PDFException {
		if (nameTree != null) {
			PdfObject dest = NameTreeUtil.findNamedValue(nameTree, oldName);
			NameTreeUtil.removeNamedEntry(nameTree, oldName);
			NameTreeUtil.insertName(nameTree, newName, dest);
		} else if (legacyDests != null) {
			// getOriginal is used here, whereas lookups elsewhere go through getResolvedExact.
			PdfObject dest = legacyDests.getOriginal(oldName);
			legacyDests.removeExact(oldName);
			legacyDests.putEntry(newName, dest);
		}
		
		// Repositions the name in the cache with the same ordered insert that addDestination uses.
		if (destNames != null) {
			destNames.remove(oldName);
			for (int i = 0; i < destNames.size(); i++) {
				if (NameTreeUtil.compareNames(new PdfString(newName), new PdfString(destNames.get(i))) < 0) {
					destNames.insertElementAt(newName, i);
					return;
				}
			}

			destNames.add(newName);
		}
	} 


	/**
	 * Returns null for an index past the end instead of failing, so a short destination array
	 * yields the -1 defaults.
	 */
	private static PdfObject elementAt(PdfArray arr, int index) throws PDFException {
		if (arr.size() > index)
			return arr.get(index);
		else
			return null;
	}
	
	/**
	 * The result starts with a FIT_ code, followed by that mode's numbers, with -1 passed as the
	 * default for missing values. Example: [page /XYZ 100 700] gives {0, 100, 700, -1}, and [page
	 * /FitH] gives {2, -1}.
	 */
	public static double[] destParams(PdfArray dest) throws PDFException {
		PdfObject o = elementAt(dest, 1);
		// A missing or null fit name falls back to XYZ with every value -1, the same as an unknown
		// name does.
		if (o == null || o instanceof PdfNull)
			return new double[] {FIT_XYZ, -1, -1, -1};
		
		String function = o.getText();
		
		if (StringUtil.isEqual(function, "XYZ")) {
			double left = StringUtil.toDouble(elementAt(dest, 2), -1);
			double top = StringUtil.toDouble(elementAt(dest, 3), -1);
			double zoom = StringUtil.toDouble(elementAt(dest, 4), -1);
			
			return new double[] {FIT_XYZ, left, top, zoom};
		} else if (StringUtil.isEqual(function, "Fit")) {
			return new double[] {FIT};
		} else if (StringUtil.isEqual(function, "FitB")) {
			return new double[] {FIT_B};
		} else if (StringUtil.isEqual(function, "FitH")) {
			double top = StringUtil.toDouble(elementAt(dest, 2), -1);
			return new double[] {FIT_H, top};
		} else if (StringUtil.isEqual(function, "FitV")) {
			double left = StringUtil.toDouble(elementAt(dest, 2), -1);
			return new double[] {FIT_V, left};
		} else if (StringUtil.isEqual(function, "FitBH")) {
			double top = StringUtil.toDouble(elementAt(dest, 2), -1);
			return new double[] {FIT_BH, top};
		} else if (StringUtil.isEqual(function, "FitBV")) {
			double left = StringUtil.toDouble(elementAt(dest, 2), -1);
			return new double[] {FIT_BV, left};
		} else if (StringUtil.isEqual(function, "FitR")) {
			// FitR reads elements 2 and 5 and stores -1 as the fourth value.
			double left = StringUtil.toDouble(elementAt(dest, 2), -1);
			double top = StringUtil.toDouble(elementAt(dest, 5), -1);
			return new double[] {FIT_R, left, top, -1};
		}
		else {
			return new double[] {FIT_XYZ, -1, -1, -1};
		}
	}
	
	
	/**
	 * Combine named destinations in source and target. If the same key is
	 * present in both objects, the key in the source object gets renamed to
	 * ensure uniqueness of keys. Destinations that point to the renamed keys
	 * from all outline elements and action annotations are updated to use the
	 * new names as well.
	 * 
	 * @param target
	 *            target document catalog
	 * @param source
	 *            source document catalog
	 * @param pageRemapping
	 *            hashtable that maps page references in source to new page
	 *            references in target document
	 * @throws PDFException
	 */

	public static void mergeNamedDestinations(PdfDictionary target, PdfDictionary source, Hashtable<PdfObject, PdfReference> pageRemapping) throws PDFException {
		// Maps old names that had collisions to new names during the merge.
		final Hashtable<String, String> renamings = new Hashtable<String, String>();
		
		// Legacy dictionary pass: each value is copied before its page references are remapped, so
		// the source catalog's own objects are left as they were.
		PdfDictionary dests = (PdfDictionary) source.getResolved(DESTS);
		if (dests != null) {
			PdfDictionary targetDests = (PdfDictionary) target.getResolved(DESTS);
			if (targetDests == null) {
				targetDests = new PdfDictionary();
				target.addIndirect(DESTS, targetDests);
			}
			
			Enumeration<?> keys = dests.getKeys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				PdfObject val = dests.getResolvedExact(key);
				
				if (val instanceof PdfArray) {
					val = ((PdfArray) val).copy();
					((PdfArray) val).replaceReferences(pageRemapping);
				} else if (val instanceof PdfDictionary) {
					val = ((PdfDictionary) val).copy();
					((PdfDictionary) val).replaceReferences(pageRemapping);
				}
				
				// A key already in the target gets a free name from uniqueName, and the old-to-new
				// pair is recorded for the reference rewrite at the end.
				if (targetDests.getResolvedExact(key) != null) {
					String newName = uniqueName(targetDests, key);
					renamings.put(key, newName);
					
					key = newName;
				}

				targetDests.addIndirect(key, val);
			}
		}
			
		// Name tree pass: the source tree is copied and remapped, then combined into the target
		// tree, creating Names and Dests there if needed; any renamings reported by buildNameTable
		// join the same table.
		PdfDictionary names = (PdfDictionary) source.getResolved("Names");
		if (names != null) {
			PdfDictionary sourceTree = (PdfDictionary) names.getResolvedExact(DESTS);
			if (sourceTree != null) {
				sourceTree = (PdfDictionary) sourceTree.copy();
				sourceTree.replaceReferences(pageRemapping);
				
				names = (PdfDictionary) target.getResolved("Names");
				if (names == null) {
					names = new PdfDictionary();
					target.addIndirect("Names", names);
				}
				
				PdfDictionary targetTree = (PdfDictionary) names.getResolvedExact(DESTS);
				if (targetTree == null) {
					targetTree = new PdfDictionary();
					names.addIndirect(DESTS, targetTree);
				}
				
				renamings.putAll(NameTreeUtil.buildNameTable(targetTree, sourceTree));
			}
		}
		
		// References are rewritten in the source catalog's actions, outlines and annotations, and
		// only when at least one key was renamed.
		if (renamings.size() > 0)
			renameTargets(source, renamings);
	}

	/**
	 * Appends _0, _1 and so on until a key is free in the given dictionary. Example: if "intro"
	 * and "intro_0" are taken, the result is "intro_1".
	 */
	private static String uniqueName(PdfDictionary names, String name) throws PDFException {
		int cnt = 0;
		String newName = name + "_" + cnt;
		while (names.getResolvedExact(newName) != null) {
			cnt++;
			newName = name + "_" + cnt;
		}

		return newName;
	}

	/**
	 * Rewrites named references in the OpenAction (dictionary form only), throughout the outline
	 * tree, and on every page in its annotations and in its AA O and C actions.
	 */
	private static void renameTargets(PdfDictionary catalog, final Hashtable<String, String> renamings) throws PDFException {
		PdfObject o = catalog.getResolved(OPEN_ACTION);
		if (o != null && o instanceof PdfDictionary) {
			renameAction((PdfDictionary) o, renamings);
		}
		
		PdfDictionary outline = (PdfDictionary) catalog.getResolved("Outlines");
		if (outline != null)
			renameOutlines(outline, renamings);
		
		PdfDictionary pages = (PdfDictionary) catalog.getResolved("Pages");

		PageInfo.forEachPage(pages, new PageInfo.PageVisitor() {

			@Override
			public void visit(PdfDictionary page) throws PDFException {
				PdfArray annots = (PdfArray) page.getResolvedExact("Annots");
				if (annots != null) {
					renameAnnotations(annots, renamings);
				}
				
				PdfDictionary aa = (PdfDictionary) page.getResolvedExact("AA");
				if (aa != null) {
					renameAction((PdfDictionary) aa.getResolved("O"), renamings);
					renameAction((PdfDictionary) aa.getResolved("C"), renamings);
				}
			}
			
		});
	}

	/**
	 * Link annotations have their Dest checked. Every annotation also has its A action and its AA
	 * trigger actions E, X, D, U, Fo and Bl checked; missing triggers resolve to null, which
	 * renameAction ignores.
	 */
	private static void renameAnnotations(PdfArray annotations, Hashtable<String, String> renamings) throws PDFException {
		for (int i = 0; i<annotations.size(); i++) {
			PdfDictionary a = (PdfDictionary) annotations.get(i);
			
			if (((PdfName) a.getResolvedExact("Subtype")).isNameEqual("Link"))
				renameDestRef(a, "Dest", renamings);
			
			PdfDictionary action = (PdfDictionary) a.getResolvedExact("A");
			renameAction(action, renamings);
			
			action = (PdfDictionary) a.getResolvedExact("AA");
			if (action != null) {
				renameAction((PdfDictionary) action.getResolved("E"), renamings);
				renameAction((PdfDictionary) action.getResolved("X"), renamings);
				renameAction((PdfDictionary) action.getResolved("D"), renamings);
				renameAction((PdfDictionary) action.getResolved("U"), renamings);
				renameAction((PdfDictionary) action.getResolved("Fo"), renamings);
				renameAction((PdfDictionary) action.getResolved("Bl"), renamings);
			}
		}
	}

	/**
	 * Handles this node's Dest and A, then recurses into its first child and walks the Next
	 * siblings. A Next that is neither null nor a dictionary aborts with a PDFException.
	 */
	private static void renameOutlines(PdfDictionary outline, Hashtable<String, String> renamings) throws PDFException {
		renameDestRef(outline, "Dest", renamings);
		PdfDictionary a = (PdfDictionary) outline.getResolvedExact("A");
		renameAction(a, renamings);
		
		PdfDictionary o = (PdfDictionary) outline.getResolved("First");
		while (o != null) {
			renameOutlines(o, renamings);
			PdfObject nextO = o.getResolved("Next");
			
			o = null;
			if (nextO != null && !(nextO instanceof PdfNull)) {
				if (nextO instanceof PdfDictionary)
					o = (PdfDictionary) nextO;
				else
					throw new PDFException("Invalid bookmark tree.");
			}
		}
	}
	
	/**
	 * Only an explicit array destination is judged: if its first element, the page, is not in the
	 * set, the entry is replaced by PdfNull. Named destinations and other values are left alone.
	 */
	public static void pruneUnusedDest(PdfDictionary d, String key, Set<PdfObject> set) throws PDFException {
		PdfObject val = d.getResolvedExact(key);
		if (val == null)
			return;
		
		if (val instanceof PdfArray && ((PdfArray) val).size() > 0) {
			if (!set.contains(((PdfArray) val).getAt(0)))
				d.putEntry(key, new PdfNull());
		}
	}
	
	/**
	 * Prunes the D of a GoTo action, then follows the Next chain, which may be a single dictionary
	 * or an array of them.
	 */
	public static void pruneActionDests(PdfObject o, Set<PdfObject> set) throws PDFException {
		if (o == null || !(o instanceof PdfDictionary))
			return;
		
		PdfDictionary d = (PdfDictionary) o;
		
		if (((PdfName) d.getResolvedExact("S")).isNameEqual("GoTo"))
			pruneUnusedDest(d, "D", set);
		
		
		o = d.getResolvedExact("Next");
		if (o == null)
			return;
		
		if (o instanceof PdfDictionary)
			pruneActionDests(o, set);
		else if (o instanceof PdfArray) {
			PdfArray arr = (PdfArray) o;
			for (int i = 0; i < arr.size(); i++) {
				o = (PdfDictionary) arr.get(i);
				pruneActionDests(o, set);
			}
		}
	}

	/**
	 * Change the value for the given key. If the key points to a string or
	 * name that is equal to any of the keys in renamings, it is replaced with
	 * a string holding the new name from renamings.
	 * 
	 * @param d
	 *            PdfDictionary that may possibly contain a name that should
	 *            be renamed
	 * @param key
	 *            key pointing to the string or name of a destination
	 * @param renamings
	 *            tracks which name changes have occurred
	 * @throws PDFException
	 */

	private static void renameDestRef(PdfDictionary d, String key, Hashtable<String, String> renamings) throws PDFException {
		PdfObject val = d.getResolvedExact(key);
		if (val == null)
			return;
		
		// Only string and name values can be named references; explicit arrays pass through
		// unchanged.
		if (!(val instanceof PdfString) && !(val instanceof PdfName))
			return;

		String name;
		
		if (val instanceof PdfString)
			name = ((PdfString) val).getText();
		else
			name = ((PdfName) val).getName();
		
		// The replacement is always written as a PdfString, even when the old value was a PdfName.
		if (renamings.get(name) != null)
			d.putEntry(key, new PdfString(renamings.get(name)));
	}

	/**
	 * A null action is accepted, so callers can pass optional lookups straight in.
	 */
	private static void renameAction(PdfDictionary a, Hashtable<String, String> renamings) throws PDFException {
		if (a == null)
			return;
		else {
			if (((PdfName) a.getResolvedExact("S")).isNameEqual("GoTo"))
				renameDestRef(a, "D", renamings);

			PdfObject o = a.getResolvedExact("Next");
			if (o == null)
				return;
			if (o instanceof PdfDictionary)
				renameAction((PdfDictionary) o, renamings);
			else if (o instanceof PdfArray) {
				PdfArray arr = (PdfArray) o;
				for (int i = 0; i < arr.size(); i++) {
					PdfDictionary d = (PdfDictionary) arr.get(i);
					renameAction(d, renamings);
				}
			}
		}
	}
	
	/**
	 * Detaches one removed page. An array OpenAction is dropped if its first element is that exact
	 * page object; a dictionary OpenAction goes to ActionUtil. Name-tree entries for the page are
	 * removed, then link and action destinations on the remaining pages that target a page outside
	 * the live set are nulled.
	 */
	public void onPageRemoved(PdfDictionary catalog, final PdfDictionary page, PdfDictionary pages, int pageIdx) throws PDFException {
		PdfObject o = catalog.getResolved(OPEN_ACTION);
	
		if (o instanceof PdfArray) {
			if (((PdfArray) o).get(0) == page)
				catalog.removeIgnoreCase(OPEN_ACTION);
		} else if (o instanceof PdfDictionary) {
			ActionUtil.updateNextFor(catalog, OPEN_ACTION, (PdfDictionary) o, page);
		}
		
		PdfDictionary names = (PdfDictionary) catalog.getResolvedExact("Names");
		if (names != null) {
			PdfDictionary dests = (PdfDictionary) names.getResolvedExact(DESTS);
			if (dests != null) {
				removeNameTreeDest(dests, page);
			}
		}
		
		// References of all pages in the tree; the removed page is then taken out explicitly, so
		// this works whether or not the page has already left the tree.
		final Set<PdfObject> pages2 = new HashSet<PdfObject>();
		PageInfo.forEachPage(pages, new PageInfo.PageVisitor() {
			
			@Override
			public void visit(PdfDictionary page) throws PDFException {
				pages2.add(page.getReference());
			}
		});
		
		pages2.remove(page.getReference());
		PageInfo.forEachPage(pages, new PageInfo.PageVisitor() {
			
			@Override
			public void visit(PdfDictionary loopPage) throws PDFException {
				// Pages without an Annots array are skipped.
				PdfObject annots = loopPage.getResolved("Annots");
				if (annots == null || !(annots instanceof PdfArray))
					return;

				PdfArray annots2 = (PdfArray) annots;
				for (int i = 0; i < annots2.size(); i++) {
					PdfDictionary a = (PdfDictionary) annots2.get(i);
		
					if (((PdfName) a.getResolvedExact("Subtype")).isNameEqual("Link")) {
						pruneUnusedDest(a, "Dest", pages2);
					}
					pruneActionDests(a.getResolvedExact("A"), pages2);
					
					PdfDictionary aa = (PdfDictionary) a.getResolvedExact("AA");
					if (aa != null) {
						pruneActionDests(aa.getResolved("E"), pages2);
						pruneActionDests(aa.getResolved("X"), pages2);
						pruneActionDests(aa.getResolved("D"), pages2);
						pruneActionDests(aa.getResolved("U"), pages2);
						pruneActionDests(aa.getResolved("Fo"), pages2);
						pruneActionDests(aa.getResolved("Bl"), pages2);
					}
				}
			}
		});
	}
	
	/**
	 * Removes every key/value pair whose target page is in the set, then recurses into Kids.
	 * Removing at i twice drops the key and then its value, which has shifted down. Stepping back
	 * by 2 makes the loop look at index i again, which now holds the following pair.
	 */
	private static void pruneNameTree(PdfDictionary node, Set<PdfReference> set) throws PDFException {
		PdfArray names = (PdfArray) node.getResolvedExact("Names");
		if (names != null) {
			for (int i = 0; i < names.size(); i += 2) {
				PdfObject next = names.get(i + 1);
				PdfArray arr = null;

				PdfObject page = null;
				if (next instanceof PdfArray)
					page = ((PdfArray) next).getAt(0);
				else if (next instanceof PdfDictionary) {
					arr = (PdfArray) ((PdfDictionary) next).getResolvedExact(D);
					if (arr != null)
						page = arr.getAt(0);
				}

				// Values whose page cannot be found leave page null, and these are kept unless the
				// set contains null.
				if (set.contains(page)) {
					names.removeAt(i);
					names.removeAt(i);
					i -= 2;
				}
			}
		}

		PdfArray kids = (PdfArray) node.getResolvedExact("Kids");
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				PdfDictionary kid = (PdfDictionary) kids.get(i);
				pruneNameTree(kid, set);
			}
		}
	}

	/**
	 * Same walk as pruneNameTree, but an entry is matched by identity with one page object rather
	 * than by membership in a reference set.
	 */
	private static void removeNameTreeDest(PdfDictionary node, PdfDictionary pageObject) throws PDFException {
		PdfArray names = (PdfArray) node.getResolvedExact("Names");
		if (names != null) {
			for (int i = 0; i < names.size(); i += 2) {
				PdfObject next = names.get(i + 1);
				
				PdfArray arr = null;

				PdfObject page = null;
				if (next instanceof PdfArray)
					page = ((PdfArray) next).get(0);
				else if (next instanceof PdfDictionary) {
					arr = (PdfArray) ((PdfDictionary) next).getResolvedExact(D);
					if (arr != null)
						page = arr.get(0);
				}

				// Identity comparison, so only an entry whose array holds this exact object is
				// removed.
				if (page == pageObject) {
					names.removeAt(i);
					names.removeAt(i);
					i -= 2;
				}
			}
		}
		
		PdfArray kids = (PdfArray) node.getResolvedExact("Kids");
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				PdfDictionary kid = (PdfDictionary) kids.get(i);
				removeNameTreeDest(kid, pageObject);
			}
		}
	}
	
	
	/**
	 * Version of onPageRemoved for several pages, keyed by reference. Removed pages are subtracted
	 * from the live set with removeAll, and the OpenAction is checked against the set.
	 */
	public void pruneRemovedPages(PdfDictionary catalog, PdfDictionary pages, final Set<PdfReference> removed) throws PDFException {
		PdfObject o = catalog.getResolved(OPEN_ACTION);
	
		if (o instanceof PdfArray) {
			if (removed.contains(((PdfArray) o).getAt(0)))
				catalog.removeIgnoreCase(OPEN_ACTION);
		} else if (o instanceof PdfDictionary)
			ActionUtil.updateNextInSet(catalog, OPEN_ACTION, (PdfDictionary) o, removed);
		
		PdfDictionary names = (PdfDictionary) catalog.getResolvedExact("Names");
		if (names != null) {
			PdfDictionary dests = (PdfDictionary) names.getResolvedExact(DESTS);
			if (dests != null) {
				pruneNameTree(dests, removed);
			}
		}
		
		final Set<PdfObject> pages2 = new HashSet<PdfObject>();
		PageInfo.forEachPage(pages, new PageInfo.PageVisitor() {
			
			@Override
			public void visit(PdfDictionary page) throws PDFException {
				pages2.add(page.getReference());
			}
		});
		
		// Whatever remains is the set of valid targets; any explicit destination pointing
		// elsewhere is replaced with PdfNull below.
		pages2.removeAll(removed);
		
		PageInfo.forEachPage(pages, new PageInfo.PageVisitor() {
			
			@Override
			public void visit(PdfDictionary loopPage) throws PDFException {
				PdfObject annots = loopPage.getResolved("Annots");
				if (annots == null || !(annots instanceof PdfArray))
					return;
				PdfArray annots2 = (PdfArray) annots;
		
				for (int i = 0; i < annots2.size(); i++) {
					PdfDictionary a = (PdfDictionary) annots2.get(i);
					if (((PdfName) a.getResolvedExact("Subtype")).isNameEqual("Link"))
						pruneUnusedDest(a, "Dest", pages2);
					
					pruneActionDests(a.getResolvedExact("A"), pages2);
					
					PdfDictionary aa = (PdfDictionary) a.getResolvedExact("AA");
					if (aa != null) {
						pruneActionDests(aa.getResolved("E"), pages2);
						pruneActionDests(aa.getResolved("X"), pages2);
						pruneActionDests(aa.getResolved("D"), pages2);
						pruneActionDests(aa.getResolved("U"), pages2);
						pruneActionDests(aa.getResolved("Fo"), pages2);
						pruneActionDests(aa.getResolved("Bl"), pages2);
					}
				}
			}
		});
	}
}
