/*
 * Holds the placement and text-wrap settings of a floating frame, in points. Each constructor
 * builds them from a different source: explicit values, a binary FSPA record with its Escher
 * options, or an XML CTFramePr element, converting twips or EMUs to points on the way. Fields are
 * public and can be changed after construction. sameAs compares two frames, and getTextWrapSide
 * turns the two side flags into a single WrapSide.
 */
package com.solvalio.bb.docx;

import com.solvalio.layout2.LayoutElement.WrapSide;
import com.solvalio.shapes.TextLayoutProperties.HorizontalPosition;
import com.solvalio.shapes.TextLayoutProperties.HorizontalRelativeTo;
import com.solvalio.shapes.TextLayoutProperties.VerticalPosition;
import com.solvalio.shapes.TextLayoutProperties.VerticalRelativeTo;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFramePr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHAnchor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STVAnchor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STWrap;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.hwpf.model.FSPA;
import com.microsoft.schemas.office.word.STWrapType;

import java.math.BigInteger;

public class FrameProperties {
	/**
	 * All values are in points; right, bottom, width and height are set only by the first
	 * constructor and stay 0 when either of the other constructors is used.
	 */
	public float posX, posY, right, bottom;
	public float width, height;
	public WrapDistances distances;
	public HorizontalRelativeTo hAnchor = HorizontalRelativeTo.Margin;
	public VerticalRelativeTo vAnchor = VerticalRelativeTo.Margin;
	/**
	 * wrapLeft and wrapRight are kept separately from this flag, so a frame can have both sides
	 * enabled while wrapping itself is off.
	 */
	public boolean wrapEnabled = true;
	public boolean wrapLeft = true, wrapRight = true;
	public boolean belowText = false;
	public HorizontalPosition hPositionType = HorizontalPosition.Absolute;
	public VerticalPosition vPositionType = VerticalPosition.Absolute;
	/**
	 * Only the first constructor sets zOrder; the other two leave it at 0.
	 */
	public int zOrder;
	
	public FrameProperties(float posX, float posY, float right, float bottom, float width, float height, HorizontalRelativeTo hAnchor, VerticalRelativeTo vAnchor, STWrapType.Enum wrapType, HorizontalPosition hPosType, VerticalPosition vPosType, int zOrder) {
		this.posX = posX;
		this.posY = posY;
		this.right = right;
		this.bottom = bottom;
		this.width = width;
		this.height = height;
		this.hAnchor = hAnchor;
		this.vAnchor = vAnchor;
		distances = new WrapDistances();
		
		// Wrap types other than NONE and TOP_AND_BOTTOM keep the default of wrapping on both
		// sides.
		if (wrapType == STWrapType.NONE) {
			wrapEnabled = false;
		} else if (wrapType == STWrapType.TOP_AND_BOTTOM) {
			wrapLeft = wrapRight = false;
		}
		
		hPositionType = hPosType;
		vPositionType = vPosType;
		
		this.zOrder = zOrder;
	}
	
	public FrameProperties(FSPA frame, EscherOptRecord escher) {
		// With no FSPA record, every field keeps its declared default and distances gets the
		// 9/0/9/0 point defaults, which also means the Escher record is not read.
		if (frame == null) {
			distances = new WrapDistances();
			return;
		}
		
		// getBx 1 maps to Page and 2 to Character; any other value falls back to Margin, and getBy
		// below is mapped the same way except that 2 means Paragraph.
		switch (frame.getBx()) {
		case 1:
			hAnchor = HorizontalRelativeTo.Page;
			break;
		case 2:
			hAnchor = HorizontalRelativeTo.Character;
			break;
		default:
			hAnchor = HorizontalRelativeTo.Margin;
		}
		switch (frame.getBy()) {
		case 1:
			vAnchor = VerticalRelativeTo.Page;
			break;
		case 2:
			vAnchor = VerticalRelativeTo.Paragraph;
			break;
		default:
			vAnchor = VerticalRelativeTo.Margin;
		}
		// twips to points
		posX = frame.getXaLeft() / 20.0f;
		// A twips value is divided by 20, so an XaLeft of 1440 becomes a posX of 72 points.
		posY = frame.getYaTop() / 20.0f;
		
		distances = new WrapDistances(escher);
		// A getWr value of 3 turns wrapping off; a value of 1 clears both sides and takes
		// precedence over getWrk.
		wrapEnabled = frame.getWr() != 3;
		if (frame.getWr() == 1) {
			wrapLeft = wrapRight = false;
		} else if (frame.getWrk() == 1) {
			wrapRight = false;
		} else if (frame.getWrk() == 2) {
			wrapLeft = false;
		}
		
		belowText = frame.isFBelowText();
	}
	
