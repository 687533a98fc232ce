/*
 * Read-only view of a structure tree node: its type, children, role-resolved type, language, and
 * alternate, actual and ID text.
 */
package com.solvalio.tb.structure;

import com.solvalio.pdf.PDFException;

import java.util.List;

public interface StructNode {
	public String getType();

	public List<StructNode> getChildren();
	
	public String getStandardType() throws PDFException;
	
	public String getLanguage() throws PDFException;
	
	public String getAlternateText() throws PDFException;
	
	public String getActualText() throws PDFException;
	
	public String getId() throws PDFException;
}
