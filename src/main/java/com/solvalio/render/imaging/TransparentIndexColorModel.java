/*
 * An index color model that always reports BITMASK transparency; the int-palette constructor marks
 * index 2 as transparent, with no alpha channel, and uses byte transfer.
 */
package com.solvalio.render.imaging;

import java.awt.image.IndexColorModel;

public class TransparentIndexColorModel extends IndexColorModel {

	public TransparentIndexColorModel(int bits, int size, byte[] r, byte[] g,
			byte[] b) {
		super(bits, size, r, g, b);
	}

	public TransparentIndexColorModel(int bits, int size, int[] cmap) {
		super(bits, size, cmap, 0, false, 2, 0);
	}

	@Override
	public int getTransparency() {
		return BITMASK;
	}
}
