/*
 * Turns single package part streams into model objects, one method per part: document parts, style
 * sheet, paragraph properties, relationships, theme and drawing. Every method reads one
 * InputStream and reports failure as SpreadsheetException.
 */
package com.solvalio.ooxml;

import com.solvalio.SpreadsheetException;
import com.solvalio.ooxml.drawing3.DrawingSource;

import java.io.InputStream;

public interface PackageParser {
    DocumentParts parseDocumentParts(InputStream is) throws SpreadsheetException;

    StyleSheet2 parseStyleSheet(InputStream is) throws SpreadsheetException;

    ParagraphProperties2 parseParagraphProperties(InputStream is) throws SpreadsheetException;

    SharedStringTable parseRelationships(InputStream is) throws SpreadsheetException;

    ThemeInfo parseTheme(InputStream is) throws SpreadsheetException;

    DrawingSource parseDrawing(InputStream is) throws SpreadsheetException;
}
