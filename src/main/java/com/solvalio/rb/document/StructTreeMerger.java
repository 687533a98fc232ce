package com.solvalio.rb.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.util.LicenseValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles merging of the structure tree stuff when merging pages between documents.
 */
public class StructTreeMerger
{
	/**
	 * Removes the structure tree elements that are pointing to the specified page. The heuristic for
	 * determining this is to check if the Pg entry in a given struct tree element refers to the passed in page.
	 * If so, it removes that Pg entry to indicate that the element is not tied to any page.
	 *
	 * @param cat The document's catalog
	 * @param destPage The page to remove from the struct tree
	 * @throws PDFException If there's an exception parsing the document.
	 */
	public static void removeStructPageRefs(PdfDictionary cat, PdfDictionary destPage) throws PDFException {
		PdfObject structRoot = cat.getResolved("StructTreeRoot");
		if (structRoot != null && structRoot instanceof PdfDictionary) {
			PdfReference pr = destPage.getReference();
			removeStructPageRef(((PdfDictionary) structRoot).getResolved("K"), pr);
		}
	}
	
	/**
	 * Removes the structure tree elements that are pointing to any of the specified pages. The heuristic for
	 * determining this is to check if the Pg entry in a given struct tree element refers to any of the passed in
	 * pages. If so, it removes that Pg entry to indicate that the element is not tied to any page.
	 *
	 * @param cat The document's catalog
	 * @param prs The pages to remove from the struct tree
	 * @throws PDFException If there's an exception parsing the document.
	 */
	public static void removeStructPageRefsIn(PdfDictionary cat, Set<PdfReference> prs) throws PDFException {
		PdfObject structRoot = cat.getResolved("StructTreeRoot");
		if (structRoot != null && structRoot instanceof PdfDictionary) {
			removeStructPagesFrom(((PdfDictionary) structRoot).getResolved("K"), prs);
		}
	}
	
	private static Set<PdfObject> newPathSet() {
		return Collections.newSetFromMap(new IdentityHashMap<PdfObject, Boolean>());
	}

	private static void removeStructPagesFrom(PdfObject obj, Set<PdfReference> prs) throws PDFException {
		removeStructPagesFrom(obj, prs, newPathSet());
	}

	private static void removeStructPagesFrom(PdfObject obj, Set<PdfReference> prs, Set<PdfObject> path) throws PDFException {

		// The identity set holds the current recursion path, so a cycle of kids ends the walk
		// while an element shared by two branches is still visited from each.
		if (obj != null && path.add(obj)) {
			try {
				if (obj instanceof PdfArray) {
					PdfArray arr = (PdfArray) obj;
					for (int c = 0; c < arr.size(); c++) {
						removeStructPagesFrom(arr.get(c), prs, path);
					}
				} else if (obj instanceof PdfDictionary) {
					PdfDictionary structElem = (PdfDictionary) obj;
					PdfObject pg = structElem.getRaw("Pg");
					// Matching on the raw Pg entry only considers indirect page references; a
					// direct page dictionary is never matched.
					if (pg instanceof PdfReference && prs.contains(pg)) {
						structElem.removeExact("Pg");
					}
					
					removeStructPagesFrom(structElem.getResolved("K"), prs, path);
				}
			} finally {
				// Removing on the way out keeps the set as the current path rather than everything
				// seen, which is what allows shared elements to be revisited.
				path.remove(obj);
			}
		}
	}
		
	private static void removeStructPageRef(PdfObject obj, PdfReference pr) throws PDFException {
		removeStructPageRef(obj, pr, newPathSet());
	}

	private static void removeStructPageRef(PdfObject obj, PdfReference pr, Set<PdfObject> path) throws PDFException {
		
		if (obj != null && path.add(obj)) {
			try {
				if (obj instanceof PdfArray) {
					PdfArray arr = (PdfArray) obj;
					for (int c = 0; c < arr.size(); c++) {
						removeStructPageRef(arr.get(c), pr, path);
					}
				} else if (obj instanceof PdfDictionary) {
					PdfDictionary structElem = (PdfDictionary) obj;
					// The raw Pg value is compared to the page's own reference, so an element tied
					// to the page by any other means is left unchanged.
					if (StringUtil.isEqual(structElem.getRaw("Pg"), pr)) {
						structElem.removeExact("Pg");
					}
					
					removeStructPageRef(structElem.getResolved("K"), pr, path);
				}
			} finally {
				path.remove(obj);
			}
		}
	}
	
