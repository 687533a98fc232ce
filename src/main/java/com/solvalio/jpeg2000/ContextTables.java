/*
 * Plain holder of counters and fixed-size tables, two of 97 entries and two of 33; it has no
 * methods.
 */
package com.solvalio.jpeg2000;

public class ContextTables {

	int numbps;
	int pass;
	int goodpass;
	int curpass;
	int wmordone;
	int c;
	int ct;
	int ctmax;

	int[] mqclabels = new int[97];
	int[] mqpdabeta = new int[97];
	
	int index;
	int ans;
	int[] mqclabelexit = new int[33];
	int[] mqpdabetaexit = new int[33];
	
}
