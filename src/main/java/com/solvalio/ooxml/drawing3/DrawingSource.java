/*
 * Supplies a sheet's drawings: renderables for a cell range, their image and geometry resources,
 * the package part to load from, and the furthest anchored cell.
 */
package com.solvalio.ooxml.drawing3;

import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.packaging.PackagePart;
import com.solvalio.sheet.Worksheet;

import java.awt.Dimension;
import java.util.List;

public interface DrawingSource
{
	List<Renderable> getAnchors(int startRow, int startCol, int endRow, int endCol, Worksheet ws) throws OfficeException;

	DrawingResources asSource();

	void setPackagePart(PackagePart part);

	Dimension getExtent(Worksheet worksheet);

}
