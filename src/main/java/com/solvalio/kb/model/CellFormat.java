/*
 * Describes a cell that carries only formatting: it has no values, is never merged or locked,
 * aligns left and reports style id 0. Text color and the four borders come from the cell style
 * provider when one was given, and are null otherwise. The row and column given at construction
 * are stored once as a CellRef and returned unchanged as the reference.
 */
package com.solvalio.kb.model;

import com.solvalio.layout.ParagraphNode;
import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.text.Alignment;
import com.solvalio.sheet.CellData;
import com.solvalio.sheet.CellRef;
import com.solvalio.sheet.CellStyleProvider;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

public class CellFormat implements CellData {
    private CellStyleProvider style;
    private CellRef margins;

    public CellFormat(CellStyleProvider style, int row, int column) {
        this.style = style;
        this.margins = new CellRef(row, column);
    }

    /**
     * Returns the shared immutable empty list, so callers cannot add values through it.
     */
    @Override
    public List<? extends ParagraphNode> getValues() {
        return Collections.emptyList();
    }

    @Override
    public Color getTextColor() {
        return style != null ? style.getColor() : null;
    }

    @Override
    public BorderStyle getLeftBorder() {
        return style != null ? style.getLeftBorder() : null;
    }

    @Override
    public BorderStyle getTopBorder() {
        return style != null ? style.getTopBorder() : null;
    }

    @Override
    public BorderStyle getRightBorder() {
        return style != null ? style.getRightBorder() : null;
    }

    @Override
    public BorderStyle getBottomBorder() {
        return style != null ? style.getBottomBorder() : null;
    }

    @Override
    public CellRef getReference() {
        return margins;
    }

    @Override
    public boolean isMerged() {
        return false;
    }

    @Override
    public Alignment getFormat() {
        return Alignment.LEFT;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public long getStyleId() {
        return 0;
    }
}
