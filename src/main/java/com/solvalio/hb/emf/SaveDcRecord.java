/*
 * A record without data that reports the save-DC type.
 */
package com.solvalio.hb.emf;

import com.solvalio.metafile.record.EmfRecord;
import com.solvalio.emf.parser.RecordType;

public class SaveDcRecord implements EmfRecord {

	@Override
	public RecordType getType() {
		return RecordType.SAVEDC;
	}

}
