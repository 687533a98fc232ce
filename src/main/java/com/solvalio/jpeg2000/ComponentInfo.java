package com.solvalio.jpeg2000;

/**
 * Bit depth of one component as given by the JP2 bpcc box.
 */
public class ComponentInfo
{
	/** Bits per component byte: depth - 1 in the low 7 bits, the sign in the top bit. */
	int bitDepth;
}
