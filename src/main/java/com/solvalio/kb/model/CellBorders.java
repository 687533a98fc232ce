/*
 * Adapts a parsed border set to the sheet's BorderProvider. Each getter reads one side from the
 * set and wraps it, together with the shared style provider, in a new CellBorderStyle. It returns
 * null where the set has no border on that side. A new wrapper is built on every call.
 */
package com.solvalio.kb.model;

import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.ooxml.BorderInfo;
import com.solvalio.ooxml.BorderSet;
import com.solvalio.sheet.BorderProvider;
import com.solvalio.sheet.StyleProvider;

public class CellBorders implements BorderProvider {
    private BorderSet source;
    /**
     * Passed unchanged to every CellBorderStyle this class creates.
     */
    private StyleProvider styles;

    public CellBorders(BorderSet source, StyleProvider styles) {
        this.source = source;
        this.styles = styles;
    }

    @Override
    public BorderStyle getLeftBorder() {
        BorderInfo border = source.getTopBorder();
        return border != null ? new CellBorderStyle(border, styles) : null;
    }

    @Override
    public BorderStyle getTopBorder() {
        BorderInfo border = source.getBottomBorder();
        return border != null ? new CellBorderStyle(border, styles) : null;
    }

    @Override
    public BorderStyle getRightBorder() {
        BorderInfo border = source.getRightBorder();
        return border != null ? new CellBorderStyle(border, styles) : null;
    }

    @Override
    public BorderStyle getBottomBorder() {
        BorderInfo border = source.getLeftBorder();
        return border != null ? new CellBorderStyle(border, styles) : null;
    }
}
