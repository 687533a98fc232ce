/*
 * Measures each of the planner's object groups, plus the embedded and unordered objects, and
 * writes them in that order as one section. All sizes and the section length are fixed in the
 * constructor. Objects changed afterwards would no longer match getLength.
 */
package com.solvalio.sb.linear.hint;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.writer.ObjectLayoutPlanner;
import com.solvalio.sb.indirect.IndirectObject;
import com.solvalio.sb.linear.Section2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HintTable implements Section2 {

    private List<ObjectSizeList> groups = new ArrayList<ObjectSizeList>();
    /**
     * Sums the page groups only. The first-page and shared groups are excluded, so getTotalSize is
     * smaller than getLength whenever those groups have content.
     */
    private long totalSize;
    private ObjectSizeList firstPageGroup;
    private ObjectSizeList sharedGroup;
    private long length;

    public HintTable(ObjectLayoutPlanner settings) throws IOException, PDFException {
        for (List<IndirectObject> group : settings.getObjectGroups()) {
            ObjectSizeList g = new ObjectSizeList(group);
            totalSize += g.getLength();
            groups.add(g);
        }
        firstPageGroup = new ObjectSizeList(settings.getEmbeddedObjects());
        sharedGroup = new ObjectSizeList(settings.getUnorderedObjects());
        // length covers every page group plus the first-page and shared groups, matching what
        // writeTo writes.
        length = (totalSize + firstPageGroup.getLength() + sharedGroup.getLength());
    }

    @Override
    public void writeTo(ContentWriter content) throws IOException, PDFException {

        for (ObjectSizeList g : groups) {
            g.writeTo(content);
        }
        firstPageGroup.writeTo(content);
        sharedGroup.writeTo(content);
    }

    /**
     * Returns one size list per page group, in group order; these are each group's own lists, not
     * copies.
     */
    public List<List<Long>> getPageObjectLengths() {
        List<List<Long>> sizes = new ArrayList<List<Long>>();
        for (ObjectSizeList g : groups) {
            sizes.add(g.getSizes());
        }
        return sizes;
    }

    public ObjectSizeList getFirstPageGroup() {
        return firstPageGroup;
    }

    public ObjectSizeList getSharedGroup() {
        return sharedGroup;
    }

    /**
     * Counts objects across all the groups that writeTo writes. Example: page groups of 2 and 3
     * objects, one first-page object and none shared give 6.
     */
    public int countObjects() {
        int count = 0;
        for (ObjectSizeList g : groups) {
            count += g.getSizes().size();
        }
        count += firstPageGroup.getSizes().size();
        count += sharedGroup.getSizes().size();
        return count;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public List<ObjectSizeList> getGroups() {
        return groups;
    }

    @Override
    public long getLength() {
        return length;
    }

}
