package com.solvalio.pdf.jpeg;

import java.io.IOException;

/**
 * Entropy decoding of the scan: the decoder that fills the coefficient blocks of one MCU.
 */
public class McuDecoder {
	/** Decodes the coefficients of one MCU. */
	public interface Decoder {
		/**
		 * Decodes one MCU into the blocks.
		 *
		 * @return false when decoding must suspend until more data arrives
		 */
		boolean decodeMcu(DecodeContext ctx, McuRange.BlockState[] blocks) throws JpegException, IOException;
	}

	/** The entropy decoder of the current scan (Huffman or arithmetic). */
	public Decoder decoder;

	/**
	 * There is no null check; the public field can be set or replaced later.
	 */
	public McuDecoder(Decoder decoder) {
		this.decoder = decoder;
	}
}
