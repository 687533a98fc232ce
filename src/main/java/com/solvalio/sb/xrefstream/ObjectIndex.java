package com.solvalio.sb.xrefstream;

import com.solvalio.sb.indirect.IndirectObject;
import com.solvalio.sb.linear.hint.HintStreamBuilder;
import com.solvalio.sb.linear.hint.ObjectSizeList;
import com.solvalio.sb.linear.hint.SharedEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The ObjectIndex assigns an index to each object of the private group, the
 * shared group and the catalog group, and builds the object part of the data
 * found in the XRefStreamObject.
 * 
 * @see XRefStreamObject
 * 
 *
 */
class ObjectIndex {

	private XRefHeader header;


	/** -1 is the initial value, since the first object is 0th.
	 * This is the last, or maximum, assigned object index 
	 */
	private int lastIndex = -1;

	/** Stores assigned indexes by object number */
	private Map<Integer, Integer> indexByNumber;

	private byte[] data;

	/** The sizes of the objects relative to the smallest one */
	private List<Long> objectOffsets;

	/**
	 * @param baseOffset
	 * @param hintBuilder
	 */
	ObjectIndex(long baseOffset, HintStreamBuilder hintBuilder) {
		indexByNumber = new HashMap<Integer, Integer>();
		objectOffsets = new ArrayList<Long>();
		
		SharedEntry shared = hintBuilder.getSharedHint();
		ObjectSizeList catalogGroup = hintBuilder.getCatalogGroup();
		
		// The range has to be computed before the offsets are added, because every size is stored
		// relative to range.min.
		ValueRange range = computeRange(shared, catalogGroup);
		addOffsets(range, shared, catalogGroup);
		
		// bit width needed for the relative values
		int writeWidth = BitWriter.bitsRequired(range.span());
		header = new XRefHeader(catalogGroup, shared,
				baseOffset, range.min, writeWidth);

		// Indexes are given to the private, shared and catalog groups in that order. This is the
		// same order the sizes are written in, so the index of an object is its position in
		// objectOffsets.
		indexObjects(shared, catalogGroup);
	}


	
	/**
	 * Stores the sizes of all groups relative to the range minimum.
	 * @param shared
	 * @param groupList
	 */
	private void addOffsets(ValueRange range, SharedEntry shared, ObjectSizeList groupList) {
		List<Long> privObj = shared.getPrivateGroup().getSizes();
		List<Long> privSharedObj = shared.getSharedGroup().getSizes();
		List<Long> pageEntObj = groupList.getSizes();
		
		long hintEnd = range.min;
		appendRelative(objectOffsets, privObj, hintEnd);
		appendRelative(objectOffsets, privSharedObj, hintEnd);
		appendRelative(objectOffsets, pageEntObj, hintEnd);
	}


	/**
	 * Finds the range of the sizes of all groups
	 * @param shared
	 * @param groupList
	 * @return The smallest and biggest size
	 */
	private static ValueRange computeRange(SharedEntry shared, ObjectSizeList groupList) {
		Iterator<Long> offsetIter = shared.getPrivateGroup().getSizes().iterator();
		// Calling next on an empty private group throws NoSuchElementException, so that group must
		// have at least one size.
		ValueRange range = new ValueRange(offsetIter.next());
		
		range.addAll(offsetIter);
		range.addAll(shared.getSharedGroup().getSizes().iterator());
		range.addAll(groupList.getSizes().iterator());
			
		return range;
	}

	private void indexObjects(SharedEntry shared, ObjectSizeList groupList) {
		List<IndirectObject> privObj = shared.getPrivateGroup().getObjects();
		assignIndexes(privObj);
		
		List<IndirectObject> privShared = shared.getSharedGroup().getObjects();
		assignIndexes(privShared);

		List<IndirectObject> pageObj = groupList.getObjects();
		assignIndexes(pageObj);
	}

	/**
	 * Assigns the next free index to each object of the group
	 * 
	 * @param objGroup
	 */
	private void assignIndexes(List<IndirectObject> objGroup) {
		Iterator<IndirectObject> objIter = objGroup.iterator();
		while (objIter.hasNext()) {
			IndirectObject iObj = objIter.next();
			
			// Indexes start at 0 and run on through the groups without a gap. If an object number
			// repeats, the later index replaces the earlier one.
			indexByNumber.put(iObj.getObjectNumber(), ++lastIndex);
		}
	}

	private void appendRelative(List<Long> refList, List<Long> addList, long startOffset) {
		Iterator<Long> iter = addList.iterator();
		while (iter.hasNext()) {
			long off = iter.next();
			assert off >= startOffset;
			// Example: sizes 120 and 150 with a minimum of 100 are stored as 20 and 50.
			long relativePos = off - startOffset;
			refList.add(relativePos);
		}		
	}
	


	/**
	 * 
	 * @return The assigned index
	 */
	long indexOf(IndirectObject obj) {
		if(obj == null)
			System.out.println("uh");
		
		if(indexByNumber.get(obj.getObjectNumber())==null)
			System.out.println("ugh");
		
		
		// Unboxing a missing entry throws NullPointerException, so obj must have been indexed.
		return indexByNumber.get(obj.getObjectNumber());
	}

	// ---- assembly ----------------------------
	
	private void buildData() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		header.writeTo(out);

		writeOffsets(out);

		// 1 zero bit per offset
		writePadding(out);

		data = out.toByteArray();
	}
	
	
	private void writePadding(ByteArrayOutputStream out) throws IOException {
		BitWriter bitW = new BitWriter();

		int paddingW = 1;
		long padding = 0;
		// One 0 bit per object, so 9 objects take 2 bytes after flushing.
		for (int i = 0; i < objectOffsets.size(); i++) {
			bitW.writeBits(padding, paddingW);
		}

		bitW.flushTo(out);
	}

	private void writeOffsets(ByteArrayOutputStream out) throws IOException {
		BitWriter bitW = new BitWriter();

		// The generation field holds the bit width computed from range.span(), and each relative
		// size is written at that width.
		int offsetW = header.getGeneration();
		Iterator<Long> offIter = objectOffsets.iterator();
		while (offIter.hasNext()) {
			Long offset = offIter.next();

			bitW.writeBits(offset, offsetW);
		}

		bitW.flushTo(out);
	}
	
	
	/**
	 * Builds the data on first use.
	 * @return
	 */
	byte[] getData() throws IOException {
		if (data == null) {
			buildData();
		}
		assert data != null;
		return data;
	}

}
