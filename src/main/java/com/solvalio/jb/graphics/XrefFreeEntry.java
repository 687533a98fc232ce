/*
 * A free cross-reference entry whose offset slot holds the number of the next free object instead
 * of a byte position.
 */
package com.solvalio.jb.graphics;

public class XrefFreeEntry extends XrefEntry {
    private int nextFreeNumber;

    public XrefFreeEntry(int objectNumber, int generation) {
        super(objectNumber, generation, 0);
        nextFreeNumber = 0;
    }

    public void setNextFreeNumber(int num) {
        nextFreeNumber = num;
    }

    public int getNextFreeNumber() {
        return nextFreeNumber;
    }

    @Override
    public String formatWithOffset(long initialOffset) {
        // initialOffset is ignored, because a free entry has no position to shift; the line holds
        // the next free number, the generation and the f keyword.
        return offsetFormat.format(nextFreeNumber) + " " + generationFormat.format(generation) + " f \n";
    }
}
