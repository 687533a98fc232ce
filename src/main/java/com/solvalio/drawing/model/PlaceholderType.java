package com.solvalio.drawing.model;

/**
 * The kind of a placeholder shape on a slide, layout or master; each constant is spelled like the
 * schema value (ST_PlaceholderType), so valueOf maps the type attribute to its constant.
 */
public enum PlaceholderType {
	/**
	 * Renaming a constant stops valueOf from matching its schema spelling.
	 */
	title, body, ctrTitle, subTitle, dt, sldNum, ftr, hdr, obj, chart, tbl, clipArt, dgm, media, sldImg, pic
}
