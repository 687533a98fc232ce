package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.InvalidPdfObjectException;

import java.util.Map;
import java.util.TreeMap;

/**
 * NumberTree is the Java wrapper object for the Kids of a PDF NumberTree object.
 * 
 */
public class NumberTree {

	/**
	 * Root dictionary
	 */
	private PdfDictionary root;
	
	/**
	 * Construct a NumberTree with the given root dictionary.
	 */
	public NumberTree(PdfDictionary root) {
		if (root == null)
			throw new IllegalArgumentException("root dictionary must not be null");
		
		this.root = root;
	}
	
	/**
	 * Look up the resolved value that corresponds to number
	 */
	public PdfObject lookup(int number) throws PDFException {
		// first, walk down the tree looking for the node.  then search to find the actual object.
		return lookupIn(root, number);
	}
	
	/**
	 * Descends into the first kid whose Limits [min max] holds number, both ends included. Kids
	 * without two numeric limits are skipped, and if no kid matches the result is null.
	 */
	private PdfObject lookupIn(PdfDictionary dict, int number) throws PDFException {
		// determine if we are a terminal node or not.
		PdfObject nodeO = dict.getResolved("kids");
		if (nodeO instanceof PdfArray) {
			PdfArray node = (PdfArray)nodeO;
			// walk the kids, checking limits, and then call lookupIn with the proper one.
			for (int i = 0; i < node.size(); i++) {
				PdfObject childObj = node.getResolved(i);
				if (childObj instanceof PdfDictionary) {
					PdfDictionary child = (PdfDictionary)childObj;
					PdfObject limitsObj = child.getResolved("Limits");
					if (limitsObj instanceof PdfArray) {
						PdfArray limits = (PdfArray)limitsObj;
						if (limits.size() > 1) {
							PdfObject minObj = limits.getResolved(0);
							PdfObject maxObj = limits.getResolved(1);
							if (isNumber(minObj) && isNumber(maxObj)) {
								if (number >= minObj.getIntValue() && number <= maxObj.getIntValue()) {
									return lookupIn(child, number);
								}
							}
						}
					}
				}
			}
		} else {
			PdfObject numsObj = dict.getResolved("nums");
			if (numsObj instanceof PdfArray) {
				PdfArray nums = (PdfArray)numsObj;
				// walk every 2 nums, looking for the number given and return if found.
				for (int i = 0; i < nums.size() - 1; i+=2) {
					PdfObject numNumObj = nums.getResolved(i);
					if (!isNumber(numNumObj)) {
						throw new PDFException("invalid number tree");
					}
						
					if (numNumObj.getIntValue() == number)
						return nums.getResolved(i+1);
				}
			} else {
				throw new PDFException("invalid number tree");
			}
		}
		
		return null;
	}
	
	public void put(PdfObject obj, int value) throws PDFException {
		// first, walk down the tree looking for the node.  then search to find the actual object.
		putIn(root, obj, value);
	}
	
	/**
	 * Adds only when the node has no Kids array. Otherwise nothing is stored.
	 */
	private void putIn(PdfDictionary dict, PdfObject obj, int value) throws PDFException {
		// determine if we are a terminal node or not.
		PdfObject nodeO = dict.getResolved("Kids");
		if (!(nodeO instanceof PdfArray)) {
			// we are a terminal node.  add the number and the value.
			PdfArray nums = (PdfArray)dict.getResolved("Nums");
			if (nums == null) {
				nums = new PdfArray();
				dict.putEntry("Nums", nums);
			}
			
			// Appended at the end with no ordering or duplicate check, and Limits are left
			// unchanged. lookup returns the earliest pair for a key.
			nums.add(new PdfNumber2(value));
			nums.add(obj);
		}
	}
	
	/**
	 * Keys come out in ascending order. For a duplicate key, the later pair replaces the earlier
	 * one.
	 */
	public Map<Integer, PdfObject> toMap() throws PDFException, InvalidPdfObjectException {
		TreeMap<Integer, PdfObject> theMap = new TreeMap<Integer, PdfObject>();
		collect(root, theMap);
		
		return theMap;
	}
	
	private void collect(PdfDictionary node, Map<Integer, PdfObject> theMap) throws PDFException, InvalidPdfObjectException {
		
		PdfArray kids = node.getAs("kids", PdfArray.class);

		// A node with kids is read only through its kids: its own nums are not collected. A node
		// with neither contributes nothing.
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				PdfDictionary child = kids.getValueAs(i, PdfDictionary.class);
				
				collect(child, theMap);
			}
			return;
		} 

		PdfArray nums = node.getAs("nums", PdfArray.class);
		if (nums != null) {			
			for (int i = 0; i < nums.size() - 1; i += 2) {
				PdfObject keyObj = nums.getResolved(i);
				if (!isNumber(keyObj)) {
					throw new InvalidPdfObjectException();
				}
				int key = keyObj.getIntValue();
				PdfObject value = nums.getResolved(i + 1);
				theMap.put(key, value);
			}			
			return;
		}
	}

	/** Keys and limits are integers; parsed files give PdfNumber2, built trees may give PdfNumber. */
	private static boolean isNumber(PdfObject o) {
		return o instanceof PdfNumber2 || o instanceof PdfNumber;
	}
}
