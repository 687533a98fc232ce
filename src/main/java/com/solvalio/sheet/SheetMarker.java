/*
 * Empty marker interface with no members.
 */
package com.solvalio.sheet;

public interface SheetMarker {

}
