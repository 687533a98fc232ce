package com.solvalio.jpeg2000;

public class BoxHeader {
	int numPasses;
	int zeroBitPlanes;
	int dataLength;
}
