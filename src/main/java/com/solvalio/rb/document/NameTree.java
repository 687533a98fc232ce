/*
 * Keeps two things in step: the Pages and Templates name trees under the Names entry of a document
 * dictionary, and cached lists of their names. The lists are loaded lazily by getNames and kept in
 * the order NameTreeUtil.compareNames gives. Adding, removing and renaming change the tree
 * dictionaries and the cached lists together, and removing or renaming first loads the lists when
 * neither is loaded. mergeNames copies another document's trees into this one, suffixing names
 * that clash and repointing the TemplateInstantiated entries of that document's pages.
 * removeReferences drops Pages entries whose value is a given page object.
 */
package com.solvalio.rb.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.NameTreeUtil;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;

import java.util.Hashtable;
import java.util.Vector;

public class NameTree {
	
	/**
	 * The Pages tree dictionary; null when the document has none, or after removeName empties it
	 * and unlinks it.
	 */
	private PdfDictionary pagesDict;
	private PdfDictionary templatesDict;
	/**
	 * Cached names of each tree in tree order; null until getNames loads them, and a list stays
	 * null while its tree does not exist.
	 */
	private Vector<String> pageNames = null;
	private Vector<String> templateNames = null;
	
	public NameTree (PdfDictionary pdfdoc) throws PDFException{
		PdfDictionary names = (PdfDictionary) pdfdoc.getResolvedExact("Names");
		
		if (names != null){
			pagesDict = (PdfDictionary) names.getResolvedExact("Pages");
			templatesDict = (PdfDictionary) names.getResolvedExact("Templates");
		}					
	}
	
	/**
	 * Each list is loaded from its tree once and reused after that; the result is a fresh Vector
	 * with the page names first and then the template names, so a name in both trees appears
	 * twice.
	 */
	public Vector<String> getNames() throws PDFException{	
		Vector <String> allNames = new Vector<String>();
		
		if (pageNames == null && pagesDict != null){
			pageNames = new Vector<String>();			
			NameTreeUtil.collectNames(pageNames, pagesDict);
		}
		
		if (pageNames != null)
			allNames.addAll(pageNames);
		
		if (templateNames == null && templatesDict != null){
			templateNames = new Vector<String>();
			NameTreeUtil.collectNames(templateNames, templatesDict);
		}
		
		if (templateNames != null)
			allNames.addAll(templateNames);
		
		return allNames;
	}
	
	/**
	 * Returns the live cached list, not a copy; it is null before getNames has run or when there
	 * is no Templates tree.
	 */
	public Vector<String> getTemplateNames(){
		return templateNames;
	}
	
	public PdfDictionary getNamedObject(String name ) throws PDFException{
		
		// getNames() ensures that names are loaded
		if (templateNames == null && pageNames == null)
			getNames();
				
		// Templates are searched first, so a name in both trees resolves to the template; a value
		// that is not a dictionary falls through to the Pages tree, and then to null.
		if (templateNames != null && templateNames.contains(name)){
			PdfObject obj = NameTreeUtil.findNamedValue(templatesDict, name);			
			if (obj instanceof PdfDictionary)
				return (PdfDictionary) obj;
		}
		
		if (pageNames != null && pageNames.contains(name)){
			PdfObject obj = NameTreeUtil.findNamedValue(pagesDict, name);
			if (obj instanceof PdfDictionary)
				return (PdfDictionary) obj;
		}
		
		return null;
	}
	
