/*
 * Places a drawing at a fixed position on the sheet rather than against cells. getBounds reads the
 * anchor's position and extent, and the three getters pass the anchored picture, shape or group
 * shape to BaseAnchor for painting.
 */
package com.solvalio.ooxml.drawing3;

import com.solvalio.font2.Alignment;
import org.docx4j.dml.CTPoint2D;
import org.docx4j.dml.CTPositiveSize2D;
import org.docx4j.dml.spreadsheetdrawing.CTAbsoluteAnchor;
import org.docx4j.dml.spreadsheetdrawing.CTGroupShape;
import org.docx4j.dml.spreadsheetdrawing.CTPicture;
import org.docx4j.dml.spreadsheetdrawing.CTShape;
import com.solvalio.sheet.Worksheet;

import java.awt.geom.Rectangle2D;

public class AbsoluteAnchor extends BaseAnchor
{
	private CTAbsoluteAnchor anchor;

	public AbsoluteAnchor(CTAbsoluteAnchor anchor, Worksheet worksheet)
	{
		super(worksheet);
		this.anchor = anchor;
	}

	@Override
	public Rectangle2D getBounds(Worksheet worksheet)
	{
		// A missing position leaves the origin at 0,0, and a missing extent gives a zero-size
		// rectangle.
		float x = 0, y = 0;
		float width = 0, height = 0;
		CTPoint2D pos = anchor.getPos();
		if (pos != null)
		{
			String xLoc = String.valueOf(pos.getX());
			if (xLoc != null)
				x = Alignment.parseToPoints(xLoc);
			String yLoc = String.valueOf(pos.getY());
			if (yLoc != null)
				y = Alignment.parseToPoints(yLoc);
		}

		CTPositiveSize2D sp = anchor.getExt();
		if (sp != null)
		{
			// Extents are in EMUs, 12700 per point, so a cx of 1270000 gives 100 points.
			width = sp.getCx() / 12700f;
			height = sp.getCy() / 12700f;
		}

		return new Rectangle2D.Float(x, y, width, height);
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
