package com.solvalio.jpeg2000;

/**
 * Field holder with no behavior of its own.
 */
public class Palette
{
	int[] values;
	byte[] data1;
	byte[] data2;
	PaletteEntryMap[] items;
	short flagsA;
	short flagsB;
}