	/**
	 * pdfdoc must be the dictionary this tree was built from, because emptied trees are unlinked
	 * from its Names entry.
	 */
	public void removeName(String name, PdfDictionary pdfdoc) throws PDFException{
		// getNames() ensures that names are loaded
		if (templateNames == null && pageNames == null)
			getNames();
				
		if (templateNames != null && templateNames.contains(name)){			
			NameTreeUtil.removeNamedEntry(templatesDict, name);
			
			// An emptied tree is unlinked from Names and forgotten, and Names itself goes when
			// nothing is left in it, so no empty dictionaries stay behind.
			if (templatesDict.size() == 0){
				PdfDictionary names = (PdfDictionary) pdfdoc.getResolvedExact("Names");
				names.removeExact("Templates");
				templatesDict = null;
				
				if (names.size() == 0){
					pdfdoc.removeExact("Names");
				}
			}		
			
			templateNames.remove(name);
		}
		
		// Not an else branch: a name present in both trees is removed from both.
		if (pageNames != null && pageNames.contains(name)){
			NameTreeUtil.removeNamedEntry(pagesDict, name);
			
			if (pagesDict.size() == 0){
				PdfDictionary names = (PdfDictionary) pdfdoc.getResolvedExact("Names");
				names.removeExact("Pages");
				pagesDict = null;
				
				if (names.size() == 0){
					pdfdoc.removeExact("Names");
				}
			}		
			
			pageNames.remove(name);
		}
	}
	
	/**
	 * isPage picks the Pages tree, otherwise the Templates tree; Names and the tree dictionary are
	 * created as indirect objects when they are missing.
	 */
	public void addName(String name, PdfDictionary value, boolean isPage, PdfDictionary pdfdoc) throws PDFException{		
		if (isPage){
			if (pagesDict == null){
				PdfDictionary pdfNames = (PdfDictionary) pdfdoc.getResolvedExact("Names");
				
				if (pdfNames == null){
					pdfNames = new PdfDictionary();
					pdfdoc.addIndirect("Names", pdfNames);
				}
				
				pagesDict = new PdfDictionary();
				pdfNames.addIndirect("Pages", pagesDict);			
			}
			
			NameTreeUtil.insertName(pagesDict, name, value);
			
			// A loaded list gets the new name at the first position where it sorts before the
			// entry there: with [A, C], B sorts after A and before C, so it lands at index 1; a
			// name that sorts after all entries is appended.
			if (pageNames != null){
				for (int i = 0; i < pageNames.size(); i++){
					int result = NameTreeUtil.compareNames(new PdfString(name), new PdfString(pageNames.get(i)));
					
					if (result < 0){
						pageNames.insertElementAt(name, i);
						return;
					}
				}
				
				pageNames.add(name);
			} else {
				// Without a cached list, getNames loads the whole list from the tree, which
				// already holds the new name.
				getNames();				
			}
		} else {
			if (templatesDict == null){
				PdfDictionary pdfNames = (PdfDictionary) pdfdoc.getResolvedExact("Names");
				
				if (pdfNames == null){
					pdfNames = new PdfDictionary();
					pdfdoc.addIndirect("Names", pdfNames);
				}
				
				templatesDict = new PdfDictionary();
				pdfNames.addIndirect("Templates", templatesDict);
				
			}
			NameTreeUtil.insertName(templatesDict, name, value);
			
			// Fix template page reference here
			PdfObject annotsObj = value.getResolved("Annots");
			
			if (annotsObj != null && annotsObj instanceof PdfArray){
				for (int i = 0; i < ((PdfArray) annotsObj).size(); i++){
					PdfObject obj = ((PdfArray) annotsObj).getResolved(i);
					
					if (obj instanceof PdfDictionary){
						PdfObject subtype = ((PdfDictionary) obj).getResolved("Subtype");
						
						// Widgets on the template page get their P entry pointed at the template
						// dictionary; any other annotation loses its P entry.
						if (StringUtil.isEqual(subtype, "Widget")){
							((PdfDictionary)obj).addIndirect("P", value);
						} else {
							((PdfDictionary)obj).remove("P");
						}
					}
				}
					
			}
			
			
			if (templateNames != null){
				for (int i = 0; i < templateNames.size(); i++){
					int result = NameTreeUtil.compareNames(new PdfString(name), new PdfString(templateNames.get(i)));
					
					if (result < 0){
						templateNames.insertElementAt(name, i);
						return;
					}
				}
				
				templateNames.add(name);
			} else {
				getNames();				
			}
		}
	}
	
