/*
 * Common node contract: child nodes resolved on demand, plus double dispatch to a visitor.
 */
package com.solvalio.preflight.structure.model;

import com.solvalio.pdf.PDFException;

import java.util.List;

public interface Node2 {
	List<Node2> getChildNodes() throws PDFException;

	void accept(NodeVisitor visitor);
}
