package com.solvalio.metafile.emf;

import java.util.ArrayList;
import java.util.List;

/**
 * One metafile record as handed to the renderer: its record type and its parameters. Plain
 * parameters are ints; object parameters are kept in a second list.
 */
public class MetafileRecord {
	/** Record type, e.g. 0x325 for a polyline. */
	public int type;

	private final List<Integer> params = new ArrayList<Integer>();
	private final List<Integer> objectParams = new ArrayList<Integer>();

	public MetafileRecord() {
	}

	public MetafileRecord(int type) {
		this.type = type;
	}

	public void addParam(int value) {
		params.add(value);
	}

	public void addObjectParam(Integer value) {
		objectParams.add(value);
	}

	/** The plain parameter at index, or 0 when the record has fewer parameters. */
	public int intParam(int index) {
		// Out-of-range reads give 0 rather than throwing, so a short record reads as zeros.
		if (index < 0 || index >= params.size()) {
			return 0;
		}
		return params.get(index);
	}

	/**
	 * Same as intParam.
	 */
	public int getParam(int index) {
		return intParam(index);
	}

	/** The object parameter at index, or 0 when the record has fewer object parameters. */
	public Integer objectParam(int index) {
		// Out-of-range reads give Integer 0, not null; a null added through addObjectParam is
		// returned as it is.
		if (index < 0 || index >= objectParams.size()) {
			return Integer.valueOf(0);
		}
		return objectParams.get(index);
	}

	public int paramCount() {
		return params.size();
	}

	public int objectParamCount() {
		return objectParams.size();
	}

	/**
	 * A record that carries a block of raw bytes, such as bitmap or text data.
	 */
	public static class RecordData extends MetafileRecord {
		public byte[] data;

		public RecordData(byte[] data) {
			this.data = data;
		}
	}

	/**
	 * A record that creates a graphics object (pen, brush, font, palette) for the object table.
	 */
	public static class HandleRecord extends MetafileRecord {
		public HandleRecord() {
		}
	}

	/**
	 * An object record that carries a text value, such as the face name of a font.
	 */
	public static class EmfStringRecord extends HandleRecord {
		public String text;

		public EmfStringRecord(String text) {
			this.text = text;
		}
	}
}
