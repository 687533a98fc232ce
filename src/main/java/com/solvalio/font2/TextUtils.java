/*
 * Static string-comparison helpers and a text-color picker: longest matching character run via
 * sliding alignments, edit distance via a dynamic-programming table, and black or white chosen
 * from weighted RGB.
 */
package com.solvalio.font2;

import java.awt.Color;

public class TextUtils {
	
	public static int longestCommonSubstring(String seq1, String seq2) {
		String containing=seq1;
		String containee=seq2;
		// After the swap containing is the shorter string (or equal length), containee the longer.
		if (containing.length()>containee.length()) {
			String temp=containing;
			containing=containee;
			containee=temp;
		}
		int max=0;
		// Each offset is tried in both directions, the short string slid along the long one and
		// the reverse. E.g. "abcd" against "xbc" at offset 0 matches b and c, giving 2.
		for (int i=0; i<containee.length(); i++) {
			int candidate=commonRunLength(containee, containing, i);
			max=Math.max(candidate, max);
			max=Math.max(commonRunLength(containing, containee, i), max);
		}
		return max;
	}

	
	/**
	 * Longest run of equal characters when containing starts at position low of containee; a
	 * negative clipped length runs no iterations and returns 0.
	 */
	private static int commonRunLength(String containee, String containing,
			int low) {
		int len=containing.length();
		// Clipping keeps low+i inside containee.
		if (low+len>containee.length()) {
			len=containee.length()-low;
		}
		int run=0;
		int max=0;
		for (int i=0; i<len; i++) {
			if (containee.charAt(low+i)==containing.charAt(i)) {
				run++;
			} else {
				max=Math.max(max, run);
				run=0;
			}
		}
		return Math.max(max, run);
	}


	/**
	 * Uses insertions, deletions and single-character substitutions, each costing 1, with an (m+1)
	 * by (n+1) table; e.g. "cat" and "cut" give 1.
	 */
	public static int levenshteinDistance(String seq1, String seq2) {
		// Matrix is rows=s1.length()+1
		// row[0]=[0,1,2,3,4,...]
		// col[0]=[0,1,2,3,4...]
		// The final element is the distance
		int[][] matrix=new int[seq1.length()+1][seq2.length()+1];
		for (int i=0; i<matrix.length; i++) {
			matrix[i][0]=i;
		}
		for (int i=0; i<matrix[0].length; i++) {
			matrix[0][i]=i;
		}
		for (int row=1; row<matrix.length; row++) {
			for (int col=1; col<matrix[0].length; col++) {
				int deletion=matrix[row-1][col]+1;
				int insertion=matrix[row][col-1]+1;
				int substitution=matrix[row-1][col-1];
				if (seq1.charAt(row-1)!=seq2.charAt(col-1)) {
					substitution++;
				}
				int min=Math.min(deletion, Math.min(insertion, substitution));
				matrix[row][col]=min;
			}
		}
		
		// With an empty seq1 the table has one row, so the result is seq2's length.
		return matrix[matrix.length-1][matrix[0].length-1];
	}


	/**
	 * Returns black or white, whichever contrasts better with the supplied color.
	 */
	public static Color contrastingTextColor(Color background) {
		// null is treated as white, which scores 4335 and yields black.
		if (background==null) {
			background=Color.white;
		}
		// Weights sum to 17: pure red scores 1275 and gets white text, yellow scores 3825 and gets
		// black.
		int score=background.getRed()*5+background.getGreen()*10+background.getBlue()*2;
		// Light from a weighted brightness of 128 (of 255) up: 17*128.
		if (score>=2176) {
			return Color.black;
		}
		return Color.white;
	}


}
