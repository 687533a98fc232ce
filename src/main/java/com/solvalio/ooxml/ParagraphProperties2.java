/*
 * Read-only view of parsed paragraph properties: ids, shapes, flags, visibility, title, margins,
 * layout, effect and fill lists, and a Float rotation.
 */
package com.solvalio.ooxml;

import java.util.List;

public interface ParagraphProperties2 {
    List<Long> getIds();

    List<ShapeInfo> getShapes();

    VisibilityFlags getFlags();

    boolean isVisible();

    String getTitle();

    LengthSet getMargins();

    PageSetup getLayout();

    List<MergeCell> getEffects();

    HeaderFooter getBackground();

    List<Column> getFills();

    Float getRotation();
}
