/*
 * Pairs a sized group of a page's own objects with a list of shared objects. Only the own group is
 * written and counted in getLength.
 */
package com.solvalio.sb.linear.hint;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.sb.indirect.IndirectObject;
import com.solvalio.sb.linear.Section2;

import java.io.IOException;
import java.util.List;

public class PageEntry implements Section2 {

    protected ObjectSizeList objects;
    /**
     * Stored as given and never sized or written here; SharedEntry sizes such a list itself.
     */
    private List<IndirectObject> sharedObjects;

    public PageEntry(List<IndirectObject> group, List<IndirectObject> shared) throws IOException, PDFException {
        objects = new ObjectSizeList(group);
        this.sharedObjects = shared;
    }

    @Override
    public void writeTo(ContentWriter content) throws IOException, PDFException {
        objects.writeTo(content);
    }

    public ObjectSizeList getObjects() {
        return objects;
    }

    public List<IndirectObject> getSharedObjects() {
        return sharedObjects;
    }

    @Override
    public long getLength() {
        return objects.getLength();
    }

}
