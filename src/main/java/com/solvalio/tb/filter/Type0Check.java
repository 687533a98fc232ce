/*
 * Singleton filter that is true only when the context's FontType is Type0.
 */
package com.solvalio.tb.filter;

import com.solvalio.pdf.PDFException;

public class Type0Check implements Filter {
    private static Type0Check instance = new Type0Check();

    public static Type0Check getInstance() {
        return instance;
    }

    private Type0Check() {
    }

    @Override
    public boolean matches(FontContext nodeFilter) throws PDFException {
        FontType subtype = nodeFilter.getFontType();
        // With FontContextImpl this means a SimpleFont2 descriptor; a font that cannot be
        // classified throws instead of returning false.
        if(FontType.Type0 == subtype) {
            return true;
        }
        return false;
    }
}
