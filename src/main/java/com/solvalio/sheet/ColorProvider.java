/*
 * Exposes one AWT color through getColor.
 */
package com.solvalio.sheet;

import java.awt.Color;

public interface ColorProvider {
	Color getColor();

}
