package com.solvalio.rb.document;

import com.solvalio.pdf.DocumentViewPrefs;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;

/**
 * Used to set various viewer preferences that impact the display behavior of a PDF document viewer.
 * 
 */
public class ViewerPreferences implements DocumentViewPrefs {
	/**
	 * A flag specifying whether to hide the viewer application's tool bars when the document is active.
	 */
	private static final String HIDE_TOOLBAR = "HideToolbar"; //$NON-NLS-1$

	/**
	 * A flag specifying whether to hide the viewer application's menu bar when the document is active.
	 */
	private static final String HIDE_MENUBAR = "HideMenubar"; //$NON-NLS-1$

	/**
	 * A flag specifying whether to hide user interface elements in the document's window (such as scroll bars and
	 * navigation controls), leaving only the document's contents displayed.
	 */
	private static final String HIDE_WINDOW_UI = "HideWindowUI"; //$NON-NLS-1$

	/**
	 * A flag specifying whether to resize the document's window to fit the size of the first displayed page.
	 */
	private static final String FIT_WINDOW = "FitWindow"; //$NON-NLS-1$

	/**
	 * A flag specifying whether to position the document's window in the center of the screen.
	 */
	private static final String CENTER_WINDOW = "CenterWindow"; //$NON-NLS-1$

	/**
	 * A flag specifying whether the window's title bar should display the document title taken from the Title entry of
	 * the document information dictionary
	 */
	private static final String DISPLAY_DOC_TITLE = "DisplayDocTitle"; //$NON-NLS-1$

	/**
	 * PDF File mode:
	 * <ul>
	 * <li>UseNone: Neither document outline nor thumbnail images visible</li>
	 * <li>UseOutlines: document outline visible</li>
	 * <li>UseThumbs: thumbnail images visible</li>
	 * <li>UseOC: optional content group panel visible</li>
	 * </ul>
	 */
	private static final String NON_FULL_SCREEN_PAGE_MODE = "NonFullScreenPageMode"; //$NON-NLS-1$

	/**
	 * The predominant reading order for text.
	 */
	private static final String DIRECTION = "Direction"; //$NON-NLS-1$

	/**
	 * The page scaling option to be selected when a print dialog is displayed for this document.
	 */
	private static final String PRINT_SCALING = "PrintScaling"; //$NON-NLS-1$

	/**
	 * The paper handling option to be used when printing .
	 */
	private static final String DUPLEX = "Duplex"; //$NON-NLS-1$

	/**
	 * This property defines the paper source by PDF page size.
	 */
	private static final String PICK_TRAY_BY_PDF_SIZE = "PickTrayByPDFSize"; //$NON-NLS-1$

	/**
	 * The number of copies to be printed when the print dialog is opened for this file.
	 */
	private static final String NUM_COPIES = "NumCopies"; //$NON-NLS-1$

	/**
	 * Use none
	 */
	public static final String USENONE = "UseNone"; //$NON-NLS-1$

	/**
	 * Use outlines
	 */
	public static final String USEOUTLINES = "UseOutlines"; //$NON-NLS-1$

	/**
	 * Use thumbnails
	 */
	public static final String USETHUMBS = "UseThumbs"; //$NON-NLS-1$

	/**
	 * Use optional content
	 */
	public static final String USEOC = "UseOC"; //$NON-NLS-1$

	/**
	 * Left to right
	 */
	public static final String L2R = "L2R"; //$NON-NLS-1$

	/**
	 * Right to left
	 */
	public static final String R2L = "R2L"; //$NON-NLS-1$

	/**
	 * The viewer application should not perform any scaling.
	 */
	public static final String NONE = "None"; //$NON-NLS-1$

	/**
	 * the application shall use its default print scaling
	 */
	public static final String APPDEFAULT = "AppDefault"; //$NON-NLS-1$

	/**
	 * Simplex
	 */
	public static final String SIMPLEX = "Simplex"; //$NON-NLS-1$

