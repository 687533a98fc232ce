/*
 * Produces a cross-reference section from the builder's first-page and shared-hint length lists.
 * The constructor measures the output by writing it to a discarded buffer; the caller then
 * supplies real offsets through the setters, and writeTo pads with spaces to the measured length.
 * Entries are numbered consecutively from the linearization's first object number, with offsets as
 * running sums over the length lists. With buffers it writes an xref stream through the planner's
 * table class, otherwise through the graphics XrefTable class.
 */
package com.solvalio.sb.writer.xref;

import com.solvalio.jb.graphics.CompressedXrefEntry;
import com.solvalio.jb.graphics.XrefTable;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.writer.ObjectLayoutPlanner;
import com.solvalio.sb.linear.hint.HintStreamBuilder;
import com.solvalio.sb.linear.hint.SharedEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XRefStream extends XRefSectionBase {
	private int firstObjectNumber;
	private int objectCount;
	/**
	 * Measured byte count; refresh only ever raises it, so space reserved by earlier layout is
	 * kept.
	 */
	long length=0;
	/**
	 * These offsets stay 0 until set, so the constructor's measurement runs with zero offsets.
	 */
	private long firstOffset;
	private long streamOffset;
	private long objectOffset;
	private long sizeOffset;
	private long trailerOffset;
	private List<Long> objectLengths;
	private List<Long> streamLengths;
	private List<Long> gapLengths;
	private ObjectLayoutPlanner settings;
	private long startOffset=0;
		
	public XRefStream(HintStreamBuilder builder, ObjectLayoutPlanner settings) throws IOException, PDFException {
		this.settings = settings;
		firstObjectNumber = builder.getLinearization().getFirstObjectNumber();
		SharedEntry sharedEntry = builder.getSharedHint();		
		objectLengths = sharedEntry.getObjectGroup().getLengths();
		streamLengths = sharedEntry.getSharedGroup().getLengths();
		gapLengths = builder.getFirstPageObjects().getLengths();
		objectCount = builder.countFirstPageItems();
		measure();
	}
	
	
	public void setStreamStart(long streamStart) {
		this.streamOffset=streamStart;
	}
	
	public void setObjectOffset(long objectStart) {
		this.objectOffset=objectStart;
	}
	
	public void setFirstOffset(long firstStart) {
		this.firstOffset=firstStart;
	}
	
	public void setSizeOffset(long sizeStart) {
		this.sizeOffset=sizeStart;
	}


	public void setTrailerOffset(long offset) {
		this.trailerOffset=offset;
	}
	
	private void measure() throws IOException, PDFException {
		ContentWriter dummyOut=new ContentWriter(new ByteArrayOutputStream());
		writeTo(dummyOut);
		length=dummyOut.getPosition();
	}
	
	@Override
	public void writeTo(ContentWriter output) throws IOException, PDFException {
		//Remember output position before writing to fix up the length.
		//Length must equal the initially determined one to keep all offsets valid.
		long startPos=output.getPosition();
		//First compute xref from data so far, of which we need the offsets
		if (settings.isUseBuffers()) {
			// On the buffered path the size handed over is the planner's largest object number
			// plus one.
			com.solvalio.writer.XrefTable xrefTable=buildXRefTable();
			PdfDictionary metadataDict=settings.getMetadata().getDictionary();
			int pageTreeNumber=settings.getPageTreeNumber();
			int sizeOfXref=settings.getMaxNumber()+1;
			xrefTable.writeXrefStream(metadataDict, output, pageTreeNumber, sizeOfXref, startOffset);
		} else {
			XrefTable xrefTable=buildXRefStream();
			xrefTable.writeXref(output, 0, false);
		}
		long endPos=output.getPosition();
		long currentLength=endPos-startPos;
		// Pads only: a measured 500 and an actual 480 give 20 spaces, while output longer than
		// length is left as written.
		while(currentLength++<length) {
			output.write(' ');
		}
		
	}
	
	/**
	 * Adds the planner's page index entries first, then the page tree object at trailerOffset,
	 * then the numbered run shared with buildXRefStream. It closes with the planner's largest
	 * object number at sizeOffset.
	 */
	private com.solvalio.writer.XrefTable buildXRefTable() {
		com.solvalio.writer.XrefTable xrefTable=new com.solvalio.writer.XrefTable(true);
		List<CompressedXrefEntry> index=settings.getPageIndexes();
		if (index!=null) {
			for (CompressedXrefEntry entry: index) {
				xrefTable.addEntryObject(entry);
			}
		}
		xrefTable.addEntry(settings.getPageTreeNumber(), 0, trailerOffset);
		int objectNumber=firstObjectNumber;
		long objectStart=objectOffset;
		xrefTable.addEntry(objectNumber++, 0, firstOffset);
		// First number 10, gaps [30, 40] and objectOffset 1000 give object 10 at firstOffset, 11
		// at 1000 and 12 at 1030.
		for (Iterator<Long> gapIterator = gapLengths.iterator();gapIterator.hasNext();) {
			xrefTable.addEntry(objectNumber, 0, objectStart);
			objectStart+=gapIterator.next();
			objectNumber++;
		}
		
		long streamStart=streamOffset;
		for (Iterator<Long> objectIterator = objectLengths.iterator();objectIterator.hasNext();) {
			xrefTable.addEntry(objectNumber, 0, streamStart);
			streamStart+=objectIterator.next();
			objectNumber++;				
		}
		// Shared-group offsets continue the running sum from the object group instead of
		// restarting at streamOffset.
		for (Iterator<Long> streamIterator = streamLengths.iterator();streamIterator.hasNext();) {
			xrefTable.addEntry(objectNumber, 0, streamStart);
			streamStart+=streamIterator.next();
			objectNumber++;
		}
		xrefTable.addEntry(settings.getMaxNumber(), 0, sizeOffset);
		return xrefTable;
	}
	
	/**
	 * Repeats buildXRefStream's numbering, so its last key is the number after the final list
	 * entry, mapped to sizeOffset.
	 */
	private Map<Integer, Long> offsetMap() {
		Map<Integer, Long> offsetMap=new HashMap<Integer, Long>();
		int objectNumber=firstObjectNumber;
		long objectStart=objectOffset;
		offsetMap.put(objectNumber++, firstOffset);
		for (Iterator<Long> gapIterator = gapLengths.iterator();gapIterator.hasNext();) {
			offsetMap.put(objectNumber, objectStart);
			objectStart+=gapIterator.next();
			objectNumber++;
		}
		long streamStart=streamOffset;
		for (Iterator<Long> objectIterator = objectLengths.iterator();objectIterator.hasNext();) {
			offsetMap.put(objectNumber, streamStart);
			streamStart+=objectIterator.next();
			objectNumber++;				
		}
		for (Iterator<Long> streamIterator = streamLengths.iterator();streamIterator.hasNext();) {
			offsetMap.put(objectNumber, streamStart);
			streamStart+=streamIterator.next();
			objectNumber++;
		}
		offsetMap.put(objectNumber, sizeOffset);
		return offsetMap;
	}

	/**
	 * Builds the same run as buildXRefTable without the index and page tree entries, ending with
	 * the number after the final list entry at sizeOffset.
	 */
	private XrefTable buildXRefStream() {
		XrefTable xrefTable=new XrefTable(true);
		int objectNumber=firstObjectNumber;
		long objectStart=objectOffset;
		xrefTable.addEntry(objectNumber++, 0, firstOffset);
		for (Iterator<Long> gapIterator = gapLengths.iterator();gapIterator.hasNext();) {
			xrefTable.addEntry(objectNumber, 0, objectStart);
			objectStart+=gapIterator.next();
			objectNumber++;
		}
		long streamStart=streamOffset;
		for (Iterator<Long> objectIterator = objectLengths.iterator();objectIterator.hasNext();) {
			xrefTable.addEntry(objectNumber, 0, streamStart);
			streamStart+=objectIterator.next();
			objectNumber++;				
		}
		for (Iterator<Long> streamIterator = streamLengths.iterator();streamIterator.hasNext();) {
			xrefTable.addEntry(objectNumber, 0, streamStart);
			streamStart+=streamIterator.next();
			objectNumber++;
		}
		xrefTable.addEntry(objectNumber, 0, sizeOffset);
		return xrefTable;
	}
	
	/**
	 * A first number of 10 and 5 first-page items give 14.
	 */
	public int lastObjectNumber() {
		return firstObjectNumber+objectCount-1;
	}
	
	@Override
	public long getLength() {
		return length;
	}

	/**
	 * Rebuilds the map on each call and returns -1 for numbers it does not cover.
	 */
	public long offsetOf(int objectNumber) {
		Long offset=offsetMap().get(objectNumber);
		if (offset!=null) {
			return offset;
		} else {
			return -1;
		}
	}
	

	/**
	 * Re-measures with the current offsets, whose digit counts can change the byte count, and
	 * keeps the larger of the old and new lengths.
	 */
	public long refresh() throws IOException, PDFException {
		long oldLength=length;
		measure();
		long newLength=length;
		if (newLength<oldLength) {
			length=oldLength;
		}
		return length;
	}

	/**
	 * XRefWithTrailer sets this to its Prev offset; it reaches only the buffered writeXrefStream
	 * call.
	 */
	public void setStartOffset(long offset) {
		this.startOffset=offset;	
	}

}
