/*
 * Exposes the floating-table placement stored in a CTTblPPr as FrameMetrics. Distances from
 * surrounding text and the X/Y offsets are returned in points. The alignment and anchor enums are
 * translated to TextLayoutProperties values. Every getter reads the element on each call and
 * returns 0 or a fixed default enum when an attribute is unset.
 */
package com.solvalio.bb.table.model;

import org.apache.poi.util.Units;

import org.apache.poi.ooxml.util.POIXMLUnits;

import com.solvalio.bb.layout.FrameMetrics;
import com.solvalio.shapes.TextLayoutProperties;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPPr;

public class TablePositioning implements FrameMetrics {

	/**
	 * Not null-checked here; a null element makes every getter throw NullPointerException.
	 */
	private CTTblPPr tblPPr;

	public TablePositioning(CTTblPPr tblPr) {
		this.tblPPr = tblPr;
	}

	// distances and offsets are stored in twentieths of a point

	@Override
	public float getDistanceBottom() {
		if (tblPPr.isSetBottomFromText()) {
			// parseLength gives EMUs, and dividing by EMU_PER_DXA gives twentieths of a point, cut
			// to a whole number before the /20 gives points. For example, 914400 EMU is 1440
			// twentieths, which becomes 72.0.
			return ((int) (POIXMLUnits.parseLength(tblPPr.xgetBottomFromText()) / Units.EMU_PER_DXA)) / 20f;
		}
		// An unset distance returns 0, the same value an explicit 0 would give.
		return 0;
	}

	@Override
	public float getDistanceRight() {
		if (tblPPr.isSetRightFromText()) {
			return ((int) (POIXMLUnits.parseLength(tblPPr.xgetRightFromText()) / Units.EMU_PER_DXA)) / 20f;
		}
		return 0;
	}

	@Override
	public float getDistanceTop() {
		if (tblPPr.isSetTopFromText()) {
			return ((int) (POIXMLUnits.parseLength(tblPPr.xgetTopFromText()) / Units.EMU_PER_DXA)) / 20f;
		}
		return 0;
	}

	@Override
	public float getDistanceLeft() {
		if (tblPPr.isSetLeftFromText()) {
			return ((int) (POIXMLUnits.parseLength(tblPPr.xgetLeftFromText()) / Units.EMU_PER_DXA)) / 20f;
		}
		return 0;
	}

	@Override
	public float getPositionX() {
		if (tblPPr.isSetTblpX()) {
			return ((int) (POIXMLUnits.parseLength(tblPPr.xgetTblpX()) / Units.EMU_PER_DXA)) / 20f;
		}
		return 0;
	}

	@Override
	public TextLayoutProperties.HorizontalPosition getHorizontalPosition() {
		// Absolute only when tblpXSpec is unset; any set value not matched below becomes Left.
		if (tblPPr.isSetTblpXSpec()) {
			switch (tblPPr.getTblpXSpec().intValue()) {
			case 2:
				return TextLayoutProperties.HorizontalPosition.Center;
			case 3:
				return TextLayoutProperties.HorizontalPosition.Right;
			case 4:
				return TextLayoutProperties.HorizontalPosition.Inside;
			case 5:
				return TextLayoutProperties.HorizontalPosition.Outside;
			default:
				return TextLayoutProperties.HorizontalPosition.Left;
			}
		}
		return TextLayoutProperties.HorizontalPosition.Absolute;
	}

	@Override
	public float getPositionY() {
		if (tblPPr.isSetTblpY()) {
			return ((int) (POIXMLUnits.parseLength(tblPPr.xgetTblpY()) / Units.EMU_PER_DXA)) / 20f;
		}
		return 0;
	}

	@Override
	public TextLayoutProperties.VerticalPosition getVerticalPosition() {
		// Absolute only when tblpYSpec is unset; any set value not matched below becomes Top.
		if (tblPPr.isSetTblpYSpec()) {
			switch (tblPPr.getTblpYSpec().intValue()) {
			case 3:
				return TextLayoutProperties.VerticalPosition.Center;
			case 4:
				return TextLayoutProperties.VerticalPosition.Bottom;
			case 5:
				return TextLayoutProperties.VerticalPosition.Inside;
			case 6:
				return TextLayoutProperties.VerticalPosition.Outside;
			default:
				return TextLayoutProperties.VerticalPosition.Top;
			}
		}
		return TextLayoutProperties.VerticalPosition.Absolute;
	}

	@Override
	public TextLayoutProperties.HorizontalRelativeTo getHorizontalRelativeTo() {
		// An unset or unmatched anchor defaults to Character, the same result as case 1.
		if (tblPPr.isSetHorzAnchor()) {

			switch (tblPPr.getHorzAnchor().intValue()) {
			case 1:
				return TextLayoutProperties.HorizontalRelativeTo.Character;
			case 2:
				return TextLayoutProperties.HorizontalRelativeTo.Margin;
			case 3:
				return TextLayoutProperties.HorizontalRelativeTo.Page;
			default:
				break;
			}
		}
		return TextLayoutProperties.HorizontalRelativeTo.Character;
	}

	@Override
	public TextLayoutProperties.VerticalRelativeTo getVerticalRelativeTo() {

		// An unset or unmatched anchor defaults to Margin, the same result as case 2.
		if (tblPPr.isSetVertAnchor()) {

			switch (tblPPr.getVertAnchor().intValue()) {
			case 1:
				return TextLayoutProperties.VerticalRelativeTo.Paragraph;
			case 2:
				return TextLayoutProperties.VerticalRelativeTo.Margin;
			case 3:
				return TextLayoutProperties.VerticalRelativeTo.Page;
			default:
				break;
			}
		}
		return TextLayoutProperties.VerticalRelativeTo.Margin;
	}
}
