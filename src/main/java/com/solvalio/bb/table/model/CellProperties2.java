/*
 * Reads one table cell's CTTcPr and answers the CellProperties queries from it, returning null (or
 * -1 from getRowSpan) whenever the element or attribute is absent, so callers can fall back to
 * other layers. Width and padding getters wrap tcW and tcMar values in TableWidth, and border
 * getters wrap tcBorders children in TableBorder. getBackgroundColor parses the shading's fill and
 * pattern colors and picks or blends them according to the shading type. The state is the wrapped
 * CTTcPr plus the margins and borders taken from it in the constructor.
 */
package com.solvalio.bb.table.model;

import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.measure.TableWidth;
import com.solvalio.font2.Alignment;
import com.solvalio.font2.TextUtils;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHexColor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STShd;
import com.solvalio.pdf.io.StringUtil;

import java.awt.Color;

public class CellProperties2 implements CellProperties {

	private CTTcPr tcPr;
	/**
	 * Never null: an empty CTTcMar stands in when tcPr has none, so the padding getters see unset
	 * sides and return null. It is captured once, so a tcMar added to tcPr later is not seen.
	 */
	private CTTcMar margins;
	/**
	 * Null when tcPr has no tcBorders, since XMLBeans getters return null for absent elements, and
	 * always null after the no-argument constructor; every border getter checks it first.
	 */
	private CTTcBorders borders;

	public CellProperties2(CTTcPr tcPr) {
		if (tcPr == null)
			throw new NullPointerException("cpr");
		this.tcPr = tcPr;
		if (tcPr.isSetTcMar()) {
			this.margins = tcPr.getTcMar();
		} else {
			this.margins = CTTcMar.Factory.newInstance();
		}

		this.borders = tcPr.getTcBorders();
	}

	/**
	 * Builds properties with nothing set: every getter reports unset.
	 */
	public CellProperties2() {
		this.tcPr = CTTcPr.Factory.newInstance();
		this.margins = CTTcMar.Factory.newInstance();
	}

	@Override
	public TableWidth getWidth() {
		if (tcPr.isSetTcW()) {
			return TableWidth.factory.create(tcPr.getTcW());
		}
		return null;
	}

	@Override
	public TableWidth getTopPadding() {
		if (margins.isSetTop()) {
			return TableWidth.factory.create(margins.getTop());
		}
		return null;
	}

	@Override
	public TableWidth getLeftPadding() {
		if (margins.isSetLeft()) {
			return TableWidth.factory.create(margins.getLeft());
		}
		return null;
	}

	@Override
	public TableWidth getRightPadding() {
		if (margins.isSetRight()) {
			return TableWidth.factory.create(margins.getRight());
		}
		return null;
	}

	@Override
	public TableWidth getBottomPadding() {
		if (margins.isSetBottom()) {
			return TableWidth.factory.create(margins.getBottom());
		}
		return null;
	}

	@Override
	public Integer getGridSpan() {
		// Null when gridSpan is absent, leaving the default to the caller.
		if (this.tcPr.isSetGridSpan()) {
			return this.tcPr.getGridSpan().getVal().intValue();
		}
		return null;
	}

	@Override
	public Boolean isNoWrap() {
		// Driven by vMerge: true when it has no val or its val's int value is 1, false for any
		// other val, and null when vMerge is absent.
		if (this.tcPr.isSetVMerge()) {
			CTVMerge v = this.tcPr.getVMerge();
			// a vMerge without a value continues the merge
			if (!v.isSetVal()) {
				return true;
			}
			switch (v.getVal().intValue()) {
			case 1:
				return true;
			default:
				return false;
			}

		}
		return null;
	}

	@Override
	public Boolean isHeader() {
		// Also driven by vMerge: true only for int value 2, false for a val-less vMerge, and null
		// when vMerge is absent.
		if (this.tcPr.isSetVMerge()) {
			CTVMerge v = this.tcPr.getVMerge();
			if (!v.isSetVal()) {
				return false;
			}
			switch (v.getVal().intValue()) {
			case 2:
				return true;
			default:
				return false;
			}

		}
		return null;
	}

	@Override
	public BorderStyle getInsideHBorder() {
		if (borders != null) {
			// Reads the tl2Br child of tcBorders; getInsideVBorder below reads tr2Bl.
			CTBorder b = borders.getTl2Br();
			if (b != null) {
				return new TableBorder(b);
			}
		}
		return null;
	}

	@Override
	public BorderStyle getInsideVBorder() {
		if (borders != null) {
			CTBorder b = borders.getTr2Bl();
			if (b != null) {
				return new TableBorder(b);
			}
		}
		return null;
	}

	@Override
	public BorderStyle getLeftBorder() {
		if (borders != null) {
			CTBorder b = borders.getLeft();
			if (b != null) {
				return new TableBorder(b);
			}
		}
		return null;
	}

	@Override
	public BorderStyle getRightBorder() {
		if (borders != null) {
			CTBorder b = borders.getRight();
			if (b != null) {
				return new TableBorder(b);
			}
		}
		return null;
	}

	@Override
	public BorderStyle getTopBorder() {

		if (borders != null) {
			CTBorder b = borders.getTop();
			if (b != null) {
				return new TableBorder(b);
			}
		}
		return null;
	}

