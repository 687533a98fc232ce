/*
 * Turns a VML style string, or ready frame properties and a size, into text layout properties. The
 * style constructor parses width and height. Only when the style also sets a position other than
 * static does it build FrameProperties from offsets, margins, anchors, alignment, the first wrap
 * element and the z-index. A null layout marks the shape as laid out in line, and most getters
 * then return false, zero or a default anchor.
 */
package com.solvalio.ooxml.vml;

import com.solvalio.font2.Alignment;
import com.solvalio.layout2.LayoutElement;
import com.microsoft.schemas.office.word.CTWrap;
import com.microsoft.schemas.office.word.STWrapType;
import com.solvalio.shapes.TextLayoutProperties;
import com.solvalio.bb.docx.FrameProperties;
import com.solvalio.bb.measure.Measure;

import java.util.List;
import java.util.Map;

public class ShapeLayout implements TextLayoutProperties {
	private FrameProperties layout;
	private float width;
	private float height;
	
	/**
	 * A null layout here makes the shape inline.
	 */
	public ShapeLayout(FrameProperties layout, float width, float height) {
		this.layout = layout;
		this.width  = width;
		this.height = height;
	}
	
	public ShapeLayout(String style, List<CTWrap> wrapList) {
		// Parses declarations such as "position:absolute;width:100pt;height:50pt" into a
		// key-to-value map.
		Map<String, String> map = Alignment.parseStyleMap(style);
		
		String widthProp = map.get("width");
		String heightProp = map.get("height");
		// A missing or non-numeric z-index stays 0, because the NumberFormatException is
		// swallowed.
		int zIndex = 0;
		
		String zIndexProp = map.get("z-index");
		if (zIndexProp != null) {
			try {
				zIndex = Integer.parseInt(zIndexProp);
			}catch(NumberFormatException ioEx) {}
		}
		
		// Without both width and height, the size stays 0 and layout stays null, so the shape
		// counts as inline.
		if (widthProp != null && heightProp != null) {
			width  = Alignment.parseTwips(widthProp).getPointsFloat();
			height = Alignment.parseTwips(heightProp).getPointsFloat();
			
			Measure x = Alignment.parseTwips(map.get("left"));
			Measure y = Alignment.parseTwips(map.get("top"));
			
			Measure left   = Alignment.parseTwips(map.get("margin-left"));
			Measure right  = Alignment.parseTwips(map.get("margin-right"));
			Measure top    = Alignment.parseTwips(map.get("margin-top"));
			Measure bottom = Alignment.parseTwips(map.get("margin-bottom"));

			// Defaults: horizontal relative to the margin, vertical relative to the paragraph, and
			// absolute offsets on both axes.
			HorizontalRelativeTo hAnchor = HorizontalRelativeTo.Margin;
			
			VerticalRelativeTo vAnchor = VerticalRelativeTo.Paragraph;
			HorizontalPosition hPosType = HorizontalPosition.Absolute;
			VerticalPosition vPosType = VerticalPosition.Absolute;
			
			String pos = map.get("position");
			
			// A missing position or "static" leaves layout null even when a size is given.
			if (pos != null && !pos.equals("static")) {
				String mpv = map.get("mso-position-vertical");
				String mph = map.get("mso-position-horizontal");
				String mpvr = map.get("mso-position-vertical-relative");
				String mphr = map.get("mso-position-horizontal-relative");
				
				// "text" maps to Paragraph; any unrecognised value keeps the default.
				if (mpvr != null) {
					if (mpvr.equals("page")) {
						vAnchor = VerticalRelativeTo.Page;
					} else if (mpvr.equals("text")) {
						vAnchor = VerticalRelativeTo.Paragraph;
					} else if (mpvr.equals("line")) {
						vAnchor = VerticalRelativeTo.Line;
					}
				}
				
				// "text" maps to Column and "char" to Character; other values keep Margin.
				if (mphr != null) {
					if (mphr.equals("page")) {
						hAnchor = HorizontalRelativeTo.Page;
					} else if (mphr.equals("text")) {
						hAnchor = HorizontalRelativeTo.Column;
					} else if (mphr.equals("char")) {
						hAnchor = HorizontalRelativeTo.Character;
					}
				}
				
				// Only "center" and "right" are recognised, so for example "left" keeps Absolute.
				if (mph != null) {
					if (mph.equals("center")) {
						hPosType = HorizontalPosition.Center;
					} else if (mph.equals("right")) {
						hPosType = HorizontalPosition.Right;
					}
				}
				
				// Only "center" changes the vertical type.
				if (mpv != null) {
					if (mpv.equals("center")) {
						vPosType = VerticalPosition.Center;
					}
				}

				// Only the first wrap element is read, and a missing wrap element or missing type
				// means no wrapping.
				STWrapType.Enum wrapType = STWrapType.NONE;
				if (wrapList != null && !wrapList.isEmpty()) {
					CTWrap wrap = wrapList.get(0);
					if (wrap != null) {
						wrapType = wrap.getType();
						if (wrapType == null) {
							wrapType = STWrapType.NONE;
						}
						
						// an anchor value of 2 is relative to the page, anything else to the margin
						if (wrap.isSetAnchorx()) {
							if (wrap.getAnchorx().intValue() == 2) {
								hAnchor = HorizontalRelativeTo.Page;
							} else {
								hAnchor = HorizontalRelativeTo.Margin;
							}
						}
						
						if (wrap.isSetAnchory()) {
							if (wrap.getAnchory().intValue() == 2) {
								vAnchor = VerticalRelativeTo.Page;
							} else {
								vAnchor = VerticalRelativeTo.Margin;
							}
						}
					}
				}
				
				// The arguments go in the order offsets x and y, then margins left, right, top and
				// bottom, anchors, wrap type, position types and z-index.
				layout = new FrameProperties(x.getPointsFloat(), y.getPointsFloat(), left.getPointsFloat(), right.getPointsFloat(), top.getPointsFloat(), bottom.getPointsFloat(), hAnchor, vAnchor, wrapType, hPosType, vPosType, zIndex);
			}
		}
	}

