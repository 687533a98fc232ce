/*
 * Wraps an optional number tree and looks up its entries by integer key; without a tree, lookup
 * returns null.
 */
package com.solvalio.tb.structure;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.NumberTree;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

public class ParentTree {
	private NumberTree tree;

	public ParentTree(PdfDictionary dict) {
		tree = new NumberTree(dict);
	}
	
	/**
	 * Built when the structure root has no ParentTree dictionary, leaving tree null.
	 */
	public ParentTree(){
		
	}

	public PdfObject lookup(int mcid) throws PDFException {
		if(tree!=null)
			return tree.lookup(mcid);
		else return null;
	}
}
