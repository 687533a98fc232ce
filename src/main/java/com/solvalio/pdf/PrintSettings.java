package com.solvalio.pdf;

import java.awt.geom.Rectangle2D;

/**
 * How pages are fitted to the paper and which parts of them are printed.
 */
public class PrintSettings {
	/** Turn pages whose orientation differs from the paper's. */
	public boolean m_AutoRotate;
	/** Shrink pages larger than the printable area to fit it. */
	public boolean m_ShrinkToMargins;
	/** Enlarge pages smaller than the printable area to fill it. */
	public boolean m_ExpandToMargins;
	/** Center pages on the paper. */
	public boolean m_CenterInPage;
	/** Render images at the printer's resolution. */
	public boolean m_ScaleImagesToOutput;

	private boolean printPageContents = true;
	private boolean printAnnotations = true;
	private boolean printFormFields = true;
	private boolean solvalioPrintDialog = true;
	/**
	 * Only one page has an area at a time; -1 leaves every non-negative page unrestricted.
	 */
	private int printableRectanglePage = -1;
	private Rectangle2D printableRectangle;

	/** Auto-rotate, shrink to margins and center in page on; expand off. */
	public PrintSettings() {
		this(true, true, false, true);
	}

	public PrintSettings(boolean autoRotate, boolean shrinkToMargins, boolean expandToMargins, boolean centerInPage) {
		m_AutoRotate = autoRotate;
		m_ShrinkToMargins = shrinkToMargins;
		m_ExpandToMargins = expandToMargins;
		m_CenterInPage = centerInPage;
	}

	public boolean isAutoRotate() { return m_AutoRotate; }
	public boolean isShrinkToMargins() { return m_ShrinkToMargins; }
	public boolean isExpandToMargins() { return m_ExpandToMargins; }
	public boolean isCenterInPage() { return m_CenterInPage; }
	/**
	 * Off by default; no constructor sets it.
	 */
	public boolean isScaleImagesToOutput() { return m_ScaleImagesToOutput; }
	public void setScaleImagesToOutput(boolean v) { m_ScaleImagesToOutput = v; }

	public boolean isPrintPageContents() { return printPageContents; }
	public void setPrintPageContents(boolean v) { printPageContents = v; }

	public boolean isPrintAnnotations() { return printAnnotations; }
	public void setPrintAnnotations(boolean v) { printAnnotations = v; }

	public boolean isPrintFormFields() { return printFormFields; }
	public void setPrintFormFields(boolean v) { printFormFields = v; }

	/** True when only the form fields are printed. */
	public boolean isPrintFormsOnly() {
		// Example: contents and annotations off, form fields on gives true; all three off gives
		// false.
		return printFormFields && !printAnnotations && !printPageContents;
	}

	/** True to use the library's own print dialog rather than the platform's. */
	public boolean isSolvalioPrintDialog() { return solvalioPrintDialog; }
	public void setSolvalioPrintDialog(boolean v) { solvalioPrintDialog = v; }

	/** Prints only the given area (page space) of the page with the given index. */
	public void setPrintableRectangle(int pageIndex, Rectangle2D area) {
		// Replaces any area set before for another page, since only one page and area are kept.
		printableRectanglePage = pageIndex;
		printableRectangle = area;
	}

	/** The area set for the page, or null when the whole page is printed. */
	public Rectangle2D getPrintableRectangle(int pageIndex) {
		// A null area also means the whole page is printed.
		return pageIndex == printableRectanglePage ? printableRectangle : null;
	}
}
