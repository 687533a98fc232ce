package com.solvalio.emf.parser;

/**
 * Receives the records of an enhanced metafile one by one, in file order.
 */
public interface RecordHandler {
	/**
	 * @param type the record type
	 * @param data the record bytes after the type and size fields
	 */
	void dispatch(RecordType type, byte[] data);
}
