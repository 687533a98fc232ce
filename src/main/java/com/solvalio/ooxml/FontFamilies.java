package com.solvalio.ooxml;

import com.solvalio.document.DocumentInfo2;

/**
 * Font names per script range, as declared by DocumentInfo2.
 */
public interface FontFamilies extends DocumentInfo2 {
    @Override
    String getTypeface();

    @Override
    String getEastAsiaFont();

    @Override
    String getComplexScriptFont();

    @Override
    String getHighAnsiFont();
}
