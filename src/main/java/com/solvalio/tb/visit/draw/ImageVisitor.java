/*
 * Visitable type whose check method takes a TerminalNode and declares no checked exceptions.
 */
package com.solvalio.tb.visit.draw;

import com.solvalio.tb.g.nodes.TerminalNode;
import com.solvalio.tb.visitor.Visitable;

public interface ImageVisitor extends Visitable {
	
	void check(TerminalNode node);
}