	/**
	 * Merges the structure tree from the source document into the dest document. A new intermediate structure
	 * elem is inserted into the dest document to serve as the "Document" struct elem. The top level elements
	 * of both documents are added to this element's K array.
	 *
	 * The StructParent entries of each page that was copied have their ids remapped to the new ids in the
	 * dest parent tree.
	 * @param pages Array of page dictionaries.
	 * @param srcCat src catalog
	 * @param destCat dst catalog
	 * @param ph The parser used to copy objects from the src doc.
	 * @param copied Contains all of the PDF elems that have been copied between the two documents.
	 * @throws PDFException If the struct tree can't be merged for some reason.
	 */
	public static void mergeStructTree(PdfArray pages, PdfDictionary srcCat, PdfDictionary destCat, DocumentParser ph, Hashtable<PdfObject, PdfReference> copied) throws PDFException {
		// If the source has no struct tree, there's nothing to do. If the destination catalog is missing the
		// struct tree, we'll copy the struct tree from the source doc. If both exist, we'll do a deep merge.
		PdfDictionary destSTRoot = null;
		if (destCat.getResolved("StructTreeRoot") instanceof PdfDictionary) {
			destSTRoot = (PdfDictionary) destCat.getResolved("StructTreeRoot");
		}
		
		PdfDictionary srcSTRoot = null;
		if (srcCat.getResolved("StructTreeRoot") instanceof PdfDictionary) {
			srcSTRoot = (PdfDictionary) srcCat.getResolved("StructTreeRoot");
		}

		if (srcSTRoot != null) {
			// First, merge the MarkInfo dictionaries.
			PdfDictionary destMkInfo = (PdfDictionary) destCat.getResolved("MarkInfo");
			PdfDictionary srcMkInfo = (PdfDictionary) srcCat.getResolved("MarkInfo");
			if (destMkInfo == null) {
				if (srcMkInfo != null) {
					// Dest doc is missing the mark info, but src doc has it. Copy over the entire mark info.
					PdfReference mkInfoRef = ph.resolveObject(srcMkInfo.getReference(), srcMkInfo, copied);
					destCat.putEntry("MarkInfo", mkInfoRef);
					
					// Remove the Marked flag if the copied dictionary has a nested MarkInfo entry.
					PdfDictionary destRealMkInfo = (PdfDictionary) mkInfoRef.resolve();
					// A nested MarkInfo inside the copied dictionary makes its Marked flag
					// unreliable, so Marked is dropped and falls back to its default of false.
					if (destRealMkInfo.getResolved("MarkInfo") != null) {
						destRealMkInfo.removeIgnoreCase("Marked");
					}
				}
			} else if (srcMkInfo != null) {
				// Both docs have a MarkInfo dict, clear the Marked flag unless both of them are marked.
				PdfObject destMarked = destMkInfo.getResolved("Marked");
				PdfObject srcMarked = srcMkInfo.getResolved("Marked");
				// Marked stays true only when both docs say true; a source with Marked absent or
				// false clears the destination, since absence means false.
				if (destMarked instanceof PdfBoolean && ((PdfBoolean) destMarked).getValue() &&
					(!(srcMarked instanceof PdfBoolean) || !((PdfBoolean) srcMarked).getValue())) {
					// The dest document is marked as true while the src document isn't. 
					// Remove the entry because the default value is false. 
					destMkInfo.removeIgnoreCase("Marked");					
				}

				// Set these flags in the dest doc when they aren't already true there but are true in the src doc
				PdfObject destUsrProps = destMkInfo.getResolved("UserProperties");
				PdfObject srcUsrProps = srcMkInfo.getResolved("UserProperties");
				// UserProperties and Suspects become true when either document has them true, the
				// opposite of the rule for Marked.
				if (!(destUsrProps instanceof PdfBoolean && ((PdfBoolean) destUsrProps).getValue()) &&
						srcUsrProps instanceof PdfBoolean && ((PdfBoolean) srcUsrProps).getValue()) {
						destMkInfo.putEntry("UserProperties", new PdfBoolean(true));
				}
				
				PdfObject destSuspects = destMkInfo.getResolved("Suspects");
				PdfObject srcSuspects = srcMkInfo.getResolved("Suspects");
				if (!(destSuspects instanceof PdfBoolean && ((PdfBoolean) destSuspects).getValue()) &&
						srcSuspects instanceof PdfBoolean && ((PdfBoolean) srcSuspects).getValue()) {
						destMkInfo.putEntry("Suspects", new PdfBoolean(true));
				}
				
			}

			if (destSTRoot == null) {
				// The destination document is missing a struct tree, so we can just use the
				// ph.resolveObject() method to copy over all the existing tag structure over to the dest doc.
				destCat.putEntry("StructTreeRoot", ph.resolveObject(srcSTRoot.getReference(), srcSTRoot, copied));
			} else {
				// We are to merge the structure tree from the source document into the struct tree of the
				// destination document. A new StructElem called "Document" is inserted into the destination
				// struct tree root and the first level contents of both documents are added to it.
				PdfObject srcStructRootKids = srcSTRoot.getResolved("K");
				PdfObject destStructRootKids = destSTRoot.getResolved("K");

				// Set up the extra struct elem in the destination doc and set it up to be pointed to
				// from the destination docs root elem. Also mark the destination root as its parent.
				PdfDictionary newTag = new PdfDictionary();
				// The new Document element replaces the destination root's K entry; the old kids
				// were read into destStructRootKids beforehand and are re-added below.
				destSTRoot.addIndirect("K", newTag);
				newTag.putEntry("S", new PdfName("Document"));
				newTag.addIndirect("P", destSTRoot);

				// Set up the tags intermediate Kids array, this will hold references to everything underneath the 
				// new "Document" tag.
				PdfArray newKids = new PdfArray();
				newTag.putEntry("K", newKids);

				// Copy any structure tree elements from the source doc to the new Document elem
				// and track all top level struct elements in topLevelCopied
				List<PdfReference> topLevelCopied = new ArrayList<PdfReference>();
				// Source kids go in before destination kids, so in the merged Document element the
				// source content comes first.
				appendStructKids(newKids, srcStructRootKids, ph, copied, topLevelCopied);

				// Copy any structure tree elements from the destination doc to the new Document elem
				// and track all top level struct elements in topLevelCopied
				appendStructKids(newKids, destStructRootKids, ph, copied, topLevelCopied);

				// Now that we have the top level structure kids lined up, build up the ID tree which maps
				// IDs to the elems that have them.
				PdfDictionary topLevelIDTree = buildIdTree(newKids);
				// An ID tree is only added when some element has an ID; otherwise any existing
				// IDTree in the destination is left as it was.
				if (topLevelIDTree != null) {
					destSTRoot.addIndirect("IDTree", topLevelIDTree);
				}

				// Now we can merge the class map stuff from the src doc over to any existing
				// class names in the dest class map.
				mergeClassMaps(destSTRoot, srcSTRoot, topLevelCopied, ph, copied);
				
				// Now, build the parent tree by sticking each item from the src doc modified as necessary
				// to the parent tree in the dest doc.
				
				// srcNumMap maps the old struct parent id to the new one found in the dest tree.
				Map<Integer, PdfNumber2> srcNumMap = new HashMap<Integer, PdfNumber2>();
				// This has to run after the kids are copied so that parent tree values resolve
				// through the copied table to the same destination objects the merged tree uses.
				int pgtNextKey = mergeParentTree(destSTRoot, srcSTRoot, ph, copied, srcNumMap);
				destSTRoot.putEntry("ParentTreeNextKey", new PdfNumber2(pgtNextKey));

				// Now go through all the pages and change the struct parent refs
				// to point to the items in the dest tree.
				remapStructParents(pages, srcNumMap);
				
				// Take care of the current RoleMap, see comments in function for all the details.
				mergeRoleMaps(destSTRoot, srcSTRoot, ph, copied);
			}
		}
	}
	