	public void renameName(String oldName, String newName) throws PDFException{
		// getNames() ensures that names are loaded
		if (templateNames == null && pageNames == null)
			getNames();
		
		// The value stays the same and only its key changes: it is looked up, removed under the
		// old name and inserted under the new one, and the cached list then gets the same ordered
		// insertion as in addName.
		if (templateNames != null && templateNames.contains(oldName)){
			if (templatesDict != null){
				PdfObject obj = NameTreeUtil.findNamedValue(templatesDict, oldName);
				NameTreeUtil.removeNamedEntry(templatesDict, oldName);
				NameTreeUtil.insertName(templatesDict, newName, obj);
			}
			
			templateNames.remove(oldName);
			// Insert new name in order
			for (int i = 0; i < templateNames.size(); i++){
				int result = NameTreeUtil.compareNames(new PdfString(newName), new PdfString(templateNames.get(i)));
				
				if (result < 0){
					templateNames.insertElementAt(newName, i);
					return;
				}
			}
			
			templateNames.add(newName);
		}
		
		if (pageNames != null && pageNames.contains(oldName)){
			if (pagesDict != null){
				PdfObject obj = NameTreeUtil.findNamedValue(pagesDict, oldName);
				NameTreeUtil.removeNamedEntry(pagesDict, oldName);
				NameTreeUtil.insertName(pagesDict, newName, obj);
			}
			
			pageNames.remove(oldName);
			// Insert new name in order
			for (int i = 0; i < pageNames.size(); i++){
				int result = NameTreeUtil.compareNames(new PdfString(newName), new PdfString(pageNames.get(i)));
				
				if (result < 0){
					pageNames.insertElementAt(newName, i);
					return;
				}
			}
			
			pageNames.add(newName);
		}
	}	
	
	public static void mergeNames(PdfDictionary pdfdoc, PdfDictionary otherdoc, Hashtable<PdfObject, PdfReference> pageRefTable) throws PDFException{
		Hashtable<String, String> renamed = new Hashtable<String, String>();
		PdfDictionary namesDict = (PdfDictionary) otherdoc.getResolved("Names");
		
		if (namesDict != null){
			NameTree otherTree = new NameTree(otherdoc);
			NameTree pdfTree = new NameTree(pdfdoc);
			Vector<String> otherNames = otherTree.getNames();
			Vector<String> pdfNames = pdfTree.getNames();
			
			// When otherdoc has no names, nothing is merged and no TemplateInstantiated entry is
			// changed.
			if (otherNames.size() == 0)
				return;
			
			// Check for repeated names
			for (int i = 0; i < otherNames.size(); i++){
				// A clashing name gets a numbered suffix that neither document uses: X becomes
				// X_0, or X_1 when X_0 is already taken.
				if (pdfNames.contains(otherNames.get(i))){
					// Name already exist, need to change it
					String newName = otherNames.get(i).toString();
					int counter = 0;
					
					String testName = newName + "_" + counter;
					
					while (pdfNames.contains(testName) || otherNames.contains(testName)){
						testName = newName + "_" + counter;
						counter++;
					}
								
					// The rename is made in otherdoc's own trees before they are copied, so the
					// copies already carry the new keys; renamed maps each old name to its new one
					// for updateTemplateRefs.
					otherTree.renameName(newName, testName);		
					otherNames.set(i, testName);
					renamed.put(newName, testName);	
				}				
			}		
			
			PdfDictionary otherTemplates = (PdfDictionary) namesDict.getResolvedExact("Templates");
			
			if (otherTemplates != null){
				// A copy is merged, not otherdoc's tree itself, and its references are rewritten
				// through pageRefTable first; the pairs returned by buildNameTable are added to
				// renamed as well.
				PdfDictionary newTemplates = (PdfDictionary) otherTemplates.copy();	
				
				newTemplates.replaceReferences(pageRefTable);
				
				PdfDictionary pdfNamesDict = (PdfDictionary)pdfdoc.getResolved("Names");
				
				if (pdfNamesDict == null){
					pdfNamesDict = new PdfDictionary();
					pdfdoc.addIndirect("Names", pdfNamesDict);
				}
				
				PdfDictionary pdfTemplates = (PdfDictionary) pdfNamesDict.getResolvedExact("Templates");
				
				if (pdfTemplates == null){
					pdfTemplates = new PdfDictionary();
					pdfNamesDict.addIndirect("Templates", pdfTemplates);
				}
				
				renamed.putAll(NameTreeUtil.buildNameTable(pdfTemplates, newTemplates));
			}
			
			PdfDictionary otherPages = (PdfDictionary) namesDict.getResolvedExact("Pages");
			
			if (otherPages != null){
				PdfDictionary newPages = (PdfDictionary) otherPages.copy();
				
				newPages.replaceReferences(pageRefTable);				
				
				PdfDictionary pdfNamesDict = (PdfDictionary)pdfdoc.getResolved("Names");
				
				if (pdfNamesDict == null){
					pdfNamesDict = new PdfDictionary();
					pdfdoc.addIndirect("Names", pdfNamesDict);
				}
				
				PdfDictionary pdfPages = (PdfDictionary) pdfNamesDict.getResolvedExact("Pages");
				
				if (pdfPages == null){
					pdfPages = new PdfDictionary();
					pdfNamesDict.addIndirect("Pages", pdfPages);
				}
				
				renamed.putAll(NameTreeUtil.buildNameTable(pdfPages, newPages));
			}
		}
		
		// Pages of otherdoc whose TemplateInstantiated value was renamed are repointed to the new
		// name.
		if (renamed.size() > 0){
			updateTemplateRefs(otherdoc, renamed);
		}
	}

