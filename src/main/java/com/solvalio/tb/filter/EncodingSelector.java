/*
 * Singleton rule that applies DescriptionEqualsCheck, comparing getName of the two name sources.
 */
package com.solvalio.tb.filter;

public class EncodingSelector extends AbstractFilterRule {

    public static final EncodingSelector INSTANCE = new EncodingSelector();

    private EncodingSelector() {
    }

    @Override
    protected Filter getFilter() {
        return DescriptionEqualsCheck.INSTANCE;
    }
}
