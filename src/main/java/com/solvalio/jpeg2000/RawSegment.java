package com.solvalio.jpeg2000;

@SuppressWarnings("unused")
public class RawSegment
{
	int rows, columns;
	double scale;
	byte[] buffer;
	int pos = 0;
}
