package com.solvalio.word.reader.shape;

import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherRecord;

import java.util.Iterator;

/**
 * A group of a Word binary drawing: an OfficeArt group container (spgrContainer) whose first child
 * is the group's own shape container, followed by the member shapes and nested groups.
 */
public class ShapeGroupContainer {

	private final EscherContainerRecord record;

	public ShapeGroupContainer(EscherContainerRecord record) {
		this.record = record;
	}

	/** True for a group container record. */
	public static boolean isGroupContainer(EscherRecord r) {
		// Both the class and the record id are checked before a caller casts.
		return r instanceof EscherContainerRecord && r.getRecordId() == EscherContainerRecord.SPGR_CONTAINER;
	}

	public EscherRecord getChild(int index) {
		// Index 0 is the group's own shape container; member shapes and nested groups start at 1.
		return record.getChild(index);
	}

	public Iterator<EscherRecord> getChildIterator() {
		return record.iterator();
	}

	@Override
	public String toString() {
		return record.toString();
	}
}
