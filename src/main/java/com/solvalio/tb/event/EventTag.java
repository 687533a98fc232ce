/*
 * Empty marker interface, separate from Event2, that declares no members.
 */
package com.solvalio.tb.event;

public interface EventTag {

}
