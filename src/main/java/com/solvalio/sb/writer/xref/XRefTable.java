/*
 * Produces a cross-reference section numbered from 1 through the builder's page-entry object
 * groups, then the catalog group and the info group, with offsets as running sums from baseOffset.
 * The constructor collects those length lists and measures the output with a dry write; refresh
 * repeats the measurement after setBaseOffset changes the start. With buffers it writes an xref
 * stream with an extra entry, numbered by the planner's start number, placed just past the last
 * object. Otherwise it writes through the graphics XrefTable class.
 */
package com.solvalio.sb.writer.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.writer.ObjectLayoutPlanner;
import com.solvalio.sb.linear.hint.HintStreamBuilder;
import com.solvalio.sb.linear.hint.PageEntries;
import com.solvalio.sb.linear.hint.PageEntry;
import com.solvalio.jb.graphics.CompressedXrefEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Xref section written as an xref table or, when buffers are used, as a compressed xref stream.
 *
 */
public class XRefTable extends XRefSectionBase {
	private long length;
	private long baseOffset;
	private List<List<Long>> objectGroups=new ArrayList<List<Long>>();
	/**
	 * Lengths from the builder's catalog group.
	 */
	private List<Long> freeLengths;
	/**
	 * Lengths from the builder's info group.
	 */
	private List<Long> xrefLengths;
	private int objectCount;
	private ObjectLayoutPlanner settings;

	public XRefTable(HintStreamBuilder builder, ObjectLayoutPlanner settings) throws IOException, PDFException {
		this.settings=settings;
		// Passed as the count to writeXrefStream and used by headerLength.
		objectCount=builder.countRemainingItems();
		for (PageEntries.EntryIterator groupIterator = builder.getPageEntries().iterator();groupIterator.hasNext();) {
			PageEntry pageEntry=groupIterator.next();
			objectGroups.add(pageEntry.getObjects().getLengths());
		}
		freeLengths=builder.getCatalogGroup().getLengths();
		xrefLengths=builder.getInfoGroup().getLengths();
		measure();
	}

	private void measure() throws IOException, PDFException {
		ContentWriter dummyOut=new ContentWriter(new ByteArrayOutputStream());
		writeTo(dummyOut);
		length=dummyOut.getPosition();
	}
	
	@Override
	public void writeTo(ContentWriter output) throws IOException, PDFException {
		if (settings.isUseBuffers()) {
			writeTable(output);
		} else {
			com.solvalio.jb.graphics.XrefTable xrefTable=new com.solvalio.jb.graphics.XrefTable(false);
			int xrefObjectNumber=1;
			long xrefOffset=baseOffset;
			// baseOffset 500, groups [[100, 50]], catalog [20] and no info entries give object 1
			// at 500, 2 at 600 and 3 at 650.
			for (List<Long> gidList:objectGroups) { 
				for (Iterator<Long> objectIterator = gidList.iterator();objectIterator.hasNext();) {
					xrefTable.addEntry(xrefObjectNumber, 0, xrefOffset);
					xrefOffset+=objectIterator.next();
					xrefObjectNumber++;
				}
			}
			for (Iterator<Long> objectIterator = freeLengths.iterator();objectIterator.hasNext();) {
				xrefTable.addEntry(xrefObjectNumber, 0, xrefOffset);
				xrefOffset+=objectIterator.next();
				xrefObjectNumber++;
			}
			for (Iterator<Long> objectIterator = xrefLengths.iterator();objectIterator.hasNext();) {
				xrefTable.addEntry(xrefObjectNumber, 0, xrefOffset);
				xrefOffset+=objectIterator.next();
				xrefObjectNumber++;
			}
			xrefTable.writeXref(output,0,true);
		}
	}
	
