/*
 * Singleton rule whose filter is an ImpliesCheck over TypeTwoCheck and FontUsageFilter, built anew
 * on each getFilter call.
 */
package com.solvalio.tb.filter;

public class DefaultFilterChain extends AbstractFilterRule {

    private static DefaultFilterChain INSTANCE = new DefaultFilterChain();

    public static DefaultFilterChain getInstance() {
        return INSTANCE;
    }

    @Override
    protected Filter getFilter() {
        return new ImpliesCheck(TypeTwoCheck.INSTANCE, FontUsageFilter.getInstance());
    }
}
