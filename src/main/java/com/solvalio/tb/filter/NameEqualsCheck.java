/*
 * Matches when the font's own name source and its node filter's name source report the same base
 * name.
 */
package com.solvalio.tb.filter;

public class NameEqualsCheck implements Filter {

    public static NameEqualsCheck INSTANCE = new NameEqualsCheck();

    private NameEqualsCheck() {
    }

    @Override
    public boolean matches(FontContext nodeFilter) {
        FontNameSource source = nodeFilter.getFontNameSource();
        FontNameSource otherSource = nodeFilter.getNodeFilter().getFontNameSource();

        String name = source.getBaseName();
        String otherName = otherSource.getBaseName();
        // A null own base name never matches, even if the other base name is also null.
        if(name != null && name.equals(otherName)) {
            return true;

        }
        return false;
    }
}