	// A name/reference pair for an ID tree entry.
	private static class NameEntry implements Comparable<NameEntry> {
		/**
		 * The ID is mutable because buildIdTree renames entries when duplicates are found.
		 */
		String id;
		PdfReference element;
		
		public NameEntry(String id, PdfReference element) {
			this.id = id;
			this.element = element;
		}
		
		@Override
		public int compareTo(NameEntry o) {
			return id.compareTo(o.id);
		}
	}
	
	/**
	 * Adds the passed in struct elements into the parent array.
	 * @param parent The array to add the kids to
	 * @param topLevelKids The kids to add
	 * @param ph The parser which is in the middle of the object copy
	 * @param copied The table of objects that have been copied
	 * @param topLevelCopied The list of objects that were copied
	 * @throws PDFException If something goes wrong while copying stuff out of the source document
	 */
	private static void appendStructKids(PdfArray parent, PdfObject topLevelKids, DocumentParser ph, Hashtable<PdfObject, PdfReference> copied, List<PdfReference> topLevelCopied) throws PDFException {
		appendStructKids(parent, topLevelKids, ph, copied, topLevelCopied, newPathSet());
	}

	private static void appendStructKids(PdfArray parent, PdfObject topLevelKids, DocumentParser ph, Hashtable<PdfObject, PdfReference> copied, List<PdfReference> topLevelCopied, Set<PdfObject> path) throws PDFException {
		if (topLevelKids instanceof PdfArray) {
			PdfArray arr = (PdfArray) topLevelKids;
			for (int c = 0; c < arr.size(); c++) {
				// Every array entry is assumed to be a container; an entry that is not, such as a
				// number, makes this cast fail.
				PdfContainer elem = (PdfContainer) arr.get(c);
				PdfReference ref = ph.resolveObject(elem.getReference(), elem, copied);
				parent.add(ref);
				topLevelCopied.add(ref);
			}
		} else if (topLevelKids instanceof PdfDictionary) {
			PdfDictionary elem = (PdfDictionary) topLevelKids;
			
			// If the document is already encapsulated in a Document element, then
			// just handle its kids as if they were normal k entries. That avoids nested documents.
			if (StringUtil.isEqual(elem.getResolved("S"), "Document")) {
				if (path.add(elem)) {
					try {
						appendStructKids(parent, elem.getResolved("K"), ph, copied, topLevelCopied, path);
					} finally {
						path.remove(elem);
					}
				}
			} else {
				PdfReference ref = ph.resolveObject(((PdfDictionary) topLevelKids).getReference(), topLevelKids, copied);
				parent.add(ref);
				topLevelCopied.add(ref);
			}
		}
	}
	
