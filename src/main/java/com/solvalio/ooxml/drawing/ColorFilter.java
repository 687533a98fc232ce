/*
 * Maps a base AWT color to a result color through one apply call.
 */
package com.solvalio.ooxml.drawing;

import java.awt.Color;

@SuppressWarnings("restriction")
public interface ColorFilter {

	Color apply(Color base);
}
