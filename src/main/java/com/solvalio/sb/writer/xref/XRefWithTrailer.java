/*
 * Pairs an XRefStream with an IncrementalTrailer and forwards layout offsets to them. The trailer
 * is written and counted only when the planner does not use buffers.
 */
package com.solvalio.sb.writer.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.writer.ObjectLayoutPlanner;
import com.solvalio.sb.linear.Section2;
import com.solvalio.sb.linear.hint.HintStreamBuilder;

import java.io.IOException;

public class XRefWithTrailer implements Section2 {
	private XRefStream xrefStream;
	private IncrementalTrailer trailer;
	private long length;
	private ObjectLayoutPlanner settings;

	
	public XRefWithTrailer(HintStreamBuilder builder, ObjectLayoutPlanner settings) throws IOException, PDFException {
		this.settings = settings;
		xrefStream=new XRefStream(builder, settings);
	
		trailer=new IncrementalTrailer(builder, settings);
		length=xrefStream.getLength();
		if (!settings.isUseBuffers()) {
			length+=trailer.getLength();
		}
	}
	
	@Override
	public void writeTo(ContentWriter output) throws IOException, PDFException {
		xrefStream.writeTo(output);
		if (!settings.isUseBuffers()) {
			trailer.writeTo(output);
		}
	}
	
	/**
	 * Goes to both parts: the trailer's Prev entry and the stream's start offset.
	 */
	public void setPrevOffset(long prevOffset) {
		xrefStream.setStartOffset(prevOffset);
		trailer.setPrevOffset(prevOffset);
	}
	
	public void setObjectStart(long objectStart) {
		xrefStream.setObjectOffset(objectStart);
	}
	
	public void setStreamStart(long streamStart) {
		xrefStream.setStreamStart(streamStart);
	}

	
	/**
	 * Sets the stream's sizeOffset, used for the entry that follows the last listed object.
	 */
	public void setZeroEntry(long zeroOffset) {
		xrefStream.setSizeOffset(zeroOffset);
	}
	
	/**
	 * Sets the offset of the stream's first-numbered object.
	 */
	public void setFreeStart(long freeStart) {
		xrefStream.setFirstOffset(freeStart);
	}

	public void setTrailerOffset(long trailerOffset) {
		xrefStream.setTrailerOffset(trailerOffset);
	}
	
	@Override
	public long getLength() {
		return length;
	}

	public long offsetOf(int objectNumber) {
		return xrefStream.offsetOf(objectNumber);
	}
	
	/**
	 * Call after the setters, since the stream length depends on offset digits. The trailer length
	 * stays as measured with the largest Prev.
	 */
	public long refresh() throws IOException, PDFException {
		length=xrefStream.refresh();
		if (!settings.isUseBuffers()) {
			length+=trailer.getLength();
		}
		return length;
	}
	
}
