/*
 * Holds colour data shared across the program: an 8x5 grid of fixed colours, indexed [column][row]
 * and filled once when the class loads, and a Vector of recently used colours that starts empty.
 * Both getters return the live objects, so any change a caller makes is seen by every other
 * caller.
 */
package com.solvalio.editing;

import java.awt.Color;
import java.util.Vector;

/**
 * A fixed color palette, plus the list of recently used colors.
 */
public class ColorPalette {

	/**
	 * The first index (0 to 7) picks the column and the second (0 to 4) picks the row, matching
	 * the row comments in initPalette.
	 */
	private static final Color[][] palette = new Color[8][5];
	/**
	 * Nothing in this class ever adds to it; it holds whatever callers put into the shared Vector.
	 */
	private static Vector<Color> recentColors;
	
	static {
		// Runs once when the class loads, so both getters always return objects that already
		// exist.
		initPalette();
		recentColors = new Vector<Color>();
	}

	private static void initPalette() {
		// First row.
		palette[0][0] = new Color( 0  ,  0,   0);
		// Going down the columns, rows generally get lighter: top-left is black and bottom-right
		// is white.
		palette[1][0] = new Color( 170,  64,  0);
		palette[2][0] = new Color( 64,   64,  0);
		palette[3][0] = new Color( 0,    64,  0);
		palette[4][0] = new Color( 0,    64,  85);
		palette[5][0] = new Color( 0,    0,   128);
		palette[6][0] = new Color( 64,   64,  170);
		palette[7][0] = new Color( 64,   64,  64);

		// Second row
		palette[0][1] = new Color( 128,  0,   0);
		palette[1][1] = new Color( 255,  85,  0);
		palette[2][1] = new Color( 128,  128, 0);
		palette[3][1] = new Color( 0,    170, 0);
		palette[4][1] = new Color( 0,    128, 128);
		palette[5][1] = new Color( 0,    0,   255);
		palette[6][1] = new Color( 85,   85,  170);
		palette[7][1] = new Color( 128,  128, 128);
		
		// Third row
		palette[0][2] = new Color( 255,  0,   0);
		palette[1][2] = new Color( 255,  170, 0);
		palette[2][2] = new Color( 170,  191, 0);
		palette[3][2] = new Color( 64,   170, 85);
		palette[4][2] = new Color( 64,   191, 191);
		palette[5][2] = new Color( 64,   85,  255);
		palette[6][2] = new Color( 128,  0,   128);
		palette[7][2] = new Color( 170,  170, 170);
		
		// Fourth row
		palette[0][3] = new Color( 255,  0,   255);
		palette[1][3] = new Color( 255,  191, 0);
		palette[2][3] = new Color( 255,  255, 0);	
		palette[3][3] = new Color( 0,    255, 0);
		palette[4][3] = new Color( 0,    255, 255);	
		palette[5][3] = new Color( 0,    191, 255);	
		palette[6][3] = new Color( 170,  64,  85);
		palette[7][3] = new Color( 191,  191, 191);
		
		// Fifth row
		palette[0][4] = new Color( 255,  170, 191);	
		palette[1][4] = new Color( 255,  191, 170);	
		palette[2][4] = new Color( 255,  255, 170);	
		palette[3][4] = new Color( 191,  255, 191);	
		palette[4][4] = new Color( 191,  255, 255);	
		palette[5][4] = new Color( 170,  191, 255);	
		palette[6][4] = new Color( 191,  170, 255);	
		palette[7][4] = new Color( 255,  255, 255);
	}
	
	/**
	 * @return the color palette
	 */
	public static Color[][] getPalette() {
		// The live array is returned, not a copy; writing into it changes the palette for
		// everyone.
		return palette;
	}
	
	/**
	 * @return the recently used colors
	 */
	public static Vector<Color> getRecentColors() {
		return recentColors;
	}
}
