/*
 * A record without data that reports the restore-DC type.
 */
package com.solvalio.hb.emf;

import com.solvalio.metafile.record.EmfRecord;
import com.solvalio.emf.parser.RecordType;

public class RestoreDcRecord implements EmfRecord {

	@Override
	public RecordType getType() {
		return RecordType.RESTOREDC;
	}

}