	/**
	 * Visits every page under otherdoc's Pages entry and writes the replacement as a PdfName.
	 */
	private static void updateTemplateRefs(PdfDictionary otherdoc,
			final Hashtable<String, String> renamed) throws PDFException {
		
		PdfDictionary pageParent = (PdfDictionary) otherdoc.getResolved("Pages");
		
		PageInfo.forEachPage(pageParent, new PageInfo.PageVisitor() {			
			@Override
			public void visit(PdfDictionary page) throws PDFException {
				PdfObject templateInstantiated = page.getResolvedExact("TemplateInstantiated");
				
				if (templateInstantiated != null && renamed.containsKey(templateInstantiated.getText())){
					page.putEntry("TemplateInstantiated", new PdfName(renamed.get(templateInstantiated.getText())));
				}
			}
		});
	}	
	
	/**
	 * With removePage false, it only reports whether some Pages entry has this page object as its
	 * value; with true, it removes every such entry and its cached name. It returns false when
	 * there is no Pages tree.
	 */
	public boolean removeReferences(PdfDictionary page, boolean removePage) throws PDFException{
		if (pagesDict != null)
			return removeFromKids(pagesDict, page, removePage);
		
		return false;
	}
	
	private boolean removeFromKids(PdfDictionary kidsDict, PdfDictionary page, boolean removePage) throws PDFException{
		boolean found = false;
		
		// Names holds key and value pairs, so values sit at odd indices with each key just before
		// its value; walking from the end leaves the pairs still to be visited unshifted if a
		// removal shrinks this array.
		PdfArray namesArray = (PdfArray) kidsDict.getResolvedExact("Names");
		
		if (namesArray != null){
			for (int i = namesArray.size() - 1; i > -1; i -= 2){
				// Compared by identity: only the same resolved object matches, not an equal copy.
				if (namesArray.getResolved(i) == page){
					found = true;
					
					if (!removePage)
						return found;
					
					String key = namesArray.getResolved(i-1).getText();					
					NameTreeUtil.removeNamedEntry(kidsDict, key);
					
					if (pageNames != null)
						pageNames.remove(key);
				}				
			}
		}
		
		// Kids are searched recursively and found collects the result over all subtrees; the
		// search stops at the first hit only when nothing is to be removed.
		PdfArray kids = (PdfArray) kidsDict.getResolvedExact("Kids");
		
		if (kids != null){
			for (int i = 0; i < kids.size(); i++){
				found |= removeFromKids((PdfDictionary) kids.getResolved(i), page, removePage);
				
				if (found && !removePage)
					break;				
			}
		}
		
		return found;
	}
}