	/**
	 * Builds the ID tree based on the struct elems in kids.
	 * @param kids The list of kids to build the ID tree from
	 * @return The ID tree covering all the entries in "kids" and its descendents
	 * @throws PDFException if something goes wrong parsing the document
	 */
	private static PdfDictionary buildIdTree(PdfArray kids) throws PDFException {
		List<NameEntry> names = new ArrayList<NameEntry>();

		for (int c = 0; c < kids.size(); c++) {
			PdfDictionary elem = (PdfDictionary) kids.get(c);

			collectIdEntries(elem, names);
		}
		
		// If there were any entries, build a tree out of them.
		if (names.size() > 0) {
			// Sort them, so they can be put into the array in the correct order.
			Collections.sort(names);
			
			// Check for duplicates by scanning sequentially.
			boolean foundDupe = false;
			// The list is sorted, so equal IDs are adjacent and one linear pass finds any
			// duplicate.
			String lastId = names.get(0).id;
			for (int c = 1; c < names.size(); c++) {
				String nextId = names.get(c).id;
				if (lastId.equals(nextId)) {
					foundDupe = true;
					break;
				} else {
					lastId = nextId;
				}
			}

			// If duplicate IDs were found, assign a new ID based on its order then sort everything accordingly
			if (foundDupe) {
				for (int c = 0; c < names.size(); c++) {
					NameEntry entry = names.get(c);
					
					// Just add an arbitrary ID
					String id = Integer.toString(c);
					entry.id = id;

					// Remap this ID in the document
					PdfDictionary elem = (PdfDictionary) entry.element.resolve();
					elem.putEntry("ID", new PdfString(id));					
				}

				// Now sort it all again so they are in the correct order
				Collections.sort(names);				
			}
			
			// Now build the id tree
			PdfArray idArray = new PdfArray();
			// Names alternates ID string and element reference, giving one flat leaf node with no
			// Kids or Limits.
			for (int c = 0; c < names.size(); c++) {
				NameEntry entry = names.get(c);
				idArray.add(new PdfString(entry.id));
				idArray.add(entry.element);
			}
			
			PdfDictionary newIDTree = new PdfDictionary();
			newIDTree.putEntry("Names", idArray);
			return newIDTree;
		}
		
		return null;
	}
	
	/**
	 * Adds root and all child struct elements underneath it which contain an ID to the list names.
	 * @param root The struct elem to iterate over
	 * @param names The list that all children with IDs will be added to
	 * @throws PDFException If something goes wrong parsing the document
	 */
	private static void collectIdEntries(PdfDictionary root, List<NameEntry> names) throws PDFException {
		collectIdEntries(root, names, newPathSet());
	}

	private static void collectIdEntries(PdfDictionary root, List<NameEntry> names, Set<PdfObject> path) throws PDFException {
		if (!path.add(root)) {
			return;
		}
		try {
			PdfString id = (PdfString) root.getResolved("ID");
			PdfReference ref = root.getReference();
			// Only indirect elements can be listed, because the ID tree stores references; a
			// direct element with an ID is skipped.
			if (id != null && ref != null) {
				names.add(new NameEntry(id.getText(), ref));
			}
			
			PdfObject k = root.getResolved("K");
			if (k instanceof PdfArray) {
				PdfArray arr = (PdfArray) k;
				for (int c = 0; c < arr.size(); c++) {
					PdfObject kidObj = arr.get(c);
					if (kidObj instanceof PdfDictionary) {
						PdfDictionary kid = (PdfDictionary) kidObj;
						PdfObject type = kid.getResolved("Type");
						// A kid with no Type or Type StructElem is descended into; marked-content
						// references and object references carry another Type and are skipped.
						if (type == null || type.isNameEqual("StructElem")) {
							collectIdEntries(kid, names, path);
						}
					}
				}
			} else if (k instanceof PdfDictionary) {
				PdfDictionary kid = (PdfDictionary) k;
				PdfObject type = kid.getResolved("Type");
				if (type == null || type.isNameEqual("StructElem")) {
					collectIdEntries(kid, names, path);
				}
			} 
		} finally {
			path.remove(root);
		}
	}

