/*
 * Double-dispatch callbacks, one per NodeFilter subtype: span, group, container and list.
 */
package com.solvalio.tb.filter;

public interface FilterVisitor {

    void visitSpan(SpanFilter spanFilter);

    void visitGroup(GroupFilter groupFilter);

    void visitContainer(ContainerFilter containerFilter);

    void visitList(ListFilter listFilter);
}
