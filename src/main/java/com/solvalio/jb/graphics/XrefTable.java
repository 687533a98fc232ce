/*
 * Collects cross-reference entries for objects written to a PDF output and emits them either as a
 * classic xref table or as a binary XRef stream object. Callers add entries with byte offsets. The
 * write methods sort the shared entries vector and shift offsets by initialOffset. They then group
 * object numbers into contiguous subsections or, in linked mode, a single run whose gaps are
 * filled by chained free entries. writeXrefStream also registers and writes its own stream object
 * and returns its offset.
 */
package com.solvalio.jb.graphics;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.io.ChunkedByteArray;
import com.solvalio.pdf.io.ContentWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class XrefTable {
    /**
     * Left unsorted until a write method sorts it; grouping and linking rely on that sort putting
     * object numbers in ascending order. Every writer reads entries.get(0), so the vector must not
     * be empty.
     */
    private Vector<XrefEntry> entries;
    /**
     * When false, the constructor seeds free entry 0 at generation 65535 and the XRef stream gets
     * no Prev. When true, entry 0 is left to the caller and Prev is set to prevXref.
     */
    private boolean hasFreeHead;

    public XrefTable(boolean freeHead) {
        hasFreeHead = freeHead;
        entries = new Vector<XrefEntry>();
        if (!hasFreeHead)
            entries.addElement(new XrefFreeEntry(0, 65535));
    }

    public void addObject(PdfReference objectRef, long offset) {
        entries.addElement(new XrefEntry(objectRef.getObjectNumber(), objectRef.getGeneration(), offset));
    }

    public void addEntry(int objectNumber, int generation, long offset) {
        entries.addElement(new XrefEntry(objectNumber, generation, offset));
    }

    /**
     * Used for the free and compressed subclasses, which the writers encode differently from plain
     * entries.
     */
    public void addEntry(XrefEntry entry) {
        entries.addElement(entry);
    }

    public long writeXrefStream(DocumentParser parser, ContentWriter writer, long initialOffset, long prevXref, boolean writeLinkedList)
            throws IOException, PDFException {
        PdfDictionary trailer = parser.getTrailer();
        PdfStream xrefStream = new PdfStream(trailer);
        // Size is one past the stream's own object number, so the stream is registered first to
        // learn that number.
        PdfReference xrefRef = parser.addObject(xrefStream);
        xrefStream.set("Type", new PdfName("XRef"));
        xrefStream.set("Size", new PdfNumber2(xrefRef.getObjectNumber() + 1));

        if (!hasFreeHead)
            xrefStream.remove("Prev");
        else
            xrefStream.set("Prev", new PdfInteger(prevXref));

        int expectedNumber;
        XrefEntry xEntry;
        Collections.sort(entries);
        if (!writeLinkedList) {
            // Add the index in the dictionary
            int startNumber = entries.get(0).getObjectNumber();
            expectedNumber = startNumber;
            PdfArray indexArray = new PdfArray();
            for (int i = 1; i < entries.size(); i++) {
                xEntry = entries.get(i);
                if (xEntry.getObjectNumber() != expectedNumber + 1) {
                    indexArray.add(new PdfNumber2(startNumber));
                    indexArray.add(new PdfNumber2(expectedNumber - startNumber + 1));
                    startNumber = xEntry.getObjectNumber();
                }
                expectedNumber = xEntry.getObjectNumber();
            }
            if (xrefRef.getObjectNumber() == expectedNumber + 1) {
                expectedNumber++;
                indexArray.add(new PdfNumber2(startNumber));
                indexArray.add(new PdfNumber2(expectedNumber - startNumber + 1));
            } else {
                indexArray.add(new PdfNumber2(startNumber));
                indexArray.add(new PdfNumber2(expectedNumber - startNumber + 1));
                indexArray.add(new PdfNumber2(xrefRef.getObjectNumber()));
                indexArray.add(new PdfNumber2(1));
            }
            xrefStream.set("Index", indexArray);
        } else {
            xrefStream.remove("Index");
        }

        // Field 2 is sized from the current position, where the stream itself will start, beyond
        // every earlier object's offset; a position of 70000 needs 3 bytes. Field 3 is one byte.
        int w2 = byteWidth(writer.getPosition() + initialOffset);
        PdfArray WArray = new PdfArray();
        WArray.add(new PdfNumber2(1));
        WArray.add(new PdfNumber2(w2));
        WArray.add(new PdfNumber2(1));
        xrefStream.set("W", WArray);

        // Now write the entries to the table
        ChunkedByteArray entryBuffer = new ChunkedByteArray();
        // Without an Index, the rows must run from 0 up to the stream, so gaps become type 0 rows,
        // and entry 0 is rebuilt as a fresh free head while entries.get(0) is skipped. With
        // entries 0, 1, 4 and the stream as object 6, the rows are free 0, 1, free 2, free 3, 4,
        // free 5 and then the stream. In that chain, free 0 links to 2 and 2 to 3.
        if (writeLinkedList) {
            expectedNumber = 0;
            XrefFreeEntry previousEntry = new XrefFreeEntry(0, 65535);
            Vector<XrefEntry> linkedEntries = new Vector<XrefEntry>();
            linkedEntries.add(previousEntry);
            for (int i = 1; i < entries.size(); i++) {
                xEntry = entries.get(i);
                while (xEntry.getObjectNumber() > expectedNumber + 1) {
                    XrefFreeEntry freeEntry = new XrefFreeEntry(expectedNumber + 1, 0);
                    linkedEntries.add(freeEntry);
                    expectedNumber = expectedNumber + 1;
                    previousEntry.setNextFreeNumber(expectedNumber);
                    previousEntry = freeEntry;
                }
                linkedEntries.add(xEntry);
                expectedNumber = xEntry.getObjectNumber();
            }
            while (xrefRef.getObjectNumber() > expectedNumber + 1) {
                XrefFreeEntry freeEntry = new XrefFreeEntry(expectedNumber + 1, 0);
                linkedEntries.add(freeEntry);
                expectedNumber = expectedNumber + 1;
            }

            for (int i = 0; i < linkedEntries.size(); i++) {
                xEntry = linkedEntries.get(i);
                // Field 2 and 3 hold the next free number and 0, the containing object stream
                // number and the index inside it, or the shifted offset and the generation.
                if (xEntry instanceof XrefFreeEntry) {
                    entryBuffer.write((byte) 0);
                    writeBigEndian(entryBuffer, ((XrefFreeEntry) xEntry).getNextFreeNumber(), w2);
                    entryBuffer.write((byte) 0);
                } else if (xEntry instanceof CompressedXrefEntry) {
                    entryBuffer.write((byte) 2);
                    writeBigEndian(entryBuffer, ((CompressedXrefEntry) xEntry).getStreamNumber(), w2);
                    entryBuffer.write((byte) ((CompressedXrefEntry) xEntry).getStreamIndex());
                } else {
                    entryBuffer.write((byte) 1);
                    writeBigEndian(entryBuffer, xEntry.getOffset() + initialOffset, w2);
                    entryBuffer.write((byte) xEntry.getGeneration());
                }
            }
        } else {
            for (int i = 0; i < entries.size(); i++) {
                xEntry = entries.get(i);
                // Free entries get type 0, compressed entries type 2, and every other entry gets
                // type 1 with its offset shifted by initialOffset.
                if (xEntry instanceof XrefFreeEntry) {
                    entryBuffer.write((byte) 0);
                    writeBigEndian(entryBuffer, ((XrefFreeEntry) xEntry).getNextFreeNumber(), w2);
                    entryBuffer.write((byte) 0);
                } else if (xEntry instanceof CompressedXrefEntry) {
                    entryBuffer.write((byte) 2);
                    writeBigEndian(entryBuffer, ((CompressedXrefEntry) xEntry).getStreamNumber(), w2);
                    entryBuffer.write((byte) ((CompressedXrefEntry) xEntry).getStreamIndex());
                } else {
                    entryBuffer.write((byte) 1);
                    writeBigEndian(entryBuffer, xEntry.getOffset() + initialOffset, w2);
                    entryBuffer.write((byte) xEntry.getGeneration());
                }
            }
        }
        // The last entry is this xref stream object itself
        entryBuffer.write((byte) 1);
        // The entry buffer lives in memory, so the writer has not moved; this is exactly where the
        // obj header below begins, and it is returned for the caller's startxref.
        long offset = writer.getPosition() + initialOffset;
        writeBigEndian(entryBuffer, offset, w2);
        entryBuffer.write((byte) 0);

        xrefStream.setData(entryBuffer.toByteArray());
        // The entries are written as they are: a filter of the source's cross-reference stream
        // does not apply to them.
        xrefStream.remove("Filter");
        xrefStream.remove("DecodeParms");

        // Write the xref stream object
        writer.write(xrefRef.getObjectNumber() + " " + xrefRef.getGeneration() + " obj\n");
        xrefStream.write(writer, null, xrefRef.getObjectNumber(), xrefRef.getGeneration());
        writer.write("\nendobj\n");
        return offset;
    }

    /**
     * Compute how many bytes wide we need for a value
     */
    private int byteWidth(long offset) {
        // 255 fits in 1 byte, 256 and 65535 need 2, and 65536 needs 3; anything from 256^7 up gets
        // the maximum of 8.
        for (int i = 1; i < 8; i++) {
            if (offset < Math.pow(256, i))
                return i;
        }
        return 8;
    }

    private void writeBigEndian(ChunkedByteArray outputBytes, long offset, int width) {
        // Writes the low width bytes, most significant first: 0x012345 at width 3 gives 01 23 45,
        // and at width 2 the 01 is dropped.
        int shift = 8 * (width - 1);
        for (int i = 0; i < width; i++) {
            byte b = (byte) ((offset >> shift) & 0xFF);
            outputBytes.write(b);
            shift = shift - 8;
        }
    }

    /**
     * Returns 0 when the table is empty.
     */
    public int getMaxObjectNumber() {
        XrefEntry entry;
        int maxNumber = 0;
        for (int i = 0; i < entries.size(); i++) {
            entry = entries.get(i);
            maxNumber = entry.getObjectNumber() > maxNumber ? entry.getObjectNumber() : maxNumber;
        }
        return maxNumber;
    }

    public void writeXref(ContentWriter writer, long initialOffset, boolean usingLinkedList) throws IOException {
        Collections.sort(entries);
        writer.write("xref\n");
        if (usingLinkedList)
            writeLinkedSections(writer, initialOffset);
        else
            writeClassicSections(writer, initialOffset);
    }

    private void writeClassicSections(ContentWriter writer, long initialOffset) throws IOException {
        // A new subsection starts wherever a number is not one more than the previous one: entries
        // 0, 1, 2, 5, 6 write "0 3" with three lines, then "5 2" with two.
        int startIdx = 0;
        XrefEntry previous = entries.get(0);
        for (int i = 1; i < entries.size(); i++) {
            XrefEntry current = entries.get(i);
            if (current.getObjectNumber() != previous.getObjectNumber() + 1) {
                writeSubsection(writer, startIdx, i - 1, initialOffset);
                startIdx = i;
            }
            previous = current;
        }
        writeSubsection(writer, startIdx, entries.size() - 1, initialOffset);
    }

    private void writeLinkedSections(ContentWriter writer, long initialOffset) throws IOException {
        // linkFreeEntries replaces the entries vector with a gap-free list, so one subsection
        // starting at 0 covers it all.
        linkFreeEntries();
        writeSubsection(writer, 0, entries.size() - 1, initialOffset);
    }

    private void writeEntries(ContentWriter writer, Vector<XrefEntry> entries, int startIdx, int endIdx, long initialOffset)
            throws IOException {
        for (int i = startIdx; i <= endIdx; i++) {
            XrefEntry entry = entries.get(i);
            writer.write(entry.formatWithOffset(initialOffset));
        }
    }

    private void linkFreeEntries() {
        List<XrefEntry> linkedEntries = new ArrayList<XrefEntry>();
        // An existing free entry 0 is reused as the chain head and the iterator steps past it;
        // otherwise a new head at generation 65535 is made.
        XrefEntry top = entries.get(0);
        Iterator<XrefEntry> iterator = entries.iterator();
        XrefFreeEntry previousEntry = null;
        if ((top instanceof XrefFreeEntry) && top.getObjectNumber() == 0) {
            previousEntry = (XrefFreeEntry) top;
            iterator.next();
        }
        if (previousEntry == null) {
            previousEntry = new XrefFreeEntry(0, 65535);
        }

        linkedEntries.add(previousEntry);
        int expectedNumber = 0;
        while (iterator.hasNext()) {
            XrefEntry entry = iterator.next();
            // The next object's number goes into the parameter named expectedNumber, and the last
            // number written goes into currentNumber.
            previousEntry = linkFreeRange(previousEntry, entry.getObjectNumber(), expectedNumber, linkedEntries);
            expectedNumber = entry.getObjectNumber();
            linkedEntries.add(entry);
        }

        entries = new Vector<XrefEntry>(linkedEntries);
    }

    private XrefFreeEntry linkFreeRange(XrefFreeEntry previousEntry, int expectedNumber, int currentNumber, List<XrefEntry> linkedEntries) {
        // Makes a free entry for each number strictly between the two and links the previous free
        // entry to it. With last number 1 and next 4, the previous entry links to 2, then 2 to 3,
        // and entry 3 is returned; its next free number stays 0 unless a later gap links it on.
        while (expectedNumber > ++currentNumber) {
            previousEntry.setNextFreeNumber(currentNumber);
            previousEntry = new XrefFreeEntry(currentNumber, 0);
            linkedEntries.add(previousEntry);
        }

        return previousEntry;
    }

    private void writeSubsection(ContentWriter writer, int startIdx, int endIdx, long initialOffset) throws IOException {
        XrefEntry first = entries.get(startIdx);
        // The subsection header is the first object number followed by the entry count.
        writer.write(first.getObjectNumber() + " " + (endIdx - startIdx + 1) + "\n");
        writeEntries(writer, entries, startIdx, endIdx, initialOffset);
    }

    /**
     * Matches on object number alone; the reference's generation is not compared.
     */
    public boolean containsObject(PdfReference reference) {
        for (XrefEntry entry : entries) {
            if (entry.getObjectNumber() == reference.getObjectNumber())
                return true;
        }

        return false;
    }

    /**
     * Writes the classic table with offsets unshifted, then the startxref value and end-of-file
     * marker, and flushes the writer.
     */
    public void writeXrefSection(ContentWriter writer, long startxref) throws IOException {
        writer.write("xref\n");
        Collections.sort(entries);
        writeClassicSections(writer, 0);

        writer.write("startxref\n" + startxref + "\n");
        writer.write("%%EOF");
        writer.flush();
    }
}
