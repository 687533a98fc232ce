package com.solvalio.jpeg2000;

public class CodeBlock {

	int index;
	byte[] data;
	int endOffset;
	int bitOffset;
	int bitLength;
}
