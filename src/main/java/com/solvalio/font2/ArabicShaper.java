/*
 * Maps Arabic code points to private-use glyph codes for one of two glyph layouts, choosing among
 * isolated, medial, initial and final shapes. A static initializer fills two sets of four 64-entry
 * tables, indexed by code point minus 0x0620, and two per-character maps for code points outside
 * that range. It also prints the glyph ranges the secondary tables use. getPrimary and
 * getSecondary lazily build one shared instance per table set with offset 0xF200; callers then ask
 * that instance for one shape of a character, or whether its isolated or initial shape differs
 * from its medial one. Characters 0x20..0x40 are moved into the same private-use block, and
 * anything else not covered comes back unchanged.
 */
package com.solvalio.font2;

import java.util.HashMap;
import java.util.Map;

public class ArabicShaper {
	/**
	 * Row indexes shared by the form tables and the extra-form arrays; hasDistinctIsolated and
	 * hasDistinctInitial use the literals 0, 1 and 2 for the same rows.
	 */
	private static final int ISOLATED=0;
	private static final int MEDIAL=1;
	private static final int INITIAL=2;
	private static final int FINAL=3;
	
	/**
	 * Four rows each, indexed by the constants above, and each row holds 64 entries for
	 * U+0620..U+065F. Every entry is a glyph code to which the instance offset is added.
	 */
	private static char[][] primaryForms=new char[4][];
	private static char[][] secondaryForms=new char[4][];
	/**
	 * Per-character arrays for code points outside the tables, indexed by the same four constants;
	 * unlike table entries, their values are returned without adding the offset.
	 */
	private static Map<Character, char[]> primaryExtraForms;
	private static Map<Character, char[]> secondaryExtraForms;
	/**
	 * Shared instances, built on first request by getPrimary and getSecondary and reused
	 * afterwards.
	 */
	private static ArabicShaper primaryInstance;
	private static ArabicShaper secondaryInstance;
	
