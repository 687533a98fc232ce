/*
 * Holds the page entries in order and treats them as one section. writeTo writes each entry's
 * objects in turn, and getLength sums the entries' lengths, recomputed on every call.
 */
package com.solvalio.sb.linear.hint;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.sb.linear.Section2;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class PageEntries implements Section2 {

    private List<PageEntry> entries;

    public PageEntries(List<PageEntry> entries) {
        this.entries = entries;
    }

    @Override
    public void writeTo(ContentWriter content) throws IOException, PDFException {
        EntryIterator entryIterator = iterator();
        while (entryIterator.hasNext()) {
            PageEntry current = entryIterator.next();
            current.writeTo(content);
        }
    }

    public List<PageEntry> getEntries() {
        return entries;
    }

    @Override
    public long getLength() {
        long length = 0;
        EntryIterator i = iterator();
        while (i.hasNext()) {
            length += i.next().getLength();
        }
        return length;
    }

    public EntryIterator iterator() {
        return new EntryIterator();
    }

    /**
     * Counts only each entry's own objects; the shared objects listed in a PageEntry are not
     * included.
     */
    public int countObjects() {
        int count = 0;
        EntryIterator i = iterator();
        while (i.hasNext()) {
            count += i.next().getObjects().getCount();
        }
        return count;
    }

    /**
     * Minimal forward iterator over the entry list, with no remove. Each call to iterator() starts
     * again from the first entry.
     */
    public class EntryIterator {
        Iterator<PageEntry> i;

        public EntryIterator() {
            i = entries.iterator();
        }

        public PageEntry next() {
            return i.next();
        }

        public boolean hasNext() {
            return i.hasNext();
        }
    }
}
