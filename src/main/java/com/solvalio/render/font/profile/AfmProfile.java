package com.solvalio.render.font.profile;

import com.solvalio.font3.FontDescriptor;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;

/**
 * Font descriptor of one of the 14 standard fonts, filled from the font's AFM metrics file found
 * on the class path. When no AFM file is there, the descriptor keeps the name and the flags only.
 */
public abstract class AfmProfile extends FontDescriptor {

	/** Folder on the class path that holds the standard 14 AFM files. */
	public static final String AFM_FOLDER = "/org/apache/pdfbox/resources/afm/";

	private boolean metricsLoaded;

	protected AfmProfile(String postScriptName, String family, boolean fixedPitch, boolean serif, boolean symbolic) {
		fontName = postScriptName;
		fontFamily = family;
		missingWidth = -1;
		int f = 0;
		if (fixedPitch) {
			f |= FIXED_PITCH;
		}
		if (serif) {
			f |= SERIF;
		}
		// Exactly one of SYMBOLIC and NONSYMBOLIC is always set.
		f |= symbolic ? SYMBOLIC : NONSYMBOLIC;
		flags = f;
		// Without the resource, metricsLoaded stays false and only the name and flags are set.
		try (InputStream in = AfmProfile.class.getResourceAsStream(AFM_FOLDER + postScriptName + ".afm")) {
			if (in != null) {
				readAfm(in);
				metricsLoaded = true;
			}
		} catch (IOException e) {
			// On a read error, the values read up to that point stay in the descriptor.
			metricsLoaded = false;
		}
		// Set after the AFM file is read, from the rounded angle, so a small angle that rounds to
		// 0 does not set ITALIC.
		if (italicAngle != 0) {
			flags |= ITALIC;
		}
	}

	/** True when the AFM file was found and read. */
	public boolean hasMetrics() {
		return metricsLoaded;
	}

	/**
	 * Reads the header values and the character widths (for the average and largest width) of an
	 * AFM file.
	 */
	private void readAfm(InputStream in) throws IOException {
		// ISO-8859-1 maps every byte to one char, so reading never fails on bytes that do not
		// decode.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
		long widthSum = 0;
		int widthCount = 0;
		String line;
		while ((line = reader.readLine()) != null) {
			StringTokenizer tok = new StringTokenizer(line, " \t");
			if (!tok.hasMoreTokens()) {
				continue;
			}
			String key = tok.nextToken();
			try {
				if (key.equals("FamilyName")) {
					// The family is the rest of the line, since it may contain spaces; 10 is the
					// length of "FamilyName".
					fontFamily = line.substring(line.indexOf("FamilyName") + 10).trim();
				} else if (key.equals("Weight") && tok.hasMoreTokens()) {
					String w = tok.nextToken();
					// Only "Bold" gives 700; any other weight gives 400.
					fontWeight = w.equalsIgnoreCase("Bold") ? 700 : 400;
				} else if (key.equals("ItalicAngle")) {
					italicAngle = (int) Math.round(Double.parseDouble(tok.nextToken()));
				} else if (key.equals("FontBBox")) {
					// The values are truncated toward zero, and the box is stored as origin and
					// size: "-166 -225 1000 931" gives x -166, y -225, width 1166, height 1156.
					int x0 = (int) Double.parseDouble(tok.nextToken());
					int y0 = (int) Double.parseDouble(tok.nextToken());
					int x1 = (int) Double.parseDouble(tok.nextToken());
					int y1 = (int) Double.parseDouble(tok.nextToken());
					setBounds(new Rectangle(x0, y0, x1 - x0, y1 - y0));
				} else if (key.equals("CapHeight")) {
					capHeight = (int) Double.parseDouble(tok.nextToken());
				} else if (key.equals("XHeight")) {
					xHeight = (int) Double.parseDouble(tok.nextToken());
				} else if (key.equals("Ascender")) {
					ascent = (int) Double.parseDouble(tok.nextToken());
				} else if (key.equals("Descender")) {
					descent = (int) Double.parseDouble(tok.nextToken());
				} else if (key.equals("StdHW")) {
					stemH = (int) Double.parseDouble(tok.nextToken());
				} else if (key.equals("StdVW")) {
					stemV = Double.parseDouble(tok.nextToken());
				} else if (key.equals("C")) {
					// "C 32 ; WX 278 ; N space ; B 0 0 0 0 ;"
					int wx = line.indexOf("WX ");
					if (wx >= 0) {
						StringTokenizer wt = new StringTokenizer(line.substring(wx + 3), " ;");
						int width = (int) Double.parseDouble(wt.nextToken());
						widthSum += width;
						widthCount++;
						if (width > maxWidth) {
							maxWidth = width;
						}
					}
				}
			} catch (RuntimeException e) {
				// A malformed line is skipped; the other values are still read.
			}
		}
		if (widthCount > 0) {
			// Integer division: a sum of 100 over 3 widths gives 33. With no widths, avgWidth is
			// not changed.
			avgWidth = (int) (widthSum / widthCount);
		}
	}
}
