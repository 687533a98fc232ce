/*
 * A byte range given by start and length; getEnd returns start + length, so 100 and 50 give 150.
 */
package com.solvalio.pdf.crypto;

public class SignatureEntry {
	private int start;
	private int length;

	public SignatureEntry(int start, int length) {
		this.start = start;
		this.length = length;
	}

	public int getStart() {
		return start;
	}

	public int getLength() {
		return length;
	}
	public int getEnd(){
		return this.start+this.length;
	}
}
