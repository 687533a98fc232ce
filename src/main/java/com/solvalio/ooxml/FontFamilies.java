package com.solvalio.ooxml;

import com.solvalio.document.DocumentInfo2;

/**
 * Document properties of a workbook package (author, title, subject, keywords), as declared by
 * DocumentInfo2.
 */
public interface FontFamilies extends DocumentInfo2 {
    @Override
    String getAuthor();

    @Override
    String getTitle();

    @Override
    String getSubject();

    @Override
    String getKeywords();
}
