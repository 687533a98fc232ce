package com.solvalio.ooxml;

/**
 * The twelve color slots of a theme color scheme; a missing slot is null.
 */
public interface ColorScheme {

	/**
	 * A scheme may lack any slot, so each getter can return null.
	 */
	ColorSpec getDark1();

	ColorSpec getDark2();

	ColorSpec getLight1();

	ColorSpec getLight2();

	ColorSpec getAccent1();

	ColorSpec getAccent2();

	ColorSpec getAccent3();

	ColorSpec getAccent4();

	ColorSpec getAccent5();

	ColorSpec getAccent6();

	ColorSpec getHyperlink();

	ColorSpec getFollowedHyperlink();
}
