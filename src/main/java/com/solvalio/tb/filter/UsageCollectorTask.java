/*
 * Collects font usages for one root by walking its elements depth-first with a fresh
 * UsageCollector, then returns the grouped contexts.
 */
package com.solvalio.tb.filter;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.content.DepthFirstIterator;
import com.solvalio.tb.content.Element2;
import com.solvalio.tb.parser.ConformanceException;

import java.util.List;

public class UsageCollectorTask implements ItemSource {
    private Context2 root;

    public UsageCollectorTask(Context2 root) {
        this.root = root;
    }

    @Override
    public List<FontContext> getItems() throws PDFException {
        // A new collector is made on each call, so repeated getItems calls rebuild the results
        // instead of adding to earlier ones.
        UsageCollector collector = new UsageCollector();
        DepthFirstIterator iterator = new DepthFirstIterator(root.getElements());
        while (iterator.hasNext()) {
            Element2 e = iterator.next();
            try {
                e.accept(collector);
            } catch (ConformanceException e1) {
                // ConformanceException is wrapped as unchecked because getItems declares only
                // PDFException.
                throw new RuntimeException("Fix Failed Exception shoudl never occur here in this case", e1);
            }
        }
        return collector.getUsages();
    }
}
