/*
 * Collects cross-reference entries (free, in use and compressed) and writes them either as a text
 * xref section or as a compressed xref stream object. Entries accumulate in one Vector in any
 * order, and each write method sorts it in place first. The text path with gap filling replaces
 * the Vector with a list padded by free entries. writeXrefStream encodes each entry as a
 * fixed-width binary row, stores each row as its difference from the row before, and deflates the
 * result.
 */
package com.solvalio.writer;

import com.solvalio.jb.graphics.CompressedXrefEntry;
import com.solvalio.jb.graphics.XrefEntry;
import com.solvalio.jb.graphics.XrefFreeEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ChunkedByteArray;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class XrefTable {
	/**
	 * Sorted in place by each write method, so after a write the order no longer matches insertion
	 * order.
	 */
	private Vector<XrefEntry> entries;
	private boolean incremental;

	// a non-incremental table starts with the free entry for object 0
	public XrefTable(boolean incremental) {
		this.incremental = incremental;
		this.entries = new Vector<XrefEntry>();
		if (!incremental) {
			entries.addElement(new XrefFreeEntry(0, 65535));
		}
	}

	/**
	 * Takes the object and generation numbers from the reference; otherwise the same as addEntry.
	 */
	public void addInUseEntry(PdfReference ref, long offset) {
		entries.addElement(new XrefEntry(ref.getObjectNumber(), ref.getGeneration(), offset));
	}
	
	public void addEntry(int objectNumber, int generationNumber, long offset) {
		entries.addElement(new XrefEntry(objectNumber, generationNumber, offset));
	}
	
	public void addEntryObject(XrefEntry entryObject) {
		entries.addElement(entryObject);
	}
	
	/**
	 * Needs at least one entry, because the subsection scan reads entries.get(0) and an empty
	 * table throws. maxObj becomes Size, and startxrefValue is written as Prev only for
	 * incremental tables.
	 */
	public void writeXrefStream(PdfDictionary trailer, ContentWriter cw, int objectNumber, int maxObj, long startxrefValue) throws IOException, PDFException {
		PdfStream xrefStream = new PdfStream(trailer);
		xrefStream.putEntry("Type", new PdfName("XRef"));
		xrefStream.putEntry("Size", new PdfNumber2(maxObj));
		
		if (!incremental) {
			xrefStream.removeIgnoreCase("Prev");
		} else {
			xrefStream.putEntry("Prev", new PdfInteger(startxrefValue));
		}

		// make sure entries are sorted
		Collections.sort(entries);

		// calculate the length of the largest offset
		long max = 0;
		// The largest getOffset over every entry, free and compressed included, sets the width of
		// the middle column.
		Iterator<XrefEntry> iter = entries.iterator();
		while (iter.hasNext()) {
			XrefEntry element = iter.next();
			max = Math.max(max, element.getOffset());
		}

		// build up the compressed xref sections
		XrefEntry current;

		// find the subsections, a gap in the object numbers starts a new one
		int firstSubSection = entries.get(0).getObjectNumber();
		int lastSubSection = firstSubSection;
		PdfArray indexValues = new PdfArray();
		// Runs of consecutive numbers become Index pairs of first number and count; objects 0, 1,
		// 2, 5, 6 give 0 3 and 5 2. lastSubSection is raised by one after the loop, so the final
		// count is end minus start.
		for (int i = 1; i < entries.size(); i++) {
			current = entries.get(i);
			if (current.getObjectNumber() != lastSubSection + 1) {
				indexValues.add(new PdfNumber2(firstSubSection));
				indexValues.add(new PdfNumber2(lastSubSection - firstSubSection + 1));
				firstSubSection = current.getObjectNumber();
			}
			lastSubSection = current.getObjectNumber();
		}
		lastSubSection += 1;
		indexValues.add(new PdfNumber2(firstSubSection));
		indexValues.add(new PdfNumber2(lastSubSection - firstSubSection));
		xrefStream.putEntry("Index", indexValues);

		// setting W
		int width = bytesNeeded(max);
		// Each row has a 1-byte type, a middle field of width bytes and a 1-byte third field. An
		// offset of 70000 needs width 3, because 65536 <= 70000 < 16777216.
		PdfArray widthValues = new PdfArray();
		widthValues.add(new PdfNumber2(1));
		widthValues.add(new PdfNumber2(width));
		widthValues.add(new PdfNumber2(1));
		xrefStream.putEntry("W", widthValues);

		// this is the byte array that will go in the stream
		ChunkedByteArray predictedStream = new ChunkedByteArray();

		// workingArray holds the current row, lastRow the previous one; each row is written as its difference to the previous row
		byte[] workingArray = new byte[2 + width];
		byte[] lastRow = new byte[2 + width];

		byte[] temp;
		for (int i = 0; i < entries.size(); i++) {
			current = entries.get(i);
			// Type 0 rows carry the next free number, type 2 rows the stream number and index, and
			// type 1 rows the byte offset. Every branch writes every byte of the row, so the
			// reused buffer keeps nothing stale.
			if (current instanceof XrefFreeEntry) {
				workingArray[0] = 0x00;
				writeBytes(workingArray, 1, ((XrefFreeEntry) current).getNextFreeNumber(), width);
				workingArray[width + 1] = 0x00;
			} else if (current instanceof CompressedXrefEntry) {
				workingArray[0] = 0x02;
				writeBytes(workingArray, 1, ((CompressedXrefEntry) current).getStreamNumber(), width);
				workingArray[width + 1] = (byte)((CompressedXrefEntry) current).getIndex();
			} else {
				workingArray[0] = 0x01;
				writeBytes(workingArray, 1, current.getOffset(), width);
				workingArray[width + 1] = 0x00;
			}

			// Rows 01 00 0F 00 then 01 00 20 00 are stored as 01 00 0F 00 and 00 00 11 00. The
			// first row is taken against zeros because lastRow starts zero-filled.
			for (int j = 0; j < workingArray.length; j++) {
				lastRow[j] = (byte) ((workingArray[j] & 0xff) - (lastRow[j] & 0xff)); // subtract values to make delta
			}

			// Byte 2 before each row tags it as PNG Up-filtered, so a reader adds the row above to
			// restore it.
			predictedStream.write((byte) (2));
			predictedStream.write(lastRow);

			temp = workingArray;
			workingArray = lastRow;
			lastRow = temp; // the current row becomes the previous one, the delta buffer is reused
		}

		byte[] outBytes = predictedStream.toByteArray();

		// The PNG predictor is a parameter of FlateDecode: without the filter readers take the
		// rows as they stand and misread every entry.
		xrefStream.setFilteredData(PdfStream.deflate(outBytes), PdfStream.FLATE_DECODE);

		PdfDictionary decodeParms = new PdfDictionary();
		// Predictor 12 with Columns equal to the full row width tells readers how to split and
		// undo the rows.
		decodeParms.putEntry("Predictor", new PdfNumber2(12));
		decodeParms.putEntry("Columns", new PdfNumber2(2 + width));

		xrefStream.putEntry("DecodeParms", decodeParms);

		cw.writeString(objectNumber + " " + 0 + " obj\n");
		xrefStream.writeEncrypted(cw, null, objectNumber, 0);
		cw.writeString("\nendobj\n");
	}

	/**
	 * Returns the smallest i from 1 to 7 with maxOffset below 256^i: 0 to 255 give 1, 256 gives 2,
	 * and anything from 256^7 up gives 8. A negative value gives 1.
	 */
	private int bytesNeeded(long maxOffset) {
		for (int i = 1; i < 8; i++) {
			if (maxOffset < Math.pow(256, i)) {
				return i;
			}
		}
		return 8;
	}

	/**
	 * Writes the value big-endian into neededBytes bytes starting at offset. Higher bytes that
	 * don't fit are dropped, so 0x1234 in one byte stores 0x34.
	 */
	private void writeBytes(byte[] bytes, int offset, long value, int neededBytes) {
		int shift = (8 * (neededBytes - 1));
		for (int i = 0; i < neededBytes; i++) {
			bytes[offset + i] = (byte) ((value >> shift) & 0xff);
			shift -= 8;
		}
	}
	
	/**
	 * Largest object number among the entries, or 0 when there are none.
	 */
	public int getMaxObjectNumber() {
		int max = 0;
		XrefEntry element;
		for(int i = 0; i < entries.size(); i++) {
			element = entries.get(i);
			max = (element.getObjectNumber() > max) ? element.getObjectNumber() : max;
		}
		return max;
	}

	/**
	 * Writes the xref table.
	 * 
	 * @throws IOException 
	 */
	public void write(ContentWriter cw, long offset, boolean xrefStream) throws IOException {
		// the xref has to be in order of object number
		Collections.sort(entries);

		cw.writeString("xref\n");

		// With xrefStream set, gaps are filled with free entries and everything goes out as one
		// subsection; otherwise each run of consecutive numbers gets its own subsection.
		if (xrefStream) {
			writeXrefSection(cw, offset);
		} else {
			writeTable(cw, offset);
		}
	}

	private void writeTable(ContentWriter cw, long offset) throws IOException {
		int firstOfSubSection = 0;
		XrefEntry lastEntry = entries.get(0);
		XrefEntry current;
		// Sorted entries 0, 1, 2, 5 produce a header of 0 3 with three entries, then 5 1 with one.
		// An empty table throws at entries.get(0).
		for (int i = 1; i < entries.size(); i++) {
			current = entries.get(i);
			if (current.getObjectNumber() != lastEntry.getObjectNumber() + 1) {
				writeSubsection(cw, firstOfSubSection, i - 1, offset);
				firstOfSubSection = i;
			}
			lastEntry = current;
		}
		writeSubsection(cw, firstOfSubSection, entries.size() - 1, offset);
	}

	/**
	 * Relies on write having sorted the entries, since linkFreeEntries only fills gaps between
	 * neighbours in list order.
	 */
	private void writeXrefSection(ContentWriter cw, long offset) throws IOException {
		// make sure all the linked list entries are correct
		linkFreeEntries();

		writeSubsection(cw, 0, entries.size() - 1, offset);
	}

	private void writeEntries(ContentWriter cw, Vector<XrefEntry> tableEntries, int from, int to, long startxrefValue) throws IOException {
		for (int i = from; i <= to; i++) {
			// The same offset argument is passed to every entry's formatter.
			cw.writeString(tableEntries.get(i).formatWithOffset(startxrefValue));
		}
	}

	// fills the gaps in the object numbers with free entries, linked starting from object 0
	private void linkFreeEntries() {
		// A leading free entry for object 0 is reused; otherwise a new one with generation 65535
		// is made. Entries free 0, in-use 1 and in-use 4 become 0, 1, 2, 3, 4, where 2 and 3 are
		// new free entries of generation 0 chained 0 to 2 to 3.
		List<XrefEntry> newList = new ArrayList<XrefEntry>();

		XrefEntry current = entries.get(0);
		Iterator<XrefEntry> iter = entries.iterator();

		XrefFreeEntry firstEntry = null;
		if (current instanceof XrefFreeEntry && current.getObjectNumber() == 0) {
			firstEntry = (XrefFreeEntry) current;
			// Advancing past the reused entry keeps object 0 from being added twice.
			iter.next();
		}
		if (firstEntry == null) {
			firstEntry = new XrefFreeEntry(0, 65535);
		}
		XrefFreeEntry lastFreeEntry = firstEntry;

		newList.add(lastFreeEntry);
		int lastObject = 0;
		while (iter.hasNext()) {
			current = iter.next();
			lastFreeEntry = addFreeEntries(lastFreeEntry, current.getObjectNumber(), lastObject, newList);
			lastObject = current.getObjectNumber();
			newList.add(current);
		}

		entries = new Vector<XrefEntry>(newList);
	}

	private XrefFreeEntry addFreeEntries(XrefFreeEntry lastFreeEntry, int objectNumber, int lastObject, List<XrefEntry> newList) {
		XrefFreeEntry previousFreeEntry = lastFreeEntry;
		// Pre-increment visits each missing number between lastObject and objectNumber, and
		// nothing is added when the two are adjacent or equal. Each new entry is linked from the
		// previous free one, and the last is returned so the next gap continues the chain.
		while (objectNumber > ++lastObject) {
			previousFreeEntry.setNextFreeNumber(lastObject);
			previousFreeEntry = new XrefFreeEntry(lastObject, 0);
			newList.add(previousFreeEntry);
		}

		return previousFreeEntry;
	}

	private void writeSubsection(ContentWriter cw, int firstOfSubSection, int lastOfSubsection, long startxrefValue) throws IOException {
		int objectNumber = entries.get(firstOfSubSection).getObjectNumber();
		// The header line gives the first object number and the entry count, followed by one line
		// per entry.
		cw.writeString(objectNumber + " " + (lastOfSubsection - firstOfSubSection + 1) + "\n");
		writeEntries(cw, entries, firstOfSubSection, lastOfSubsection, startxrefValue);
	}
	
	/**
	 * Linear scan that matches on object number only; the generation is not compared.
	 */
	public boolean containsObject(PdfReference ref) {
		Iterator<XrefEntry> iter = entries.iterator();
		while (iter.hasNext()) {	
			XrefEntry element = iter.next();
			if (element.getObjectNumber() == ref.getObjectNumber()) {
				return true;
			}
		}
		return false;
	}
}
