/*
 * Presents a PDF source as CMS content made of every byte except the gap between startOffset and
 * endOffset. This is the data that gets digested or timestamped.
 */
package com.solvalio.jb.signing;

import com.solvalio.pdf.source.RandomAccessSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSTypedData;

public class PdfRangeContent extends CMSAbsentContent implements CMSTypedData {

	private RandomAccessSource source;
	private long startOffset;
	private long endOffset;



	public PdfRangeContent(RandomAccessSource source, long startOffset, long endOffset) {
		this.source = source;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
	}



	/**
	 * Writes [0, startOffset) and then [endOffset, length). For example, length 1000 with offsets
	 * 100 and 300 gives 100 + 700 = 800 bytes.
	 */
	public void write(OutputStream outputStream) throws IOException, CMSException {
		source.writeRange(outputStream, 0, startOffset);
		source.writeRange(outputStream, endOffset, source.length() - endOffset);
	}



	public InputStream getInputStream() {
		return super.getInputStream();
	}



	public Object getContent() {
		return source;
	}

}
