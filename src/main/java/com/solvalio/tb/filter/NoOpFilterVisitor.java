/*
 * FilterVisitor whose callbacks all do nothing, so subclasses such as ContainsVisitor override
 * only the filter kinds they need.
 */
package com.solvalio.tb.filter;

public class NoOpFilterVisitor implements FilterVisitor {
    @Override
    public void visitSpan(SpanFilter spanFilter) {

    }

    @Override
    public void visitGroup(GroupFilter groupFilter) {

    }

    @Override
    public void visitContainer(ContainerFilter containerFilter) {

    }

    @Override
    public void visitList(ListFilter listFilter) {

    }
}
