/*
 * The four font kinds that FontContextImpl assigns from the descriptor class.
 */
package com.solvalio.tb.filter;

public enum FontType {
    Type0,
    Type1,
    Type2,
    Type3
}
