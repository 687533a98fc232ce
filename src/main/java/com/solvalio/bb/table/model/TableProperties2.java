/*
 * Reads table-level settings from a WordprocessingML table-properties element and exposes them as
 * TableStyleProperties. The constructor rejects null, keeps the element, and creates empty
 * cell-margin and border elements when they are absent, so those getters can test isSet directly.
 * The table look is read once and stays null when there is no tblLook. The other getters read the
 * element on each call, and those that return TableWidth, TableBorder or FrameMetrics build a new
 * object every time. An unset setting yields null, and a few getters fall back to false or 0 as
 * noted on them.
 */
package com.solvalio.bb.table.model;

import org.apache.poi.util.Units;

import org.apache.poi.ooxml.util.POIXMLUnits;

import com.solvalio.util.LicenseValidator;
import com.solvalio.bb.layout.FrameMetrics;
import com.solvalio.bb.measure.TableWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblLook;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblCellMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPrBase;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STOnOff;

import java.math.BigInteger;

public class TableProperties2 implements TableStyleProperties {
	
	private CTTblPrBase tblProperties;
	private CTTblCellMar cellMargins;
	private CTTblBorders tableBorders;
	private TableLook tableLook;
	
	public TableProperties2(CTTblPrBase tblPr) {
		if (tblPr == null)
			throw new IllegalArgumentException("CTTblPr param can not be null");
		
		tblProperties = tblPr;
		
		// With a new empty element the margin getters can call isSet directly, and each of them
		// then returns null.
		if (tblProperties.isSetTblCellMar()) {
			cellMargins = tblProperties.getTblCellMar();
		} else {
			cellMargins = CTTblCellMar.Factory.newInstance();
		}

		if (tblProperties.isSetTblBorders()) {
			tableBorders = tblProperties.getTblBorders();
		} else {
			tableBorders = CTTblBorders.Factory.newInstance();
		}
		
		CTTblLook lookElement = tblProperties.getTblLook();
		if (lookElement != null)
			tableLook = new TableLook(lookElement);
	}
	
	@Override public TableWidth getWidth() {
		TableWidth tableWidth = null;
		
		if (tblProperties.isSetTblW()) {
			CTTblWidth tblW = tblProperties.getTblW();
			tableWidth = TableWidth.factory.create(tblW);
		}
		
		return tableWidth;
	}
	
	@Override public TableWidth getTableIndent() {
		TableWidth width = null;
		if (tblProperties.isSetTblInd()) {
			CTTblWidth tblInd = tblProperties.getTblInd();
			width = TableWidth.factory.create(tblInd);
		}
		return width;
	}
	
	@Override public TableWidth getTopCellMargin() {
		TableWidth top = null;
		if (cellMargins.isSetTop()) {
			top = TableWidth.factory.create(cellMargins.getTop());
		}
		
		return top;
	}
	
	@Override public TableWidth getLeftCellMargin() {
		TableWidth left = null;
		if (cellMargins.isSetLeft()) {
			left = TableWidth.factory.create(cellMargins.getLeft());
		}
		
		return left;
	}
	
	@Override public TableWidth getRightCellMargin() {
		TableWidth right = null;
		if (cellMargins.isSetRight()) {
			right = TableWidth.factory.create(cellMargins.getRight());
		}
		
		return right;
	}
	
	@Override public TableWidth getBottomCellMargin() {
		TableWidth bottom = null;
		if (cellMargins.isSetBottom()) {
			bottom = TableWidth.factory.create(cellMargins.getBottom());
		}
		
		return bottom;
	}
	
	/**
	 * Each call wraps the element in a new TableBorder, so the colour and width are parsed again
	 * every time; the other border getters work the same way.
	 */
	@Override public TableBorder getTableTopBorder() {
		TableBorder topBorder = null;
		if (tableBorders.isSetTop()) 
			topBorder = new TableBorder(tableBorders.getTop());
		return topBorder;
	}
	
	@Override public TableBorder getTableLeftBorder() {
		TableBorder leftBorder = null;
		if (tableBorders.isSetLeft()) 
			leftBorder = new TableBorder(tableBorders.getLeft());
		
		return leftBorder;
	}
	
	@Override public TableBorder getTableRightBorder() {
		TableBorder rightBorder = null;
		if (tableBorders.isSetRight())
			rightBorder = new TableBorder(tableBorders.getRight());
		
		return rightBorder;
	}
	
	@Override public TableBorder getTableBottomBorder() {
		TableBorder bottomBorder = null;
		if (tableBorders.isSetBottom())
			bottomBorder = new TableBorder(tableBorders.getBottom());
		
		return bottomBorder;
	}
	
	@Override public TableBorder getInsideHorizontalBorder() {
		TableBorder hBorder = null;
		if (tableBorders.isSetInsideH())
			hBorder = new TableBorder(tableBorders.getInsideH());
		
		return hBorder;
	}
	
	@Override public TableBorder getInsideVerticalBorder() {
		TableBorder vBorder = null;
		if (tableBorders.isSetInsideV())
			vBorder = new TableBorder(tableBorders.getInsideV());
		
		return vBorder;
	}
	
