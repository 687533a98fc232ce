/*
 * Parses metafile bytes into a record list and wraps it in a renderer at scale 1.0 inside a
 * drawable that applies the given crop values.
 */
package com.solvalio.content.emf;

import com.solvalio.content.ContentReader;
import com.solvalio.font2.FontResolver;
import com.solvalio.metafile.emf.EmfRenderer;
import com.solvalio.metafile.emf.RecordList;
import com.solvalio.ooxml.drawing.Drawable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class DefaultContentReader implements ContentReader {

	@Override
	public Drawable read(byte[] data, int[] cropProps, FontResolver fontResolver) throws IOException {
		RecordList ml = new RecordList();

		ml.read(new DataInputStream(new ByteArrayInputStream(data)));

		// A record list with no records gives null instead of a drawable, so callers must handle a
		// null result.
		if (ml.getRecordCount() == 0) {
			return null;
		}

		EmfRenderer emfImage = new EmfRenderer(ml, 1.0f, fontResolver);
		return new CroppedImageDrawer(emfImage, cropProps);
	}

}
