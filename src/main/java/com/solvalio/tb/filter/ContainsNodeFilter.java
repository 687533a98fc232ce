/*
 * Matches when the context's NodeFilter, through accept, calls visitGroup on a fresh visitor.
 */
package com.solvalio.tb.filter;

public class ContainsNodeFilter implements Filter {

    public static ContainsNodeFilter INSTANCE = new ContainsNodeFilter();
    private ContainsNodeFilter() {}

    @Override
    public boolean matches(FontContext nodeFilter) {
        NodeFilter filter = nodeFilter.getNodeFilter();
        ContainsVisitor visitor = new ContainsVisitor();
        filter.accept(visitor);
        return visitor.found;
    }


    /**
     * Other filter kinds fall through to inherited no-ops, and found can only ever turn true.
     */
    private static class  ContainsVisitor extends NoOpFilterVisitor {
        public boolean found = false;

        @Override
        public void visitGroup(GroupFilter groupFilter) {
            found = true;
        }
    }
}
