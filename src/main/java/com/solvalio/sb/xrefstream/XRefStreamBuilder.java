package com.solvalio.sb.xrefstream;

import com.solvalio.sb.indirect.IndirectObject;
import com.solvalio.sb.linear.hint.HintStreamBuilder;
import com.solvalio.sb.linear.hint.ObjectSizeList;
import com.solvalio.sb.linear.hint.PageEntries;
import com.solvalio.sb.linear.hint.PageEntry;
import com.solvalio.sb.linear.hint.SharedEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the page part of the stream contents for the XRefStreamObject from
 * the object counts, lengths and shared objects of each page entry.
 * 
 * @see ObjectIndex
 * 
 */
class XRefStreamBuilder {

	/** Columns of values written after the header. The object number and
	 * offset columns hold values relative to the minimum stored in the header.
	 */
	private List<Long> objNumDeltas;
	private List<Long> offsetDeltas;
	private List<Long> counts;
	private List<Long> objIndexes;
	
	private byte[] data;

	private XRefStreamEntry header;
	
	private ObjectIndex objectIndex;
	
	/**
	 * fillTables has to run before collectObjects only because both write to the header. The
	 * header's stream length is fixed here.
	 */
	XRefStreamBuilder(long hintStreamSize, HintStreamBuilder hintBuilder, ObjectIndex objIndex) {
		objNumDeltas = new ArrayList<Long>();
		offsetDeltas = new ArrayList<Long>();
		counts = new ArrayList<Long>();
		objIndexes = new ArrayList<Long>();

		this.objectIndex = objIndex;
		header = new XRefStreamEntry();
		header.setStreamLength(hintStreamSize);
		
		fillTables(hintBuilder.getSharedHint(), hintBuilder.getPageEntries());
		collectObjects(hintBuilder.getPageEntries());
	}
	
	/**
	 * Stores each object count relative to the minimum object count.
	 * @param privObjs
	 */
	private void addObjNumDeltas(List<Long> privObjs) {
		long priStart = header.getObjectOffset();
		
		Iterator<Long> objIter = privObjs.iterator();
		while (objIter.hasNext()) {
			long objNum = objIter.next();
			// Example: counts 5, 3 and 7 with a minimum of 3 are stored as 2, 0 and 4.
			long deltaObj = objNum - priStart;
			objNumDeltas.add(deltaObj);
		}
	}

	private void addOffsetDeltas(List<Long> privByteLengths) {
		/*
		 * In these tables we keep the (nth - first) offset
		 */

		long priStart = header.getFirstOffset();
		
		Iterator<Long> lengthIter = privByteLengths.iterator();
		while (lengthIter.hasNext()) {
			long length = lengthIter.next();

			long deltaLength = length - priStart;
			offsetDeltas.add(deltaLength);
		}		
	}

	/**
	 * Collects the object counts and lengths, first of the private and shared
	 * groups together and then of each PageEntry, and stores their minimums
	 * and the bit widths needed for them in the header.
	 */
	private void fillTables(SharedEntry sharedHint, PageEntries pageEntries) {

		ObjectSizeList privObjs = sharedHint.getPrivateGroup();
		ObjectSizeList privSharedObjs = sharedHint.getSharedGroup();

		List<PageEntry> pageEntryList = pageEntries.getEntries();

		List<Long> objNumPool = new ArrayList<Long>();
		List<Long> offsetPool = new ArrayList<Long>();

		// The first row holds the private and shared groups combined, followed by one row per page
		// entry.
		long startObjNum = privObjs.getCount() + privSharedObjs.getCount();
		objNumPool.add(startObjNum);
		ValueRange objRange = new ValueRange(startObjNum);

		long startOffset = privObjs.getLength() + privSharedObjs.getLength();
		offsetPool.add(startOffset);
		ValueRange offsetRange = new ValueRange(startOffset);

		Iterator<PageEntry> iter = pageEntryList.iterator();
		while (iter.hasNext()) {
			PageEntry pageEntry = iter.next();
			ObjectSizeList pageObjs = pageEntry.getObjects();

			long objCount = pageObjs.getCount();

			objNumPool.add(objCount);
			objRange.add(objCount);

			long length = pageObjs.getLength();
			offsetPool.add(length);
			offsetRange.add(length);
		}

		header.setObjectOffset(objRange.min);
		// The width comes from the span, not the maximum. For counts from 3 to 7, 4 needs 3 bits.
		int objNumWidth = BitWriter.bitsRequired(objRange.span());
		header.setStreamFlags(objNumWidth);

		header.setFirstOffset(offsetRange.min);
		int lengthWidth = BitWriter.bitsForRange(offsetRange.min, offsetRange.max);
		header.setFirstCount(lengthWidth);
		// the third flags field gets the same width as the offset field
		header.setThirdFlags(lengthWidth);

		addObjNumDeltas(objNumPool);
		addOffsetDeltas(offsetPool);
	}

