/*
 * Gives the top, bottom, left and right BorderInfo of one element.
 */
package com.solvalio.ooxml;

public interface BorderSet {
    BorderInfo getTopBorder();

    BorderInfo getBottomBorder();

    BorderInfo getLeftBorder();

    BorderInfo getRightBorder();
}