	static {
		
		// Each table maps U+0620..U+065F to a glyph code relative to the shaper's offset
		char[] a=new char[64];
		
		///////////////////////////////////
		// Isolated Forms
		a[1]=(char)0x00ad;
		a[2]=(char)0x0045;
		a[3]=(char)0x0043;
		a[4]=(char)0x00bb;
		a[5]=(char)0x0047;
		a[6]=(char)0x00ba;
		a[7]=(char)0x0041;
		a[8]=(char)0x004a;
		a[9]=(char)0x00a9;
		a[10]=(char)0x004c;
		a[11]=(char)0x004e;
		a[12]=(char)0x0051;
		a[13]=(char)0x0054;
		a[14]=(char)0x0057;
		a[15]=(char)0x0058;
		a[16]=(char)0x0059;
		a[17]=(char)0x005a;
		a[18]=(char)0x0060;
		a[19]=(char)0x0062;
		a[20]=(char)0x0064;
		a[21]=(char)0x0066;
		a[22]=(char)0x0068;
		a[23]=(char)0x0069;
		a[24]=(char)0x006a;
		a[25]=(char)0x006e;
		a[26]=(char)0x0072;
		// Indexes 0, 27..31 and 51..63 are never assigned in this or any later table, so they stay
		// 0 and those code points resolve to the offset itself, 0xF200.
		a[32]=(char)0x005f;
		a[33]=(char)0x0075;
		a[34]=(char)0x0078;
		a[35]=(char)0x007a;
		a[36]=(char)0x007c;
		a[37]=(char)0x007e;
		a[38]=(char)0x00e1;
		a[39]=(char)0x00a4;
		a[40]=(char)0x00a5;
		a[41]=(char)0x00ac;
		a[42]=(char)0x00a8;
		a[43]=(char)0x00c7;
		a[44]=(char)0x00c8;
		a[45]=(char)0x00cb;
		a[46]=(char)0x00c4;
		a[47]=(char)0x00c5;
		a[48]=(char)0x00ca;
		a[49]=(char)0x00c9;
		a[50]=(char)0x00c6;
		// Each row keeps its own array: a is pointed at a new 64-entry array before the next block
		// fills it, so later writes don't change this row.
		primaryForms[ISOLATED]=a;
		
		///////////////////////////////////
		// Medial Forms
		a=new char[64];
		a[1]=(char)0x00ad;
		a[2]=(char)0x0045;
		a[3]=(char)0x0043;
		a[4]=(char)0x00bb;
		a[5]=(char)0x0047;
		a[6]=(char)0x00ae;
		a[7]=(char)0x0041;
		a[8]=(char)0x0049;
		a[9]=(char)0x00a9;
		a[10]=(char)0x004b;
		a[11]=(char)0x004d;
		a[12]=(char)0x004f;
		a[13]=(char)0x0052;
		a[14]=(char)0x0055;
		a[15]=(char)0x0058;
		a[16]=(char)0x0059;
		a[17]=(char)0x005a;
		a[18]=(char)0x0060;
		a[19]=(char)0x0061;
		a[20]=(char)0x0063;
		a[21]=(char)0x0065;
		a[22]=(char)0x0067;
		a[23]=(char)0x0069;
		a[24]=(char)0x006a;
		a[25]=(char)0x006b;
		a[26]=(char)0x006f;
		a[32]=(char)0x005f;
		a[33]=(char)0x0073;
		a[34]=(char)0x0076;
		a[35]=(char)0x0079;
		a[36]=(char)0x007b;
		a[37]=(char)0x007d;
		a[38]=(char)0x007f;
		a[39]=(char)0x00a1;
		a[40]=(char)0x00a5;
		a[41]=(char)0x00ac;
		a[42]=(char)0x00a6;
		a[43]=(char)0x00c7;
		a[44]=(char)0x00c8;
		a[45]=(char)0x00cb;
		a[46]=(char)0x00c4;
		a[47]=(char)0x00c5;
		a[48]=(char)0x00ca;
		a[49]=(char)0x00c9;
		a[50]=(char)0x00c6;
		primaryForms[MEDIAL]=a;
		
		///////////////////////////////////
		// Initial Forms
		a=new char[64];
		a[1]=(char)0x00ad;
		a[2]=(char)0x0046;
		a[3]=(char)0x0044;
		a[4]=(char)0x00bb;
		a[5]=(char)0x0048;
		a[6]=(char)0x00ae;
		a[7]=(char)0x0042;
		a[8]=(char)0x0049;
		a[9]=(char)0x00a9;
		a[10]=(char)0x004b;
		a[11]=(char)0x004d;
		a[12]=(char)0x004f;
		a[13]=(char)0x0052;
		a[14]=(char)0x0055;
		a[15]=(char)0x0058;
		a[16]=(char)0x0059;
		a[17]=(char)0x005a;
		a[18]=(char)0x0060;
		a[19]=(char)0x0061;
		a[20]=(char)0x0063;
		a[21]=(char)0x0065;
		a[22]=(char)0x0067;
		a[23]=(char)0x0069;
		a[24]=(char)0x006a;
		a[25]=(char)0x006c;
		a[26]=(char)0x0070;
		a[32]=(char)0x005f;
		a[33]=(char)0x0074;
		a[34]=(char)0x0077;
		a[35]=(char)0x0079;
		a[36]=(char)0x007b;
		a[37]=(char)0x007d;
		a[38]=(char)0x007f;
		a[39]=(char)0x00a2;
		a[40]=(char)0x00a5;
		a[41]=(char)0x00ac;
		a[42]=(char)0x00a6;
		a[43]=(char)0x00c7;
		a[44]=(char)0x00c8;
		a[45]=(char)0x00cb;
		a[46]=(char)0x00c4;
		a[47]=(char)0x00c5;
		a[48]=(char)0x00ca;
		a[49]=(char)0x00c9;
		a[50]=(char)0x00c6;
		primaryForms[INITIAL]=a;
		
		///////////////////////////////////
		// Final Forms
		a=new char[64];
		a[1]=(char)0x00ad;
		a[2]=(char)0x0046;
		a[3]=(char)0x0044;
		a[4]=(char)0x00bb;
		a[5]=(char)0x0048;
		a[6]=(char)0x00af;
		a[7]=(char)0x0042;
		a[8]=(char)0x004a;
		a[9]=(char)0x00aa;
		a[10]=(char)0x004c;
		a[11]=(char)0x004e;
		a[12]=(char)0x0050;
		a[13]=(char)0x0053;
		a[14]=(char)0x0056;
		a[15]=(char)0x0058;
		a[16]=(char)0x0059;
		a[17]=(char)0x005a;
		a[18]=(char)0x0060;
		a[19]=(char)0x0062;
		a[20]=(char)0x0064;
		a[21]=(char)0x0066;
		a[22]=(char)0x0068;
		a[23]=(char)0x0069;
		a[24]=(char)0x006a;
		a[25]=(char)0x006d;
		a[26]=(char)0x0071;
		a[32]=(char)0x005f;
		a[33]=(char)0x0075;
		a[34]=(char)0x0078;
		a[35]=(char)0x007a;
		a[36]=(char)0x007c;
		a[37]=(char)0x007e;
		a[38]=(char)0x00e1;
		a[39]=(char)0x00a3;
		a[40]=(char)0x00a5;
		a[41]=(char)0x00ab;
		a[42]=(char)0x00a7;
		a[43]=(char)0x00c7;
		a[44]=(char)0x00c8;
		a[45]=(char)0x00cb;
		a[46]=(char)0x00c4;
		a[47]=(char)0x00c5;
		a[48]=(char)0x00ca;
		a[49]=(char)0x00c9;
		a[50]=(char)0x00c6;
		primaryForms[FINAL]=a;
		
		//Populate secondary forms
		
		///////////////////////////////////
		// Isolated Forms
		a=new char[64];
		// The secondary tables use the same index layout and offset but their own glyph codes, so
		// one character can resolve differently; e.g. U+0628 gets initial 0x4a here against 0x49
		// in the primary table.
		a[1]=(char)0x00d5;
		a[2]=(char)0x0045;
		a[3]=(char)0x0043;
		a[4]=(char)0x00da;
		a[5]=(char)0x0047;
		a[6]=(char)0x00d9;
		a[7]=(char)0x0041;
		a[8]=(char)0x004c;
		a[9]=(char)0x00d1;
		a[10]=(char)0x0050;
		a[11]=(char)0x0054;
		a[12]=(char)0x0058;
		a[13]=(char)0x0060;
		a[14]=(char)0x0064;
		a[15]=(char)0x0065;
		a[16]=(char)0x0067;
		a[17]=(char)0x0069;
		a[18]=(char)0x006b;
		a[19]=(char)0x0070;
		a[20]=(char)0x0074;
		a[21]=(char)0x0078;
		a[22]=(char)0x007e;
		a[23]=(char)0x00a2;
		a[24]=(char)0x00a6;
		a[25]=(char)0x00aa;
		a[26]=(char)0x00ae;
		a[32]=(char)0x005f;
		a[33]=(char)0x00b2;
		a[34]=(char)0x00b6;
		a[35]=(char)0x00ba;
		a[36]=(char)0x00be;
		a[37]=(char)0x00c2;
		a[38]=(char)0x00c6;
		a[39]=(char)0x00ca;
		a[40]=(char)0x00cb;
		a[41]=(char)0x00d4;
		a[42]=(char)0x00d0;
		a[43]=(char)0x00e7;
		a[44]=(char)0x00e8;
		a[45]=(char)0x00eb;
		a[46]=(char)0x00e4;
		a[47]=(char)0x00e5;
		a[48]=(char)0x00ea;
		a[49]=(char)0x00e9;
		a[50]=(char)0x00e6;
		secondaryForms[ISOLATED]=a;
		
		///////////////////////////////////
		// Medial Forms
		a=new char[64];
		a[1]=(char)0x00d5;
		a[2]=(char)0x0045;
		a[3]=(char)0x0043;
		a[4]=(char)0x00da;
		a[5]=(char)0x0047;
		a[6]=(char)0x00d6;
		a[7]=(char)0x0041;
		a[8]=(char)0x0049;
		a[9]=(char)0x00d1;
		a[10]=(char)0x004d;
		a[11]=(char)0x0051;
		a[12]=(char)0x0055;
		a[13]=(char)0x0059;
		a[14]=(char)0x0061;
		a[15]=(char)0x0065;
		a[16]=(char)0x0067;
		a[17]=(char)0x0069;
		a[18]=(char)0x006b;
		a[19]=(char)0x006d;
		a[20]=(char)0x0071;
		a[21]=(char)0x0075;
		a[22]=(char)0x0079;
		a[23]=(char)0x007f;
		a[24]=(char)0x00a3;
		a[25]=(char)0x00a7;
		a[26]=(char)0x00ab;
		a[32]=(char)0x005f;
		a[33]=(char)0x00af;
		a[34]=(char)0x00b3;
		a[35]=(char)0x00b7;
		a[36]=(char)0x00bb;
		a[37]=(char)0x00bf;
		a[38]=(char)0x00c3;
		a[39]=(char)0x00c7;
		a[40]=(char)0x00cb;
		a[41]=(char)0x00d4;
		a[42]=(char)0x00cd;
		a[43]=(char)0x00e7;
		a[44]=(char)0x00e8;
		a[45]=(char)0x00eb;
		a[46]=(char)0x00e4;
		a[47]=(char)0x00e5;
		a[48]=(char)0x00ea;
		a[49]=(char)0x00e9;
		a[50]=(char)0x00e6;
		secondaryForms[MEDIAL]=a;
		
		///////////////////////////////////
		// Initial Forms
		a=new char[64];
		a[1]=(char)0x00d5;
		a[2]=(char)0x0046;
		a[3]=(char)0x0044;
		a[4]=(char)0x00db;
		a[5]=(char)0x0048;
		a[6]=(char)0x00d7;
		a[7]=(char)0x0042;
		a[8]=(char)0x004a;
		a[9]=(char)0x00d2;
		a[10]=(char)0x004e;
		a[11]=(char)0x0052;
		a[12]=(char)0x0056;
		a[13]=(char)0x005a;
		a[14]=(char)0x0062;
		a[15]=(char)0x0066;
		a[16]=(char)0x0068;
		a[17]=(char)0x006a;
		a[18]=(char)0x006c;
		a[19]=(char)0x006e;
		a[20]=(char)0x0072;
		a[21]=(char)0x0076;
		a[22]=(char)0x007a;
		a[23]=(char)0x00f1;
		a[24]=(char)0x00a4;
		a[25]=(char)0x00a8;
		a[26]=(char)0x00ac;
		a[32]=(char)0x005f;
		a[33]=(char)0x00b0;
		a[34]=(char)0x00b4;
		a[35]=(char)0x00b8;
		a[36]=(char)0x00bc;
		a[37]=(char)0x00c0;
		a[38]=(char)0x00c4;
		a[39]=(char)0x00c8;
		a[40]=(char)0x00cc;
		a[41]=(char)0x00d3;
		a[42]=(char)0x00ce;
		a[43]=(char)0x00e7;
		a[44]=(char)0x00e8;
		a[45]=(char)0x00eb;
		a[46]=(char)0x00e4;
		a[47]=(char)0x00e5;
		a[48]=(char)0x00ea;
		a[49]=(char)0x00e9;
		a[50]=(char)0x00e6;
		secondaryForms[INITIAL]=a;
		
		///////////////////////////////////
		// Final Forms
		a=new char[64];
		a[1]=(char)0x00d5;
		a[2]=(char)0x0046;
		a[3]=(char)0x0044;
		a[4]=(char)0x00db;
		a[5]=(char)0x0048;
		a[6]=(char)0x00d8;
		a[7]=(char)0x0042;
		a[8]=(char)0x004b;
		a[9]=(char)0x00d2;
		a[10]=(char)0x004f;
		a[11]=(char)0x0053;
		a[12]=(char)0x0057;
		a[13]=(char)0x005c;
		a[14]=(char)0x0063;
		a[15]=(char)0x0066;
		a[16]=(char)0x0068;
		a[17]=(char)0x006a;
		a[18]=(char)0x006c;
		a[19]=(char)0x006f;
		a[20]=(char)0x0073;
		a[21]=(char)0x0077;
		a[22]=(char)0x007c;
		a[23]=(char)0x00a1;
		a[24]=(char)0x00a5;
		a[25]=(char)0x00a9;
		a[26]=(char)0x00ad;
		a[32]=(char)0x005f;
		a[33]=(char)0x00b1;
		a[34]=(char)0x00b5;
		a[35]=(char)0x00b9;
		a[36]=(char)0x00bd;
		a[37]=(char)0x00c1;
		a[38]=(char)0x00c5;
		a[39]=(char)0x00c9;
		a[40]=(char)0x00cc;
		a[41]=(char)0x00d3;
		a[42]=(char)0x00cf;
		a[43]=(char)0x00e7;
		a[44]=(char)0x00e8;
		a[45]=(char)0x00eb;
		a[46]=(char)0x00e4;
		a[47]=(char)0x00e5;
		a[48]=(char)0x00ea;
		a[49]=(char)0x00e9;
		a[50]=(char)0x00e6;
		secondaryForms[FINAL]=a;
		
		// Flags every glyph code that appears in any secondary row. All values set above are below
		// 0x100, so they index this 256-entry array directly, and the unset zero entries flag code
		// 0.
		boolean v[]=new boolean[256];
		for (int i=0; i<64; i++) {
			v[secondaryForms[ISOLATED][i]]=true;
			v[secondaryForms[MEDIAL][i]]=true;
			v[secondaryForms[INITIAL][i]]=true;
			v[secondaryForms[FINAL][i]]=true;
		}
		// Print each contiguous range of glyph codes used by the secondary tables
		for (int i=0; i<256; i++) {
			// From a flagged code, end is pushed past the following flagged codes and the run is
			// printed in hex shifted by 0xF200. Code 0 is flagged and code 1 is not, so the first
			// line is "From f200 thru f200".
			if (v[i]) {
				int end;
				for (end=i+1; end<256 && v[end]; end++) {}
				System.out.println("From "+Integer.toString(i+0xF200, 16)+ " thru "+Integer.toString(end-1+0xF200, 16));
				// Moving i to the run's last code lets the loop's increment resume just past it,
				// so no run is printed twice.
				i=end-1;
			}
		}
		System.out.println("done");
		
		// primaryExtraForms stays empty; the secondary map gets four keys, all outside
		// U+0620..U+065F, so lookups for those keys reach the map instead of the tables.
		primaryExtraForms=new HashMap<Character, char[]>();
		secondaryExtraForms=new HashMap<Character, char[]>();
		
		secondaryExtraForms.put((char)0xfefb, new char[] {
				
		});
		
		secondaryExtraForms.put((char)0xF201, new char[] {
				
		});
		
		secondaryExtraForms.put((char)0xfc42, new char[] {
				
		});
		
		secondaryExtraForms.put((char)0x060c, new char[] {
			
		});
		
		// Left unset so that the first getPrimary or getSecondary call builds its instance from
		// the tables filled above.
		primaryInstance=null;
		secondaryInstance=null;
	}
	/**
	 * The instance holds references to whatever it was given; getPrimary and getSecondary pass the
	 * shared static structures, so all callers of one getter read the same tables.
	 */
	private char[][] forms;
	private char offset;
	private Map<Character, char[]> extraForms;
	
