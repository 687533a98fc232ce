/*
 * Keeps the raw bytes of a window-extent record and decodes the width or height on demand, each
 * from a fresh reader over the whole array.
 */
package com.solvalio.hb.emf;

import com.solvalio.metafile.record.EmfRecord;
import com.solvalio.emf.parser.RecordType;
import com.solvalio.metafile.wmf.WmfReader;
import com.solvalio.util.LicenseValidator;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class SetWindowExtRecord implements EmfRecord {

	private byte[] data;

	public SetWindowExtRecord(byte[] d) {
		data = d;
	}

	@Override
	public RecordType getType() {
		return RecordType.SETWINDOWEXTEX;
	}
	
	public int getWidth() {
		WmfReader reader = new WmfReader(new ByteArrayInputStream(data));
		try {
			return reader.readValue();
		} catch (IOException f) {
			// The wrapped error goes to rethrowIfDev; if that call returns, the width falls back
			// to 0.
			LicenseValidator.rethrowIfDev(new RuntimeException(f));
		}
		return 0;
	}
	
	public int getHeight() {
		WmfReader reader = new WmfReader(new ByteArrayInputStream(data));
		try {
			// The width comes first, so it is read and dropped before the height.
			reader.readValue();
			return reader.readValue();
		} catch (IOException f) {
			LicenseValidator.rethrowIfDev(new RuntimeException(f));
		}
		return 0;
	}

}
