/*
 * Plain holder of int counters and two Bounds references; it has no methods.
 */
package com.solvalio.jpeg2000;

public class CodeBlockInfo {
	int pass;
	int plenmin;
	int plenmax;
	int dpplen;

	int dppdata;
	int plen;
	
	int numlenbits;
	Bounds lenindmin;
	Bounds lenindmax;
}
