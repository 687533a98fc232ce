/*
 * Places a drawing by its top-left cell and a fixed size. getBounds starts from the worksheet
 * bounds of the from-marker cell, shifts them by the marker offsets and replaces the size with the
 * anchor's extent. The getters pass BaseAnchor the anchored picture, shape or group shape.
 */
package com.solvalio.ooxml.drawing3;

import com.solvalio.font2.Alignment;
import com.solvalio.office.OfficeException;
import org.docx4j.dml.CTPositiveSize2D;
import org.docx4j.dml.spreadsheetdrawing.CTGroupShape;
import org.docx4j.dml.spreadsheetdrawing.CTMarker;
import org.docx4j.dml.spreadsheetdrawing.CTOneCellAnchor;
import org.docx4j.dml.spreadsheetdrawing.CTPicture;
import org.docx4j.dml.spreadsheetdrawing.CTShape;
import com.solvalio.sheet.Worksheet;

import java.awt.geom.Rectangle2D;

public class OneCellAnchor extends BaseAnchor
{
	private CTOneCellAnchor anchor;

	public OneCellAnchor(CTOneCellAnchor anchor, Worksheet worksheet)
	{
		super(worksheet);
		this.anchor = anchor;
	}

	@Override
	public Rectangle2D getBounds(Worksheet worksheet) throws OfficeException
	{
		// Without a from marker, the anchor falls back to cell 0,0 with no offset.
		int colIdx = 0, rowIdx = 0;
		float colOff = 0, rowOff = 0;
		CTMarker startMarker = anchor.getFrom();
		if (startMarker != null)
		{
			colIdx = startMarker.getCol();
			rowIdx = startMarker.getRow();

			String str = String.valueOf(startMarker.getColOff());
			String str2 = String.valueOf(startMarker.getRowOff());
			if (str != null)
				colOff = Alignment.parseToPoints(str);
			if (str2 != null)
				rowOff = Alignment.parseToPoints(str2);
		}

		// Get the bounds of the specified cell
		Rectangle2D cellBounds = worksheet.getBounds(rowIdx, colIdx, rowIdx, colIdx);
		// Without an extent, the whole cell's bounds are returned and the marker offsets are not
		// applied.
		CTPositiveSize2D ext = anchor.getExt();
		if (ext != null)
		{
			// Size the bounds to the anchor's extent
			float w = ext.getCx() / 12700f;
			float h = ext.getCy() / 12700f;
			// Example: an extent of 1270000 by 635000 EMUs becomes 100 by 50 points, placed at the
			// cell's corner plus the offsets.
			cellBounds = new Rectangle2D.Double(cellBounds.getX() + colOff, cellBounds.getY() + rowOff, w, h);
		}

		return cellBounds;
	}

	@Override
	protected CTPicture getPicture()
	{
		return anchor.getPic();
	}

	@Override
	protected CTShape getShape()
	{
		return anchor.getSp();
	}

	@Override
	protected CTGroupShape getGroupShape()
	{
		return anchor.getGrpSp();
	}
}
