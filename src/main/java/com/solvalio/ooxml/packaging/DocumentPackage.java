/*
 * Defines the two entry points into a package: its main document part and its core-properties
 * part.
 */
package com.solvalio.ooxml.packaging;

import com.solvalio.SpreadsheetException;

public interface DocumentPackage
{
	PackagePart getMainDocumentPart() throws SpreadsheetException;;
	PackagePart getCorePropertiesPart() throws SpreadsheetException;
}
