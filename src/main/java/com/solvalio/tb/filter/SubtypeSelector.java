/*
 * Singleton rule that applies NameEqualsCheck, comparing the base names of the two name sources.
 */
package com.solvalio.tb.filter;

public class SubtypeSelector extends AbstractFilterRule {
    public final static SubtypeSelector INSTANCE = new SubtypeSelector();

    private SubtypeSelector() {
    }

    @Override
    protected Filter getFilter() {
        return NameEqualsCheck.INSTANCE;
    }
}