	public FrameProperties(CTFramePr props) {
		STHAnchor.Enum hAnchor = props.getHAnchor();
		if (hAnchor != null) {
			switch (hAnchor.intValue()) {
			case STHAnchor.INT_MARGIN:
				this.hAnchor = HorizontalRelativeTo.Margin;
				break;
			case STHAnchor.INT_TEXT:
				this.hAnchor = HorizontalRelativeTo.Character;
				break;
			default:
				this.hAnchor = HorizontalRelativeTo.Page;
				break;
			}
		} else {
			// A missing anchor defaults to Page here, whereas the FSPA constructor defaults to
			// Margin.
			this.hAnchor = HorizontalRelativeTo.Page;
		}
		
		org.openxmlformats.schemas.wordprocessingml.x2006.main.STVAnchor.Enum vAnchor = props.getVAnchor();
		if (vAnchor != null) {
			switch (vAnchor.intValue()) {
			case STVAnchor.INT_TEXT:
				this.vAnchor = VerticalRelativeTo.Paragraph;
				break;
			case STVAnchor.INT_MARGIN:
				this.vAnchor = VerticalRelativeTo.Margin;
				break;
			default:
				this.vAnchor = VerticalRelativeTo.Page;
			}
		} else {
			this.vAnchor = VerticalRelativeTo.Page;
		}
		
		BigInteger x = (BigInteger) props.getX();
		if (x != null) {
			// x and y are absent when the attribute is not set, and then the position stays 0.
			posX = x.floatValue() / 20.0f;
		}
		BigInteger y = (BigInteger) props.getY();
		if (y != null) {
			posY = y.floatValue() / 20.0f;
		}
		
		distances = new WrapDistances();
		// hSpace is written to left and right and vSpace to top and bottom.
		BigInteger hSpace = (BigInteger) props.getHSpace();
		if (hSpace != null) {
			float spc = hSpace.floatValue() / 20.0f;
			distances.left = spc; 
			distances.right = spc;
		}
		BigInteger vSpace = (BigInteger) props.getVSpace();
		if (vSpace != null) {
			float spc = vSpace.floatValue() / 20.0f;
			distances.top = spc;
			distances.bottom = spc;
		}
		
		STWrap.Enum wrap = props.getWrap();
		// Only INT_NONE disables wrapping and INT_NOT_BESIDE clears both sides; every other value,
		// or no value, leaves wrapping on both sides.
		wrapEnabled = true;
		if (wrap != null) {
			switch (wrap.intValue()) {
			case STWrap.INT_NONE:
				wrapEnabled = false;
				break;
			case STWrap.INT_NOT_BESIDE:
				wrapLeft = wrapRight = false;
				break;
			}
		}
	}
	
	/**
	 * wrapLeft, wrapRight and zOrder are not compared, so two frames that differ only in those
	 * fields count as the same.
	 */
	public boolean sameAs(FrameProperties o) {
		if (o.belowText != belowText ||
			o.wrapEnabled != wrapEnabled ||
			o.hAnchor != hAnchor ||
			o.vAnchor != vAnchor ||
			o.posX != posX ||
			o.height != height ||
			o.right != right ||
			o.bottom != bottom ||
			o.width != width ||
			o.posY != posY ||
			!o.distances.sameAs(distances) ||
			o.vPositionType != vPositionType ||
			o.hPositionType != hPositionType) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The result depends only on wrapLeft and wrapRight; wrapEnabled is not consulted.
	 */
	public WrapSide getTextWrapSide() {
		if (wrapLeft) {
			if (wrapRight) {
				return WrapSide.BOTH_SIDES;
			} else {
				return WrapSide.LEFT_ONLY;
			}
		} else {
			if (wrapRight) {
				return WrapSide.RIGHT_ONLY;
			} else {
				return WrapSide.TOP_BOTTOM;
			}
		}
	}

	public static class WrapDistances {
		/**
		 * Left and right default to 9 points and top and bottom to 0; any side whose value is not
		 * supplied keeps its default.
		 */
		public float left = 9.0f, top = 0.0f, right = 9.0f, bottom = 0.0f;
		
		// Escher wrap distance properties are stored in EMUs (12700 per point)
		public WrapDistances(EscherOptRecord escher) {
			EscherSimpleProperty p = (EscherSimpleProperty) escher.lookup(900);
			if (p != null) {
				// Integer division truncates to whole points; for example, 114300 EMUs divided by
				// 12700 gives 9, and 120000 EMUs also gives 9.
				left = p.getPropertyValue() / 12700;
			}
			
			p = (EscherSimpleProperty) escher.lookup(901);
			if (p != null) {
				top = p.getPropertyValue() / 12700;
			}
			
			p = (EscherSimpleProperty) escher.lookup(902);
			if (p != null) {
				right = p.getPropertyValue() / 12700;
			}
			
			p = (EscherSimpleProperty) escher.lookup(903);
			if (p != null) {
				bottom = p.getPropertyValue() / 12700;
			}
		}

		public WrapDistances() {
		}

		public boolean sameAs(WrapDistances o) {
			if (o.left != left ||
				o.bottom != bottom ||
				o.right != right ||
				o.top != top) {
				return false;
			} else {
				return true;
			}
		}
	}
}
