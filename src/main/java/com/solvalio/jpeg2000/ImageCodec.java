/*
 * Declares the abstract operations a codec implements on top of CodecBase: writing a header,
 * encoding an image, writing data chunks and finishing to an OutputSink, and decoding into an
 * ImageData.
 */
package com.solvalio.jpeg2000;

import java.io.IOException;

public abstract class ImageCodec extends CodecBase
{
	public abstract void writeHeader(OutputSink output) throws IOException, CodecException;
	public abstract void encodeImage(OutputSink out, ImageData imageData) throws IOException, CodecException;
	public abstract void writeData(int current, byte[] src, int dataLength, OutputSink output) throws IOException, CodecException;
	public abstract void finish(OutputSink output) throws IOException, CodecException;
	public abstract void decodeImage(EncoderOptions options, ImageData image);
}
