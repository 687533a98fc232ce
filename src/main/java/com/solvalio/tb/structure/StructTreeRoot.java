/*
 * Parses a structure tree root dictionary into top-level StructElements, a role resolver and role
 * map taken from its RoleMap, and a ParentTree taken from its ParentTree entry. Elements can then
 * be fetched by parent tree key and role names resolved, and the root serves the catalog language
 * that StructElement falls back to.
 */
package com.solvalio.tb.structure;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StructTreeRoot implements StructTree {
	private List<StructNode> elements = new ArrayList<StructNode>();
	private ParentTree parentTree;
	private PdfDictionary dict;
	private PdfDictionary catalog;
	private RoleResolver standardRoles;
	private RoleMap roleMap;
	
	public StructTreeRoot(PdfDictionary dict, PdfDictionary catalog) throws PDFException {
		roleMap = null;
		this.catalog = catalog;
		this.dict = dict;
		
		// Top-level elements get a null parent, so their language falls back straight to this
		// root.
		PdfObject kids = dict.getResolved("K");
		if (kids instanceof PdfArray) {
			PdfArray array = (PdfArray) kids;
			for (int i = 0; i < array.size(); i++) {
				PdfObject obj = array.get(i);
				if (obj instanceof PdfDictionary) {
					elements.add(new StructElement((PdfDictionary)obj, this, null));
				} 
			}
		} else if (kids instanceof PdfDictionary) {
			elements.add(new StructElement((PdfDictionary)kids, this, null));
		}

		PdfObject roleMapObj = dict.getResolved("RoleMap");
		// Without a RoleMap dictionary, roleMap stays null and resolveRole returns types
		// unchanged, while the RoleResolver knows only the built-in names.
		if (roleMapObj instanceof PdfDictionary) {
			standardRoles = new RoleResolver((PdfDictionary) roleMapObj);
			roleMap = new RoleMap((PdfDictionary) roleMapObj);
		} else {
			standardRoles = new RoleResolver(); 
		}

		PdfObject parentTreeObj = dict.getResolved("ParentTree");
		if (parentTreeObj instanceof PdfDictionary) {
			parentTree = new ParentTree((PdfDictionary) parentTreeObj);
		} else {
			parentTree = new ParentTree();
		}
	}

	@Override
	public List<StructNode> getElements() {
		return elements;
	}

	@Override
	public RoleResolver getRoleResolver() {
		return standardRoles;
	}

	@Override
	public StructNode getElement(int pageNumber, int mcid) throws PDFException {
		// The entry at pageNumber is read as an array indexed by mcid: with a 3-entry array, mcid
		// 2 reads the last item and mcid 3 gives null. Each call builds a new StructElement with
		// no parent, separate from the elements list.
		PdfObject obj = parentTree.lookup(pageNumber);
		if (obj instanceof PdfArray) {
			obj = (((PdfArray) obj).size() > mcid) ? ((PdfArray)obj).get(mcid) : null;
			if (obj instanceof PdfDictionary) {
				return new StructElement((PdfDictionary) obj, this, null);
			}
		}
		return null;
	}
	
	@Override
	public StructNode getElement(int parentTreeKey) throws PDFException {
		PdfObject obj = parentTree.lookup(parentTreeKey);
		if (obj instanceof PdfDictionary) {
			return new StructElement((PdfDictionary) obj, this, null);
		}
		return null;
	}

	public PdfDictionary getDict() {
		return dict;
	}

	public String resolveRole(String roleType) throws PDFException {
		if (roleMap != null) {
			return roleMap.resolve(roleType);
		} else {
			return roleType;
		}
	}

	/**
	 * A missing, non-string or blank catalog Lang gives null.
	 */
	public String getLanguage() throws PDFException {
		PdfObject langObj = catalog.getResolved("Lang");
		String lang = null;
		if (langObj instanceof PdfString) {
			lang = ((PdfString) langObj).getValue();
			if (lang != null && !lang.trim().isEmpty()) {
				return lang;
			}
		}
		return null;
	}

	@Override
	public Map<String, String> getRoleMap() throws PDFException {
		Map<String, String> ret = new HashMap<String, String>();
		PdfObject obj = dict.getResolved("RoleMap");
		
		if (obj instanceof PdfDictionary) {
			PdfDictionary roleMap = ((PdfDictionary)obj);
		    Enumeration keys = roleMap.getKeys();
		    while (keys.hasMoreElements()) {
		    	String key = (String)keys.nextElement();
		    	
		    	PdfObject value = roleMap.getResolvedExact(key);
		    	
		    	if (value instanceof PdfName) {
		    		ret.put(key, (((PdfName) value).getName()));
		    	}
		    }
		    
		    return ret;
		} else {
			return ret;
		}
	}

	@Override
	public boolean isStandardType(String type) {
		return StandardTypes.isStandardType(type);
	}
}
