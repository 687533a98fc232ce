package com.solvalio.tb.parser;

import com.solvalio.tb.event.Event2;

/**
 * Marker interface for conformance events.
 */
public interface ConformanceMarker extends Event2 {

}