	@Override
	public BorderStyle getBottomBorder() {
		if (borders != null) {
			CTBorder b = borders.getBottom();
			if (b != null) {
				return new TableBorder(b);
			}
		}
		return null;
	}

	@Override
	public Alignment.VerticalAlignment getVerticalAlignment() {
		if (this.tcPr.isSetVAlign()) {
			return Alignment.toVerticalAlignment(tcPr.getVAlign());
		}
		return null;
	}

	// 0 for bottom-to-top text, 1 for any other direction, -1 if unset
	@Override
	public int getRowSpan() {
		if (this.tcPr.isSetTextDirection()) {
			return StringUtil.matches(tcPr.getTextDirection().getVal(), "btLr") ? 0 : 1;
		}

		return -1;

	}

	@Override
	public Color getBackgroundColor() {
		if (tcPr.isSetShd()) {
			// Both colors are resolved before the type is checked, because the pattern color falls
			// back to a contrast color computed from the fill.
			CTShd shd = tcPr.getShd();
			Color fillColor = resolveFillColor(shd);
			Color patternColor = resolvePatternColor(shd, fillColor);

			STShd.Enum shdType = shd.getVal();

			// A shd with no val uses the fill alone, which is null when fill is missing, auto or
			// not valid hex.
			if (shdType == null) {
				return fillColor;
			}

			float ratio;

			switch (shdType.intValue()) {
			// nil and clear use the fill, solid uses the pattern color
			case 1:
			case 2:
				return fillColor;
			case 3:
				return patternColor;
			// percentage patterns blend the pattern color into the fill
			case 16:
				ratio = 0.05f;
				break;
			case 17:
				ratio = 0.10f;
				break;
			case 19:
				ratio = 0.15f;
				break;
			case 20:
				ratio = 0.20f;
				break;
			case 21:
				ratio = 0.25f;
				break;
			case 22:
				ratio = 0.30f;
				break;
			case 23:
				ratio = 0.35f;
				break;
			case 25:
				ratio = 0.40f;
				break;
			case 26:
				ratio = 0.45f;
				break;
			case 27:
				ratio = 0.50f;
				break;
			case 28:
				ratio = 0.55f;
				break;
			case 29:
				ratio = 0.60f;
				break;
			case 31:
				ratio = 0.65f;
				break;
			case 32:
				ratio = 0.70f;
				break;
			case 33:
				ratio = 0.75f;
				break;
			case 34:
				ratio = 0.80f;
				break;
			case 35:
				ratio = 0.85f;
				break;
			case 37:
				ratio = 0.90f;
				break;
			case 38:
				ratio = 0.95f;
				break;
			// Any type not listed above blends at 0.50.
			default:
				ratio = 0.50f;
				break;
			}

			// Moves the fill toward the pattern color by ratio. For example, a white fill with a
			// black pattern at ratio 0.25 gives each channel 255 + (int)(-255 * 0.25) = 255 - 63 =
			// 192, a light grey.
			return blendColors(fillColor, patternColor, ratio);
		}
		return null;
	}

	/**
	 * A missing fill is treated as white, so a pattern over an unset fill still blends against
	 * white.
	 */
	private Color blendColors(Color c1, Color c2, float ratio) {
		if (c1 == null) {
			c1 = Color.white;
		}
		
		int red = blendChannel(c1.getRed(), c2.getRed(), ratio);
		int green = blendChannel(c1.getGreen(), c2.getGreen(), ratio);
		int blue = blendChannel(c1.getBlue(), c2.getBlue(), ratio);
		return new Color(red, green, blue);
	}

	/**
	 * Interpolates one channel, where ratio 0 keeps c1 and ratio 1 gives c2. The int cast
	 * truncates toward zero, and the result is clamped to 0..255 because the Color constructor
	 * rejects values outside that range.
	 */
	private int blendChannel(int c1, int c2, float ratio) {
		int diff = c2 - c1;
		int r = c1 + (int) (diff * ratio);
		if (r < 0)
			return 0;
		else if (r > 255)
			return 255;
		return r;
	}

	/**
	 * Reads the shd color attribute as hex. When it is absent, auto or not valid hex, the result
	 * falls back to TextUtils.contrastingTextColor of the fill, which is null if the fill is
	 * unset.
	 */
	private Color resolvePatternColor(CTShd shd, Color fillColor) {
		STHexColor colorValue = shd.xgetColor();
		if (colorValue != null) {
			String colorString = colorValue.getStringValue();

			if (colorString != null && !colorString.equals("auto"))
				try {
					// The 0x prefix makes Color.decode read the hex digits, so FF0000 becomes pure
					// red.
					return Color.decode("0x" + colorString);
				} catch (java.lang.NumberFormatException err) {
					//ignore and determine color based on the fill color
				}
		}
		
		return TextUtils.contrastingTextColor(fillColor);
	}

	/**
	 * Returns null rather than a default when fill is absent, auto or invalid, leaving the
	 * substitute to getBackgroundColor and blendColors.
	 */
	private Color resolveFillColor(CTShd shd) {
		STHexColor fillValue = shd.xgetFill();
		if (fillValue != null) {
			String fillColorString = fillValue.getStringValue();

			if (fillColorString != null && !fillColorString.equals("auto")) {
				try {
					return Color.decode("0x" + fillColorString);
				} catch (java.lang.NumberFormatException err) {
					return null;
				}
			}
		}
		return null;
	}
}
