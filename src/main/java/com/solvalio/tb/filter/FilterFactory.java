/*
 * Creates an ItemSource from a Context2 root; INSTANCE is a DefaultSourceProvider.
 */
package com.solvalio.tb.filter;

import com.solvalio.tb.content.Context2;

public interface FilterFactory {

    public final static FilterFactory INSTANCE = new DefaultSourceProvider();

    ItemSource createSource(Context2 root);
}
