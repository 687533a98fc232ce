/*
 * Maps raw shape type codes to a few named types. A static table built from values() resolves the
 * codes, and fromCode returns Unknown for any code that is not listed.
 */
package com.solvalio.word.reader.shape;

import java.util.HashMap;
import java.util.Map;

public enum ShapeType {

	NotPrimitive		(0),
	Rectangle			(1),
	RoundRectangle		(2),
	Ellipse				(3),
	Line				(20),
	StraightConnector1	(32),
	LeftBrace			(87),
	RightBrace			(88),
	Textbox				(202),
	Unknown				(-1);

	private int code;
	private static Map<Integer, ShapeType> byCode = new HashMap<Integer, ShapeType>();

	static {
		for (ShapeType t : values())
			byCode.put(t.code, t);
	}

	private ShapeType(int code) {
		this.code = code;
	}

	public static ShapeType fromCode(int code) {
		ShapeType shapeType = byCode.get(code);
		if (shapeType == null)
			shapeType = Unknown;
		return shapeType;
	}

}