	/**
	 * Copy all entries of the Class map from src into dest. If dest also contains a value for a key in src, then
	 * rename the src key before coping it into dest. Any struct elems listed in topLevelCopied (and their
	 * descendants) that have a class C key that matches a renamed key has its class name updated to the new name.
	 *
	 * @param dest Destination struct tree root.
	 * @param src Source struct tree root.
	 * @param topLevelCopied The list of struct tree items that were merged in that may need to have their
	 * 					 class names updated.
	 * @param ph The parser used to copy the entries over.
	 * @param copied Used to facilitate the copy.
	 * @throws PDFException If a problem is encountered parsing the document.
	 */
	private static void mergeClassMaps(PdfDictionary dest, PdfDictionary src, List<PdfReference> topLevelCopied, DocumentParser ph, Hashtable<PdfObject, PdfReference> copied) throws PDFException {
		PdfDictionary destClassMap = (PdfDictionary) dest.getResolved("ClassMap");
		PdfDictionary srcClassMap = (PdfDictionary) src.getResolved("ClassMap");
		
		if (srcClassMap != null) {
			if (destClassMap != null) {
				// First, we need to collect the names for all entries in the src class map and see if any
				// of them are already in the dest document. For any that are in both docs, make a note of 
				// old name -> new name mapping.
				int c = 0;
				Map<String, String> replMap = new HashMap<String, String>();
				Enumeration<String> keys = srcClassMap.getKeys();
				while (keys.hasMoreElements()) {
					String className = keys.nextElement();
					String newName = className;
					
					if (destClassMap.getResolved(className) != null) {
						// Create a new name based on the index of "c" and keep going until we generate a unique one
						newName = c + "." + className;
						while (destClassMap.getResolved(newName) != null) {
							c++;
							newName = c + "." + className;
						}
						
						// Only renamed classes go into replMap, so elements using non-clashing
						// names keep their C entry untouched.
						replMap.put(className, newName);
					}
					
					// Now copy the class map entry to the output document.
					try {
						PdfContainer classMapEntry = srcClassMap.getAs(className, PdfContainer.class);
						PdfReference classMapRef = null;
						// A reference is only passed to the copy when the entry was indirect in
						// the source, so direct entries are copied as values, not as new indirect
						// objects.
						if (srcClassMap.getRaw(className) instanceof PdfReference) {
							classMapRef = classMapEntry.getReference();
						}
						destClassMap.putEntry(newName, ph.resolveObject(classMapRef, classMapEntry, copied));
					} catch (InvalidPdfObjectException e) {
						LicenseValidator.logThrowable(e);
					}
				}
				
				// Now, remap any elements that reference the values of replMap to their new values.
				for (int c2 = 0; c2 < topLevelCopied.size(); c2++) {
					PdfReference elemRef = topLevelCopied.get(c2);
					PdfDictionary structElem = (PdfDictionary) elemRef.resolve();
					
					remapClassNames(structElem, replMap);
				}
			} else {
				// The dest doesn't have a class map, so just copy it over.
				dest.putEntry("ClassMap", ph.resolveObject(srcClassMap.getReference(), srcClassMap, copied));
			}
		}
	}
	
	private static void remapClassNames(PdfDictionary structElem, Map<String, String> replMap) throws PDFException {
		remapClassNames(structElem, replMap, newPathSet());
	}

	private static void remapClassNames(PdfDictionary structElem, Map<String, String> replMap, Set<PdfObject> path) throws PDFException {
		if (!path.add(structElem)) {
			return;
		}
		try {
			remapClassNamesOf(structElem, replMap, path);
		} finally {
			path.remove(structElem);
		}
	}

	private static void remapClassNamesOf(PdfDictionary structElem, Map<String, String> replMap, Set<PdfObject> path) throws PDFException {
		PdfObject classEntry = structElem.getResolved("C");
		
		if (classEntry instanceof PdfName) {
			String newName = replMap.get(((PdfName) classEntry).getName());
			if (newName != null) {
				structElem.putEntry("C", new PdfName(newName));
			}
		} else if (classEntry instanceof PdfArray) {
			PdfArray arr = (PdfArray) classEntry;
			for (int c = 0; c < arr.size(); c++) {
				PdfObject entry = arr.get(c);
				if (entry instanceof PdfName) {
					String newName = replMap.get(((PdfName) entry).getName());
					if (newName != null) {
						arr.set(c, new PdfName(newName));
					}
				}
			}
		}
		
		// Recurse on the struct elem's kids, if it has any.
		PdfObject kidObj = structElem.getResolved("K");
		if (kidObj instanceof PdfArray) {
			PdfArray arr = ((PdfArray) kidObj);
			for (int c = 0; c < arr.size(); c++) {
				kidObj = arr.get(c);
				if (kidObj instanceof PdfDictionary) {
					remapClassNames((PdfDictionary) kidObj, replMap, path);
				}
			}
		} else if (kidObj instanceof PdfDictionary) {
			remapClassNames((PdfDictionary) kidObj, replMap, path);
		}
	}
	
