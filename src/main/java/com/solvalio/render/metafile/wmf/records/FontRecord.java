package com.solvalio.render.metafile.wmf.records;

import com.solvalio.metafile.emf.MetafileRecord;

/**
 * A font creation record: the face name as its text and the font height as its first
 * parameter.
 */
public class FontRecord extends MetafileRecord.EmfStringRecord {

	public FontRecord(String faceName, int height) {
		// The face name must be set by the super call before the height is added, so that the
		// height is the first parameter.
		super(faceName);
		addParam(height);
	}
}
