/*
 * Writes the trailing cross-reference part of a linearized file in three steps: the first-page
 * cross-reference table, then the full trailer unless the planner uses buffers, then the startxref
 * section. getLength adds up the same parts under the same condition, so the reported length
 * matches the bytes writeTo emits. Offsets are fed in through setFirstPageStart and
 * setTrailerOffset before writing.
 */
package com.solvalio.sb.linear;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.writer.ObjectLayoutPlanner;
import com.solvalio.sb.linear.hint.HintStreamBuilder;
import com.solvalio.sb.writer.xref.FullTrailer;
import com.solvalio.sb.writer.xref.StartXRefWriter;
import com.solvalio.sb.writer.xref.XRefTable;

import java.io.IOException;

public class LinearizedDocument implements Section2 {
    
    private XRefTable firstPage;
    private FullTrailer xref;
    private StartXRefWriter trailer;
    private ObjectLayoutPlanner options;
    
    public LinearizedDocument(HintStreamBuilder hints, ObjectLayoutPlanner settings) throws IOException, PDFException {
        options = settings;
        firstPage = new XRefTable(hints, settings);
        xref = new FullTrailer(hints);
        trailer = new StartXRefWriter();
    }
    
    @Override
    public void writeTo(ContentWriter writer) throws IOException, PDFException {
        firstPage.writeTo(writer);
        // getLength repeats this isUseBuffers check, and changing one without the other makes the
        // length disagree with the output.
        if (!options.isUseBuffers()) {
            xref.writeTo(writer);
        }
        trailer.writeTo(writer);
    }

    public void setFirstPageStart(long start) {
        firstPage.setBaseOffset(start);
    }

    @Override
    public long getLength() {
        long length = firstPage.getLength() + trailer.getLength();
        if (!options.isUseBuffers()) {
            length += xref.getLength();
        }
        return length;
    }

    /**
     * Taken as the length of the first-page table's header.
     */
    public long getHintOffset() {
        return firstPage.headerLength();
    }

    public void setTrailerOffset(long tail) {
        trailer.setStartXrefOffset(tail);
    }

    public long getObjectOffset(int index) {
        return firstPage.offsetOf(index);
    }

    public void flushFirstPage() throws IOException, PDFException {
        firstPage.refresh();
    }

}
