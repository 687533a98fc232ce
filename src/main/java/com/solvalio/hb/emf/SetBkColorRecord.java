/*
 * Holds the raw bytes of a background-colour record and decodes the colour each time getColor is
 * called.
 */
package com.solvalio.hb.emf;

import com.solvalio.metafile.record.EmfRecord;
import com.solvalio.emf.parser.RecordType;
import com.solvalio.metafile.wmf.WmfReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class SetBkColorRecord implements EmfRecord {

	private byte[] data;

	public SetBkColorRecord(byte[] d) {
		data = d;
	}
	
	@Override
	public RecordType getType() {
		return RecordType.SETBKCOLOR;
	}
	
	public int getColor() throws IOException {
		// A new reader starts at the first byte on every call, so the colour is the first value in
		// data, and read errors propagate.
		WmfReader reader = new WmfReader(new ByteArrayInputStream(data));
		return reader.readValue();
	}
	

}
