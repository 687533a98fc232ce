/*
 * A plain border style: black, thickness 1, no spacing and never double. The width given to the
 * constructor (1 by default) is reported as its style code. Each create method builds a painter
 * object from these values plus the coordinates, row, column, span and master grid passed in. So
 * every line drawn from one instance looks the same.
 */
package com.solvalio.kb.model;

import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.ib.border.BorderLine;
import com.solvalio.ib.border.CellBorderGrid;
import com.solvalio.ib.border.DoubleBorderPainter;
import com.solvalio.ib.border.HorizontalDoubleBorder;
import com.solvalio.ib.border.VerticalDoubleBorder;

import java.awt.Color;

public class SolidLineStyle implements BorderStyle {
    /**
     * Starts false and is set only by clear(), so isVisible returns false until clear has been
     * called; nothing sets it back.
     */
    private boolean filled = false;
    private int width = 1;

    public SolidLineStyle(int width) {
        this.width = width;
    }

    public SolidLineStyle() {
        this(1);
    }

    @Override
    public Color getColor() {
        return Color.black;
    }

    @Override
    public float getThickness() {
        return 1f;
    }

    @Override
    public float getSpacing() {
        return 0f;
    }

    @Override
    public boolean isVisible() {
        return filled;
    }

    @Override
    public boolean isDouble() {
        return false;
    }

    @Override
    public int getStyle() {
        return width;
    }

    @Override
    public BorderLine createLine(float x1, float y1, float x2, int row, int column,
                                   int span, CellBorderGrid master) {
        // BorderLine takes its arguments in the order color, x1, x2, thickness, y1, so x2 comes
        // before the thickness here.
        return new BorderLine(getColor(), x1, x2, getThickness(), y1, getStyle(), row, column, span, master);
    }

    @Override
    public VerticalDoubleBorder createVerticalDoubleBorder(float x, float y1, float y2, int row, int column,
                                      int span, CellBorderGrid master) {
        // The vertical border is given x, then y2 before the thickness and y1 after it.
        return new VerticalDoubleBorder(getColor(), x, y2, getThickness(), y1, getStyle(), row, column, span, master);
    }

    @Override
    public HorizontalDoubleBorder createHorizontalDoubleBorder(float y, float x1, float x2, int row, int column,
                                      int span, CellBorderGrid master) {
        return new HorizontalDoubleBorder(getColor(), y, x1, x2, getThickness(), getStyle(), row, column, span, master);
    }

    @Override
    public DoubleBorderPainter createDoubleBorderPainter(float x1, float y1, float x2, int row, int column,
                                         int span, CellBorderGrid master) {
        return new DoubleBorderPainter(getColor(), x1, y1, x2, getThickness(), getStyle(), row, column, span, master);
    }

    @Override
    public void clear() {
        filled = true;
    }
}
