/*
 * Extends a page entry so that its shared objects are also sized and written, after the entry's
 * own objects.
 */
package com.solvalio.sb.linear.hint;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.sb.indirect.IndirectObject;

import java.io.IOException;
import java.util.List;

public class SharedEntry extends PageEntry {
    private ObjectSizeList sharedGroup;

    public SharedEntry(List<IndirectObject> group, List<IndirectObject> shared) throws IOException, PDFException {
        super(group, shared);
        // Measures the shared list here as well, while the superclass also keeps it.
        sharedGroup = new ObjectSizeList(shared);
    }

    /** The entry's own objects (the first page's objects), sized. */
    public ObjectSizeList getObjectGroup() {
        return objects;
    }

    /** Same as getObjectGroup(). */
    public ObjectSizeList getPrivateGroup() {
        return objects;
    }

    public ObjectSizeList getSharedGroup() {
        return sharedGroup;
    }

    @Override
    public long getLength() {
        // Sums both groups to match writeTo, which writes the own objects first and the shared
        // group second.
        return super.getLength() + sharedGroup.getLength();
    }

    @Override
    public void writeTo(ContentWriter content) throws IOException, PDFException {
        super.writeTo(content);
        sharedGroup.writeTo(content);
    }

    public int countSharedItems() {
        // Example: 5 own objects and 3 shared objects give 8.
        return sharedGroup.getCount() + objects.getCount();
    }

}
