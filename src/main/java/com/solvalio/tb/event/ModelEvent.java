package com.solvalio.tb.event;

import com.solvalio.tb.content.Context2;

/**
 * An event which notifies implementers with the model which fired it.
 * 
 *
 */
public interface ModelEvent extends Event2
{
    /**
     * Returns the context the event came from.
     */
    Context2 getModel();
}
