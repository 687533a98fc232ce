/*
 * Exposes a block of bytes together with its reported size.
 */
package com.solvalio.drawing.model;

public interface BinaryData {

	byte[] getBytes();

	int getSize();
}
