package com.solvalio.jpeg2000;

/**
 * Holds code-block bytes alongside the fields of one MCT data record.
 */
public class CodeBlock {

	int index;
	byte[] data;
	int endOffset;
	int bitOffset;
	int bitLength;

	/** MCT data record: element type, array type (index into the sample sizes) and data size. */
	int elementType;
	int dataType;
	int dataLength;

}