	/**
	 * forms needs four rows of at least 64 entries for the table lookups to stay in bounds.
	 * extraFrom must not be null once a character outside the ASCII and table ranges is looked up.
	 */
	public ArabicShaper(char[][] forms, char offset, Map<Character, char[]> extraFrom) {
		this.forms=forms;
		this.offset=offset;
		this.extraForms=extraFrom;
	}
	
	
	
	/**
	 * Builds the primary-table instance on the first call and returns that same object on every
	 * later call.
	 */
	public static ArabicShaper getPrimary() {
		if (primaryInstance==null) {
			primaryInstance=new ArabicShaper(primaryForms, (char)0xF200, primaryExtraForms);
		}
		return primaryInstance;
	}
	
	
	/**
	 * Same as getPrimary but for the secondary tables, with the same 0xF200 offset and the
	 * secondary extra map.
	 */
	public static ArabicShaper getSecondary() {
		if (secondaryInstance==null) {
			secondaryInstance=new ArabicShaper(secondaryForms, (char)0xF200, secondaryExtraForms);
		}
		return secondaryInstance;
	}
	
	
	/**
	 * Compares raw row entries, not offset glyphs, of the isolated row against the medial row.
	 * With the primary tables U+0626 gives 0xba against 0xae and returns true, while U+0627 gives
	 * 0x41 twice and returns false. Code points found in neither the tables nor the map return
	 * false.
	 */
	public boolean hasDistinctIsolated(char arabicChar) {
		if (arabicChar<0x0660 && arabicChar>=0x0620) {
			if (forms[0][arabicChar-0x620]!=forms[1][arabicChar-0x620]) {
				return true;
			}
			return false;
		}
		char[] extra=extraForms.get(arabicChar);
		if (extra!=null) {
			if (extra[ISOLATED]!=extra[MEDIAL]) {
				return true;
			}
			return false;
		}
		
		return false;
	}
	
	
	/**
	 * Same test for the initial row against the medial row. The table sets disagree here: U+0628
	 * gives 0x49 for both rows in the primary set (false) but 0x4a against 0x49 in the secondary
	 * set (true).
	 */
	public boolean hasDistinctInitial(char arabicChar) {
		if (arabicChar<0x0660 && arabicChar>=0x0620) {
			if (forms[2][arabicChar-0x620]!=forms[1][arabicChar-0x620]) {
				return true;
			}
			return false;
		}
		char[] extra=extraForms.get(arabicChar);
		if (extra!=null) {
			if (extra[INITIAL]!=extra[MEDIAL]) {
				return true;
			}
			return false;
		}
		return false;
		
	}
	
