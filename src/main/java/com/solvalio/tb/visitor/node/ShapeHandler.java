/*
 * Receives each ScalarNode from ContentDispatcher and may throw no checked exceptions.
 */
package com.solvalio.tb.visitor.node;

import com.solvalio.tb.g.visit.ScalarNode;
import com.solvalio.tb.visitor.Visitable;

public interface ShapeHandler extends Visitable {

    void visit(ScalarNode node);
}
