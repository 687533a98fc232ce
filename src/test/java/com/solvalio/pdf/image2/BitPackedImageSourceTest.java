package com.solvalio.pdf.image2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/**
 * RGB samples read through the packed source, as an image painted at unit scale into a clip
 * narrower than the image reads them.
 */
public class BitPackedImageSourceTest {

	@Test
	public void rowsClippedToBoundsArePackedBackToBack() throws Exception {
		// 3 x 2 RGB image, 8 bits: pixel values 1..9 in row 0, 11..19 in row 1
		byte[] data = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15, 16, 17, 18, 19 };
		BitPackedImageSource src = BitPackedImageSource.create(new ByteArrayInputStream(data), 3, 2, 8, 3);
		// The bounds are one column (column 1) of both rows.
		src.setBounds(new Rectangle(1, 0, 1, 2));
		// After setBounds the size is 1 * 3 * 2 = 6, the exact length compared below.
		int[] rows = new int[src.getWidth() * src.getNumComponents() * src.getHeight()];
		assertEquals(2, src.readRows(rows, 0, 2));
		assertArrayEquals(new int[] { 4, 5, 6, 14, 15, 16 }, rows);
	}
}
