/*
 * Collects from the layout planner the sized object groups that a linearized file's hints
 * describe. These are the head objects, a shared entry of page and catalog objects, one page entry
 * per object group, and the embedded and unordered objects. Building it writes each of those
 * objects once to measure it, so they should be final before construction. The count methods
 * combine these groups with planner lists to give object totals for the first-page part and for
 * the rest.
 */
package com.solvalio.sb.linear.hint;

import com.solvalio.pdf.PDFException;
import com.solvalio.writer.ObjectLayoutPlanner;
import com.solvalio.sb.indirect.IndirectObject;
import com.solvalio.sb.linear.LinearizationDict;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HintStreamBuilder {

    private LinearizationDict linearization;
    private ObjectSizeList firstPageObjects;
    private SharedEntry sharedHint;
    private PageEntries pageEntries;
    private ObjectSizeList catalogGroup;

    private ObjectSizeList infoGroup;

    private ObjectLayoutPlanner settings;

    public HintStreamBuilder(ObjectLayoutPlanner settings) throws IOException, PDFException {
        this.settings = settings;

        linearization = settings.getXrefTable();
        firstPageObjects = new ObjectSizeList(settings.getHeadObjects());
        // Its own objects are the page objects and its shared group is the catalog objects;
        // countSharedItems counts both.
        sharedHint = new SharedEntry(settings.getPageObjects(), settings.getCatalogObjects());
        pageEntries = buildPageEntries(settings);
        catalogGroup = new ObjectSizeList(settings.getEmbeddedObjects());
        infoGroup = new ObjectSizeList(settings.getUnorderedObjects());
    }

    private PageEntries buildPageEntries(ObjectLayoutPlanner settings) throws IOException, PDFException {
        List<PageEntry> entries = new ArrayList<PageEntry>();
        List<List<IndirectObject>> groups = settings.getObjectGroups();
        List<List<IndirectObject>> shared = settings.getGroupLabels();

        // Groups and labels are paired by position. With assertions off, a shorter label list
        // makes sp.next() throw NoSuchElementException, and extra labels are ignored.
        assert groups.size() == shared.size();

        Iterator<List<IndirectObject>> gp;
        Iterator<List<IndirectObject>> sp;
        gp = groups.iterator();
        sp = shared.iterator();
        while (gp.hasNext()) {
            List<IndirectObject> g = gp.next();
            List<IndirectObject> s = sp.next();
            entries.add(new PageEntry(g, s));
        }
        return new PageEntries(entries);
    }

    public LinearizationDict getLinearization() {
        return linearization;
    }

    public ObjectSizeList getFirstPageObjects() {
        return firstPageObjects;
    }

    public SharedEntry getSharedHint() {
        return sharedHint;
    }

    public PageEntries getPageEntries() {
        return pageEntries;
    }

    public ObjectSizeList getCatalogGroup() {
        return catalogGroup;
    }

    public ObjectSizeList getInfoGroup() {
        return infoGroup;
    }

    public IndirectObject getFirstPageStream() {
        // Needs at least one head object; with assertions off, an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        assert !firstPageObjects.getObjects().isEmpty();
        return firstPageObjects.getObjects().get(0);
    }

    public int countFirstPageItems() {
        List<?> pageIndexes = settings.getPageIndexes();
        // Example: 3 head objects, a shared entry of 4, no page indexes and no buffers give 3 + 4
        // + 2 = 9.
        return firstPageObjects.getCount()
                + sharedHint.countSharedItems()
                + 2
                + (pageIndexes != null ? pageIndexes.size() : 0)
                + (settings.isUseBuffers() ? 1 : 0);
    }

    public int getPageCount() {
        return settings.getMaxNumber();
    }

    public int countRemainingItems() {
        List<?> objects = settings.getObjectIndexes();
        // The fixed term here is 1, against 2 in countFirstPageItems, and a null object-index list
        // counts as 0.
        return pageEntries.countObjects()
                + catalogGroup.getCount()
                + infoGroup.getCount()
                + 1
                + (objects != null ? objects.size() : 0)
                + (settings.isUseBuffers() ? 1 : 0);
    }

    public int getTotalObjects() {
        return countRemainingItems() + countFirstPageItems();
    }

}
