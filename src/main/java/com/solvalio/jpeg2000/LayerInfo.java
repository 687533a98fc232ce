/*
 * Holds per-layer values: a pass number, a distortion, a rate and a bit count.
 */
package com.solvalio.jpeg2000;

public class LayerInfo
{
	int pass;
	double distortion;
	int rate;
	int bitCount;
}
