/*
 * Singleton rule whose filter is LengthOrderCheck.INSTANCE, returned on each getFilter call.
 */
package com.solvalio.tb.filter;

public class Type0Selector extends AbstractFilterRule {
    public final static Type0Selector INSTANCE = new Type0Selector();

    private Type0Selector() {
    }

    @Override
    protected Filter getFilter() {
        return LengthOrderCheck.INSTANCE;
    }
}
