package com.solvalio.layout2;

import com.solvalio.graphics.PdfPage;
import com.solvalio.ib.layout.MarkerSet;
import com.solvalio.pdf.PDFException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores information as the layout structures are being processed.
 */
public class PageBuffer {
	/** First position registered for each key. */
	private Map<String, TextEntry> fontEntries = new HashMap<String, PageBuffer.TextEntry>();

	/** Drawable items scheduled for drawing. */
	private List<DrawItem> drawItems = new ArrayList<PageBuffer.DrawItem>();

	/** Current page. */
	private PdfPage page;

	/** Current page number. */
	private int pageNumber;

	/** Number of pages in the document. */
	private int pageCount;

	/** Create a new buffer for a document with the given number of pages. */
	public PageBuffer(int pages) {
		pageCount = pages;
	}
	
	/** Set the current page. */
	public void setPage(PdfPage p) {
		page = p;
	}
	
	/** Set the 1-based page number. */
	public void setPageNumber(int pn) {
		pageNumber = pn;
	}
	
	/** Get the page number. */
	public int getPageNumber() {
		return pageNumber;
	}

	/** Schedule a drawable item to be displayed on the current page. */
	public void addDrawItem(MarkerSet item, float x, float y, float b) {
		// Empty drawables are dropped here, so they are never queued and flushDrawItems never
		// calls draw on them.
		if (item.isEmpty()) {
			return;
		}

		DrawItem di = new DrawItem();
		// Captures the page current at scheduling time; later setPage calls do not move an already
		// queued item.
		di.font = page;
		di.x = x;
		di.y = y;
		di.baseline = b;
		di.drawable = item;
		drawItems.add(di);
	}
	
	/** Register the position of a key unless it is already registered. */
	public void addFontEntry(String ch, float x, float y) {
		// TextEntry holds the page, page number and position
		PageBuffer.TextEntry newChar = new PageBuffer.TextEntry();
		// Page and page number are taken from the buffer's current state, so setPage and
		// setPageNumber must run before positions on a new page are registered.
		newChar.font = page;
		newChar.pageNumber = pageNumber;
		newChar.x = x;
		newChar.y = y;
		
		String key = ch;
		
		// First registration wins: a key seen again on a later page keeps its earliest position,
		// and the new entry is discarded.
		if (!fontEntries.containsKey(key)) {
			fontEntries.put(key, newChar);
		}
	}
	
	/** Draw all the scheduled drawables. */
	public void flushDrawItems() throws PDFException {
		for (DrawItem i : drawItems) {
			// Every drawable receives the full map of registered positions, so this must run only
			// after all pages have been visited, or lookups may miss keys registered later.
			i.drawable.draw(i.font, i.x, i.y, i.baseline, fontEntries);
		}
	}

	/** Get the total number of pages in the document. */
	public int getPageCount() {
		return pageCount;
	}

	/** Get the registered positions by key. */
	public Map<String, TextEntry> getFontEntries() {
		// Returns the live map, not a copy; changes made by callers affect later draws.
		return fontEntries;
	}

	/** Contains properties of a drawable item. */
	public static class DrawItem { 
		float x;
		float y;
		float baseline;

		PdfPage font;

		MarkerSet drawable;

		/** Get the PdfPage to draw on. */
		public PdfPage getFont() {
			return font;
		}

		/** Get the x coordinate of the item origin. */
		public float getX() {
			return x;
		}

		/** Get the baseline of the item. */
		public float getBaseline() {
			return baseline;
		}

		/** Get the drawable. */
		public MarkerSet getDrawable() {
			return drawable;
		}

		/** Get the y coordinate of the item origin. */
		public float getY() {
			return y;
		}
	}
	
	/** Position of a registered key. */
	public static class TextEntry {
		float x;
		float y;
		int pageNumber;
		
		PdfPage font;

		/** Get the x coordinate of the entry. */
		public float getX() {
			return x;
		}

		/** Get the 1-based page number of the entry. */
		public int getPageNumber() {
			return pageNumber;
		}
		
		/** Get the y coordinate of the entry. */
		public float getY() {
			return y;
		}

		/** Get the PdfPage. */
		public PdfPage getFont() {
			return font;
		}
	}

	/** Set the total number of pages in the document. */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