	@Override public Boolean isFixedLayout() {
		Boolean fixedLayout = null;
		
		// Null when there is no layout element; when there is one, type 1 gives true, and any
		// other type, or no type at all, gives false.
		if (tblProperties.isSetTblLayout()) {
			if (tblProperties.getTblLayout().isSetType()) {
				switch (tblProperties.getTblLayout().getType().intValue()) {
					case 1:
						fixedLayout = true;
						break;
						
					default:
						fixedLayout = false;
				}
			} else {
				fixedLayout = false;
			}
		}
		
		return fixedLayout;
	}
	
	/**
	 * A floating-position element takes precedence over jc. If tblpXSpec is set, value 1 means
	 * left; if it is not set, the answer is false even when jc says left. jc is trimmed and
	 * lower-cased before it is compared, so " Start " counts as left. The result is null only when
	 * neither element is set or jc gives no string.
	 */
	@Override public Boolean isLeftAligned() {
		if (tblProperties.isSetTblpPr()) {
			CTTblPPr tblPPr = tblProperties.getTblpPr();
			if (tblPPr.isSetTblpXSpec()) {
				if (tblPPr.getTblpXSpec().intValue() == 1)
					return true;
				else
					return false;
			}
			return false;
		} else if (tblProperties.isSetJc()) {
			String jc = tblProperties.getJc().xgetVal().getStringValue();
			if (jc != null) {
				jc = jc.trim().toLowerCase();
				if (jc.equals("left") || jc.equals("start"))
					return true;
				else 
					return false;				
			}
		}
		return null;
	}
	
	/**
	 * Mirrors isLeftAligned: tblpXSpec 3, or a jc of right or end, means right.
	 */
	@Override public Boolean isRightAligned() {
		if (tblProperties.isSetTblpPr()) {
			CTTblPPr tblPPr = tblProperties.getTblpPr();
			if (tblPPr.isSetTblpXSpec()) {
				if (tblPPr.getTblpXSpec().intValue() == 3)
					return true;
				else
					return false;
			}
			return false;
		} else if (tblProperties.isSetJc()) {
			String jc = tblProperties.getJc().xgetVal().getStringValue();
			if (jc != null) {
				jc = jc.trim().toLowerCase();
				if (jc.equals("right") || jc.equals("end"))
					return true;
				else 
					return false;				
			}
		}
		return null;
	}
	
	/**
	 * Null when no indent is set or when its type is set to anything other than 3; a nil indent,
	 * or one without w, gives 0. Twips are divided by 20, so 720 twips give 36 points.
	 */
	@Override public Float getTableIndentInPoints() {
		if (tblProperties.isSetTblInd()) {
			CTTblWidth tblInd = tblProperties.getTblInd();
			if (!tblInd.isNil()) {
				if (tblInd.isSetType() && tblInd.getType().intValue() != 3)
					return null;
	
				if (tblInd.isSetW()) {
					try {
						// twips to points
						return ((int) (POIXMLUnits.parseLength(tblInd.xgetW()) / Units.EMU_PER_DXA)) / 20.0f;
					} catch (Throwable t) {
						// If rethrowIfDev returns, the method falls through to 0 points.
						LicenseValidator.rethrowIfDev(new RuntimeException("error parsing table indent", t));
					}
				}
			}
			return 0f;
		}
		
		return null;
	}
	
	@Override public FrameMetrics getFloatingPosition() {
		FrameMetrics metrics = null;
		// A set tblpPr becomes a new TablePositioning on each call; otherwise the result is null.
		if (tblProperties.isSetTblpPr()) {
			CTTblPPr tblPr = tblProperties.getTblpPr();
			if (tblPr != null)
				metrics = new TablePositioning(tblPr);
		}
		
		return metrics;
	}
	
	@Override public Integer getColumnBandSize() {
		// Null when the element is unset, missing or has no value; otherwise intValue keeps only
		// the low 32 bits of the value.
		if (tblProperties.isSetTblStyleColBandSize()) {
			CTDecimalNumber band = tblProperties.getTblStyleColBandSize();
			if (band != null) {
				BigInteger bigInt = band.getVal();
				if (bigInt != null)
					return bigInt.intValue();
			}
		}
		
		return null;
	}
	
	/**
	 * Follows the same rules as getColumnBandSize.
	 */
	@Override public Integer getRowBandSize() {
		if (tblProperties.isSetTblStyleRowBandSize()) {
			CTDecimalNumber band = tblProperties.getTblStyleRowBandSize();
			if (band != null) {
				BigInteger bigInt = band.getVal();
				if (bigInt != null)
					return bigInt.intValue();
			}
		}
		
		return null;
	}
	
	@Override public TableLook getTableLook() {
		return tableLook;
	}
	
	@Override public Boolean isBidiVisual() {
		// Null when there is no bidiVisual element, and an element with no val counts as on.
		// parseOnOff is folded to 1 for on and 2 for off, so the switch returns TRUE for on and
		// FALSE for off.
		CTOnOff bidiVisual = tblProperties.getBidiVisual();
		if (bidiVisual != null) {
			Integer onOff = bidiVisual.isSetVal() ? (POIXMLUnits.parseOnOff(bidiVisual.xgetVal()) ? 1 : 2) : null;
			
			if (onOff == null)
				return true;
			else {
				switch(onOff.intValue()) {
				case 1:
				case 3:
				case 6:
					return Boolean.TRUE;
					
				default:
					return Boolean.FALSE;
				}
			}
		}
		
		return null;
	}
}
