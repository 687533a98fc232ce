/*
 * Matches when the font's own name source and its node filter's name source report the same
 * getName value.
 */
package com.solvalio.tb.filter;

public class DescriptionEqualsCheck implements Filter {

    public static DescriptionEqualsCheck INSTANCE = new DescriptionEqualsCheck();

    private DescriptionEqualsCheck() {
    }

    @Override
    public boolean matches(FontContext nodeFilter) {
        FontNameSource source = nodeFilter.getFontNameSource();
        FontNameSource otherSource = nodeFilter.getNodeFilter().getFontNameSource();

        String name = source.getName();
        String otherName = otherSource.getName();
        // A null own name never matches, even if the other name is also null.
        if(name != null && name.equals(otherName)) {
            return true;

        }
        return false;
    }
}
