/*
 * Names shape property codes and maps a numeric code back to its constant through a table built
 * once when the enum is initialised.
 */
package com.solvalio.word.reader.shape;

import java.util.HashMap;
import java.util.Map;

public enum ShapeProperty {
	TextLeft(0x81),
	TextTop(0x82),
	TextRight(0x83),
	TextBottom(0x84),
	CropTop(0x100),
	CropBottom(0x101),
	CropLeft(0x102),
	CropRight(0x103),
	BlipFill(0x104),
	LineWidth(0x01CB),
	LineSytleBooleanProps(0x01FF),
	FillType(0x0180),
	FillColor(0x0181),
	FillOpacity(0x0182),
	FillBackColor(0x0183),
	LineColor(0x01C0),
	ShouldFill(0x01BF),
	RotationRadians(0x0004),
	HasArrowhead(0x01D1),
	
	WrapLeft(0x0384),
	WrapTop(0x0385),
	WrapRight(0x0386),
	WrapBottom(0x0387),
	
	PositionAlignH(0x038F),
	PositionRelativeH(0x0390),
	PositionAlignV(0x0391),
	PositionRelativeV(0x0392),
	
	GroupShapeBooleanProps(0x03BF),
	Inline(0x053F);
	
	
	private static Map<Integer, ShapeProperty> byCode;
	static {
		// Runs after all constants exist, so values() is complete; the codes are all distinct, so
		// each constant gets its own entry.
		byCode = new HashMap<Integer, ShapeProperty>();
		for (ShapeProperty it: ShapeProperty.values()) {
			byCode.put(it.code, it);
		}
	}
	
	public static ShapeProperty fromCode(int code) {
		// Returns null for a code that has no constant.
		return byCode.get(code);
	}
	
	private int code;
	private ShapeProperty(int code) {
		this.code = code;
	}
	
}
