package com.solvalio.font.embed;

/**
 * Singleton implementation of PDFDocEncoding scheme
 *
 */
public class PdfDocEncoding extends CharEncoding {
	private static char[] codeTable;
	static {
		// Indices 0 to 255 cover every single-byte code; slot 256 is one extra entry past the byte
		// range.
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
		// Tab, line feed and carriage return are the only control codes given their own character.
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
		// Codes 24 to 31 hold spacing accent marks rather than control characters.
		codeTable[24] = (char)'\u02d8';
		codeTable[25] = (char)'\u02c7';
		codeTable[26] = (char)'\u02c6';
		codeTable[27] = (char)'\u02d9';
		codeTable[28] = (char)'\u02dd';
		codeTable[29] = (char)'\u02db';
		codeTable[30] = (char)'\u02da';
		codeTable[31] = (char)'\u02dc';
		// 2
		codeTable[32] = (char)' ';
		codeTable[33] = (char)'!';
		codeTable[34] = (char)'"';
		codeTable[35] = (char)'#';
		codeTable[36] = (char)'$';
		codeTable[37] = (char)'%';
		codeTable[38] = (char)'&';
		codeTable[39] = (char)'\'';
		codeTable[40] = (char)'(';
		codeTable[41] = (char)')';
		codeTable[42] = (char)'*';
		codeTable[43] = (char)'+';
		codeTable[44] = (char)',';
		codeTable[45] = (char)'-';
		codeTable[46] = (char)'.';
		codeTable[47] = (char)'/';
		// 3
		codeTable[48] = (char)'0';
		codeTable[49] = (char)'1';
		codeTable[50] = (char)'2';
		codeTable[51] = (char)'3';
		codeTable[52] = (char)'4';
		codeTable[53] = (char)'5';
		codeTable[54] = (char)'6';
		codeTable[55] = (char)'7';
		codeTable[56] = (char)'8';
		codeTable[57] = (char)'9';
		codeTable[58] = (char)':';
		codeTable[59] = (char)';';
		codeTable[60] = (char)'<';
		codeTable[61] = (char)'=';
		codeTable[62] = (char)'>';
		codeTable[63] = (char)'?';
		// 4
		codeTable[64] = (char)'@';
		codeTable[65] = (char)'A';
		codeTable[66] = (char)'B';
		codeTable[67] = (char)'C';
		codeTable[68] = (char)'D';
		codeTable[69] = (char)'E';
		codeTable[70] = (char)'F';
		codeTable[71] = (char)'G';
		codeTable[72] = (char)'H';
		codeTable[73] = (char)'I';
		codeTable[74] = (char)'J';
		codeTable[75] = (char)'K';
		codeTable[76] = (char)'L';
		codeTable[77] = (char)'M';
		codeTable[78] = (char)'N';
		codeTable[79] = (char)'O';
		// 5
		codeTable[80] = (char)'P';
		codeTable[81] = (char)'Q';
		codeTable[82] = (char)'R';
		codeTable[83] = (char)'S';
		codeTable[84] = (char)'T';
		codeTable[85] = (char)'U';
		codeTable[86] = (char)'V';
		codeTable[87] = (char)'W';
		codeTable[88] = (char)'X';
		codeTable[89] = (char)'Y';
		codeTable[90] = (char)'Z';
		codeTable[91] = (char)'[';
		codeTable[92] = (char)'\\';
		codeTable[93] = (char)']';
		codeTable[94] = (char)'^';
		codeTable[95] = (char)'_';
		// 6
		codeTable[96] = (char)'`';
		codeTable[97] = (char)'a';
		codeTable[98] = (char)'b';
		codeTable[99] = (char)'c';
		codeTable[100] = (char)'d';
		codeTable[101] = (char)'e';
		codeTable[102] = (char)'f';
		codeTable[103] = (char)'g';
		codeTable[104] = (char)'h';
		codeTable[105] = (char)'i';
		codeTable[106] = (char)'j';
		codeTable[107] = (char)'k';
		codeTable[108] = (char)'l';
		codeTable[109] = (char)'m';
		codeTable[110] = (char)'n';
		codeTable[111] = (char)'o';
		// 7
		codeTable[112] = (char)'p';
		codeTable[113] = (char)'q';
		codeTable[114] = (char)'r';
		codeTable[115] = (char)'s';
		codeTable[116] = (char)'t';
		codeTable[117] = (char)'u';
		codeTable[118] = (char)'v';
		codeTable[119] = (char)'w';
		codeTable[120] = (char)'x';
		codeTable[121] = (char)'y';
		codeTable[122] = (char)'z';
		codeTable[123] = (char)'{';
		codeTable[124] = (char)'|';
		codeTable[125] = (char)'}';
		codeTable[126] = (char)'~';
		// Code 127 has no character and maps to the replacement character.
		codeTable[127] = (char)65533;
		// 8
		codeTable[128] = (char)'\u2022';
		codeTable[129] = (char)'\u2020';
		codeTable[130] = (char)'\u2021';
		codeTable[131] = (char)'\u2026';
		codeTable[132] = (char)'\u2014';
		codeTable[133] = (char)'\u2013';
		codeTable[134] = (char)'\u0192';
		codeTable[135] = (char)'\u2044';
		codeTable[136] = (char)'\u2039';
		codeTable[137] = (char)'\u203a';
		codeTable[138] = (char)'\u2212';
		codeTable[139] = (char)'\u2030';
		codeTable[140] = (char)'\u201e';
		codeTable[141] = (char)'\u201c';
		codeTable[142] = (char)'\u201d';
		codeTable[143] = (char)'\u2018';
		// 9
		codeTable[144] = (char)'\u2019';
		codeTable[145] = (char)'\u201a';
		codeTable[146] = (char)'\u2122';
		codeTable[147] = (char)'\ufb01';
		codeTable[148] = (char)'\ufb02';
		codeTable[149] = (char)'\u0141';
		codeTable[150] = (char)'\u0152';
		codeTable[151] = (char)'\u0160';
		codeTable[152] = (char)'\u0178';
		codeTable[153] = (char)'\u017d';
		codeTable[154] = (char)'\u0131';
		codeTable[155] = (char)'\u0142';
		codeTable[156] = (char)'\u0153';
		codeTable[157] = (char)'\u0161';
		codeTable[158] = (char)'\u017e';
		codeTable[159] = (char)65533;
		// A
		codeTable[160] = (char)'\u20ac';
		codeTable[161] = (char)'\u00a1';
		codeTable[162] = (char)'\u00a2';
		codeTable[163] = (char)'\u00a3';
		codeTable[164] = (char)'\u00a4';
		codeTable[165] = (char)'\u00a5';
		codeTable[166] = (char)'\u00a6';
		codeTable[167] = (char)'\u00a7';
		codeTable[168] = (char)'\u00a8';
		codeTable[169] = (char)'\u00a9';
		codeTable[170] = (char)'\u00aa';
		codeTable[171] = (char)'\u00ab';
		codeTable[172] = (char)'\u00ac';
		codeTable[173] = (char)65533;
		codeTable[174] = (char)'\u00ae';
		codeTable[175] = (char)'\u00af';
		// B
		codeTable[176] = (char)'\u00b0';
		codeTable[177] = (char)'\u00b1';
		codeTable[178] = (char)'\u00b2';
		codeTable[179] = (char)'\u00b3';
		codeTable[180] = (char)'\u00b4';
		codeTable[181] = (char)'\u00b5';
		codeTable[182] = (char)'\u00b6';
		codeTable[183] = (char)'\u00b7';
		codeTable[184] = (char)'\u00b8';
		codeTable[185] = (char)'\u00b9';
		codeTable[186] = (char)'\u00ba';
		codeTable[187] = (char)'\u00bb';
		codeTable[188] = (char)'\u00bc';
		codeTable[189] = (char)'\u00bd';
		codeTable[190] = (char)'\u00be';
		codeTable[191] = (char)'\u00bf';
		// C
		codeTable[192] = (char)'\u00c0';
		codeTable[193] = (char)'\u00c1';
		codeTable[194] = (char)'\u00c2';
		codeTable[195] = (char)'\u00c3';
		codeTable[196] = (char)'\u00c4';
		codeTable[197] = (char)'\u00c5';
		codeTable[198] = (char)'\u00c6';
		codeTable[199] = (char)'\u00c7';
		codeTable[200] = (char)'\u00c8';
		codeTable[201] = (char)'\u00c9';
		codeTable[202] = (char)'\u00ca';
		codeTable[203] = (char)'\u00cb';
		codeTable[204] = (char)'\u00cc';
		codeTable[205] = (char)'\u00cd';
		codeTable[206] = (char)'\u00ce';
		codeTable[207] = (char)'\u00cf';
		// D
		codeTable[208] = (char)'\u00d0';
		codeTable[209] = (char)'\u00d1';
		codeTable[210] = (char)'\u00d2';
		codeTable[211] = (char)'\u00d3';
		codeTable[212] = (char)'\u00d4';
		codeTable[213] = (char)'\u00d5';
		codeTable[214] = (char)'\u00d6';
		codeTable[215] = (char)'\u00d7';
		codeTable[216] = (char)'\u00d8';
		codeTable[217] = (char)'\u00d9';
		codeTable[218] = (char)'\u00da';
		codeTable[219] = (char)'\u00db';
		codeTable[220] = (char)'\u00dc';
		codeTable[221] = (char)'\u00dd';
		codeTable[222] = (char)'\u00de';
		codeTable[223] = (char)'\u00df';
		// E
		codeTable[224] = (char)'\u00e0';
		codeTable[225] = (char)'\u00e1';
		codeTable[226] = (char)'\u00e2';
		codeTable[227] = (char)'\u00e3';
		codeTable[228] = (char)'\u00e4';
		codeTable[229] = (char)'\u00e5';
		codeTable[230] = (char)'\u00e6';
		codeTable[231] = (char)'\u00e7';
		codeTable[232] = (char)'\u00e8';
		codeTable[233] = (char)'\u00e9';
		codeTable[234] = (char)'\u00ea';
		codeTable[235] = (char)'\u00eb';
		codeTable[236] = (char)'\u00ec';
		codeTable[237] = (char)'\u00ed';
		codeTable[238] = (char)'\u00ee';
		codeTable[239] = (char)'\u00ef';
		// F
		codeTable[240] = (char)'\u00f0';
		codeTable[241] = (char)'\u00f1';
		codeTable[242] = (char)'\u00f2';
		codeTable[243] = (char)'\u00f3';
		codeTable[244] = (char)'\u00f4';
		codeTable[245] = (char)'\u00f5';
		codeTable[246] = (char)'\u00f6';
		codeTable[247] = (char)'\u00f7';
		codeTable[248] = (char)'\u00f8';
		codeTable[249] = (char)'\u00f9';
		codeTable[250] = (char)'\u00fa';
		codeTable[251] = (char)'\u00fb';
		codeTable[252] = (char)'\u00fc';
		codeTable[253] = (char)'\u00fd';
		codeTable[254] = (char)'\u00fe';
		codeTable[255] = (char)'\u00ff';
		// Extended
		codeTable[256] = (char)59392;
	}
	
	/**
	 * Created after the static block, so codeTable is filled before the constructor hands it to
	 * the superclass.
	 */
	private static final PdfDocEncoding instance = new PdfDocEncoding();
	
	/**
	 * Prevent accidental instantiation
	 */
	private PdfDocEncoding() {
		super(codeTable, null, "PDFDocEncoding");
	}
	
	public static PdfDocEncoding getInstance() {
		return instance;
	}
	
	/**
	 * Always encodes leniently, so undefined characters do not cause a null result.
	 */
	public static byte[] encode(String unicode) {
		return instance.encode(unicode, false);
	}
}
