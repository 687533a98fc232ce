/*
 * Adapts a docx4j CTTableCell to the ShapeProperties view used for rendering. Margins come back in
 * points, converted from EMUs. Borders are wrapped in LineFormat on first request and cached per
 * side. Fill and vertical alignment are mapped from the cell properties on each call. The text
 * body is wrapped once in the constructor.
 */
package com.solvalio.drawing.dml;

import com.solvalio.font2.Alignment.VerticalAlignment;
import com.solvalio.presentation.render.model.BulletStyle;
import com.solvalio.presentation.render.model.Marker;
import com.solvalio.presentation.render.model.ShapeProperties;
import com.solvalio.presentation.render.model.TextBody;
import com.solvalio.office.OfficeException;
import org.docx4j.dml.CTLineProperties;
import org.docx4j.dml.CTSolidColorFillProperties;
import org.docx4j.dml.CTTableCell;
import org.docx4j.dml.CTTableCellProperties;
import org.docx4j.dml.CTTextBody;
import org.docx4j.dml.STTextAnchoringType;
import com.solvalio.util.LicenseValidator;

public class TableCell2 implements ShapeProperties {
	
	private CTTableCell cell;
	private CTTableCellProperties cellProperties;
	private TextBody textBody;
	private boolean leftBorderLoaded;
	private BulletStyle leftBorder;
	private boolean rightBorderLoaded;
	private BulletStyle rightBorder;
	private boolean topBorderLoaded;
	private BulletStyle topBorder;
	private boolean bottomBorderLoaded;
	private BulletStyle bottomBorder;

	public TableCell2(CTTableCell cell) {
		this.cell = cell;
		cellProperties = cell.getTcPr();
		// An empty properties object stands in when tcPr is absent, so every getter below can read
		// cellProperties without a null check.
		if (cellProperties == null) cellProperties = new CTTableCellProperties();
		CTTextBody txBody = cell.getTxBody();
		textBody = new TextBodyImpl(txBody);
	}
	
	/**
	 * 12700 EMUs make one point, so 91440 becomes 7.2. A string that is not an int gives 0 if
	 * rethrowIfDev returns.
	 */
	private static float parseEmu(String s) {
		try {
			return Integer.parseInt(s) / 12700.0f;
		} catch (NumberFormatException e) {
			LicenseValidator.rethrowIfDev(e);
		}
		return 0;
	}

	@Override
	public float getLeftInset() {
		return parseEmu(String.valueOf(cellProperties.getMarL()));
	}

	@Override
	public float getRightInset() {
		return parseEmu(String.valueOf(cellProperties.getMarR()));
	}

	@Override
	public float getTopInset() {
		return parseEmu(String.valueOf(cellProperties.getMarT()));
	}

	@Override
	public float getBottomInset() {
		return parseEmu(String.valueOf(cellProperties.getMarB()));
	}

	@Override
	public int getGridSpan() {
		return cell.getGridSpan();
	}

	@Override
	public boolean isVerticallyMerged() {
		return cell.isVMerge();
	}

	@Override
	public boolean isVerticalMergeContinued() {
		return cell.isVMerge();
	}

	/**
	 * The loaded flag caches both outcomes: a cell without lnL yields null on every call without
	 * re-reading the properties.
	 */
	@Override
	public BulletStyle getLeftBorder() throws OfficeException {
		if (!leftBorderLoaded) {
			leftBorderLoaded = true;
			CTLineProperties lnL = cellProperties.getLnL();
			if (lnL != null) {
				leftBorder = new LineFormat(lnL);
			}
		}
		return leftBorder;
	}

	@Override
	public BulletStyle getRightBorder() throws OfficeException {
		if (!rightBorderLoaded) {
			rightBorderLoaded = true;
			CTLineProperties lnR = cellProperties.getLnR();
			if (lnR != null) {
				rightBorder = new LineFormat(lnR);
			}
		}
		return rightBorder;
	}

	@Override
	public BulletStyle getTopBorder() throws OfficeException {
		if (!topBorderLoaded) {
			topBorderLoaded = true;
			CTLineProperties lnT = cellProperties.getLnT();
			if (lnT != null) {
				topBorder = new LineFormat(lnT);
			}
		}
		return topBorder;
	}

	@Override
	public BulletStyle getBottomBorder() throws OfficeException {
		if (!bottomBorderLoaded) {
			bottomBorderLoaded = true;
			CTLineProperties lnB = cellProperties.getLnB();
			if (lnB != null) {
				bottomBorder = new LineFormat(lnB);
			}
		}
		return bottomBorder;
	}

	@Override
	public VerticalAlignment getVerticalAlignment() {
		// A missing anchor, or any value not listed below, falls back to TOP.
		STTextAnchoringType anchor = cellProperties.getAnchor();
		if (anchor != null) {
			switch (anchor) {
			case T:
				return VerticalAlignment.TOP;
			case CTR:
				return VerticalAlignment.CENTER;
			case B:
				return VerticalAlignment.BOTTOM;
			// Justified and distributed anchoring both map to BOTH.
			case JUST: 
			case DIST:
				return VerticalAlignment.BOTH;
			default:
				break;
			}
		}
		
		return VerticalAlignment.TOP;
	}

	@Override
	public Marker getFill() throws OfficeException {
		// An explicit noFill wins over solidFill. Any other fill kind gives null, not a fill
		// object.
		if (cellProperties.getNoFill() != null) {
			return new NullDrawingElement();
		}
		
		CTSolidColorFillProperties solidFill = cellProperties.getSolidFill();
		if (solidFill != null) {
			return new SolidColorFill(solidFill);
		}

		return null;
	}

	@Override
	public TextBody getTextBody() {
		return textBody;
	}

	@Override
	public boolean isHorizontallyMerged() {
		return cell.isHMerge();
	}

}
