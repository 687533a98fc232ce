/*
 * Collects every code that maps to one character. The first code added is the main one: lookupCode
 * returns it, and expand puts it first.
 */
package com.solvalio.font3;

import com.solvalio.pdf.PDFException;

import java.util.ArrayList;

public class MultiCharMapping extends CharMapping {
	private ArrayList<Long> codes;

	public MultiCharMapping(char key, long code) {
		// Seeding the list with a code keeps it non-empty, so get(0) always finds an element.
		codes = new ArrayList<Long>(4);
		codes.add(code);
		this.key = key;
	}

	private char key;

	private MultiCharMapping(char key, ArrayList<Long> codes) {
		this.codes = new ArrayList<Long>(codes);
		this.key = key;
	}

	public void add(long code) {
		codes.add(code);
	}

	@Override
	public char start() {
		return key;
	}

	@Override
	public char end() {
		return key;
	}

	@Override
	public long lookupCode(char str) throws PDFException {
		if (key == str) return codes.get(0);

		throw new PDFException("String is out of range: " + str + " vs " + key);
	}

	@Override
    public char[] expand(char c) throws PDFException {
		if (key == c) {
			char[] ca = new char[codes.size()];

			for (int i = 0; i < ca.length; ++i) {
				// Narrowing each long code to char keeps only its low 16 bits.
				ca[i] = (char)codes.get(i).longValue();
			}

			return ca;
		}

		throw new PDFException("String is out of range: " + c + " vs " + key);
    }

	@Override
	public long size() {
		return codes.get(0);
	}

	@Override
	public CharMapping subRange(char c1, char c2) {
		// The bounds are ignored because the mapping covers only key. The copy stops later add
		// calls from reaching this list.
		return new MultiCharMapping(key, codes);
	}
}
