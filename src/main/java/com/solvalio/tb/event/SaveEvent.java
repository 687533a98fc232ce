/*
 * Marker subtype of Event2 for save events; declares no members.
 */
package com.solvalio.tb.event;

public interface SaveEvent extends Event2 {
}