	/**
	 * Adds all the entries of the src doc's parent tree to the dest doc's parent tree, returns the next
	 * struct parent key in the dest doc.
	 * @param dest The dest doc struct tree root
	 * @param src The src doc struct tree root
	 * @param ph The parser used to copy the pdf objects over.
	 * @param copied The state of the copied objects
	 * @param numMap Output parameter that generates a mapping from struct parent keys for the src doc to the
	 * 				  new struct parent keys in the destination doc.
	 * @return The first available key in the new struct parent tree.
	 * @throws PDFException if something goes wrong parsing the document.
	 */
	private static int mergeParentTree(PdfDictionary dest, PdfDictionary src, DocumentParser ph, Hashtable<PdfObject, PdfReference> copied, Map<Integer, PdfNumber2> numMap) throws PDFException {
		// Get the parent tree from the target docs struct tree root.
		PdfDictionary targetTree = (PdfDictionary) dest.getResolved("ParentTree");
		if (targetTree == null) {
			targetTree = new PdfDictionary();
			targetTree.putEntry("Nums", new PdfArray());
			dest.putEntry("ParentTree", targetTree);
		}
		
		// The Nums array that receives the new entries.
		PdfArray nums = null;
		
		// The last struct parent key in use in the target tree.
		PdfNumber2 lastKey;
		
		// If the target tree has Kids, a new kid node is created to hold the new items.
		PdfArray kids = (PdfArray) targetTree.getResolved("Kids");
		if (kids != null) {
			if (kids.size() > 0) {
				// Get the last kid out of the Kids array, its upper limit is the current max key.
				PdfDictionary lastKid = (PdfDictionary) kids.get(kids.size() - 1);
				PdfArray lastSeen = (PdfArray) lastKid.getResolved("Limits");
				lastKey = (PdfNumber2) lastSeen.get(1);
				
				// targetTree is swapped for a fresh kid node here, so every later write (Nums
				// entries and the Limits fix-up) lands in this new node and never in the existing
				// kids or the root.
				targetTree = new PdfDictionary();
				nums = new PdfArray();
				targetTree.putEntry("Nums", nums);				
				
				// The lastKey is the last entry in use, so our first key starts at lastKey + 1
				int firstSeen = lastKey.getIntValue() + 1;
				PdfArray newLimits = new PdfArray();
				PdfNumber2 firstSeenNum = new PdfNumber2(firstSeen);
				newLimits.add(firstSeenNum);
			
				targetTree.putEntry("Limits", newLimits);
				
				kids.add(targetTree);				
			} else {
				// An empty kids array: the keys start at 0, held in a new kid node.
				lastKey = new PdfNumber2(-1);
				targetTree = new PdfDictionary();
				nums = new PdfArray();
				targetTree.putEntry("Nums", nums);
				PdfArray newLimits = new PdfArray();
				newLimits.add(new PdfNumber2(0));
				targetTree.putEntry("Limits", newLimits);
				kids.add(targetTree);
			}
		} else {
			try {
				nums = targetTree.getAs("Nums", PdfArray.class);
			} catch (InvalidPdfObjectException e) {
				LicenseValidator.logThrowable(new RuntimeException("illegal Nums entry. Nums wasn't an array"));
			}

			if (nums == null) {
				nums = new PdfArray();
				targetTree.putEntry("Nums", nums);
			}	

			if (nums.size() >= 2) {
				// Nums alternates key, value, so the second-to-last element is the highest key,
				// assuming the array is kept sorted as number trees require.
				lastKey = (PdfNumber2) nums.get(nums.size()  - 2);
			} else {
				lastKey = new PdfNumber2(-1);
			}
		}
		
		// The first new key is one past the highest key already in use; with no entries lastKey is
		// -1 so numbering starts at 0, and with Nums ending "... 7 ref" the source keys are
		// numbered 8, 9, 10 and so on.
		int targetTreeNextAvailKey = lastKey.getIntValue();
		targetTreeNextAvailKey++;

		PdfDictionary srcTree = (PdfDictionary) src.getResolved("ParentTree");

		// Collect all the Nums arrays of the source parent tree into a list
		List<PdfArray> nmArrays = new ArrayList<PdfArray>();
		if (srcTree != null) {
			collectNumArrays(srcTree, nmArrays);
		}

		// Now for each entry of each Nums array in the list, copy the object it points to into the
		// target document, add it to the target tree under a new key and record the old key -> new key
		// mapping in numMap.
		for (int c = 0; c < nmArrays.size(); c++) {
			PdfArray srcNums = nmArrays.get(c);
			// Nums pairs are read two at a time; an odd element count leaves a final key whose
			// value lookup at c2 + 1 is out of range.
			for (int c2 = 0; c2 < srcNums.size(); c2 += 2) {
				PdfObject key = srcNums.get(c2);
				// A non-numeric key skips the pair entirely and consumes no new key, so the
				// numbering of later pairs is unaffected.
				if (key instanceof PdfNumber2) {
					PdfNumber2 oldKey = (PdfNumber2) key;
					PdfNumber2 newKey = new PdfNumber2(targetTreeNextAvailKey++);
					// numMap is keyed by the old key value; if two source Nums arrays repeat a
					// key, the later pair wins the mapping while both still get new entries in the
					// target tree.
					numMap.put(oldKey.getIntValue(), newKey);

					// Get the source item
					PdfObject nextSource = srcNums.getUnresolved(c2 + 1);

					// Copy nextSource into the target doc
					PdfObject topLevelRef = null;
					if (nextSource instanceof PdfReference) {
						// If the top level object is a reference, then ask the parser to resolve all of the
						// objects under the pdf reference.
						PdfReference ref = (PdfReference) nextSource;
						// A referenced value is deep-copied through the parser, and the copied
						// table makes objects already copied for the struct tree reuse the same
						// destination reference.
						topLevelRef = ph.resolveObject(ref, ref.resolve(), copied);
					} else if (nextSource instanceof PdfContainer) {
						// If the top-level struct parent item isn't a pdf reference, resolve its
						// references and use its content.
						ph.resolveAllReferences(nextSource, copied);
						// A direct (unreferenced) container is rewritten in place to point at
						// copied objects, and a copy of it rather than the container itself goes
						// into the target Nums array.
						topLevelRef = ((PdfContainer) nextSource).duplicate();
					}

					nums.add(newKey);
					nums.add(topLevelRef);
				}
			}
		}
		
		// Now that we've added the extra entries, fixup the limits array to match
		PdfArray limits = (PdfArray) targetTree.getResolved("Limits");
		// Limits holds only its lower bound at this point, so this set fills in the upper bound as
		// the last key handed out (next available key minus one). A root node without Kids has no
		// Limits and is left alone.
		if (limits != null) {
			limits.set(1, new PdfNumber2(targetTreeNextAvailKey - 1));
		}

		return targetTreeNextAvailKey;		
	}
	
