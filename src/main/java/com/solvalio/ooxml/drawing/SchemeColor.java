package com.solvalio.ooxml.drawing;

/**
 * The theme color slots a DrawingML scheme color can name; each constant is spelled like the
 * schema value (ST_SchemeColorVal), so valueOf maps an XML value to its slot.
 */
public enum SchemeColor {
	/**
	 * phClr stands for the placeholder color given by the style that uses it.
	 */
	bg1, tx1, bg2, tx2, accent1, accent2, accent3, accent4, accent5, accent6, hlink, folHlink, phClr, dk1, lt1, dk2, lt2
}
