package com.solvalio.office;

import com.solvalio.pdf.PDFException;

import java.awt.Dimension;

/**
 * Options of an Excel (XLSX) conversion: paging, page size and orientation overrides, a page
 * limit and sheet bookmarks.
 */
public class ExcelConvertOptions extends OfficeConvertOptions {

	/**
	 * How a worksheet is split into pages: as laid out by the sheet, scaled so a whole sheet fits
	 * one page, or scaled so its columns fit the page width.
	 */
	public enum Paging {
		Normal, FitToPage, FitToWidth
	}

	public enum PageOrientation {
		Portrait, Landscape
	}

	/**
	 * Common paper sizes, in points.
	 */
	public enum PageSize {
		Letter(com.solvalio.kb.model.PageSize.Letter),
		Legal(com.solvalio.kb.model.PageSize.Legal),
		Tabloid(com.solvalio.kb.model.PageSize.Tabloid),
		Ledger(com.solvalio.kb.model.PageSize.Ledger),
		Statement(com.solvalio.kb.model.PageSize.Statement),
		Executive(com.solvalio.kb.model.PageSize.Executive),
		A3(com.solvalio.kb.model.PageSize.A3),
		A4(com.solvalio.kb.model.PageSize.A4),
		A5(com.solvalio.kb.model.PageSize.A5),
		B4(com.solvalio.kb.model.PageSize.B4),
		B5(com.solvalio.kb.model.PageSize.B5);

		private final com.solvalio.kb.model.PageSize size;

		PageSize(com.solvalio.kb.model.PageSize size) {
			this.size = size;
		}

		/**
		 * Width and height in whole points.
		 */
		public Dimension toDimension() {
			// Each side is rounded to the nearest whole point, so a width of 595.3 becomes 595 and
			// 612.5 becomes 613.
			return new Dimension(Math.round(size.getWidth()), Math.round(size.getHeight()));
		}
	}

	/**
	 * Thrown when a conversion reaches the maximum page count; the pages made so far are kept.
	 */
	public static class MaxPageCountReached extends PDFException {
		private static final long serialVersionUID = 1L;

		public MaxPageCountReached(String message) {
			super(message);
		}
	}

	private Paging paging = Paging.Normal;
	/**
	 * null by default, so each sheet keeps its own page size.
	 */
	private Dimension pageSizeOverride = null;
	private PageOrientation pageOrientationOverride = null;
	/**
	 * Integer.MAX_VALUE by default, which leaves the page count unbounded in practice.
	 */
	private int maxPageCount = Integer.MAX_VALUE;
	/**
	 * On by default, so every converted sheet gets an outline entry unless switched off.
	 */
	private boolean createBookmarks = true;

	public Paging getPaging() {
		return paging;
	}

	public void setPaging(Paging paging) {
		this.paging = paging;
	}

	/**
	 * Page size in points that replaces the size of each sheet's page setup; null keeps the
	 * sheet's own size.
	 */
	public Dimension getPageSizeOverride() {
		return pageSizeOverride;
	}

	public void setPageSizeOverride(Dimension pageSizeOverride) {
		this.pageSizeOverride = pageSizeOverride;
	}

	/**
	 * Orientation that replaces each sheet's own; null keeps the sheet's orientation.
	 */
	public PageOrientation getPageOrientationOverride() {
		return pageOrientationOverride;
	}

	public void setPageOrientationOverride(PageOrientation pageOrientationOverride) {
		this.pageOrientationOverride = pageOrientationOverride;
	}

	public int getMaxPageCount() {
		return maxPageCount;
	}

	public void setMaxPageCount(int maxPageCount) {
		this.maxPageCount = maxPageCount;
	}

	/**
	 * Whether each converted sheet gets an outline entry.
	 */
	public boolean createBookmarks() {
		return createBookmarks;
	}

	public void setCreateBookmarks(boolean createBookmarks) {
		this.createBookmarks = createBookmarks;
	}
}