	/**
	 * Collects the "Nums" PdfArrays from a given number tree node. Each of the
	 * PdfArrays is added to the List nmArrays.
	 * @param structTree PdfDict to collect the Nums arrays from.
	 * @param nmArrays PdfArrays are added to this list if they are found in structTree or a descendant.
	 * @throws PDFException If something goes wrong parsing the document.
	 */
	private static void collectNumArrays(PdfDictionary structTree, List<PdfArray> nmArrays) throws PDFException {
		collectNumArrays(structTree, nmArrays, newPathSet());
	}

	private static void collectNumArrays(PdfDictionary structTree, List<PdfArray> nmArrays, Set<PdfObject> path) throws PDFException {
		if (!path.add(structTree)) {
			return;
		}
		try {
			PdfArray nums = (PdfArray) structTree.getResolved("Nums"); 
			if (nums != null) {
				nmArrays.add(nums);
			} else {			
				PdfArray kids = (PdfArray) structTree.getResolved("Kids");
				if (kids != null) {
					for (int c = 0; c < kids.size(); c++) {
						collectNumArrays((PdfDictionary) kids.get(c), nmArrays, path);
					}
				}
			}
		} finally {
			path.remove(structTree);
		}
	}	
	
	/**
	 * Changes the StructParents entries of the passed in pages, the StructParent entries of their annotations
	 * and the StructParent(s) entries of their XObjects. Uses srcPageToNewID map to change them. If an old struct
	 * parent entry cannot be found in srcPageToNewID, then the entry is removed.
	 * 
	 * @param pages list of PdfDict objects representing pages.
	 * @param srcPageToNewID Struct Parent keys from the old doc -> struct parent keys on the new doc
	 * @throws PDFException If something goes wrong parsing the doc
	 */
	private static void remapStructParents(PdfArray pages, Map<Integer, PdfNumber2> srcPageToNewID) throws PDFException {
		// One visited set is shared across all pages, so an XObject used on several pages is
		// remapped only once; remapping it twice would translate an already new key a second time.
		Set<PdfReference> visitedXObjects = new HashSet<PdfReference>();
		
		for (int c = 0; c < pages.size(); c++) {
			PdfDictionary page = (PdfDictionary) pages.get(c);

			PdfNumber2 oldStructParents = (PdfNumber2) page.getResolved("StructParents");
			if (oldStructParents != null) {
				// Keys missing from the map were not in the source parent tree, so the entry is
				// removed rather than left pointing at an unrelated destination entry.
				PdfNumber2 newKey = srcPageToNewID.get(oldStructParents.getIntValue());
				if (newKey == null) {
					// The old struct parents doesn't exist in the new parent tree, remove the entry
					page.removeExact("StructParents");
				} else {
					// The old key was remapped, modify the struct parents entry to point to the new key.
					page.putEntry("StructParents", newKey);
				}
			}

			PdfArray annots = (PdfArray) page.getResolved("Annots");
			if (annots != null) {
				for (int c2 = 0; c2 < annots.size(); c2++) {
					PdfDictionary annot = (PdfDictionary) annots.get(c2);

					PdfNumber2 oldStructParent = (PdfNumber2) annot.getResolved("StructParent");
					if (oldStructParent != null) {
						PdfNumber2 newKey = srcPageToNewID.get(oldStructParent.getIntValue());
						if (newKey == null) {
							// The old struct parent doesn't exist in the new parent tree, remove the entry
							annot.removeExact("StructParent");
						} else {
							// The old key was remapped, modify the struct parent entry to point to the new key.
							annot.putEntry("StructParent", newKey);
						}
					}
				}
			}
			
			PdfDictionary resources = (PdfDictionary) page.getResolved("Resources");
			if (resources != null) {
				remapXObjectParents(resources, srcPageToNewID, visitedXObjects);
			}
		}
	}
	
