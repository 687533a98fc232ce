package com.solvalio.pdf.source;

import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StreamUtils;
import com.solvalio.pdf.io2.ByteArrayDataSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * A PDF document source based on an inputStream.  All the data of the stream
 * is read into memory.
 *
 */
public class StreamSource implements DocumentSource {
	/** 
	 * The InputStream.
	 */
	private InputStream stream;

	/**
	 * Name of this stream.
	 */
	private String name;

	/**
	 * Parsed PDF data.
	 */
	private RandomAccessSource data;
	
	/**
	 * Constructs an StreamSource.
	 */
	public StreamSource(InputStream stream) {
		this.stream = stream;
		this.name = Messages.Localizer.getString("Untitled");
	}

	/**
	 * Constructs an StreamSource.
	 */
	public StreamSource(InputStream is, String name) {
		this.stream = is;
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isSameAs(DocumentSource source) {
		if (source instanceof StreamSource) {
			try {
				// Same name and same length count as the same document. Comparing forces both
				// streams to be read fully into memory, and a null name never matches.
				return name != null &&
						name.equals(((StreamSource)source).name) &&
						openData().length() == ((StreamSource)source).openData().length();
			} catch (IOException e) {
				// A read failure is logged and treated as not the same.
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	@Override
	public String getLocation() {
		return name;
	}

	@Override
	public RandomAccessSource openData() throws IOException {
		if (data == null) {
			// The stream is consumed on the first call. Later calls return the cached bytes.
			data = new ByteArrayDataSource(StreamUtils.readBytes(stream));
		}
		
		return data;
	}

	
}
