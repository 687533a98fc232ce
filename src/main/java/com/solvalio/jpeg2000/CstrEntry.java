/*
 * Plain record of a flags short, a long offset and a length.
 */
package com.solvalio.jpeg2000;

public class CstrEntry {
	short flags;
	long offset;
	int length;
}