	private void writeTable(ContentWriter output) throws IOException, PDFException {
		com.solvalio.writer.XrefTable xrefTable = buildTable();
		PdfDictionary metadata=settings.getMetadata().getDictionary();
		// The last argument is 0 here, whereas XRefStream passes its start offset.
		xrefTable.writeXrefStream(metadata, output,settings.getStartNumber(), objectCount, 0L);
	}

	/**
	 * The planner's index entries go in first. After the numbered run, the start-number entry
	 * takes the offset past the final object, which is 670 in the example above.
	 */
	private com.solvalio.writer.XrefTable buildTable() {
		com.solvalio.writer.XrefTable xrefTable=new com.solvalio.writer.XrefTable(false);
		List<CompressedXrefEntry> index=settings.getObjectIndexes();
		if (index!=null) {
			for (CompressedXrefEntry entry: index) {
				xrefTable.addEntryObject(entry);
			}
		}
		int xrefObjectNumber=1;
		long xrefOffset=baseOffset;
		for (List<Long> gidList:objectGroups) { 
			for (Iterator<Long> objectIterator = gidList.iterator();objectIterator.hasNext();) {
				xrefTable.addEntry(xrefObjectNumber, 0, xrefOffset);
				xrefOffset+=objectIterator.next();
				xrefObjectNumber++;
			}
		}
		for (Iterator<Long> objectIterator = freeLengths.iterator();objectIterator.hasNext();) {
			xrefTable.addEntry(xrefObjectNumber, 0, xrefOffset);
			xrefOffset+=objectIterator.next();
			xrefObjectNumber++;
		}
		for (Iterator<Long> objectIterator = xrefLengths.iterator();objectIterator.hasNext();) {
			xrefTable.addEntry(xrefObjectNumber, 0, xrefOffset);
			xrefOffset+=objectIterator.next();
			xrefObjectNumber++;
		}
		xrefTable.addEntry(settings.getStartNumber(), 0, xrefOffset);
		
		return xrefTable;
	}

	public void setBaseOffset(long baseOffset) {
		this.baseOffset=baseOffset;
		
	}
	
	@Override
	public long getLength() {
		return length;
	}
	
	/**
	 * For objectCount 25 the text is xref, a newline, 0, a space and 25, giving 9 characters.
	 */
	public long headerLength() {
		return new StringBuilder("xref\n0 ").append(objectCount).toString().length();
	}
	
	/**
	 * Covers the numbered run only; the start-number entry that buildTable adds has no key here.
	 */
	private Map<Integer, Long>offsetMap() {
		Map<Integer, Long> offsetMap=new HashMap<Integer, Long>();
		int xrefObjectNumber=1;
		long xrefOffset=baseOffset;
		for (List<Long> gidList:objectGroups) { 
			for (Iterator<Long> objectIterator = gidList.iterator();objectIterator.hasNext();) {
				offsetMap.put(xrefObjectNumber, xrefOffset);
				xrefOffset+=objectIterator.next();
				xrefObjectNumber++;
			}
		}
		for (Iterator<Long> objectIterator = freeLengths.iterator();objectIterator.hasNext();) {
			offsetMap.put(xrefObjectNumber, xrefOffset);
			xrefOffset+=objectIterator.next();
			xrefObjectNumber++;
		}
		for (Iterator<Long> objectIterator = xrefLengths.iterator();objectIterator.hasNext();) {
			offsetMap.put(xrefObjectNumber, xrefOffset);
			xrefOffset+=objectIterator.next();
			xrefObjectNumber++;
		}
		return offsetMap;
		
	}
	
	/**
	 * Returns -1 for numbers outside the run; the map is rebuilt on every call.
	 */
	public long offsetOf(int objectNumber) {
		Long offset = offsetMap().get(objectNumber);
		if (offset!=null) {
			return offset;
		} else {
			return -1;
		}
	}

	/**
	 * Unlike XRefStream.refresh, the new length replaces the old one even if it is shorter, and
	 * writeTo output is never padded.
	 */
	public void refresh() throws IOException, PDFException {
		measure();
	}
	
}
