/*
 * Maps numeric paper-size codes to page dimensions in points. Each constant stores a width, a
 * height and a code, and a static map built once from values() lets fromCode look a size up by its
 * code.
 */
package com.solvalio.kb.model;

import java.util.HashMap;
import java.util.Map;

public enum PageSize {
	/**
	 * Inch sizes use 72 points per inch, so Letter is 8.5 * 72 = 612 by 11 * 72 = 792 points.
	 */
	Letter(8.5f * PageSize.pointsPerInch(), 11f * PageSize.pointsPerInch(), 1),
	LetterSmall(8.5f * PageSize.pointsPerInch(), 11f * PageSize.pointsPerInch(), 2),
	Tabloid(11f * PageSize.pointsPerInch(), 17f * PageSize.pointsPerInch(), 3),
	Ledger(17f * PageSize.pointsPerInch(), 11f * PageSize.pointsPerInch(), 4),
	Legal(8.5f * PageSize.pointsPerInch(), 14f * PageSize.pointsPerInch(), 5),
	Statement(5.5f * PageSize.pointsPerInch(), 8.5f * PageSize.pointsPerInch(), 6),
	Executive(7.25f * PageSize.pointsPerInch(), 10.5f * PageSize.pointsPerInch(), 7),
	/**
	 * Metric sizes multiply millimetres by 2.835, so A4 comes to about 595.4 by 842.0 points.
	 */
	A3(297f * PageSize.pointsPerMillimetre(), 420f * PageSize.pointsPerMillimetre(), 8),
	A4(210f * PageSize.pointsPerMillimetre(), 297f * PageSize.pointsPerMillimetre(), 9),
	A4Small(210f * PageSize.pointsPerMillimetre(), 297f * PageSize.pointsPerMillimetre(), 10),
	A5(148f * PageSize.pointsPerMillimetre(), 210f * PageSize.pointsPerMillimetre(), 11),
	B4(250f * PageSize.pointsPerMillimetre(), 353f * PageSize.pointsPerMillimetre(), 12),
	B5(176f * PageSize.pointsPerMillimetre(), 250f * PageSize.pointsPerMillimetre(), 13);

	private float width;
	private float height;
	private int code;
	/**
	 * Filled by the static block, which runs after every constant exists. Codes 1 to 13 are
	 * distinct, so each constant gets its own key.
	 */
	private static Map<Integer, PageSize> codeMap = new HashMap<Integer, PageSize>();
	static {
		for (PageSize size : values()) {
			codeMap.put(size.getCode(), size);
		}
	}

	private static int pointsPerInch() {
		return 72;
	}

	private static float pointsPerMillimetre() {
		return 2.835f;// ~ pointsPerInch * (1 / 25.4)
	}
	
	PageSize(float width, float height, int code) {
		this.width = width;
		this.height = height;
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * Returns null for a code that no constant has, such as 0 or 14.
	 */
	public static PageSize fromCode(int code) {
		return codeMap.get(code);
	}
}