	private static void remapXObjectParents(PdfDictionary resources, Map<Integer, PdfNumber2> srcPageToNewID, Set<PdfReference> cycleCheck) throws PDFException {
		PdfDictionary xobjects = (PdfDictionary) resources.getResolved("XObject");
		if (xobjects != null) {
			Enumeration<String> xobjNames = xobjects.getKeys();
			while (xobjNames.hasMoreElements()) {
				String name = xobjNames.nextElement();
				PdfDictionary xobj = null;
				PdfObject xobjObj = xobjects.getRaw(name);
				if (xobjObj instanceof PdfReference) {
					PdfReference xobjRef = (PdfReference) xobjObj;
					if (!cycleCheck.contains(xobjRef)) {
						cycleCheck.add(xobjRef);
						xobj = (PdfDictionary) xobjRef.resolve();
					}
				} else if (xobjObj instanceof PdfDictionary) {
					// Direct XObject dictionaries have no reference to record, so they are always
					// processed and are not guarded against cycles.
					xobj = (PdfDictionary) xobjObj;
				}
				
				if (xobj != null) {
					PdfNumber2 structParent = (PdfNumber2) xobj.getResolved("StructParent");
					if (structParent != null) {
						PdfNumber2 newKey = srcPageToNewID.get(structParent.getIntValue());
						if (newKey == null) {
							xobj.removeExact("StructParent");
						} else {
							xobj.putEntry("StructParent", newKey);
						}
					}
					
					PdfNumber2 structParents = (PdfNumber2) xobj.getResolved("StructParents");
					if (structParents != null) {
						PdfNumber2 newKey = srcPageToNewID.get(structParents.getIntValue());
						if (newKey == null) {
							xobj.removeExact("StructParents");
						} else {
							xobj.putEntry("StructParents", newKey);
						}
					}
					
					PdfDictionary xobjResources = (PdfDictionary) xobj.getResolved("Resources");
					if (xobjResources != null) {
						remapXObjectParents(xobjResources, srcPageToNewID, cycleCheck);
					}
				}
			}
		}
	}
	
	/**
	 * If the source doc has a RoleMap entry, that maps custom names to either standard tag names or custom
	 * tag names, we need to copy those entries over to the current doc's RoleMap. If there already is an entry
	 * in the dest RoleMap for that custom name, then don't overwrite it.
	 * @param destStructRoot dest struct tree root
	 * @param srcStructRoot The src doc struct root
	 * @param ph The parser used to copy the entries over.
	 * @param copied Used to facilitate the copy.
	 * @throws PDFException If something goes wrong parsing the docs
	 */
	private static void mergeRoleMaps(PdfDictionary destStructRoot, PdfDictionary srcStructRoot, DocumentParser ph, Hashtable<PdfObject, PdfReference> copied) throws PDFException {
		PdfDictionary srcRoleMap = (PdfDictionary) srcStructRoot.getResolved("RoleMap");

		if (srcRoleMap != null) {
			PdfDictionary destRoleMap = (PdfDictionary) destStructRoot.getResolved("RoleMap");
			if (destRoleMap != null) {
				// The source document has a RoleMap entry and the destination document does also
				ph.resolveAllReferences(srcRoleMap, copied);
				
				// Now go through all of the keys of the src role map entry and see if there's a 
				// key of that value in the destination role map.
				Enumeration<String> roles = srcRoleMap.getKeys();
				while (roles.hasMoreElements()) {
					String role = roles.nextElement();
					// Existing destination roles always win; a differing source value is only
					// logged, never applied.
					if (destRoleMap.getResolved(role) == null) {
						// role is not present in the existing RoleMap, so add the role's object from
						// the src doc role map into the output document's role map.
						destRoleMap.putEntry(role, srcRoleMap.getResolved(role));
					} else {
						// The role already exists in the destination role map, keep it and report a conflict.
						
						PdfObject existingRole = destRoleMap.getResolved(role);
						PdfObject newRole = srcRoleMap.getResolved(role);
						
						if (!existingRole.equals(newRole)) {
							LicenseValidator.debugPrint("RoleMaps contain conflicting values for role " + 
									role + ". Dest value is " + existingRole + " and Source value is " + newRole +
									". Ignoring source value");
						}
					}
				}
			} else {
				// The destination document's role map is null, so we can just insert the source doc's role map
				destStructRoot.putEntry("RoleMap", ph.resolveObject(srcRoleMap.getReference(), srcRoleMap, copied));
			}
		}
	}
}