	/**
	 * Checks run in order: 0x20..0x40 first, then the table range, then the extra map, and finally
	 * the input is returned unchanged. For example, primary U+0628 gives 0x49 + 0xF200 = 0xF249.
	 */
	public char getInitial(char arabicChar) {
		if (arabicChar>=0x20 && arabicChar<=0x40) {
			// XOR with 0xF201 swaps the parentheses: 0x28 becomes 0xF229 and 0x29 becomes 0xF228,
			// each taking the slot the other would get from 0xF200 plus its code.
			if (arabicChar==0x28 || arabicChar==0x29) {
				return (char)(0xF201^arabicChar);
			}
			// The rest of the range shifts linearly, e.g. space 0x20 becomes 0xF220 and '@' 0x40
			// becomes 0xF240.
			return (char)(0xF200+arabicChar);
		}
		if (arabicChar<0x0660 && arabicChar>=0x0620) {
			return (char) (forms[INITIAL][arabicChar-0x620]+offset);
		}
		char[] extra=extraForms.get(arabicChar);
		if (extra!=null) {
			// Extra-map values are already full glyph codes, so the offset isn't added here.
			return extra[INITIAL];
		}
		return arabicChar;
	}
	
	/**
	 * Medial shape, resolved with the same order of checks as getInitial; primary U+0628 gives
	 * 0x49 + 0xF200 = 0xF249, the same as its initial shape.
	 */
	public char getMedial(char arabicChar) {
		if (arabicChar>=0x20 && arabicChar<=0x40) {
			if (arabicChar==0x28 || arabicChar==0x29) {
				return (char)(0xF201^arabicChar);
			}
			return (char)(0xF200+arabicChar);
		}
		// The bounds check keeps arabicChar-0x620 within 0..63, matching the 64-entry rows.
		if (arabicChar<0x0660 && arabicChar>=0x0620) {
			return (char) (forms[MEDIAL][arabicChar-0x620]+offset);
		}
		char[] extra=extraForms.get(arabicChar);
		if (extra!=null) {
			return extra[MEDIAL];
		}
		return arabicChar;
	
	}
	
