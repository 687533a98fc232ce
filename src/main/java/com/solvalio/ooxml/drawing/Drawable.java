/*
 * Something that paints into a Graphics2D at a requested size and reports integer dimensions.
 */
package com.solvalio.ooxml.drawing;

import java.awt.Graphics2D;

public interface Drawable {

    void draw(Graphics2D g2d, float width, float height);

    int getHeight();

    int getWidth();
}
