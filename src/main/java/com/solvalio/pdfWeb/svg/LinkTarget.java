/*
 * Holds one internal link destination (a page, x and y) and the SVG id that link anchors point to
 * as "#id".
 */
package com.solvalio.pdfWeb.svg;

public class LinkTarget {
	
	private String id;  // local SVG ID for the HTML page.
	private int page;
	private int x, y;
	
	public LinkTarget( int pg, int xx, int yy, String idd ) {
		page = pg;
		x = xx;
		y = yy;
		id = idd;
	}
	
	public int getPage() {
		return page;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public String getId() {
		return id;
	}

	public String toString() {
		// For page 2, x 10, y 700 and id solvalio_p2_t0, this gives "2 - 10, 700 -
		// solvalio_p2_t0".
		return page + " - " + x + ", " + y + " - " + id;
	}

}