	/**
	 * Final shape, same order of checks; U+0628 gives 0xF24A with the primary tables and 0xF24B
	 * with the secondary ones.
	 */
	public char getFinal(char arabicChar) {


		if (arabicChar>=0x20 && arabicChar<=0x40) {
			if (arabicChar==0x28 || arabicChar==0x29) {
				return (char)(0xF201^arabicChar);
			}
			return (char)(0xF200+arabicChar);
		}
		if (arabicChar<0x0660 && arabicChar>=0x0620) {
			return (char) (forms[FINAL][arabicChar-0x620]+offset);
		}

		char[] extra=extraForms.get(arabicChar);
		if (extra!=null) {
			return extra[FINAL];
		}
		return arabicChar;
		
	
	}
	
	
	/**
	 * Isolated shape, same order of checks; with the primary tables U+0626 gives 0xba + 0xF200 =
	 * 0xF2BA.
	 */
	public char getIsolated(char arabicChar) {
		if (arabicChar>=0x20 && arabicChar<=0x40) {
			if (arabicChar==0x28 || arabicChar==0x29) {
				return (char)(0xF201^arabicChar);
			}
			return (char)(0xF200+arabicChar);
		}
		if (arabicChar<0x0660 && arabicChar>=0x0620) {
			return (char) (forms[ISOLATED][arabicChar-0x620]+offset);
		}
		char[] extra=extraForms.get(arabicChar);
		if (extra!=null) {
			return extra[ISOLATED];
		}
		// Characters in no range and no map pass through, e.g. Latin letters above 0x40.
		return arabicChar;
	}
	
	
}
