package com.solvalio.emf.parser;

/**
 * Splits an enhanced metafile into its records and hands each to a RecordHandler.
 */
public class EmfParser {
	private static final int EMF_SIGNATURE = 0x464D4520; // " EMF"

	/** Whether the bytes start with an EMF header record. */
	public static boolean isEmf(byte[] data) {
		// A header record of type 1 at offset 0 and the signature at offset 40; 44 bytes cover
		// both fields.
		return data != null && data.length >= 44 && le32(data, 0) == 1 && le32(data, 40) == EMF_SIGNATURE;
	}

	/**
	 * Hands every record to the handler, up to the end-of-file record or the end of the data. A
	 * record whose size runs past the data ends the parse.
	 */
	public static void parse(byte[] data, RecordHandler handler) {
		int pos = 0;
		while (pos + 8 <= data.length) {
			int type = le32(data, pos);
			// The size is read unsigned into a long, so a value of 2^31 or more fails the bounds
			// check instead of turning negative.
			long size = le32(data, pos + 4) & 0xffffffffL;
			// Below 8 the record could not hold its own header, and pos would never advance.
			if (size < 8 || pos + size > data.length) {
				break;
			}
			byte[] body = new byte[(int) size - 8];
			System.arraycopy(data, pos + 8, body, 0, body.length);
			RecordType rt = RecordType.forId(type);
			handler.dispatch(rt, body);
			// The EOF record is still dispatched before the parse stops.
			if (rt == RecordType.EOF) {
				break;
			}
			pos += (int) size;
		}
	}

	private static int le32(byte[] b, int pos) {
		return (b[pos] & 0xff) | ((b[pos + 1] & 0xff) << 8) | ((b[pos + 2] & 0xff) << 16) | ((b[pos + 3] & 0xff) << 24);
	}
}