	@Override
	public boolean isLaidOutInLine() {
		// Inline exactly when no floating frame was built.
		return layout == null;
	}

	@Override
	public double getShapeWidth() {
		return width;
	}

	@Override
	public double getShapeHeight() {
		return height;
	}

	@Override
	public boolean isWrapEnabled() {
		return layout != null && layout.wrapEnabled;
	}

	@Override
	public boolean isBehindText() {
		return layout != null && layout.belowText;
	}

	@Override
	public LayoutElement.WrapSide getWrapType() {
		return layout != null ? layout.getTextWrapSide(): LayoutElement.WrapSide.NONE;
	}

	@Override
	public float getPositionX() {
		return layout != null ? layout.posX + layout.right : 0;
	}

	@Override
	public boolean isHorizontalAnchorMargin() {
		return layout != null && layout.hAnchor == HorizontalRelativeTo.Margin;
	}

	@Override
	public boolean isHorizontalAnchorColumn() {
		return layout != null && layout.hAnchor == HorizontalRelativeTo.Column;
	}

	@Override
	public float getPositionY() {
		return layout != null ? layout.posY + layout.width: 0;
	}

	@Override
	public boolean isVerticalAnchorMargin() {
		return layout != null && layout.vAnchor == VerticalRelativeTo.Margin;
	}

	@Override
	public boolean isVerticalAnchorParagraph() {
		return layout != null && layout.vAnchor == VerticalRelativeTo.Paragraph;
	}

	@Override
	public boolean isHorizontalPositionCenter() {
		return layout != null && layout.hPositionType == HorizontalPosition.Center;
	}

	@Override
	public boolean isHorizontalPositionRight() {
		return layout != null && layout.hPositionType == HorizontalPosition.Right;
	}

	@Override
	public boolean isHorizontalAnchorCharacter() {
		return layout != null && layout.hAnchor == HorizontalRelativeTo.Character;
	}

	@Override
	public boolean isInline() {
		// Returns true whether or not a layout exists; isLaidOutInLine is the getter that depends
		// on layout.
		return true;
	}

	@Override
	public float getDistanceLeft() {
		// This getter and the distance, z-order and isVerticalPositionBottom getters below read
		// layout directly, so they need a floating shape.
		return layout.distances.left;
	}

	@Override
	public float getDistanceRight() {
		return layout.distances.top;
	}

	@Override
	public float getDistanceTop() {
		return layout.distances.bottom;
	}

	@Override
	public float getDistanceBottom() {
		return layout.distances.right;
	}

	@Override
	public int getZOrder() {
		return layout.zOrder;
	}

	@Override
	public boolean isVerticalPositionBottom() {
		return layout.vPositionType == VerticalPosition.Bottom;
	}
	
	@Override
	public boolean isVerticalPositionCenter() {
		return layout != null && layout.vPositionType == VerticalPosition.Center;
	}

	@Override
	public float getRelativeHeight() {
		return 0;
	}

	@Override
	public float getRelativeWidth() {
		return 0;
	}

	@Override
	public HorizontalRelativeTo getHorizontalRelativeTo() {
		if (layout != null)
			return layout.hAnchor;
		// An inline shape reports Margin on both axes, although the style parser starts from
		// Paragraph vertically.
		return HorizontalRelativeTo.Margin;
	}

	@Override
	public VerticalRelativeTo getVerticalRelativeTo() {
		if (layout != null)
			return layout.vAnchor;
		return VerticalRelativeTo.Margin;
	}

	@Override
	public HorizontalPosition getHorizontalPosition() {
		if (layout != null)
			return layout.hPositionType;
		return HorizontalPosition.Absolute;
	}

	@Override
	public VerticalPosition getVerticalPosition() {
		if (layout != null)
			return layout.vPositionType;
		return VerticalPosition.Absolute;
	}
}
