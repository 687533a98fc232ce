/*
 * Name data for a font: a name, a base name and an integer subtype.
 */
package com.solvalio.tb.filter;

public interface FontNameSource {

    String getName();

    String getBaseName();

    int getSubtype();
}
