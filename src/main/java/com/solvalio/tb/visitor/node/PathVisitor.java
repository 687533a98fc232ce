/*
 * Receives each WidgetGroup; it is not Visitable and throws no checked exceptions.
 */
package com.solvalio.tb.visitor.node;

import com.solvalio.tb.g.annotations2.WidgetGroup;

public interface PathVisitor {

    void visit(WidgetGroup group);
}
