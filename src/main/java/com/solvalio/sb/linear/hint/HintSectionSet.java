/*
 * Sorts the planner's head, page and catalog objects into three sized lists and writes them back
 * to back in that order. Sizes are measured once, when the set is built. getFirstGroupLength and
 * getFirstTwoLength therefore give the starts of the second and third groups, relative to where
 * writeTo begins.
 */
package com.solvalio.sb.linear.hint;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.writer.ObjectLayoutPlanner;
import com.solvalio.sb.linear.Section2;

import java.io.IOException;

public class HintSectionSet implements Section2 {

    private ObjectSizeList firstGroup;
    private ObjectSizeList secondGroup;
    private ObjectSizeList thirdGroup;

    public HintSectionSet(ObjectLayoutPlanner settings) throws IOException, PDFException {
        firstGroup = new ObjectSizeList(settings.getHeadObjects());
        secondGroup = new ObjectSizeList(settings.getPageObjects());
        thirdGroup = new ObjectSizeList(settings.getCatalogObjects());
    }

    @Override
    public long getLength() {
        return firstGroup.getLength() + secondGroup.getLength() + thirdGroup.getLength();
    }

    @Override
    public void writeTo(ContentWriter content) throws IOException, PDFException {
        firstGroup.writeTo(content);
        secondGroup.writeTo(content);
        thirdGroup.writeTo(content);
    }
    
    public long getFirstGroupLength() {
        return firstGroup.getLength();
    }

    /**
     * Example: groups of 100, 250 and 40 bytes give 350 here, the offset where the third group
     * starts.
     */
    public long getFirstTwoLength() {
        return firstGroup.getLength() + secondGroup.getLength();
    }
    
    public ObjectSizeList getFirstGroup() {
        return firstGroup;
    }

    public ObjectSizeList getSecondGroup() {
        return secondGroup;
    }

    public ObjectSizeList getThirdGroup() {
        return thirdGroup;
    }

    /**
     * Counts objects rather than bytes, so the order of the sums does not matter.
     */
    public int countObjects() {
        int count = 0;
        
        count += firstGroup.getSizes().size();
        count += thirdGroup.getSizes().size();
        count += secondGroup.getSizes().size();

        return count;
    }
}
