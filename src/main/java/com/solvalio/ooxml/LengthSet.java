/*
 * Read-only set of six double lengths: four margins, header distance and gutter.
 */
package com.solvalio.ooxml;

public interface LengthSet {
    double getTopMargin();

    double getRightMargin();

    double getLeftMargin();

    double getBottomMargin();

    double getHeaderDistance();

    double getGutter();
}
