/*
 * Holds indirect objects together with each one's written byte length, measured once at
 * construction. writeTo writes the objects in list order, and getLength returns the sum of the
 * measured sizes. The two agree only while the objects stay unchanged.
 */
package com.solvalio.sb.linear.hint;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.sb.indirect.IndirectObject;
import com.solvalio.sb.linear.Section2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ObjectSizeList implements Section2 {

    /**
     * The list is kept as given. Later changes to it show in getCount and writeTo, but not in the
     * sizes.
     */
    private List<IndirectObject> objects;
    private List<Long> sizes = new ArrayList<Long>();
    private long totalSize;

    public ObjectSizeList(List<IndirectObject> objects) throws IOException, PDFException {
        this.objects = objects;
        computeSizes();
    }

    private void computeSizes() throws IOException, PDFException {
        Iterator<IndirectObject> i;
        long size;

        i = objects.iterator();
        sizes.clear();
        while (i.hasNext()) {
            // Writes each object to a throwaway buffer and takes the count returned by writeTo as
            // its size; an empty list gives length 0.
            size = i.next().writeTo(new ContentWriter(new ByteArrayOutputStream()));
            totalSize += size;
            sizes.add(size);
        }
    }

    public List<Long> getSizes() {
        return sizes;
    }

    /** Same as getSizes(): the written length of each object, in order. */
    public List<Long> getLengths() {
        return sizes;
    }

    @Override
    public void writeTo(ContentWriter content) throws IOException, PDFException {
        for (IndirectObject obj : objects) {
            obj.writeTo(content);
        }
    }

    public int getCount() {
        return objects.size();
    }


    public List<IndirectObject> getObjects() {
        return objects;
    }

    @Override
    public long getLength() {
        return totalSize;
    }

}
