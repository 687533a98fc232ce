/*
 * Writes the startxref keyword, the offset given through setStartXrefOffset and the %%EOF marker;
 * for offset 1234 the text is 21 characters.
 */
package com.solvalio.sb.writer.xref;

import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.sb.linear.Section2;

import java.io.IOException;

public class StartXRefWriter implements Section2 {
	private long startXrefOffset=Long.MAX_VALUE;
	
	@Override
	public void writeTo(ContentWriter output) throws IOException {
		output.writeString(buildStartXref());
	}
	
	private String buildStartXref() {
		return new StringBuilder("startxref\n").append(startXrefOffset).append("\n%%EOF\n").toString();
	}

	/**
	 * Set this before writeTo; a smaller offset than the one in force when getLength was read
	 * makes the output shorter than that length.
	 */
	public void setStartXrefOffset(long startXrefOffset) {
		this.startXrefOffset=startXrefOffset;
	}
	
	@Override
	public long getLength() {
		//Depends on the current offset; the initial Long.MAX_VALUE gives the largest possible length.
		return buildStartXref().length();
	}

}
