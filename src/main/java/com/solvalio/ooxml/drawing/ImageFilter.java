/*
 * Turns one AWT image into another through a single apply call.
 */
package com.solvalio.ooxml.drawing;

import java.awt.Image;

public interface ImageFilter {

	Image apply(Image image);
}
