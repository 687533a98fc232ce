/*
 * Turns an image into a 1-bit image whose stored bits are inverted while its displayed colours
 * stay the same. It converts to gray into a black-then-white palette and copies those bits into an
 * image with the palette reversed. It then XORs every byte, so a black pixel ends up stored as bit
 * 1 under a palette whose index 1 is black.
 */
package com.solvalio.jb.graphics;

import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;

public class ImageInverter extends ImageFilter {

	@Override
    public BufferedImage filter(BufferedImage bi) {
		byte data[] = {(byte) 0x00, (byte) 0xFF};
		IndexColorModel icm = new IndexColorModel(1, 2, data, data, data);

		BufferedImage monoImage = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_BYTE_BINARY, icm);
		
		 ColorConvertOp op = new ColorConvertOp(bi.getColorModel().getColorSpace(),
				 					ColorSpace.getInstance(ColorSpace.CS_GRAY),
				 					new RenderingHints(RenderingHints.KEY_COLOR_RENDERING,
				 							RenderingHints.VALUE_COLOR_RENDER_QUALITY));
		op.filter(bi, monoImage);
		bi = monoImage;

		// Flip the bits
		byte data2[] = {(byte) 0xFF, (byte) 0x00};
		icm = new IndexColorModel(1, 2, data2, data2, data2);
		BufferedImage invImage = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_BYTE_BINARY, icm);
		invImage.setData(bi.getData());
		bi = invImage;

		byte[] rawData = ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();
		for (int i = 0; i < rawData.length; ++i) {
			// The XOR runs over the whole buffer, so any padding bits at the end of each row are
			// flipped too.
			rawData[i] ^= 0xFF;
		}
		return bi;
	}
}
