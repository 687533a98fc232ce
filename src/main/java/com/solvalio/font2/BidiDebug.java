/*
 * Prints a java.text.Bidi analysis to standard output for debugging. It first prints a header with
 * the base level and whether the base direction is right-to-left, then one line per run with its
 * index, level and covered substring.
 */
package com.solvalio.font2;

import java.text.Bidi;

public class BidiDebug {
	
	public static void printBidiRuns(Bidi bidi, String text, String tag) {
		boolean isBidiDefaultRTL = !bidi.baseIsLeftToRight();
		int baseL = bidi.getBaseLevel();

		System.out.println(tag + "  bidi: baseLev = " + baseL + ", defaultRTL=" + (isBidiDefaultRTL ? "true" : "false"));
		
		for (int i = 0; i < bidi.getRunCount(); i++) {
			// With a right-to-left base the runs are visited last to first, so three runs print as
			// indices 2, 1, 0.
			int runIndex = isBidiDefaultRTL ? bidi.getRunCount() - i - 1 : i;

			int runStart = bidi.getRunStart(runIndex);
			int runLimit = bidi.getRunLimit(runIndex);
			String font = text.substring(runStart, runLimit);
			int runLevel = bidi.getRunLevel(runIndex);
			
			String prefix = "";
			if (tag != null)
				prefix += tag + "   ";
			System.out.println(prefix + "    ["+ runIndex + "] lv=" + runLevel + ", txt='" + font + "'");
		}
	}
}