	/**
	 * Flip by Short Edge Duplex
	 */
	public static final String DUPLEXFLIPSHORTEDGE = "DuplexFlipShortEdge"; //$NON-NLS-1$

	/**
	 * Flip by Long Edge Duplex
	 */
	public static final String DUPLEXFLIPLONGEDGE = "DuplexFlipLongEdge"; //$NON-NLS-1$

	/**
	 * Catalog dictionary.
	 */
	private PdfDictionary catalog;

	/**
	 * ViewerPreferences.
	 */
	private PdfDictionary viewerPreferences;

	/**
	 * Constructor.
	 * 
	 * @param catalog
	 *            Catalog dictionary.
	 * @param viewerPreferences
	 *            ViewerPreferences.
	 */
	public ViewerPreferences(PdfDictionary catalog, PdfDictionary viewerPreferences) {
		this.catalog = catalog;
		this.viewerPreferences = viewerPreferences;
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#getHideToolbar()
	 */
	@Override
	public boolean getHideToolbar() {
		PdfObject obj = this.getEntry(ViewerPreferences.HIDE_TOOLBAR);

		if (obj instanceof PdfBoolean) {
			return ((PdfBoolean) obj).getValue();
		}

		return false;
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#setHideToolbar(boolean)
	 */
	@Override
	public void setHideToolbar(boolean hideToolbar) throws PDFException {
		this.setEntry(ViewerPreferences.HIDE_TOOLBAR, new PdfBoolean(hideToolbar));
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#getHideMenubar()
	 */
	@Override
	public boolean getHideMenubar() {
		PdfObject obj = this.getEntry(ViewerPreferences.HIDE_MENUBAR);

		if (obj instanceof PdfBoolean) {
			return ((PdfBoolean) obj).getValue();
		}

		return false;
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#setHideMenubar(boolean)
	 */
	@Override
	public void setHideMenubar(boolean hideMenubar) throws PDFException {
		this.setEntry(ViewerPreferences.HIDE_MENUBAR, new PdfBoolean(hideMenubar));
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#getHideWindowUI()
	 */
	@Override
	public boolean getHideWindowUI() {
		PdfObject obj = this.getEntry(ViewerPreferences.HIDE_WINDOW_UI);

		if (obj instanceof PdfBoolean) {
			return ((PdfBoolean) obj).getValue();
		}

		return false;
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#setHideWindowUI(boolean)
	 */
	@Override
	public void setHideWindowUI(boolean hideWindowUI) throws PDFException {
		this.setEntry(ViewerPreferences.HIDE_WINDOW_UI, new PdfBoolean(hideWindowUI));
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#getFitWindow()
	 */
	@Override
	public boolean getFitWindow() {
		PdfObject obj = this.getEntry(ViewerPreferences.FIT_WINDOW);

		if (obj instanceof PdfBoolean) {
			return ((PdfBoolean) obj).getValue();
		}

		return false;
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#setFitWindow(boolean)
	 */
	@Override
	public void setFitWindow(boolean fitWindow) throws PDFException {
		this.setEntry(ViewerPreferences.FIT_WINDOW, new PdfBoolean(fitWindow));
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#getCenterWindow()
	 */
	@Override
	public boolean getCenterWindow() {
		PdfObject obj = this.getEntry(ViewerPreferences.CENTER_WINDOW);

		if (obj instanceof PdfBoolean) {
			return ((PdfBoolean) obj).getValue();
		}

		return false;
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#setCenterWindow(boolean)
	 */
	@Override
	public void setCenterWindow(boolean centerWindow) throws PDFException {
		this.setEntry(ViewerPreferences.CENTER_WINDOW, new PdfBoolean(centerWindow));
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#getDisplayDocTitle()
	 */
	@Override
	public boolean getDisplayDocTitle() {
		PdfObject obj = this.getEntry(ViewerPreferences.DISPLAY_DOC_TITLE);

		if (obj instanceof PdfBoolean) {
			return ((PdfBoolean) obj).getValue();
		}

		return false;
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#setDisplayDocTitle(boolean)
	 */
	@Override
	public void setDisplayDocTitle(boolean displayDocTitle) throws PDFException {
		this.setEntry(ViewerPreferences.DISPLAY_DOC_TITLE, new PdfBoolean(displayDocTitle));
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#getNonFullScreenPageMode()
	 */
	@Override
	public String getNonFullScreenPageMode() {
		PdfObject obj = this.getEntry(ViewerPreferences.NON_FULL_SCREEN_PAGE_MODE);

		if (obj instanceof PdfName) {
			return ((PdfName) obj).getName();
		}

		return null;
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#setNonFullScreenPageMode(java.lang.String)
	 */
	@Override
	public void setNonFullScreenPageMode(String nonFullScreenPageMode) throws PDFException {
		if (nonFullScreenPageMode != null) {
			this.setEntry(ViewerPreferences.NON_FULL_SCREEN_PAGE_MODE, new PdfName(nonFullScreenPageMode));
		} else {
			// A null mode removes the entry instead of writing an empty name.
			this.setEntry(ViewerPreferences.NON_FULL_SCREEN_PAGE_MODE, null);
		}
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#getDirection()
	 */
	@Override
	public String getDirection() {
		PdfObject obj = this.getEntry(ViewerPreferences.DIRECTION);

		if (obj instanceof PdfName) {
			return ((PdfName) obj).getName();
		}

		return null;
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#setDirection(java.lang.String)
	 */
	@Override
	public void setDirection(String direction) throws PDFException {
		// Unlike the page-mode setter, this passes a null direction straight to PdfName.
		this.setEntry(ViewerPreferences.DIRECTION, new PdfName(direction));
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#getPrintScaling()
	 */
	@Override
	public String getPrintScaling() {
		PdfObject obj = this.getEntry(ViewerPreferences.PRINT_SCALING);

		if (obj instanceof PdfName) {
			return ((PdfName) obj).getName();
		}

		return null;
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#setPrintScaling(java.lang.String)
	 */
	@Override
	public void setPrintScaling(String printScaling) throws PDFException {
		this.setEntry(ViewerPreferences.PRINT_SCALING, new PdfName(printScaling));
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#getDuplex()
	 */
	@Override
	public String getDuplex() {
		PdfObject obj = this.getEntry(ViewerPreferences.DUPLEX);

		if (obj instanceof PdfName) {
			return ((PdfName) obj).getName();
		}

		return null;
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#setDuplex(java.lang.String)
	 */
	@Override
	public void setDuplex(String duplex) throws PDFException {
		this.setEntry(ViewerPreferences.DUPLEX, new PdfName(duplex));
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#getPickTrayByPDFSize()
	 */
	@Override
	public boolean getPickTrayByPDFSize() {
		PdfObject obj = this.getEntry(ViewerPreferences.PICK_TRAY_BY_PDF_SIZE);

		if (obj instanceof PdfBoolean) {
			return ((PdfBoolean) obj).getValue();
		}

		return false;
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#setPickTrayByPDFSize(boolean)
	 */
	@Override
	public void setPickTrayByPDFSize(boolean pickTrayByPDFSize) throws PDFException {
		this.setEntry(ViewerPreferences.PICK_TRAY_BY_PDF_SIZE, new PdfBoolean(pickTrayByPDFSize));
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#getNumCopies()
	 */
	@Override
	public int getNumCopies() {
		PdfObject obj = this.getEntry(ViewerPreferences.NUM_COPIES);

		// Anything other than a PdfNumber2, including a missing entry, reads as 0.
		if (obj instanceof PdfNumber2) {
			return ((PdfNumber2) obj).intValue();
		}

		return 0;
	}

	/**
	 * @see com.solvalio.pdf.DocumentViewPrefs#setNumCopies(int)
	 */
	@Override
	public void setNumCopies(int numCopies) throws PDFException {
		this.setEntry(ViewerPreferences.NUM_COPIES, new PdfNumber2(numCopies));
	}

	/**
	 * Gets the ViewerPreference PdfObject with the specified key.
	 * 
	 * @param key
	 *            the key to use to retrieve the ViewerPreference object.
	 * 
	 * @return returns the PdfObject for the specified key.
	 */
	private PdfObject getEntry(String key) {
		// Missing preferences, missing keys and read failures all come back as null, so getters
		// fall back to their defaults.
		try {
			if (this.viewerPreferences == null) {
				return null;
			}

			PdfObject entry = this.viewerPreferences.getResolved(key);

			if (entry == null) {
				return null;
			}

			return entry;
		} catch (PDFException e) {
			return null;
		}
	}

	/**
	 * Sets the ViewerPreference PdfObject with the specified key and value.
	 * 
	 * @param key
	 *            the key to use to set the ViewerPreference object.
	 * @param value
	 *            the PdfObject to be set for the specified key.
	 * 
	 * @throws PDFException
	 *             if PDFException occurs.
	 */
	private void setEntry(String key, PdfObject value) throws PDFException {
		// Without a catalog, setters change nothing, because a new preferences dictionary could
		// not be attached.
		if (this.catalog != null) {
			if (this.viewerPreferences == null) {
				this.viewerPreferences = new PdfDictionary();
				// The new dictionary is stored directly in the catalog so later sets land in the
				// document.
				this.catalog.putEntry("ViewerPreferences", this.viewerPreferences); //$NON-NLS-1$
			}
			if (value == null) {
				if (this.viewerPreferences.getResolved(key) != null) {
					this.viewerPreferences.removeIgnoreCase(key);
				}
			} else {
				this.viewerPreferences.putEntry(key, value);
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("ViewerPreferences["); //$NON-NLS-1$

		b.append(HIDE_TOOLBAR).append("=").append(getHideToolbar()); //$NON-NLS-1$
		b.append(",").append(HIDE_MENUBAR).append("=").append(getHideMenubar()); //$NON-NLS-1$ //$NON-NLS-2$
		b.append(",").append(HIDE_WINDOW_UI).append("=").append(getHideWindowUI()); //$NON-NLS-1$ //$NON-NLS-2$
		b.append(",").append(FIT_WINDOW).append("=").append(getFitWindow()); //$NON-NLS-1$ //$NON-NLS-2$
		b.append(",").append(CENTER_WINDOW).append("=").append(getCenterWindow()); //$NON-NLS-1$ //$NON-NLS-2$
		b.append(",").append(DISPLAY_DOC_TITLE).append("=").append(getDisplayDocTitle()); //$NON-NLS-1$ //$NON-NLS-2$
		b.append(",").append(NON_FULL_SCREEN_PAGE_MODE).append("=").append(getNonFullScreenPageMode()); //$NON-NLS-1$ //$NON-NLS-2$
		b.append(",").append(DIRECTION).append("=").append(getDirection()); //$NON-NLS-1$ //$NON-NLS-2$
		b.append(",").append(PRINT_SCALING).append("=").append(getPrintScaling()); //$NON-NLS-1$ //$NON-NLS-2$
		b.append(",").append(DUPLEX).append("=").append(getDuplex()); //$NON-NLS-1$ //$NON-NLS-2$
		b.append(",").append(PICK_TRAY_BY_PDF_SIZE).append("=").append(getPickTrayByPDFSize()); //$NON-NLS-1$ //$NON-NLS-2$
		b.append(",").append(NUM_COPIES).append("=").append(getNumCopies()); //$NON-NLS-1$ //$NON-NLS-2$

		b.append("]"); //$NON-NLS-1$

		return b.toString();		
	}
}
