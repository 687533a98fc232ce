/*
 * Backs a FontContext with a PdfFontResource: the descriptor's class picks a FontType, and that
 * type plus the font dictionary decide the match result. getMatchable calls getFontType first, so
 * a descriptor that cannot be classified makes both methods throw. The node filter and name source
 * are returned as null.
 */
package com.solvalio.tb.filter;

import com.solvalio.font3.EmbeddedFont;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.SimpleFont2;
import com.solvalio.font3.SymbolicFontSettings;
import com.solvalio.font3.Type3Font;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.tb.pdfa.font.CidFontAccess;
import com.solvalio.util.LicenseValidator;

public class FontContextImpl implements FontContext {

    private PdfFontResource fontResource;

    public FontContextImpl(PdfFontResource fontResource) {
        this.fontResource = fontResource;
    }

    @Override
    public void accept(Validator validator) throws PDFException {
        validator.validate(this);
    }

    @Override
    public NodeFilter getNodeFilter() {
        return null;
    }

    @Override
    public FontType getFontType() throws PDFException {
        // The first instanceof that holds wins, so reordering these checks changes the result for
        // a descriptor that matches more than one class.
        FontBase2 fontBase = fontResource.getDescriptor();
        if(fontBase instanceof SimpleFont2) {
            return FontType.Type0;
        }
        if(fontBase instanceof SymbolicFontSettings) {
            return FontType.Type2;
        }
        if(fontBase instanceof EmbeddedFont) {
            return FontType.Type1;
        }
        if(fontBase instanceof Type3Font) {
            return FontType.Type3;
        }
        // When no class matches, a RuntimeException wrapping this exception goes to
        // LicenseValidator.rethrowIfDev; if that call returns, the PDFException itself is thrown.
        PDFException e = new PDFException("Could not determine the font's type: " + fontBase.getDisplayName());
        LicenseValidator.rethrowIfDev(new RuntimeException(e));
        throw e;
    }

    @Override
    public FontNameSource getFontNameSource() {
        return null;
    }

    @Override
    public Matchable getMatchable() throws PDFException {
        FontType fontType = getFontType();
        // Example: a SimpleFont2 descriptor gives Type0, so the dictionary is then read for a
        // CID-to-GID map; Type1 and Type3 skip that read.
        if(fontType == FontType.Type0 || fontType == FontType.Type2) {
            CidFontAccess fontAccess = new CidFontAccess(fontResource.getDictionary());
            // A Type0 or Type2 font matches only if its dictionary yields a CID-to-GID map.
            if(fontAccess.getCidToGidMap() != null) {
                // Each call builds a new Matchable with a fixed answer.
                return new Matchable() {
                    @Override
                    public boolean isMatch() {
                        return true;
                    }
                };
            }
        }
        // Every other case, including Type0 or Type2 without a map, does not match.
        return new Matchable() {
            @Override
            public boolean isMatch() {
                return false;
            }
        };

    }
}
