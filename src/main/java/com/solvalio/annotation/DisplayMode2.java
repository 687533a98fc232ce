/*
 * Holds one int mode, MODE_SINGLE by default or MODE_MULTI; setMode stores any int without
 * checking it against these two constants.
 */
package com.solvalio.annotation;

public class DisplayMode2 {

	final static public int MODE_SINGLE = 1;
	final static public int MODE_MULTI = 2;
	private int mode = MODE_SINGLE;

	
	public DisplayMode2() {
	}
	
	public DisplayMode2(int mode) {
		this.mode = mode;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public int getMode() {
		return mode;
	}
}
