package com.solvalio.metafile.emf;

/**
 * Base of the classes that walk the records of a metafile.
 */
public abstract class MetafileBase {
	/**
	 * Null until a subclass calls setRecords.
	 */
	protected RecordList records;

	protected void setRecords(RecordList records) {
		this.records = records;
	}

	public abstract RecordList getRecords();
}
