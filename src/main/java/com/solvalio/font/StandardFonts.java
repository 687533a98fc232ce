/*
 * Builds four shared font-metric records in a static initializer: plain, bold, italic and
 * bold-italic. Each pairs a sansserif java.awt.Font of size 1 with fixed ascent and descent values
 * and a width table. Only the plain table is filled. The other three point at the same array, so
 * widths are identical across styles, and a change to one table changes all four. The fields are
 * set once, when the class is first loaded, and callers read them directly with no accessor or
 * copy in between.
 */
package com.solvalio.font;

import java.awt.Font;

public class StandardFonts {
	/**
	 * Public, static and non-final: any code can replace these records or edit their fields, and
	 * every reader sees the change because there is one instance of each.
	 */
	public static FontMetrics2 plain, bold, italic, boldItalic;

	static {
		// Plain must be built before the others, because they read plain.widths when they are set
		// up.
		plain = new FontMetrics2();
		// Plain uses the same values for max and normal ascent and descent, while the other styles
		// give larger max values than normal ones.
		plain.maxAscent = 820;
		plain.maxDescent = 143;
		plain.ascent = 820;
		plain.descent = 143;
		plain.font = new Font("sansserif", Font.PLAIN, 1);
		// The array has 256 entries, indexes 0 to 255. Java zero-fills new int arrays, so every
		// index not assigned below, including 0 to 31, keeps a width of 0.
		plain.widths = new int[256];
		// Assignments run in ascending index order from 32. The entries that stay at 0 are 127,
		// 142 to 160, 240 and 255.
		plain.widths[32] = 278;
		plain.widths[33] = 974;
		plain.widths[34] = 961;
		plain.widths[35] = 974;
		plain.widths[36] = 980;
		plain.widths[37] = 719;
		plain.widths[38] = 789;
		plain.widths[39] = 790;
		plain.widths[40] = 791;
		plain.widths[41] = 690;
		plain.widths[42] = 960;
		plain.widths[43] = 939;
		plain.widths[44] = 549;
		plain.widths[45] = 855;
		plain.widths[46] = 911;
		plain.widths[47] = 933;
		plain.widths[48] = 911;
		plain.widths[49] = 945;
		plain.widths[50] = 974;
		plain.widths[51] = 755;
		plain.widths[52] = 846;
		plain.widths[53] = 762;
		plain.widths[54] = 761;
		plain.widths[55] = 571;
		plain.widths[56] = 677;
		plain.widths[57] = 763;
		plain.widths[58] = 760;
		plain.widths[59] = 759;
		plain.widths[60] = 754;
		plain.widths[61] = 494;
		plain.widths[62] = 552;
		plain.widths[63] = 537;
		plain.widths[64] = 577;
		plain.widths[65] = 692;
		plain.widths[66] = 786;
		plain.widths[67] = 788;
		plain.widths[68] = 788;
		plain.widths[69] = 790;
		plain.widths[70] = 793;
		plain.widths[71] = 794;
		plain.widths[72] = 816;
		plain.widths[73] = 823;
		plain.widths[74] = 789;
		plain.widths[75] = 841;
		plain.widths[76] = 823;
		plain.widths[77] = 833;
		plain.widths[78] = 816;
		plain.widths[79] = 831;
		plain.widths[80] = 923;
		plain.widths[81] = 744;
		plain.widths[82] = 723;
		plain.widths[83] = 749;
		plain.widths[84] = 790;
		plain.widths[85] = 792;
		plain.widths[86] = 695;
		plain.widths[87] = 776;
		plain.widths[88] = 768;
		plain.widths[89] = 792;
		plain.widths[90] = 759;
		plain.widths[91] = 707;
		plain.widths[92] = 708;
		plain.widths[93] = 682;
		plain.widths[94] = 701;
		plain.widths[95] = 826;
		plain.widths[96] = 815;
		plain.widths[97] = 789;
		plain.widths[98] = 789;
		plain.widths[99] = 707;
		plain.widths[100] = 687;
		plain.widths[101] = 696;
		plain.widths[102] = 689;
		plain.widths[103] = 786;
		plain.widths[104] = 787;
		plain.widths[105] = 713;
		plain.widths[106] = 791;
		plain.widths[107] = 785;
		plain.widths[108] = 791;
		plain.widths[109] = 873;
		plain.widths[110] = 761;
		plain.widths[111] = 762;
		plain.widths[112] = 762;
		plain.widths[113] = 759;
		plain.widths[114] = 759;
		plain.widths[115] = 892;
		plain.widths[116] = 892;
		plain.widths[117] = 788;
		plain.widths[118] = 784;
		plain.widths[119] = 438;
		plain.widths[120] = 138;
		plain.widths[121] = 277;
		plain.widths[122] = 415;
		plain.widths[123] = 392;
		plain.widths[124] = 392;
		plain.widths[125] = 668;
		plain.widths[126] = 668;
		plain.widths[128] = 390;
		plain.widths[129] = 390;
		plain.widths[130] = 317;
		plain.widths[131] = 317;
		plain.widths[132] = 276;
		plain.widths[133] = 276;
		plain.widths[134] = 509;
		plain.widths[135] = 509;
		plain.widths[136] = 410;
		plain.widths[137] = 410;
		plain.widths[138] = 234;
		plain.widths[139] = 234;
		plain.widths[140] = 334;
		plain.widths[141] = 334;
		plain.widths[161] = 732;
		plain.widths[162] = 544;
		plain.widths[163] = 544;
		plain.widths[164] = 910;
		plain.widths[165] = 667;
		plain.widths[166] = 760;
		plain.widths[167] = 760;
		plain.widths[168] = 776;
		plain.widths[169] = 595;
		plain.widths[170] = 694;
		plain.widths[171] = 626;
		plain.widths[172] = 788;
		plain.widths[173] = 788;
		plain.widths[174] = 788;
		plain.widths[175] = 788;
		plain.widths[176] = 788;
		plain.widths[177] = 788;
		plain.widths[178] = 788;
		plain.widths[179] = 788;
		plain.widths[180] = 788;
		plain.widths[181] = 788;
		plain.widths[182] = 788;
		plain.widths[183] = 788;
		plain.widths[184] = 788;
		plain.widths[185] = 788;
		plain.widths[186] = 788;
		plain.widths[187] = 788;
		plain.widths[188] = 788;
		plain.widths[189] = 788;
		plain.widths[190] = 788;
		plain.widths[191] = 788;
		plain.widths[192] = 788;
		plain.widths[193] = 788;
		plain.widths[194] = 788;
		plain.widths[195] = 788;
		plain.widths[196] = 788;
		plain.widths[197] = 788;
		plain.widths[198] = 788;
		plain.widths[199] = 788;
		plain.widths[200] = 788;
		plain.widths[201] = 788;
		plain.widths[202] = 788;
		plain.widths[203] = 788;
		plain.widths[204] = 788;
		plain.widths[205] = 788;
		plain.widths[206] = 788;
		// Indexes 172 through 211 all share the value 788.
		plain.widths[207] = 788;
		plain.widths[208] = 788;
		plain.widths[209] = 788;
		plain.widths[210] = 788;
		plain.widths[211] = 788;
		plain.widths[212] = 894;
		plain.widths[213] = 838;
		plain.widths[214] = 1016;
		plain.widths[215] = 458;
		plain.widths[216] = 748;
		plain.widths[217] = 924;
		plain.widths[218] = 748;
		plain.widths[219] = 918;
		plain.widths[220] = 927;
		plain.widths[221] = 928;
		plain.widths[222] = 928;
		plain.widths[223] = 834;
		plain.widths[224] = 873;
		plain.widths[225] = 828;
		plain.widths[226] = 924;
		plain.widths[227] = 924;
		plain.widths[228] = 917;
		plain.widths[229] = 930;
		plain.widths[230] = 931;
		plain.widths[231] = 463;
		plain.widths[232] = 883;
		plain.widths[233] = 836;
		plain.widths[234] = 836;
		plain.widths[235] = 867;
		plain.widths[236] = 867;
		plain.widths[237] = 696;
		plain.widths[238] = 696;
		plain.widths[239] = 874;
		plain.widths[241] = 874;
		plain.widths[242] = 760;
		plain.widths[243] = 946;
		plain.widths[244] = 771;
		plain.widths[245] = 865;
		plain.widths[246] = 771;
		plain.widths[247] = 888;
		plain.widths[248] = 967;
		plain.widths[249] = 888;
		plain.widths[250] = 831;
		plain.widths[251] = 873;
		plain.widths[252] = 927;
		plain.widths[253] = 970;
		plain.widths[254] = 918;

		// Bold reuses the sansserif family with Font.BOLD, and only its vertical metrics differ
		// from plain.
		bold = new FontMetrics2();
		bold.maxAscent = 962;
		bold.maxDescent = 228;
		bold.ascent = 718;
		bold.descent = 207;
		bold.font = new Font("sansserif", Font.BOLD, 1);
		// Assigns the reference, not a copy: bold, italic and bold-italic all read and write
		// plain's array.
		bold.widths = plain.widths;

		// Italic has the same ascent and descent as bold but smaller max values, 931 and 225
		// against 962 and 228.
		italic = new FontMetrics2();
		italic.maxAscent = 931;
		italic.maxDescent = 225;
		italic.ascent = 718;
		italic.descent = 207;
		italic.font = new Font("sansserif", Font.ITALIC, 1);
		italic.widths = plain.widths;

		// Bold-italic repeats bold's four vertical values exactly.
		boldItalic = new FontMetrics2();
		boldItalic.maxAscent = 962;
		boldItalic.maxDescent = 228;
		boldItalic.ascent = 718;
		boldItalic.descent = 207;
		// Font.BOLD and Font.ITALIC are separate bits, 1 and 2, so their sum 3 equals BOLD |
		// ITALIC.
		boldItalic.font = new Font("sansserif", Font.BOLD + Font.ITALIC, 1);
		boldItalic.widths = plain.widths;

	}

}
