/*
 * Exposes seven typed lists from a parsed document package, one getter per list, as returned by
 * PackageParser.parseDocumentParts.
 */
package com.solvalio.ooxml;

import java.util.List;

public interface DocumentParts {
    List<TextRunStyle> getTextStyles();

    List<FillInfo> getShapes();

    List<CellFormat> getTables();

    List<BorderSet> getBorders();

    List<NumFmt> getHyperlinks();

    List<NamedStyle> getNotes();

    List<RgbColor> getComments();
}
