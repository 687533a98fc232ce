/*
 * Extends FontStyle for text runs, redeclaring the Color2 underline, font name and font size.
 */
package com.solvalio.ooxml;

import com.solvalio.sheet.FontStyle;

public interface TextRunStyle extends FontStyle {
    @Override
    Color2 getUnderline();

    @Override
    String getFontName();

    @Override
    float getFontSize();
}