	private void collectObjects(PageEntries pageEntries) {
		List<PageEntry> allPages = pageEntries.getEntries();
		Iterator<PageEntry> iter = allPages.iterator();

		long maxCount = 0;
		long maxIndex = 0;

		// List the private count of 0
		counts.add(maxCount);

		while (iter.hasNext()) {
			PageEntry pageEntry = iter.next();

			List<IndirectObject> shared = pageEntry.getSharedObjects();
			int count = shared.size();

			counts.add((long)count);

			if (count > maxCount) {
				maxCount = count;
			}

			Iterator<IndirectObject> objIter = shared.iterator();
			while (objIter.hasNext()) {
				IndirectObject obj = objIter.next();

				// Every shared object must have been indexed by ObjectIndex. A missing one makes
				// the unboxing in indexOf throw NullPointerException.
				long index = objectIndex.indexOf(obj);
				objIndexes.add(index);
				if (index > maxIndex) {
					maxIndex = index;
				}
			}
		}

		// bitsRequired(0) is 0, so when no page shares objects these columns take no bits.
		header.setFourthFlags(BitWriter.bitsRequired(maxCount));
		header.setFifthFlags(BitWriter.bitsRequired(maxIndex));
	}

	void build() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// the header is written first
		header.writeTo(out);

		// Each column is flushed on its own and padded up to a whole byte. The columns must be
		// written in this order.
		writeColumn(objNumDeltas, out, header.getStreamFlags());

		writeColumn(offsetDeltas, out, header.getFirstCount());

		writeColumn(counts, out, header.getFourthFlags());

		writeColumn(objIndexes, out, header.getFifthFlags());

		// one zero field of the type width per shared object index
		writePadding(out);
		
		// the offset column is written a second time
		writeColumn(offsetDeltas, out, header.getFirstCount());

		data = out.toByteArray();
	}

	private void writeColumn(List<Long> objNumDeltas, ByteArrayOutputStream out, int streamFlags) throws IOException {
		BitWriter bitW = new BitWriter();

		Iterator<Long> objIter = objNumDeltas.iterator();
		while (objIter.hasNext()) {
			long deltaObj = objIter.next();
			bitW.writeBits(deltaObj, streamFlags);
		}

		bitW.flushTo(out);		
	}

	/**
	 * Writes a zero value of the header's type width for each shared object index.
	 * @param out
	 * @throws IOException 
	 */
	private void writePadding(ByteArrayOutputStream out) throws IOException {
		BitWriter bitW = new BitWriter();
	
		// Every padding value is 0, written at typeWidth bits each. With the default width of 2, 5
		// indexes take 10 bits, flushed as 2 bytes.
		long outDegree = 0;
		int bitWidth = header.getTypeWidth();

		for (int i = 0; i < objIndexes.size(); i++) {
			bitW.writeBits(outDegree, bitWidth);
		}
		
		bitW.flushTo(out);
	}


	/**
	 * Builds the data on first use.
	 * @return
	 */
	byte[] getData() throws IOException {
		// The data is built once and cached, so changes made after the first call are not seen.
		if (data == null) {
			build();
		}
		assert data != null;
		return data;
	}
}
