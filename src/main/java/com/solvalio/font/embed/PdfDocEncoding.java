/*
 * Supplies one shared PDFDocEncoding object built on a fixed 257-entry table that maps each byte
 * code to a char. The static block fills the table once when the class loads. The instance field,
 * declared after that block, then hands the filled table to the CharEncoding constructor. Both
 * getInstance and the static encode go through that single instance, so no caller ever builds a
 * second table.
 */
package com.solvalio.font.embed;

/**
 * Singleton implementation of PDFDocEncoding scheme
 *
 */
public class PdfDocEncoding extends CharEncoding {
	/**
	 * Indexed by byte code 0 to 255, plus one extra slot at 256; every use of the singleton reads
	 * this same array.
	 */
	private static char[] codeTable;
	static {
		// Sized 257 so that slot 256 exists beside the 256 byte codes; slot 0 is never assigned
		// and keeps Java's default '\0'.
		codeTable = new char[257];
		// 0
		codeTable[1] = (char)65533;
		codeTable[2] = (char)65533;
		codeTable[3] = (char)65533;
		codeTable[4] = (char)65533;
		codeTable[5] = (char)65533;
		codeTable[6] = (char)65533;
		codeTable[7] = (char)65533;
		codeTable[8] = (char)65533;
		// Codes 9, 10 and 13 map to chars of their own value, unlike the neighbouring control
		// codes set to 65533.
		codeTable[9] = (char)9;
		codeTable[10] = (char)10;
		codeTable[11] = (char)65533;
		codeTable[12] = (char)65533;
		codeTable[13] = (char)13;
		codeTable[14] = (char)65533;
		codeTable[15] = (char)65533;
		// 1
		codeTable[16] = (char)65533;
		codeTable[17] = (char)65533;
		codeTable[18] = (char)65533;
		codeTable[19] = (char)65533;
		codeTable[20] = (char)65533;
		codeTable[21] = (char)65533;
		codeTable[22] = (char)65533;
		codeTable[23] = (char)65533;
		// Codes 24 to 31 map to chars outside the byte range, so here the code and the char value
		// differ.
		codeTable[24] = '\u02d8';
		codeTable[25] = '\u02c7';
		codeTable[26] = '\u02c6';
		codeTable[27] = '\u02d9';
		codeTable[28] = '\u02dd';
		codeTable[29] = '\u02db';
		codeTable[30] = '\u02da';
		codeTable[31] = '\u02dc';
		// 2
		codeTable[32] = ' ';
		// From 32 through 126 each code maps to the char with the same numeric value, e.g. code 65
		// gives 'A' (65).
		codeTable[33] = '!';
		codeTable[34] = '"';
		codeTable[35] = '#';
		codeTable[36] = '$';
		codeTable[37] = '%';
		codeTable[38] = '&';
		codeTable[39] = '\'';
		codeTable[40] = '(';
		codeTable[41] = ')';
		codeTable[42] = '*';
		codeTable[43] = '+';
		codeTable[44] = ',';
		codeTable[45] = '-';
		codeTable[46] = '.';
		codeTable[47] = '/';
		// 3
		codeTable[48] = '0';
		codeTable[49] = '1';
		codeTable[50] = '2';
		codeTable[51] = '3';
		codeTable[52] = '4';
		codeTable[53] = '5';
		codeTable[54] = '6';
		codeTable[55] = '7';
		codeTable[56] = '8';
		codeTable[57] = '9';
		codeTable[58] = ':';
		codeTable[59] = ';';
		codeTable[60] = '<';
		codeTable[61] = '=';
		codeTable[62] = '>';
		codeTable[63] = '?';
		// 4
		codeTable[64] = '@';
		codeTable[65] = 'A';
		codeTable[66] = 'B';
		codeTable[67] = 'C';
		codeTable[68] = 'D';
		codeTable[69] = 'E';
		codeTable[70] = 'F';
		codeTable[71] = 'G';
		codeTable[72] = 'H';
		codeTable[73] = 'I';
		codeTable[74] = 'J';
		codeTable[75] = 'K';
		codeTable[76] = 'L';
		codeTable[77] = 'M';
		codeTable[78] = 'N';
		codeTable[79] = 'O';
		// 5
		codeTable[80] = 'P';
		codeTable[81] = 'Q';
		codeTable[82] = 'R';
		codeTable[83] = 'S';
		codeTable[84] = 'T';
		codeTable[85] = 'U';
		codeTable[86] = 'V';
		codeTable[87] = 'W';
		codeTable[88] = 'X';
		codeTable[89] = 'Y';
		codeTable[90] = 'Z';
		codeTable[91] = '[';
		codeTable[92] = '\\';
		codeTable[93] = ']';
		codeTable[94] = '^';
		codeTable[95] = '_';
		// 6
		codeTable[96] = '`';
		codeTable[97] = 'a';
		codeTable[98] = 'b';
		codeTable[99] = 'c';
		codeTable[100] = 'd';
		codeTable[101] = 'e';
		codeTable[102] = 'f';
		codeTable[103] = 'g';
		codeTable[104] = 'h';
		codeTable[105] = 'i';
		codeTable[106] = 'j';
		codeTable[107] = 'k';
		codeTable[108] = 'l';
		codeTable[109] = 'm';
		codeTable[110] = 'n';
		codeTable[111] = 'o';
		// 7
		codeTable[112] = 'p';
		codeTable[113] = 'q';
		codeTable[114] = 'r';
		codeTable[115] = 's';
		codeTable[116] = 't';
		codeTable[117] = 'u';
		codeTable[118] = 'v';
		codeTable[119] = 'w';
		codeTable[120] = 'x';
		codeTable[121] = 'y';
		codeTable[122] = 'z';
		codeTable[123] = '{';
		codeTable[124] = '|';
		codeTable[125] = '}';
		codeTable[126] = '~';
		// Code 127 breaks the identity run above and is set to 65533 like the undefined control
		// codes.
		codeTable[127] = (char)65533;
		// 8
		codeTable[128] = '\u2022';
		codeTable[129] = '\u2020';
		codeTable[130] = '\u2021';
		codeTable[131] = '\u2026';
		codeTable[132] = '\u2014';
		codeTable[133] = '\u2013';
		codeTable[134] = '\u0192';
		codeTable[135] = '\u2044';
		codeTable[136] = '\u2039';
		codeTable[137] = '\u203a';
		codeTable[138] = '\u2212';
		codeTable[139] = '\u2030';
		codeTable[140] = '\u201e';
		codeTable[141] = '\u201c';
		codeTable[142] = '\u201d';
		codeTable[143] = '\u2018';
		// 9
		codeTable[144] = '\u2019';
		codeTable[145] = '\u201a';
		codeTable[146] = '\u2122';
		codeTable[147] = '\ufb01';
		codeTable[148] = '\ufb02';
		codeTable[149] = '\u0141';
		codeTable[150] = '\u0152';
		codeTable[151] = '\u0160';
		codeTable[152] = '\u0178';
		codeTable[153] = '\u017d';
		codeTable[154] = '\u0131';
		codeTable[155] = '\u0142';
		codeTable[156] = '\u0153';
		codeTable[157] = '\u0161';
		codeTable[158] = '\u017e';
		// Code 159 is the one code in the 128 to 159 row set to 65533.
		codeTable[159] = (char)65533;
		// A
		codeTable[160] = '\u20ac';
		codeTable[161] = '\u00a1';
		codeTable[162] = '\u00a2';
		codeTable[163] = '\u00a3';
		codeTable[164] = '\u00a4';
		codeTable[165] = '\u00a5';
		codeTable[166] = '\u00a6';
		codeTable[167] = '\u00a7';
		codeTable[168] = '\u00a8';
		codeTable[169] = '\u00a9';
		codeTable[170] = '\u00aa';
		codeTable[171] = '\u00ab';
		codeTable[172] = '\u00ac';
		// Code 173 is the one gap in the equal-value run from 161 to 255 and is set to 65533.
		codeTable[173] = (char)65533;
		codeTable[174] = '\u00ae';
		codeTable[175] = '\u00af';
		// B
		codeTable[176] = '\u00b0';
		codeTable[177] = '\u00b1';
		codeTable[178] = '\u00b2';
		codeTable[179] = '\u00b3';
		codeTable[180] = '\u00b4';
		codeTable[181] = '\u00b5';
		codeTable[182] = '\u00b6';
		codeTable[183] = '\u00b7';
		codeTable[184] = '\u00b8';
		codeTable[185] = '\u00b9';
		codeTable[186] = '\u00ba';
		codeTable[187] = '\u00bb';
		codeTable[188] = '\u00bc';
		codeTable[189] = '\u00bd';
		codeTable[190] = '\u00be';
		codeTable[191] = '\u00bf';
		// C
		codeTable[192] = '\u00c0';
		codeTable[193] = '\u00c1';
		codeTable[194] = '\u00c2';
		codeTable[195] = '\u00c3';
		codeTable[196] = '\u00c4';
		codeTable[197] = '\u00c5';
		codeTable[198] = '\u00c6';
		codeTable[199] = '\u00c7';
		codeTable[200] = '\u00c8';
		codeTable[201] = '\u00c9';
		codeTable[202] = '\u00ca';
		codeTable[203] = '\u00cb';
		codeTable[204] = '\u00cc';
		codeTable[205] = '\u00cd';
		codeTable[206] = '\u00ce';
		codeTable[207] = '\u00cf';
		// D
		codeTable[208] = '\u00d0';
		codeTable[209] = '\u00d1';
		codeTable[210] = '\u00d2';
		codeTable[211] = '\u00d3';
		codeTable[212] = '\u00d4';
		codeTable[213] = '\u00d5';
		codeTable[214] = '\u00d6';
		codeTable[215] = '\u00d7';
		codeTable[216] = '\u00d8';
		codeTable[217] = '\u00d9';
		codeTable[218] = '\u00da';
		codeTable[219] = '\u00db';
		codeTable[220] = '\u00dc';
		codeTable[221] = '\u00dd';
		codeTable[222] = '\u00de';
		codeTable[223] = '\u00df';
		// E
		codeTable[224] = '\u00e0';
		codeTable[225] = '\u00e1';
		codeTable[226] = '\u00e2';
		codeTable[227] = '\u00e3';
		codeTable[228] = '\u00e4';
		codeTable[229] = '\u00e5';
		codeTable[230] = '\u00e6';
		codeTable[231] = '\u00e7';
		codeTable[232] = '\u00e8';
		codeTable[233] = '\u00e9';
		codeTable[234] = '\u00ea';
		codeTable[235] = '\u00eb';
		codeTable[236] = '\u00ec';
		codeTable[237] = '\u00ed';
		codeTable[238] = '\u00ee';
		codeTable[239] = '\u00ef';
		// F
		codeTable[240] = '\u00f0';
		codeTable[241] = '\u00f1';
		codeTable[242] = '\u00f2';
		codeTable[243] = '\u00f3';
		codeTable[244] = '\u00f4';
		codeTable[245] = '\u00f5';
		codeTable[246] = '\u00f6';
		codeTable[247] = '\u00f7';
		codeTable[248] = '\u00f8';
		codeTable[249] = '\u00f9';
		codeTable[250] = '\u00fa';
		codeTable[251] = '\u00fb';
		codeTable[252] = '\u00fc';
		codeTable[253] = '\u00fd';
		codeTable[254] = '\u00fe';
		codeTable[255] = '\u00ff';
		// Extended
		codeTable[256] = (char)59392;
	}
	
	/**
	 * Must stay below the static block: static initializers run in textual order, so moving this
	 * line above it would pass a null codeTable to the constructor.
	 */
	private static final PdfDocEncoding instance = new PdfDocEncoding();
	
	/**
	 * Prevent accidental instantiation
	 */
	private PdfDocEncoding() {
		// Passes the shared static table rather than a copy made here, so the superclass reads
		// exactly the entries filled above.
		super(codeTable, null, "PDFDocEncoding");
	}
	
	/**
	 * Returns the instance created during class initialization; the JVM completes that
	 * initialization before any thread can use the class, so the object is ready to use.
	 */
	public static PdfDocEncoding getInstance() {
		return instance;
	}
	
	/**
	 * Delegates to the inherited instance encode on the singleton with strict set to false, so
	 * callers need no instance of their own.
	 */
	public static byte[] encode(String unicode) {
		return instance.encode(unicode, false);
	}
}
