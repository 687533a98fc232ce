/*
 * PDF stream: a dictionary followed by raw bytes collected in a chunked buffer.
 */
package com.solvalio.objects;

import java.io.IOException;

import com.solvalio.pdf.io.ChunkedByteArray;
import com.solvalio.pdf.io.ContentWriter;

public class StreamObject extends PdfDictionary
{
	protected ChunkedByteArray data = new ChunkedByteArray(256);

	@Override
	public void write(ContentWriter out, WriteContext context) throws IOException {
		// Length is set again on every write, so it equals the bytes currently held even after
		// later appends.
		put ("Length", new IntegerObject (data.size()));
		super.write(out, context);
		out.writeString("\nstream\n");
		data.writeTo(out);
		out.writeString("\nendstream");
	}
	
	public void append(String text)
	{
		// Text is encoded with the platform default charset.
		data.write(text.getBytes());
	}
}
