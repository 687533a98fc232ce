/*
 * Empty marker interface with no members; ContentFilter.Sentinel implements it.
 */
package com.solvalio.db.font;

public interface EntryMarker {
}
