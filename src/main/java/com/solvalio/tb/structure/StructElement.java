/*
 * Builds a tree of structure elements from PDF dictionaries: each constructor reads its K entry,
 * recursively constructs child elements, and records its S name as the type. Each element keeps
 * its parent and the shared StructTreeRoot, so language lookups climb through parents up to the
 * root and role resolution goes through the root's role map.
 */
package com.solvalio.tb.structure;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;

import java.util.ArrayList;
import java.util.List;

public class StructElement implements StructNode {
	private List<StructNode> children = new ArrayList<StructNode>();
	private StructTreeRoot root;
	private PdfDictionary dict;
	private String type;
	private StructNode parent;

	public StructElement(PdfDictionary elem, StructTreeRoot root, StructNode parent) throws PDFException {
		this.root = root;
		this.dict = elem;
		this.parent = parent;

		// K may be an array or a single object; a missing K, or entries that are not dictionaries,
		// add no child.
		PdfObject kids = elem.getResolved("K");

		if (kids instanceof PdfArray) {
			PdfArray kidArray = (PdfArray) kids;
			for (int index = 0; index < kidArray.size(); index++) {
				addChild(kidArray.get(index));
			}
		} else {// A single kid that is not wrapped in an array
			addChild(kids);
		}

		// The type stays null when S is absent or is not a name.
		PdfObject typeObj = elem.getResolved("S");
		if (typeObj instanceof PdfName) {
			this.type = ((PdfName) typeObj).getName();
		}
	}

	/**
	 * Walks parent links comparing dictionaries by reference; this stops construction when a kid
	 * refers back to an element still being built, which would otherwise recurse without end.
	 */
	private boolean isOnAncestorPath(PdfDictionary candidate) {
		StructNode node = this;
		while (node instanceof StructElement) {
			StructElement element = (StructElement) node;
			if (element.dict == candidate) {
				return true;
			}
			node = element.parent;
		}
		return false;
	}

	private void addChild(PdfObject kid) throws PDFException {
		if (kid instanceof PdfDictionary) {
			PdfDictionary kidDict = (PdfDictionary) kid;

			if (isOnAncestorPath(kidDict))
				return;

			PdfObject childType = kidDict.getResolved("Type");
			
			// A kid with no Type, or with Type StructElem, becomes a child; dictionaries with any
			// other Type are skipped.
			if(childType==null || (childType instanceof PdfName && ((PdfName)childType).isNameEqual("StructElem")))
				children.add(new StructElement(kidDict, root, this));
		}
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public List<StructNode> getChildren() {
		return children;
	}

	@Override
	public String getStandardType() throws PDFException {
		return root.resolveRole(getType());
	}

	@Override
	public String getLanguage() throws PDFException {
		PdfObject langObj = dict.getResolved("Lang");
		String lang = null;
		if (langObj instanceof PdfString) {
			lang = ((PdfString) langObj).getValue();
			if (lang != null && !lang.trim().isEmpty()) {
				return lang;
			}
		}

		if (parent != null) {
			return parent.getLanguage();
		} else {
			return root.getLanguage();
		}
	}

	@Override
	public String getAlternateText() throws PDFException {
		String ret = null;
		PdfObject obj = dict.getResolved("Alt");

		if (obj instanceof PdfString) {
			ret = obj.getText();
		}

		return ret;
	}

	@Override
	public String getActualText() throws PDFException {
		String ret = null;
		PdfObject obj = dict.getResolved("ActualText");

		if (obj instanceof PdfString) {
			ret = obj.getText();
		}

		return ret;
	}

	@Override
	public String getId() throws PDFException {
		String ret = null;
		PdfObject obj = dict.getResolved("ID");

		if (obj instanceof PdfString) {
			ret = obj.getText();
		}

		return ret;
	}
}
