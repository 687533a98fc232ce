package com.solvalio.word.reader.shape;

import org.apache.poi.ddf.EscherChildAnchorRecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherSpRecord;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One shape of a Word binary drawing: an OfficeArt shape container (spContainer) with its shape
 * record, property tables and anchor.
 */
public class ShapeContainer {

	private final EscherContainerRecord record;

	public ShapeContainer(EscherContainerRecord record) {
		this.record = record;
	}

	/** True for a shape container record. */
	public static boolean isShapeContainer(EscherRecord r) {
		// Both the class and the record id are checked before a caller casts.
		return r instanceof EscherContainerRecord && r.getRecordId() == EscherContainerRecord.SP_CONTAINER;
	}

	public EscherContainerRecord getRecord() {
		return record;
	}

	public Iterator<EscherRecord> getChildIterator() {
		return record.iterator();
	}

	/** The shape record (id, type, flags); null when missing. */
	public EscherSpRecord getSpRecord() {
		// Only the first child with this id is returned.
		return record.getChildById(EscherSpRecord.RECORD_ID);
	}

	/** The shape's property tables. */
	public List<EscherOptRecord> getOpts() {
		List<EscherOptRecord> opts = new ArrayList<EscherOptRecord>();
		// A new list on every call, in record order, empty when the shape has no property table.
		for (EscherRecord r : record) {
			if (r instanceof EscherOptRecord)
				opts.add((EscherOptRecord) r);
		}
		return opts;
	}

	/**
	 * The shape's frame inside its group, from the child anchor (in the group's coordinates); null
	 * when the shape has no child anchor.
	 */
	public Rectangle2D getAnchorFrame() {
		EscherChildAnchorRecord anchor = record.getChildById(EscherChildAnchorRecord.RECORD_ID);
		if (anchor == null)
			return null;
		// The anchor stores two corners, so the width is dx2 - dx1: corners at 100 and 400 give
		// width 300. Reversed corners give a negative size.
		return new Rectangle2D.Float(anchor.getDx1(), anchor.getDy1(), anchor.getDx2() - anchor.getDx1(),
				anchor.getDy2() - anchor.getDy1());
	}

	@Override
	public String toString() {
		return record.toString();
	}
}
