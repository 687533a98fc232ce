package com.solvalio.metafile.emf;

/**
 * A record that names the object table slot it fills.
 */
public interface IndexedSource {
	/**
	 * Slot in the object table that this record's object occupies.
	 */
	int getIndex();
}
