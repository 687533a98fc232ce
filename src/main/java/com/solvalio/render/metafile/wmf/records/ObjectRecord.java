package com.solvalio.render.metafile.wmf.records;

import com.solvalio.metafile.emf.IndexedSource;
import com.solvalio.metafile.emf.MetafileRecord;

/**
 * A record that creates a graphics object in the object table slot it names, as enhanced
 * metafiles do.
 */
public class ObjectRecord extends MetafileRecord.HandleRecord implements IndexedSource {
	/**
	 * The object table slot this record fills, reported through getIndex().
	 */
	private final int index;

	public ObjectRecord(int index) {
		this.index = index;
	}

	@Override
	public int getIndex() {
		return index;
	}
}
