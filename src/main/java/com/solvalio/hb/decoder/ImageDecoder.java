/*
 * Turns image bytes, a size array and a font resolver into a drawable. DEFAULT supplies a shared
 * decoder, and decoding may fail with IOException.
 */
package com.solvalio.hb.decoder;

import com.solvalio.font2.FontResolver;
import com.solvalio.metafile.codec.DefaultImageDecoder;
import com.solvalio.ooxml.drawing.Drawable;

import java.io.IOException;

public interface ImageDecoder {
	
	public ImageDecoder DEFAULT = new DefaultImageDecoder();

	Drawable decode(byte[] imageData, int[] size, FontResolver fontResolver) throws IOException;

}
