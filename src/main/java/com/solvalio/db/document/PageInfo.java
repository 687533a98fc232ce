/*
 * Read-only view of a page entry: name, description, number, bounds and flags.
 */
package com.solvalio.db.document;

import java.awt.geom.Rectangle2D;

public interface PageInfo {

	String getName();
	
	String getDescription();

	int getPageNumber();

	Rectangle2D getBounds();

	String toString();

	boolean isMarked();

	boolean isEnabled();
	
}
