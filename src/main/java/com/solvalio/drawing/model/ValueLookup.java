/*
 * An enabled flag plus names looked up by integer index.
 */
package com.solvalio.drawing.model;

public interface ValueLookup {

	boolean isEnabled();

	String getNameAt(int i);
}
