package com.solvalio.jpeg2000;

public class BandParams {
	
	public BandParams()
	{
		// All 97 slots are filled, so no context is null after construction.
		contexts = new Point2[97];
		for(int i=0; i<contexts.length;i++) {
			contexts[i] = new Point2();
		}
	}
	
	int codeValue;
	int range;
	int bitCount;
	int byteCount;
	
	int pendingBits;
	int lastByte;
	int decodedBit;

	Point2[] contexts;

	int contextCount;
	int state;

	int []lookupA = new int[33];
	int []lookupB = new int[33];
	int stateIndex;

}
