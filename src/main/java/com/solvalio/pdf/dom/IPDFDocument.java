package com.solvalio.pdf.dom;

import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.DocumentViewPrefs;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.IWatermark;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PrintListener;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.form.FormData;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.source.DocumentSource;

import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.List;
import java.util.Vector;

/**
 * Read-side view of a PDF document: pages, layers, permissions, bookmarks, forms, printing and
 * text extraction. Being Printable, it can be handed straight to a print job.
 */
public interface IPDFDocument extends Printable {
	
	/**
	 * The Fit* values are the PDF destination fit names used for magnification; FitActual is not a
	 * PDF name.
	 */
	public static final String MAGNIFICATION_FIT_WIDTH = "FitH"; //$NON-NLS-1$
	public static final String MAGNIFICATION_FIT_VISIBLE = "FitBH"; //$NON-NLS-1$
	public static final String MAGNIFICATION_FIT_HEIGHT = "FitV"; //$NON-NLS-1$
	public static final String MAGNIFICATION_FIT_PAGE = "Fit"; //$NON-NLS-1$
	/**
	 * Custom magnification value for displaying at actual size.
	 */
	public static final String MAGNIFICATION_FIT_ACTUAL = "FitActual"; //$NON-NLS-1$
	
	/** When opening the PDF, don't change anything. */
	public static final String PAGEMODE_USENONE = "UseNone"; //$NON-NLS-1$
	/** When opening the PDF, also open the bookmarks. */
	public static final String PAGEMODE_USEOUTLINES = "UseOutlines"; //$NON-NLS-1$
	/** When opening the PDF, also open the thumbnails. */
	public static final String PAGEMODE_USETHUMBS = "UseThumbs"; //$NON-NLS-1$
	/** When opening the PDF, use the Full Screen mode. */
	public static final String PAGEMODE_FULLSCREEN = "FullScreen"; //$NON-NLS-1$
	/** When opening the PDF, also open the optional content. */
	public static final String PAGEMODE_USEOC = "UseOC"; //$NON-NLS-1$
	/** When opening the PDF, also open the attachments panel. */
	public static final String PAGEMODE_USEATTACHMENTS = "UseAttachments"; //$NON-NLS-1$
	
	/**
	 * When opening the PDF, display one page at a time.
	 */
	public static final String PAGELAYOUT_SINGLEPAGE = "SinglePage"; //$NON-NLS-1$

	/**
	 * When opening the PDF, display the PDF in one-column continuous mode.
	 */
	public static final String PAGELAYOUT_ONECOLUMN = "OneColumn"; //$NON-NLS-1$

	/**
	 * When opening the PDF, display the PDF in two-column continuous mode,
	 * with the pages on the left.
	 */
	public static final String PAGELAYOUT_TWOCOLUMNLEFT = "TwoColumnLeft"; //$NON-NLS-1$

	/**
	 * When opening the PDF, display two pages at a time, starting with the
	 * first page on the left.
	 */
	public static final String PAGELAYOUT_TWOPAGELEFT = "TwoPageLeft"; //$NON-NLS-1$
	
	/**
	 * When opening the PDF, display two pages at a time, starting with the
	 * first page on the right.
	 */
	public static final String PAGELAYOUT_TWOPAGERIGHT = "TwoPageRight"; //$NON-NLS-1$

	/**
	 * When opening the PDF, display the PDF in two-column continuous mode,
	 * with the pages on the right
	 */
	public static final String PAGELAYOUT_TWOCOLUMNRIGHT = "TwoColumnRight"; //$NON-NLS-1$

	/**
	 * Page indexes used with getIPage and getText(int) run from 0 to getPageCount() - 1.
	 */
	public int getPageCount();

	public String getPageMode();

	public AllPDFPermissions getPDFPermissions();

	public String getMagnification();

	public String getPageLayout();

	public IPDFPage getIPage(int pageIndex);

	/**
	 * Only meaningful when isLinearized() returns true.
	 */
	public String getLinearizationVersionNumber();

	public boolean isLinearized();

	public int getLayerCount();

	/**
	 * Layer indexes run from 0 to getLayerCount() - 1.
	 */
	public Layer getLayer(int layerIndex);

	public void addDocumentListener(IDocumentListener documentListener);

	public void removeDocumentListener(IDocumentListener documentListener);

	/**
	 * Printing can fail on document permissions as well as on the printer itself.
	 */
	public void print(PrintSettings printSettings) throws PDFPermissionException, PrinterException;

	public Vector<IEmbeddedFile> getEmbeddedFiles();

	public void addPrintListener(PrintListener pl);

	public void removePrintListener(PrintListener pl);

	public List<PrintListener> getPrintListeners();

	public DocumentSource getPDFSource();

	/**
	 * The two ID strings are the original and modified parts of the file identifier.
	 */
	public String getFileOriginalID();

	public String getFileModifiedID();

	public DocumentInfo getDocumentInfo();

	public DocumentViewPrefs getDocumentViewPrefs();

	public Bookmark getRootBookmark();

	public PrintSettings getPrintSettings();

	public void setPrintSettings(PrintSettings ps);

	/**
	 * Form data for the document's AcroForm.
	 */
	public FormData getAcroForm();

	public Pageable getPageable(PrinterJob job);

	/**
	 * Text of the whole document; the overload gives the text of a single page.
	 */
	public String getText() throws PDFException;

	public String getText(int pageIndex) throws PDFException;

	public Action2 getOpenAction();

	/**
	 * The watermark is stored on the document and returned by getWatermark.
	 */
	public void setWatermark(IWatermark watermark);

	public IWatermark getWatermark();

	public boolean containsJavaScript();

	/**
	 * Closes the document.
	 */
	public void close();

	/**
	 * Gets a list of all document destination names.
	 * 
	 * @return A Vector containing all named destinations in the document.
	 * @throws PDFException
	 *             If any exception occurs processing the information.
	 */
	public Vector<String> getDestinationNames() throws PDFException;
}
