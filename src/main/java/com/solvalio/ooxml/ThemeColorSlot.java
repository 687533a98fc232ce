/*
 * Lists twelve theme color slots in a fixed order. Each slot's index runs from 0 to 11, equals its
 * ordinal, and comes with a short label such as dk1 or accent1. getIndex and getLabel return these
 * values.
 */
package com.solvalio.ooxml;

/**
 * Enum representing the slots in a theme color scheme.
 */
public enum ThemeColorSlot {
    Dark1(0, "dk1"),
    Light1(1, "lt1"),
    Dark2(2, "dk2"),
    Light2(3, "lt2"),
    Accent1(4, "accent1"),
    Accent2(5, "accent2"),
    Accent3(6, "accent3"),
    Accent4(7, "accent4"),
    Accent5(8, "accent5"),
    Accent6(9, "accent6"),
    Hyperlink(10, "hlink"),
    FollowedHyperlink(11, "folHlink");

    private final int index;
    private final String label;

    ThemeColorSlot(int index, String label) {
        this.index = index;
        this.label = label;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }
}
