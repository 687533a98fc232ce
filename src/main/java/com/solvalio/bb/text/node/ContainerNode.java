/*
 * Node that accepts a NodeVisitor; the visit may throw FieldException.
 */
package com.solvalio.bb.text.node;

import com.solvalio.bb.b.f.fieldcode.FieldException;

public interface ContainerNode extends Marker {
	public void accept(NodeVisitor formLayout) throws FieldException;
}
