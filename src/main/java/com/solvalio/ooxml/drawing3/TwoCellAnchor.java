/*
 * Places a drawing between two cell markers. getBounds takes the worksheet bounds of the range
 * from the start cell to the end cell. It then moves the top-left corner by the start offsets and
 * the bottom-right corner by the end offsets. The getters pass BaseAnchor the anchored picture,
 * shape or group shape.
 */
package com.solvalio.ooxml.drawing3;

import com.solvalio.font2.Alignment;
import com.solvalio.office.OfficeException;
import org.docx4j.dml.spreadsheetdrawing.CTGroupShape;
import org.docx4j.dml.spreadsheetdrawing.CTMarker;
import org.docx4j.dml.spreadsheetdrawing.CTPicture;
import org.docx4j.dml.spreadsheetdrawing.CTShape;
import org.docx4j.dml.spreadsheetdrawing.CTTwoCellAnchor;
import com.solvalio.sheet.Worksheet;

import java.awt.geom.Rectangle2D;

public class TwoCellAnchor extends BaseAnchor
{
	private CTTwoCellAnchor anchor;

	public TwoCellAnchor(CTTwoCellAnchor anchor, Worksheet worksheet)
	{
		super(worksheet);
		this.anchor = anchor;
	}

	@Override
	public Rectangle2D getBounds(Worksheet worksheet) throws OfficeException
	{
		// A missing marker leaves its cell at 0,0 with zero offsets, so the range then starts or
		// ends at the first cell.
		int colIdx0 = 0, rowIdx0 = 0, colIdx1 = 0, rowIdx1 = 0;
		float colOff0 = 0, rowOff0 = 0, colOff1 = 0, rowOff1 = 0;

		CTMarker startMarker = anchor.getFrom();
		if (startMarker != null)
		{
			colIdx0 = startMarker.getCol();
			rowIdx0 = startMarker.getRow();

			String colOff = String.valueOf(startMarker.getColOff());
			String rowOff = String.valueOf(startMarker.getRowOff());
			if (colOff != null)
				colOff0 = Alignment.parseToPoints(colOff);
			if (rowOff != null)
				rowOff0 = Alignment.parseToPoints(rowOff);
		}

		CTMarker endMarker = anchor.getTo();
		if (endMarker != null)
		{
			colIdx1 = endMarker.getCol();
			rowIdx1 = endMarker.getRow();

			String colOff = String.valueOf(endMarker.getColOff());
			if (colOff != null)
				colOff1 = Alignment.parseToPoints(colOff);
			String rowOff = String.valueOf(endMarker.getRowOff());
			if (rowOff != null)
				rowOff1 = Alignment.parseToPoints(rowOff);
		}

		{
			// Get the bounds of the cell range
			Rectangle2D bounds = worksheet.getBounds(rowIdx0, colIdx0, rowIdx1, colIdx1);
			// Example: range bounds with x from 100 to 300, a start offset of 5 and an end offset
			// of 10 give x=105 and width 300+10-100-5=205. Rows are computed the same way.
			return new Rectangle2D.Double(bounds.getX() + colOff0, bounds.getY() + rowOff0,
					bounds.getMaxX() + colOff1 - bounds.getX() - colOff0,
					bounds.getMaxY() + rowOff1 - bounds.getY() - rowOff0);
		}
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
