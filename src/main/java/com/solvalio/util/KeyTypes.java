/*
 * Byte codes for license key types; each constant's suffix is the decimal value of its hex
 * literal, e.g. 0x1a is 26.
 */
package com.solvalio.util;

/**
 * License key type codes.
 */
public class KeyTypes {

	/**
	 * LicenseValidator.checkPropertyKey maps codes 17–26, 30, 31, 48 and 64 to system property
	 * names; any other code finds no property and fails there.
	 */
	public final static byte KEY_TYPE_16 = 0x10;
	public final static byte KEY_TYPE_17 = 0x11;
	public final static byte KEY_TYPE_18 = 0x12;
	public final static byte KEY_TYPE_19 = 0x13;
	public final static byte KEY_TYPE_20 = 0x14; 
	public final static byte KEY_TYPE_21 = 0x15;
	public final static byte KEY_TYPE_22 = 0x16;
	public final static byte KEY_TYPE_23 = 0x17;
	public final static byte KEY_TYPE_24 = 0x18;
	public final static byte KEY_TYPE_25 = 0x19;
	public final static byte KEY_TYPE_26 = 0x1a;
	public final static byte KEY_TYPE_27 = 0x1b;
	public final static byte KEY_TYPE_28 = 0x1c;
	public final static byte KEY_TYPE_29 = 0x1d;
	public final static byte KEY_TYPE_30 = 0x1e;
	public final static byte KEY_TYPE_31 = 0x1f; 
	
	/**
	 * 0x40 is 64, listed out of numeric order, so the groups are 16–31, 64, 32–33 and 48.
	 */
	public final static byte KEY_TYPE_64 = 0x40;
	
	public final static byte KEY_TYPE_32 = 0x20;
	public final static byte KEY_TYPE_33 = 0x21;
	
	public final static byte KEY_TYPE_48 = 0x30;
	
	
}
