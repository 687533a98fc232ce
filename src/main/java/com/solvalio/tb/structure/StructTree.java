package com.solvalio.tb.structure;

import com.solvalio.pdf.PDFException;

import java.util.List;
import java.util.Map;

/**
 * Read-only view of a document's logical structure tree.
 */
public interface StructTree {
	/**
	 * Get the elements directly under this structure tree
	 * @return list of elements directly under the structure tree
	 */
	public List<StructNode> getElements();
	
	/**
	 * Page number is the parent tree key; mcid indexes the array stored under it.
	 */
	public StructNode getElement(int page, int mcid) throws PDFException;

	/**
	 * Key is used directly, for entries that map to a single element.
	 */
	public StructNode getElement(int mcid) throws PDFException;

	public RoleResolver getRoleResolver();

	public Map<String, String> getRoleMap() throws PDFException;

	public boolean isStandardType(String resolvedType);
}
