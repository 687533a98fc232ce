/*
 * An empty EventMarker type with no members of its own.
 */
package com.solvalio.tb.pdfa.font;

import com.solvalio.tb.event.EventMarker;

public class NoOpFontCheck implements EventMarker {

}
