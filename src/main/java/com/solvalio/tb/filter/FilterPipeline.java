/*
 * Runs RuleEngine.instance and then DefaultFilterChain on each context, in that fixed order.
 */
package com.solvalio.tb.filter;

import com.solvalio.pdf.PDFException;

import java.util.ArrayList;
import java.util.List;

public class FilterPipeline implements FilterAction {

    private List<FilterAction> actions = new ArrayList<FilterAction>();

    public FilterPipeline() {
        actions.add(RuleEngine.instance);
        actions.add(DefaultFilterChain.getInstance());
    }

    @Override
    public void process(FontContext nodeFilter) throws PDFException {
        // Actions run in insertion order, and a PDFException from one action stops the ones after
        // it.
        for (FilterAction action : actions) {
            action.process(nodeFilter);
        }
    }
}
