package com.solvalio.tb.visitor.node;

import com.solvalio.tb.g.annotations2.WidgetGroup;

/**
 * {@link PathVisitor} that does nothing.
 */
public class EmptyVisitor implements PathVisitor {

    /**
     * Ignores the group. Useful as a placeholder in pathVisitors.
     */
    @Override
    public void visit(WidgetGroup group) {

    }
}
