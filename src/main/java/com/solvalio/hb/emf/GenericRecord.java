/*
 * Keeps a record type together with its raw bytes for records that have no dedicated class; only
 * the type has an accessor.
 */
package com.solvalio.hb.emf;

import com.solvalio.metafile.record.EmfRecord;
import com.solvalio.emf.parser.RecordType;

public class GenericRecord implements EmfRecord {


	private RecordType type;
	private byte[] data;

	public GenericRecord(RecordType type, byte[] data) {
		this.type = type;
		this.data = data;
	}

	@Override
	public RecordType getType() {
		return type;
	}

}
