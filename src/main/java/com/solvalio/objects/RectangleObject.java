/*
 * Integer rectangle given as origin plus size and written as a PDF array of corner coordinates.
 */
package com.solvalio.objects;

import java.io.IOException;

import com.solvalio.pdf.io.ContentWriter;

public class RectangleObject extends PdfObject
{
    private int left;
    private int bottom;
    private int width;
    private int height;

	public RectangleObject(int left, int bottom, int width, int height) {
		this.left = left;
		this.bottom = bottom;
		this.width = width;
		this.height = height;
	}

	@Override
	public void write(ContentWriter out, WriteContext context) throws IOException {
		// The far corner is inclusive: left 10, bottom 20, width 100, height 50 gives [10 20 109
		// 69].
		out.writeString("[" + left + " " + bottom + " " + (left + width - 1) + " " + (bottom + height - 1) + "]");
	}
}
