/*
 * Visitor with one callback per container kind; only the group and page callbacks may throw
 * FieldException.
 */
package com.solvalio.bb.text.node;

import com.solvalio.bb.b.f.fieldcode.FieldException;

public interface NodeVisitor {
	public void visitGroup(GroupNode inGroupNode) throws FieldException;
	
	public void visitPage(PageNode inPageNode) throws FieldException;
	
	public void visitImage(ImageNode inNode);
	
	public void visitField(FieldNode inNode);
}
