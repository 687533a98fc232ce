package com.solvalio.jpeg2000;

/**
 * Position of one packet in the codestream and its distortion reduction.
 */
public class Packet
{
	/** Offset of the packet start. */
	long startOffset;
	/** Offset of the end of the packet header. */
	long headerEndOffset;
	/** Offset of the packet end. */
	long endOffset;
	/** Distortion reduction brought by the packet. */
	double distortion;
}
