package com.solvalio.rb.document;

import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.DocumentViewPrefs;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.IWatermark;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PrintListener;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.annotations.DocumentInfo2;
import com.solvalio.pdf.action.ActionUtil;
import com.solvalio.pdf.annotation.AnnotationFactory;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.OptionalGroup;
import com.solvalio.pdf.io.PageLabels;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.PrinterUtil;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.errors.PDFErrorHandling;
import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.pdf.form.FormData;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.javascript.QJavaScriptHandler;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.io2.OffsetTokenReader;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.permissions.DocMDPPermissions;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.permissions.SignaturePermissions;
import com.solvalio.pdf.permissions.UsageRightsPermissions;
import com.solvalio.pdf.ui.PrintDialogController;
import com.solvalio.pdf.font3.LayerManager;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdf.source.RandomAccessSource;
import com.solvalio.pdf.layout.TextUtils;
import com.solvalio.util.LicenseValidator;
import com.solvalio.rb.g.attachments.BookmarkNode;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * This is the base class for loading a PDF
 */
public abstract class PDFDocumentBase implements IPDFDocument {

	/**
	 * Compared with LicenseValidator.sessionToken in isDemoEnabled(); while it differs, which
	 * includes the initial -1 unless the token equals it, every text accessor substitutes demo
	 * markers.
	 */
	private int pageIndex = -1;
	/**
	 * Constants used when demo mode is enabled
	 */
	private static final int demoSampleCount = 5;
	/**
	 * Lower bound on the distance between replaced items, so short pages still get spaced markers
	 * instead of consecutive ones.
	 */
	private static final int demoMinSpacing = 6;

	/**
	 * Pages
	 */
	protected Vector<IPDFPage> pages = new Vector<IPDFPage>();
	/**
	 * Set only when the catalog's Collection entry is a dictionary; hasCollection() tests this
	 * field.
	 */
	protected CollectionSchemaReader collection = null;

	protected EmbeddedFileManager embeddedFiles;

	/**
	 * Input PDF file being viewed
	 */
	protected DocumentSource pdfSource;

	/**
	 * Print settings used when printing
	 */
	private PrintSettings printSettings = new PrintSettings(true, true, false, true);

	/**
	 * The PDF file's bookmarks
	 */
	protected Bookmark rootBookmark;

	/**
	 * The AcroForm of this PDF file
	 */
	protected AcroForm acroForm;

	/**
	 * Page mode
	 */
	protected String pageMode = null;

	/**
	 * Page layout for the document
	 */
	protected String pageLayout = null;

	/**
	 * Created lazily by getLayerContext() because loadDocument needs it before any page exists; it
	 * is bound to the parser current at creation time.
	 */
	private PageResourceManager layerContext;

	private AnnotationFactory annotationFactory;

	private IWatermark watermark = null;

	/**
	 * Cached result of the Rhino probe, shared by all documents; null means the probe has not run
	 * yet.
	 */
	private static Boolean rhinoAvailable = null;

	/**
	 * Cleared by runFieldActions while calculations run, so that calculations triggered from
	 * inside a calculation return early instead of recursing.
	 */
	private boolean formActionsEnabled = true;

	/**
	 * @param source
	 * @throws PDFException
	 */
	protected PDFDocumentBase(DocumentSource source) throws PDFException {
		pdfSource = source;
	}

	/**
	 * @param source
	 * @param password
	 * @throws PDFException
	 */
	protected PDFDocumentBase(DocumentSource source, com.solvalio.pdf.IPassword password) throws PDFException {
		// Assigned before parsing so that anything reached from loadDocument, such as signature
		// verification, can read from the source.
		pdfSource = source;
		try {
			// The parser is obtained through openParser so subclasses can supply their own;
			// loadDocument must finish before the XFA check, because that check reads the AcroForm
			// it builds.
			loadDocument(openParser(source, password));
		} catch (IOException ex) {
			throw new PDFException("Error reading input stream: " + ex.getMessage());//$NON-NLS-1$
		}

		// Runs after loading and before scripts, so a dynamic XFA form is rejected before any
		// document JavaScript executes.
		if (PDFErrorHandling.isThrowXFADynamicException() && getAcroForm() != null && getAcroForm().isXfaOnly()) {
			throw new PDFException(Messages.bundle.getString("DynamicXFAWarning"));
		}

		// Last step: named scripts and the open action script run only on a fully loaded document.
		initJavaScript();
	}

	/**
	 * Validate Rhino is available and compatible
	 * 
	 * @return validity of Rhino
	 */
	private static final boolean isRhinoAvailable() {

		// The probe runs once per JVM. The field is set to FALSE first, so any failure path below
		// leaves a definite "unavailable" answer.
		if (rhinoAvailable == null) {
			// Assume not available
			rhinoAvailable = Boolean.FALSE;
			try {
				Class rhinoContextClass = Class.forName("org.mozilla.javascript.Context");//$NON-NLS-1$
				if (rhinoContextClass != null) {
					/*
					 * Rhino 1.7.6 or later is required
					 */
					try {
						Class rhinoScriptableClass = Class.forName("org.mozilla.javascript.ScriptableObject");//$NON-NLS-1$
						// Presence of initSafeStandardObjects(ScriptableObject, boolean) is used
						// as the version test; if it is missing, Rhino counts as unavailable even
						// though the class loaded.
						rhinoContextClass.getMethod("initSafeStandardObjects", rhinoScriptableClass, boolean.class);//$NON-NLS-1$
						rhinoAvailable = Boolean.TRUE;
					} catch (NoSuchMethodException ex) {
						try {
							LicenseValidator.debugPrint("Miminum version of Rhino must be at least 1.7.6.");//$NON-NLS-1$
							// Only for the diagnostic message; a URI that cannot be converted just
							// suppresses the location line.
							URI rhinoCodeSourceLocation = rhinoContextClass.getProtectionDomain().getCodeSource()
									.getLocation().toURI();
							LicenseValidator.debugPrint("Incompatible version of Rhino in " + rhinoCodeSourceLocation);//$NON-NLS-1$
						} catch (URISyntaxException e) {
							// ignore
						}
					} catch (SecurityException ex) {
						LicenseValidator.debugPrint("Unable to determine Rhino compatibility : " + ex.getMessage()); //$NON-NLS-1$
					}
				}
			} catch (ClassNotFoundException ex) {
				LicenseValidator.debugPrint("Rhino not found");
			}
		}

		return rhinoAvailable.booleanValue();
	}

	public void addDocumentListener(IDocumentListener listener) {
	}

	/**
	 * @return the AcroForm pointer if there is one, null otherwise
	 */
	public FormData getAcroForm() {
		return acroForm;
	}

	/**
	 * The factory is created on first use and then reused for the life of the document.
	 */
	public DocumentInfo2 getAnnotationFactory() {
		if (annotationFactory == null)
			annotationFactory = new AnnotationFactory(this);
		return annotationFactory;
	}

	/**
	 * @return document information
	 */
	@Override
	public com.solvalio.pdf.DocumentInfo getDocumentInfo() {
		return documentInfo;
	}

	protected DocumentInfo documentInfo;

	/**
	 * @return document viewing preferences
	 */
	@Override
	public DocumentViewPrefs getDocumentViewPrefs() {
		return viewPrefs;
	}

	protected DocumentViewPrefs viewPrefs;

	/**
	 * Reads document information from given InputStream
	 * 
	 * @param is
	 *            InputStream for the document
	 * @param password
	 *            Password to be used when reading the document
	 * @return DocumentInfo object
	 * @throws PDFException
	 */
	public static DocumentInfo readDocumentInfo(InputStream is, com.solvalio.pdf.IPassword password)
			throws com.solvalio.pdf.PDFException {
		try {
			// Opens a separate parser on the stream without loading pages, so only the trailer,
			// catalog and page count are read. A missing Root, Pages or Info entry is not checked
			// here.
			DocumentParser documentParser = new DocumentParser(new StreamSource(is), password);
			PdfDictionary trailer = documentParser.getTrailer();
			PdfDictionary catalog = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
			PdfDictionary pages = (PdfDictionary) catalog.get("Pages"); //$NON-NLS-1$

			PdfDictionary docInfo = (PdfDictionary) trailer.get("Info"); //$NON-NLS-1$

			// The page count comes from the root Pages node's Count entry, not from walking the
			// page tree.
			int count = StringUtil.parseInt(pages.get("Count")); //$NON-NLS-1$

			return new PdfDocumentInfo(count, docInfo, catalog);
		} catch (IOException ex) {
			throw new PDFException("Error reading PDF document.");
		}
	}

	public Vector<IEmbeddedFile> getEmbeddedFiles() {
		// Returns null, not an empty vector, when no embedded file manager exists; that is only
		// before loadDocument has run.
		return embeddedFiles != null ? embeddedFiles.getEmbeddedFiles() : null;
	}

	/**
	 * @return File reference to the document in a disk file, else null
	 */
	public File getSourceFile() {
		if (pdfSource instanceof FileSource)
			return ((FileSource) pdfSource).getFile();
		return null;
	}

	@Override
	public String getFileModifiedID() {
		{
			// The second element of the trailer ID array identifies the current revision. A
			// missing ID, a non-array ID, fewer than two elements or a non-string element all give
			// null, as does a PDFException.
			PdfObject pdfId = trailer.get("ID"); //$NON-NLS-1$
			if (pdfId == null || !(pdfId instanceof PdfArray)) {
				return null;
			}

			PdfArray array = (PdfArray) pdfId;
			if (array.size() <= 1 || array.get(1) == null || !(array.get(1) instanceof PdfString)) {
				return null;
			}

			PdfString str = (PdfString) array.get(1);
			return str.getString(false);
		}
	}

	public PdfString getModifiedIdObject() {
		{
			PdfObject pdfId = trailer.get("ID"); //$NON-NLS-1$
			if (pdfId == null || !(pdfId instanceof PdfArray)) {
				return null;
			}

			PdfArray array = (PdfArray) pdfId;
			if (array.size() <= 1 || array.get(1) == null || !(array.get(1) instanceof PdfString)) {
				return null;
			}

			return (PdfString) array.get(1);
		}
	}

	@Override
	public String getFileOriginalID() {
		{
			// The first element of the trailer ID array identifies the original file; the same
			// null rules apply as for the modified ID.
			PdfObject pdfId = trailer.get("ID"); //$NON-NLS-1$
			if (pdfId == null || !(pdfId instanceof PdfArray)) {
				return null;
			}

			PdfArray array = (PdfArray) pdfId;
			if (array.size() <= 0 || array.get(0) == null || !(array.get(0) instanceof PdfString)) {
				return null;
			}

			PdfString str = (PdfString) array.get(0);
			return str.getString(false);
		}
	}

	public PdfString getOriginalIdObject() {
		{
			PdfObject pdfId = trailer.get("ID"); //$NON-NLS-1$
			if (pdfId == null || !(pdfId instanceof PdfArray)) {
				return null;
			}

			PdfArray array = (PdfArray) pdfId;
			if (array.size() <= 0 || array.get(0) == null || !(array.get(0) instanceof PdfString)) {
				return null;
			}

			return (PdfString) array.get(0);
		}
	}

	/**
	 * @return Open action
	 */
	public Action2 getOpenAction() {
		return openAction;
	}

	protected Action2 openAction;

	protected DocumentParser parser;

	/**
	 * @param pageIndex
	 * @return The requested page
	 */
	public IPDFPage getIPage(int pageIndex) {
		return pages.get(pageIndex);
	}

	/**
	 * @param index
	 * @return layer at index
	 */

	public Layer getLayer(int index) {
		// Goes through getLayerContext() so the layer cache is created on demand if it was not
		// already.
		return (getLayerContext()).getCacheStore().layerAt(index);
	}

	/**
	 * @return layer count
	 */
	public int getLayerCount() {
		return (getLayerContext()).getCacheStore().layerCount();
	}

	/**
	 * @return collection of layers
	 */
	public Collection<Layer> getLayers() {
		return (getLayerContext()).getCacheStore().allLayers();
	}

	/**
	 * Finds the demo indexes and returns text positions and replaces the selected demo positions with demos
	 * 
	 * @param pageNumber
	 * @return Returns selections for page "index"
	 * @throws PDFException
	 */
	public Vector<TextPosition> getDemoTextPositions(int pageNumber) throws PDFException {
		// The vector returned by the page is modified in place below, so in demo mode the page's
		// own positions are replaced.
		Vector<TextPosition> pageTextPositions = ((BasePage) getIPage(pageNumber)).getTextPositions();
		AffineTransform rotatedAt = ((BasePage) getIPage(pageNumber)).getRotationTransform();

		if (isDemoEnabled() && pageTextPositions != null) {
			// Example: 100 positions gives every = max(20, 6) = 20, so indices 10, 30, 50, 70 and
			// 90 are replaced. 10 positions gives every = 6, so only indices 3 and 9 are replaced,
			// because 15 is out of range.
			int every = Math.max(pageTextPositions.size() / demoSampleCount, demoMinSpacing);

			for (int k = 0; k < demoSampleCount && ((every / 2) + (k * every)) < pageTextPositions.size(); k++) {
				TextPosition original = pageTextPositions.get((every / 2) + (k * every));
				String text = original.getText();

				StringBuffer sb = new StringBuffer(text);
				// pointer is below text.length() when the text is not empty. StringBuffer.replace
				// clamps the end index, so "DEMO" may overrun the end of the text, and empty text
				// simply becomes "DEMO".
				int pointer = (int) (Math.random() * text.length());
				sb.replace(pointer, pointer + 4, "DEMO"); //$NON-NLS-1$
				// The page number is stored one-based in the TextPosition.
				TextPosition demo = new TextPosition(sb.toString(), original.getPDFSelectionShape(), original.getAdvance(),
						rotatedAt, pageNumber + 1, original.getPDFQuadrilaterals());
				pageTextPositions.set((every / 2) + (k * every), demo);
			}
		}
		return pageTextPositions;
	}

	/**
	 * @return the magnification from the open action: "Fit", "FitH", "FitV", a zoom given in percent, or null if none
	 */
	public String getMagnification() {
		if (getOpenAction() instanceof GotoAction) {
			GotoAction action = (GotoAction) getOpenAction();
			// Zoom mode 0 and any mode above 4 fall through to null.
			int zoom = action.getZoomMode();

			if (zoom == 1)
				return "Fit"; //$NON-NLS-1$
			else if (zoom == 2)
				return "FitH"; //$NON-NLS-1$
			else if (zoom == 3)
				return "FitV"; //$NON-NLS-1$
			else if (zoom == 0) {
				return null;
			} else if (zoom == 4)
				return Double.toString(action.getZoom() * 100);
		}

		return null;
	}

	public java.awt.print.Pageable getPageable(PrinterJob pjob) {
		return new PrintablePages(pjob, this);
	}

	/**
	 * @return page count
	 */
	public int getPageCount() {
		return pages.size();
	}

	/**
	 * @return Page Layout for the document, or null if the page layout is not specified
	 */
	public String getPageLayout() {
		return pageLayout;
	}

	/**
	 * @return Page mode for the document, or null if the page mode is not specified
	 */
	public String getPageMode() {
		return pageMode;
	}

	/**
	 * @return Get the PDF input source
	 */
	public DocumentSource getPDFSource() {
		return pdfSource;
	}

	/**
	 * @return PrintSettings used by the document
	 */
	public PrintSettings getPrintSettings() {
		return printSettings;
	}

	/**
	 * @return layerContext
	 */
	public PageResourceManager getLayerContext() {
		// Lazily created, and loadDocument depends on this: it calls it before parser-dependent
		// reads. Calling it before parser is assigned would bind a null parser for good.
		if (layerContext == null)
			layerContext = new PageResourceManager(this, parser);
		return layerContext;
	}

	/**
	 * @return root Bookmark
	 */
	public Bookmark getRootBookmark() {
		return rootBookmark;
	}

	/**
	 * @return the entire PDF's Text
	 */
	public String getText() throws PDFException {
		PermissionChecks.checkExtractText(this);

		StringBuffer sb = new StringBuffer();

		// Pages are joined with a line separator between them, with none after the last page. An
		// empty document gives "".
		for (int x = 0; x < getPageCount(); x++) {
			sb.append(getText(x));

			if (x != (getPageCount() - 1)) {
				sb.append(TextUtils.LINE_SEPARATOR);
			}
		}

		return sb.toString();
	}

	/**
	 * @param pageIndex
	 * @return pageIndex's Text
	 * @throws PDFException
	 */
	public String getText(int pageIndex) throws PDFException {
		PermissionChecks.checkExtractText(this);

		// The page index is not range-checked here; an invalid index fails inside the Vector
		// access.
		String txt = ((BasePage) getIPage(pageIndex)).getText();

		if (!isDemoEnabled() || txt == null) {
			return txt;
		}

		// The delimiters are returned as tokens, so they are copied through unchanged and the text
		// keeps its layout.
		String delim = " ,/\";\n><():?&'"; //$NON-NLS-1$
		StringTokenizer lines = new StringTokenizer(txt, delim, true);
		StringBuffer demo = new StringBuffer();
		int w = 1;
		// every counts delimiter tokens as well as words, so the spacing depends on the total
		// token count.
		int every = Math.max(lines.countTokens() / demoSampleCount, demoMinSpacing);

		// A word is replaced when w mod (2*startShift) equals startShift. Example: every = 6 gives
		// startShift = 3, so the word at counter 3, 9, 15 and so on becomes "DEMO". If every is 1
		// or less, startShift is 0 and the modulo throws.
		int startShift = every / 2;
		while (lines.hasMoreTokens()) {
			String nxt = lines.nextToken();
			if (delim.indexOf(nxt) == -1 && w % (2 * startShift) == startShift) {
				demo.append("DEMO"); //$NON-NLS-1$
				w++;
			} else {
				demo.append(nxt);
				// The counter stops at the trigger value when a delimiter falls there, so the next
				// word token is the one replaced.
				w += (w % (2 * startShift) == startShift ? 0 : 1);
			}
		}

		return demo.toString();
	}

	/**
	 * @param pageIndex
	 *            has 0 base
	 * @return vector of string
	 */
	public Vector<String> getPageLines(int pageIndex) throws PDFException {
		PermissionChecks.checkExtractText(this);

		String text = getPageText(pageIndex);
		Vector<String> lines = TextUtils.splitLines(text);

		if (isDemoEnabled() && lines != null) {
			// Same spacing as getDemoTextPositions, but here whole lines are replaced by "Demo".
			int every = Math.max(lines.size() / demoSampleCount, demoMinSpacing);

			for (int k = 0; k < demoSampleCount && ((every / 2) + (k * every)) < lines.size(); k++) {
				lines.set((every / 2) + (k * every), "Demo"); //$NON-NLS-1$
			}
		}

		return lines;
	}

	/**
	 * @param pageIndex
	 * @return Returns selections for page "index"
	 */
	public Vector<TextPosition> getTextPositions(int pageIndex) throws PDFException {
		// The default split set includes '.', '@', '*' and tab, unlike the getText delimiters.
		return getTextPositionsSplitBy(pageIndex, " ,/;\n><():?&.@*\t"); //$NON-NLS-1$
	}

	public Vector<TextPosition> getTextPositionsSplitBy(int pageIndex, String splitBy) throws PDFException {
		Vector<TextPosition> selections = findTextPositions(pageIndex, splitBy);
		AffineTransform rotatedAt = ((BasePage) getIPage(pageIndex)).getRotationTransform();

		// Each chosen position keeps its shape and quadrilaterals but its text becomes "DEMO".
		if (isDemoEnabled() && selections != null) {
			int every = Math.max(selections.size() / demoSampleCount, demoMinSpacing);

			for (int k = 0; k < demoSampleCount && ((every / 2) + (k * every)) < selections.size(); k++) {
				TextPosition sel = selections.get((every / 2) + (k * every));

				TextPosition demoSel = new TextPosition("DEMO", sel.getPDFSelectionShape(), sel.getAdvance(), rotatedAt, //$NON-NLS-1$
						pageIndex + 1, sel.getPDFQuadrilaterals());
				selections.set((every / 2) + (k * every), demoSel);
			}
		}
		return selections;
	}

	/**
	 * Called by the java printing architecture to print the document.
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// Checked on every page callback, so a Pageable built elsewhere is still refused when
		// printing is not allowed.
		if (!getPDFPermissions().isPrintAllowed(true)) {
			throw new PrinterException(
					PermissionChecks.formatInsufficientPermissions(Messages.bundle.getString("Printing")));
		}

		// Java printing probes past the last page, and NO_SUCH_PAGE is how the job ends.
		if (pageIndex < getPageCount()) {
			// Listeners are told about the page before it is drawn; a listener exception stops the
			// page.
			for (int i = 0; i < printListeners.size(); i++) {
				PrintListener listener = printListeners.get(i);
				listener.pagePrinting(this, pageIndex);
			}

			try {
				IPDFPage page = getIPage(pageIndex);
				page.printPage((Graphics2D) g, pageFormat, printSettings);
			} catch (PDFException x) {
				LicenseValidator.logThrowable(x);
				throw new PrinterException(
						"Error printing page " + (pageIndex + 1) + " - " + x.getMessage()); //$NON-NLS-1$
			}

			return Printable.PAGE_EXISTS;
		} else {
			return Printable.NO_SUCH_PAGE;
		}
	}

	/**
	 * Shows a print dialog to print the document
	 * 
	 * @throws PrinterException
	 */
	public void print(PrintSettings ps) throws PDFPermissionException, PrinterException {
		PermissionChecks.ensurePrint(this);

		if (ps != null) {
			// A non-null ps replaces the stored settings for this and later print calls; null
			// keeps the current ones.
			printSettings = ps;
		}

		PrinterJob pj = PrinterJob.getPrinterJob();

		if (!StringUtil.isEmpty((Object) getPDFSource().getName())) {
			pj.setJobName(getPDFSource().getName());
		}

		// A null ps takes the library's own dialog; otherwise the settings choose between it and
		// the platform dialog.
		if (ps == null || ps.isSolvalioPrintDialog()) {
			PrintDialogController pdc = new PrintDialogController(null, pj, new HashPrintRequestAttributeSet(), this,
					printSettings);

			// Only a dialog result of 1 prints; any other result returns without printing.
			if (pdc.showDialog() == 1) {
				try {
					pj.setPageable(pdc.createPageable(this));
				} catch (ParseException x) {
					throw new PrinterException(x.getMessage());
				}
			} else {
				return;
			}
		} else {
			pj.setPageable(new PrintablePages(pj, this));

			// Cancelling the platform dialog returns without printing and without an error.
			if (!pj.printDialog()) {
				return;
			}
		}

		pj.print();
	}

	/**
	 * @param sPrintService
	 * @param ps
	 * @param set
	 * @throws PDFPermissionException
	 * @throws PrinterException
	 */
	public void printToNamedService(String sPrintService, PrintSettings ps, PrintRequestAttributeSet set)
			throws PDFPermissionException, PrinterException {
		PermissionChecks.ensurePrint(this);

		if (ps != null) {
			printSettings = ps;
		}

		PrinterJob pj = PrinterJob.getPrinterJob();
		// A null service name leaves the job on the default printer.
		if (sPrintService != null) {
			try {
				PrinterUtil.setPrintService(pj, sPrintService);
			} catch (PrinterException x) {
				// Rethrown as is so that printer errors keep their message; any other Throwable,
				// such as a missing API, is reported as a runtime version problem.
				throw x;
			} catch (Throwable x) {
				throw new PrinterException("Java 1.4.2 is needed to use this method.");
			}
		}

		pj.setPageable(new PrintablePages(pj, this));

		// Prints with no dialog. The attribute set is optional.
		if (set == null) {
			pj.print();
		} else {
			pj.print(set);
		}
	}

	public void removeDocumentListener(IDocumentListener listener) {
	}

	/**
	 * Set the values used as default values when printing.
	 * 
	 * @param ps
	 *            PrintSettings to use for printing
	 */
	public void setPrintSettings(PrintSettings ps) {
		printSettings = ps;
	}

	/**
	 * Initialize the document's catalog and pages
	 * 
	 * @throws PDFException
	 */
	protected void loadDocument(DocumentParser documentParser) throws PDFException {
		parser = documentParser;

		// Stored in a field because the ID getters, the setters and readInfo all read the trailer
		// after loading.
		trailer = parser.getTrailer();

		if (trailer == null)
			throw new PDFException("Unable to parse document");

		// lookup is used for Root here; a null catalog aborts the load.
		PdfDictionary catalog = (PdfDictionary) trailer.lookup("Root");
		if (catalog == null) {
			throw new PDFException("Missing root catalog.");
		}

		PdfObject obj = catalog.get("Collection");
		if (obj instanceof PdfDictionary) {
			collection = new CollectionSchemaReader((PdfDictionary) catalog.get("Collection"));
		}
		// Always constructed, so getEmbeddedFiles only returns null before loading.
		embeddedFiles = new EmbeddedFileManager(catalog);

		/*
		 * Gets layers for display
		 */

		getLayerContext().getCacheStore().readLayers(catalog);

		readPageModeAndLayout(catalog);

		// The destination tree has to exist before the open action, document actions, AcroForm and
		// outlines are read, because all of them resolve destinations through it. At this point
		// the AcroForm is still null, so the setter does not pass it on.
		setDestinationTree(new NamedDestinations(catalog, this));

		namedDestinations = new NameTree(catalog);

		/*
		 * Load Pages
		 */

		loadPages(catalog);

		openAction = readOpenAction(catalog);

		javaScriptNames = readJavaScriptNames(catalog);

		documentActions = ActionUtil.parseActionMap((PdfDictionary) catalog.get("AA"), this,
				getNamedDestinations(), getLayerContext().getCacheStore());

		// Reading the AcroForm has to come before verifySignatures, which reads this field.
		acroForm = readAcroForm(parser, catalog, destinationTree);
		rootBookmark = readOutlines(catalog, getLayerContext().getCacheStore(),
				isOutlinesEnabled());

		// readInfo uses pages.size(), so it has to follow loadPages.
		documentInfo = readInfo(catalog);
		viewPrefs = readViewPrefs(catalog);

		/*
		 * Read DocMDP and usage rights permissions
		 */
		readPermissions(catalog);

		verifySignatures();

		PdfObject pageLabelsObj = catalog.get("PageLabels"); //$NON-NLS-1$
		if (pageLabelsObj instanceof PdfDictionary) {
			try {
				// Page labels need the final page count. A bad PageLabels dictionary is only
				// logged and the document still loads, with numeric labels.
				pageLabels = new PageLabels((PdfDictionary) pageLabelsObj,
						getPageCount());
			} catch (PDFException ex) {
				LicenseValidator.logThrowable(ex);
			}
		}

		// Marks the end of loading for the parser; everything above runs with loading set.
		parser.setLoading(false);
	}

	private void loadPages(PdfDictionary catalog) throws PDFException {
		// The page tree node is the ultimate parent of all pages. It appears under the catalog.
		PdfDictionary pageTreeNode = (PdfDictionary) catalog.get("Pages");

		if (pageTreeNode == null) {
			throw new PDFException("Missing Pages entry in file catalog.");
		}

		PdfArray pageChildren = (PdfArray) pageTreeNode.get("Kids");
		// An empty or missing Kids array on the root is fatal, while empty subtrees deeper down
		// are allowed.
		if (pageChildren == null || pageChildren.size() == 0) {
			throw new PDFException("Document has no pages.");
		}

		loadPageTree(pageTreeNode, pageChildren, new PageInfo(), getLayerContext());

	}

	/**
	 * Set up the "Pages" tree of the PDF.
	 * 
	 * @param node
	 *            This node will be processed.
	 * @param kids
	 *            The kids of this node.
	 * @param pageChildren
	 *            The inherited attributes of the parent node.
	 * @param pageResources
	 * @throws PDFException
	 */
	private void loadPageTree(PdfDictionary node, PdfArray kids, PageInfo pageChildren,
			PageResourceManager pageResources) throws PDFException {
		loadPageTree(node, kids, pageChildren, pageResources, new Vector<PdfDictionary>());
	}

	private void loadPageTree(PdfDictionary node, PdfArray kids, PageInfo pageChildren,
			PageResourceManager pageResources, Vector<PdfDictionary> ancestors) throws PDFException {

		// ancestors holds the current path from the root. It is pushed here and popped at the end,
		// so a node reached twice through different branches is still loaded, and only true cycles
		// are skipped.
		ancestors.add(node);
		// Inherited attributes are merged from the parent's PageInfo before the children are
		// visited.
		PageInfo inheritedPageData = new PageInfo(node, pageChildren, pageResources);

		for (int i = 0; i < kids.size(); i++) {
			PdfObject kidObj = kids.get(i);
			// Kids entries that are not dictionaries are skipped silently.
			if (!(kidObj instanceof PdfDictionary)) {
				continue;
			}

			PdfDictionary kid = (PdfDictionary) kidObj;
			PdfObject kidsObj = kid.get("Kids");
			if (kidsObj == null || !(kidsObj instanceof PdfArray)) {
				// Any kid without a Kids array is treated as a page. Its index is its position in
				// document order.
				pages.add(createPage(this, inheritedPageData, kid, pages.size()));
			} else {
				// A subtree that is already on the current path would recurse forever, so it is
				// skipped.
				if (containsDictionary(ancestors, kid)) {
					continue;
				}
				PdfArray records = (PdfArray) kidsObj;
				loadPageTree(kid, records, inheritedPageData, pageResources, ancestors);
			}
		}
		ancestors.remove(ancestors.size() - 1);
	}

	private static boolean containsDictionary(Vector<PdfDictionary> dicts, PdfDictionary dict) throws PDFException {
		PdfReference ref = dict.getReference();
		for (int i = 0; i < dicts.size(); i++) {
			PdfDictionary other = dicts.get(i);
			// Matches either the same instance or the same indirect reference, since one object
			// can be loaded as distinct instances.
			if (other == dict || (ref != null && ref.equals(other.getReference()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the viewer prefs from the document catalog
	 * 
	 * @param catalog
	 * @return
	 * @throws PDFException
	 */
	protected DocumentViewPrefs readViewPrefs(PdfDictionary catalog) throws PDFException {
		DocumentViewPrefs viewPrefs = null;

		PdfDictionary viewPrefsDict = null;
		PdfObject viewPrefsObj = catalog.get("ViewerPreferences"); //$NON-NLS-1$
		if (viewPrefsObj instanceof PdfDictionary) {
			viewPrefsDict = (PdfDictionary) viewPrefsObj;
		}

		if (viewPrefsDict != null) {
			// Null is returned when ViewerPreferences is absent or is not a dictionary.
			viewPrefs = new ViewerPreferences(catalog, viewPrefsDict);
		}

		return viewPrefs;
	}

	/**
	 * Flag passed to the outline reader; subclasses may override it
	 * 
	 * @return false
	 */
	protected boolean isOutlinesEnabled() {
		return false;
	}

	private NamedDestinations destinationTree;

	/**
	 * Reads the document's open action
	 * 
	 * @return The first open action of the document, or null if there is none
	 */
	private Action2 readOpenAction(PdfDictionary catalog) throws PDFException {
		PdfObject openAction = catalog.get("OpenAction"); //$NON-NLS-1$

		// A dictionary is parsed as an action chain, and only the first action is kept; later ones
		// stay reachable through getNext().
		if (openAction instanceof PdfDictionary) {
			Vector<Action2> actions = new Vector<Action2>();
			ActionUtil.collectActions((PdfDictionary) openAction, actions, destinationTree, getLayerContext().getCacheStore());
			if (actions.size() == 0) {
				return null;
			}

			return actions.get(0);
		} else if (openAction instanceof PdfArray) {
			// An array is a direct destination and is wrapped in a GotoAction. If it cannot be
			// resolved, there is no open action.
			PageCoordinates pc = destinationTree.parseDestination(openAction);
			if (pc != null) {
				com.solvalio.pdf.actions.GotoAction gotoAction = new com.solvalio.pdf.actions.GotoAction(pc.getPage());
				ActionUtil.applyDestinationFit(gotoAction, pc);
				return gotoAction;
			}
		}

		return null;
	}

	/**
	 * Provides the destination being used as an open action in a document.
	 * 
	 * @param catalog
	 *            Document catalog dictionary
	 * @return Destination page used as an open action in a document (dest array returned), or null if an open action is
	 *         not set.
	 * @throws PDFException
	 */
	protected PdfArray readOpenDestination(PdfDictionary catalog) throws PDFException {
		PdfArray dest = null;

		PdfObject openAction = catalog.get("OpenAction"); //$NON-NLS-1$

		if (openAction != null) {
			if (openAction instanceof PdfDictionary) {
				// Follows the Next chain until it finds the first GoTo action. The dictionary form
				// of D is reported and then ignored.
				PdfDictionary action = findGoToAction((PdfDictionary) openAction);

				if (action != null) {
					PdfObject actionD = action.get("D"); //$NON-NLS-1$

					if (actionD instanceof PdfArray) {
						dest = (PdfArray) actionD;
					} else if (actionD instanceof PdfDictionary) {
						System.out.println("Unsupported - 'D' action is dictionary.");
					} else {
						System.out.println("Unsupported - 'D' action is invalid object.");
					}
				}
			} else if (openAction instanceof PdfArray) {
				dest = (PdfArray) openAction;
			}
		}

		return dest;
	}

	/**
	 * @return NamedDestinations
	 */
	protected NamedDestinations getNamedDestinations() {
		return destinationTree;
	}

	protected void setDestinationTree(NamedDestinations destinationTree) {
		this.destinationTree = destinationTree;

		// Keeps the form's destinations in step when the tree is replaced after loading.
		if (getAcroForm() != null && getAcroForm() instanceof com.solvalio.pdf.form.field.AcroForm) {
			((com.solvalio.pdf.form.field.AcroForm) getAcroForm()).setResourceLoader(destinationTree);
		}
	}

	/**
	 * Creates a PDF page
	 * 
	 * @param document
	 * @param info
	 *            a PageInfo object pointing to the data of the parent node.
	 * @param pageDict
	 * @param i
	 *            index of the page
	 * @return new IPage
	 * @throws PDFException
	 */
	protected IPDFPage createPage(PDFDocumentBase document, PageInfo info, PdfDictionary pageDict, int i)
			throws PDFException {

		return new IndexedPage(document, info, pageDict, i);
	}

	protected DocumentInfo readInfo(PdfDictionary catalog) throws PDFException {
		PdfDictionary documentInfo = null;
		{
			// A missing or unreadable Info entry still yields a DocumentInfo, built with a null
			// info dictionary.
			documentInfo = (PdfDictionary) trailer.get("Info");
		}
		return new PdfDocumentInfo(pages.size(), documentInfo, catalog);
	}

	/**
	 * Creates the parser for the document source
	 */
	protected DocumentParser openParser(DocumentSource source, IPassword password) throws IOException, PDFException {
		return new DocumentParser(source, password);
	}

	/**
	 * Creates the AcroForm from the PDF document
	 * 
	 * @param catalog
	 * @throws PDFException
	 */
	protected AcroForm readAcroForm(DocumentParser parser, PdfDictionary catalog, NamedDestinations dests)
			throws PDFException {
		PdfObject acroFormObj = catalog.get("AcroForm"); //$NON-NLS-1$

		if (acroFormObj != null && acroFormObj instanceof PdfDictionary) {
			PdfObject needsRendering = catalog.get("NeedsRendering");
			// NeedsRendering defaults to false when it is absent or not boolean-like.
			boolean bNeedsRendering = StringUtil.toBoolean(needsRendering, false);

			return new AcroForm(this, parser, (PdfDictionary) acroFormObj, dests, bNeedsRendering);
		}

		return null;
	}

	/**
	 * Creates pdf outlines
	 * 
	 * @param catalog
	 * @throws PDFException
	 */
	protected Bookmark readOutlines(PdfDictionary catalog, LayerManager pageResources, boolean enableOutlines)
			throws PDFException {
		PdfObject outlinesObj = catalog.get("Outlines"); //$NON-NLS-1$
		if (outlinesObj != null && outlinesObj instanceof PdfDictionary) {
			return new BookmarkNode(null, (PdfDictionary) outlinesObj, catalog, destinationTree,
					pageResources, enableOutlines);
		}
		return null;
	}

	/**
	 * Reads the page mode and page layout from the PDF catalog
	 */
	protected void readPageModeAndLayout(PdfDictionary catalog) throws PDFException {
		// Get the page mode
		PdfObject pageModeObj = catalog.get("PageMode"); //$NON-NLS-1$
		if (pageModeObj != null && pageModeObj instanceof PdfName) {
			pageMode = ((PdfName) pageModeObj).getName();
		}

		// Get the page layout
		PdfObject pageLayoutObj = catalog.get("PageLayout"); //$NON-NLS-1$
		if (pageLayoutObj != null && pageLayoutObj instanceof PdfName) {
			pageLayout = ((PdfName) pageLayoutObj).getName();
		}
	}

	/**
	 * Verifies the form signatures, if the form has any
	 * 
	 * @throws PDFException
	 */
	public void verifySignatures() throws PDFException {
		if (acroForm != null && !acroForm.getSignatureFields().isEmpty()) {
			try {
				// Signature verification reads the raw bytes of the source through a separate
				// token reader, not through the object parser.
				RandomAccessSource is = pdfSource.getRandomAccessSource();
				acroForm.validateSignatureRanges(new OffsetTokenReader(is));
			} catch (IOException ex) {
				throw new PDFException("Error reading content during digital signature verification.");
			}
		}
	}

	/**
	 * Finds the a GoTo action
	 * 
	 * @param actionDict
	 * @return the GoTo action Dict
	 * @throws PDFException
	 */
	private PdfDictionary findGoToAction(PdfDictionary actionDict) throws PDFException {
		return findGoToAction(actionDict, new Vector<PdfDictionary>());
	}

	private PdfDictionary findGoToAction(PdfDictionary actionDict, Vector<PdfDictionary> visited) throws PDFException {
		// visited guards against Next chains that loop back on themselves. Unlike the page tree,
		// entries are never removed, so every dictionary is visited at most once.
		if (containsDictionary(visited, actionDict)) {
			return null;
		}
		visited.add(actionDict);

		PdfObject sDict = actionDict.get("S"); //$NON-NLS-1$

		if (sDict != null && sDict instanceof PdfName) {
			PdfName sName = (PdfName) sDict;

			if (sName.getName().equals("GoTo")) { //$NON-NLS-1$
				return actionDict;
			} else {
				PdfObject nextAction = actionDict.find("Next"); //$NON-NLS-1$

				if (nextAction != null) {
					if (nextAction instanceof PdfDictionary) {
						return findGoToAction((PdfDictionary) nextAction, visited);
					} else if (nextAction instanceof PdfArray) {
						PdfArray aArray = (PdfArray) nextAction;
						for (int i = 0; i < aArray.size(); i++) {
							// Each array element is cast directly to a dictionary.
							PdfDictionary foundAction = findGoToAction((PdfDictionary) aArray.get(i), visited);

							if (foundAction != null) {
								return foundAction;
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * @param pageIndex
	 *            starts counting from 0 like the rest of documents
	 * @param delim
	 *            a string that includes the delimiting characters to use in generating the text positions
	 * @return the text positions on that page
	 */
	private Vector<TextPosition> findTextPositions(int pageIndex, String delim) throws PDFException {
		// Valid range is 0 to pageCount - 1. An empty document rejects every index.
		if (pageIndex < 0 || pageIndex > getPageCount() - 1) {
			throw new PDFException("Invalid Page Number"); //$NON-NLS-1$
		}

		return ((BasePage) getIPage(pageIndex)).getTextPositionsSplitBy(delim);
	}

	/**
	 * Returns the text of a page after checking the page index
	 */
	private String getPageText(int pageIndex) throws PDFException {
		if (pageIndex < 0 || pageIndex > getPageCount() - 1) {
			throw new PDFException("Invalid Page Number"); //$NON-NLS-1$
		}

		return getIPage(pageIndex).getText();
	}

	public void setWatermark(IWatermark value) {
		watermark = value;
	}

	public IWatermark getWatermark() {
		return watermark;
	}


	private QJavaScriptHandler jsHandler;

	public QJavaScriptHandler getJavaScriptHandler() {
		// Stays null when Rhino is unavailable, and the probe is repeated on later calls only
		// through the cached flag.
		if (jsHandler == null && isRhinoAvailable()) {
			jsHandler = new QJavaScriptHandler(this);
		}
		return jsHandler;
	}

	private void initJavaScript() throws PDFException {
		QJavaScriptHandler jsh = getJavaScriptHandler();
		// Scripts run only when a handler exists and is not INACTIVE.
		if (jsh == null || jsh.getState() == QJavaScriptHandler.State.INACTIVE)
			return;

		/*
		 * Load named scripts first and then the open action
		 */
		if (getNamedScripts() != null) {
			// Named scripts run in map insertion order, which is the order they were read from the
			// name tree.
			for (Object obj : getNamedScripts().values()) {
				if (obj instanceof JavaScriptAction) {
					jsh.runScript((JavaScriptAction) obj);
				}
			}
		}

		if (getJavaScriptAction() != null) {
			jsh.runScript(getJavaScriptAction());
		}
	}

	protected DocumentScripts javaScriptNames;

	private DocumentScripts readJavaScriptNames(PdfDictionary catalogDict) throws PDFException {
		PdfObject namesObj = catalogDict.get("Names"); //$NON-NLS-1$
		if (namesObj != null && namesObj instanceof PdfDictionary) {
			PdfObject scriptsObj = ((PdfDictionary) namesObj).get("JavaScript"); //$NON-NLS-1$
			if (scriptsObj != null && scriptsObj instanceof PdfDictionary)
				return new DocumentScripts((PdfDictionary) scriptsObj);
		}

		return null;
	}

	/**
	 * Search open action for a JavaScriptAction
	 * 
	 * @return First JavaScriptAction found in the open action path
	 */
	public com.solvalio.pdf.actions.JavaScriptAction getJavaScriptAction() {
		// Walks the Next chain of the open action and returns the first JavaScript action found.
		com.solvalio.pdf.actions.Action2 action = openAction;
		while (action != null) {
			if (action instanceof com.solvalio.pdf.actions.JavaScriptAction)
				return (com.solvalio.pdf.actions.JavaScriptAction) action;
			action = action.getNext();
		}
		return null;
	}

	/**
	 * =========================
	 * <p>
	 * Section: Document events
	 * </p>
	 * =================================================================================
	 */

	private com.solvalio.pdf.actions.ActionEventMap documentActions;

	public com.solvalio.pdf.actions.ActionEventMap getDocumentActions() {
		return documentActions;
	}

	/**
	 * Writes the actions back into the catalog's AA dictionary. Errors are only logged, so the
	 * field is updated even when the write fails.
	 */
	public void setDocumentActions(com.solvalio.pdf.actions.ActionEventMap da) {
		this.documentActions = da;
		try {
			PdfDictionary catalog = (PdfDictionary) trailer.get("Root");
			PdfDictionary pageTree = (PdfDictionary) catalog.get("Pages");

			if (documentActions != null && !documentActions.isEmpty()) {
				PdfDictionary aaDict = (PdfDictionary) catalog.get("AA");
				if (aaDict == null) {
					aaDict = new PdfDictionary();
					catalog.put("AA", aaDict);
				}

				// Each event's actions are chained: the first is stored under the event key, and
				// each later one is set as Next of the one before. An empty list removes the key.
				PdfDictionary aaPrev = null;
				if (documentActions.getWillCloseActions() != null && documentActions.getWillCloseActions().size() > 0) {
					for (int i = 0; i < documentActions.getWillCloseActions().size(); i++) {
						PdfDictionary action = ActionUtil.toActionDict(documentActions.getWillCloseActions().get(i),
								pageTree);
						if (aaPrev == null) {
							aaDict.set(com.solvalio.pdf.actions.ActionEventMap.WILL_CLOSE, action);
						} else {
							aaPrev.set("Next", action);
						}
						aaPrev = action;
					}
				} else if (aaDict.peek(com.solvalio.pdf.actions.ActionEventMap.WILL_CLOSE) != null) {
					aaDict.remove(com.solvalio.pdf.actions.ActionEventMap.WILL_CLOSE);
				}
				aaPrev = null;
				if (documentActions.getWillSaveActions() != null && documentActions.getWillSaveActions().size() > 0) {
					for (int i = 0; i < documentActions.getWillSaveActions().size(); i++) {
						PdfDictionary action = ActionUtil.toActionDict(documentActions.getWillSaveActions().get(i),
								pageTree);
						if (aaPrev == null) {
							aaDict.set(com.solvalio.pdf.actions.ActionEventMap.WILL_SAVE, action);
						} else {
							aaPrev.set("Next", action);
						}
						aaPrev = action;
					}
				} else if (aaDict.peek(com.solvalio.pdf.actions.ActionEventMap.WILL_SAVE) != null) {
					aaDict.remove(com.solvalio.pdf.actions.ActionEventMap.WILL_SAVE);
				}
				aaPrev = null;
				if (documentActions.getDidSaveActions() != null && documentActions.getDidSaveActions().size() > 0) {
					for (int i = 0; i < documentActions.getDidSaveActions().size(); i++) {
						PdfDictionary action = ActionUtil.toActionDict(documentActions.getDidSaveActions().get(i),
								pageTree);
						if (aaPrev == null) {
							aaDict.set(com.solvalio.pdf.actions.ActionEventMap.DID_SAVE, action);
						} else {
							aaPrev.set("Next", action);
						}
						aaPrev = action;
					}
				} else if (aaDict.peek(com.solvalio.pdf.actions.ActionEventMap.DID_SAVE) != null) {
					aaDict.remove(com.solvalio.pdf.actions.ActionEventMap.DID_SAVE);
				}
				aaPrev = null;
				if (documentActions.getWillPrintActions() != null && documentActions.getWillPrintActions().size() > 0) {
					for (int i = 0; i < documentActions.getWillPrintActions().size(); i++) {
						PdfDictionary action = ActionUtil
								.toActionDict(documentActions.getWillPrintActions().get(i), pageTree);
						if (aaPrev == null) {
							aaDict.set(com.solvalio.pdf.actions.ActionEventMap.WILL_PRINT, action);
						} else {
							aaPrev.set("Next", action);
						}
						aaPrev = action;
					}
				} else if (aaDict.peek(com.solvalio.pdf.actions.ActionEventMap.WILL_PRINT) != null) {
					aaDict.remove(com.solvalio.pdf.actions.ActionEventMap.WILL_PRINT);
				}
				aaPrev = null;
				if (documentActions.getDidPrintActions() != null && documentActions.getDidPrintActions().size() > 0) {
					for (int i = 0; i < documentActions.getDidPrintActions().size(); i++) {
						PdfDictionary action = ActionUtil
								.toActionDict(documentActions.getDidPrintActions().get(i), pageTree);
						if (aaPrev == null) {
							aaDict.set(com.solvalio.pdf.actions.ActionEventMap.DID_PRINT, action);
						} else {
							aaPrev.set("Next", action);
						}
						aaPrev = action;
					}
				} else if (aaDict.peek(com.solvalio.pdf.actions.ActionEventMap.DID_PRINT) != null) {
					aaDict.remove(com.solvalio.pdf.actions.ActionEventMap.DID_PRINT);
				}
				// The change flag is reset only after all five events have been written.
				da.setChanged(false);
			} else {
				// An empty or null map removes the whole AA dictionary.
				if (catalog.peek("AA") != null)
					catalog.remove("AA");
			}
		} catch (Exception ex) {
			LicenseValidator.logThrowable(ex);
		}

	}

	/**
	 * @return Document scripts
	 */
	public LinkedHashMap<String, com.solvalio.pdf.actions.JavaScriptAction> getNamedScripts() {
		if (javaScriptNames != null) {
			return javaScriptNames.getScripts();
		}

		return null;
	}

	/**
	 * Sets document named scripts
	 * 
	 * @param docScripts
	 */
	public void setNamedScripts(LinkedHashMap<String, com.solvalio.pdf.actions.JavaScriptAction> docScripts)
			throws com.solvalio.pdf.PDFException {
		if (javaScriptNames == null) {
			// Created without a source dictionary the first time scripts are set on a document
			// that had none.
			javaScriptNames = new DocumentScripts(null);
		}

		javaScriptNames.setScripts(docScripts, (PdfDictionary) trailer.get("Root"));
	}

	public void setViewPrintUsage(OptionalGroup oc) throws PDFException {
		PdfDictionary catalog = (PdfDictionary) trailer.get("Root");
		PdfDictionary ocProperties = (PdfDictionary) catalog.find("OCProperties"); //$NON-NLS-1$
		// Does nothing when the catalog has no OCProperties.
		if (ocProperties != null) {
			PdfDictionary d = (PdfDictionary) ocProperties.find("D"); //$NON-NLS-1$
			PdfArray as = (PdfArray) d.find("AS"); //$NON-NLS-1$
			if (as == null) {
				as = new PdfArray();
				d.put("AS", as);
			}

			// Adds two auto-state entries, one for the View event and one for the Print event,
			// each limited to this group. Repeated calls append further entries.
			PdfDictionary asOptions = new PdfDictionary();
			PdfArray asCategoryArray = new PdfArray();
			PdfName viewCategory = new PdfName("View");
			asCategoryArray.add(viewCategory);
			asOptions.put("Category", asCategoryArray);
			asOptions.put("Event", new PdfName("View"));
			PdfArray asOCGs = new PdfArray();
			asOCGs.add(oc.getReference());
			asOptions.put("OCGs", asOCGs);
			as.add(asOptions);

			asOptions = new PdfDictionary();
			asCategoryArray = new PdfArray();
			PdfName printCategory = new PdfName("Print");
			asCategoryArray.add(printCategory);
			asOptions.put("Category", asCategoryArray);
			asOptions.put("Event", new PdfName("Print"));
			asOCGs = new PdfArray();
			asOCGs.add(oc.getReference());
			asOptions.put("OCGs", asOCGs);
			as.add(asOptions);
		}
	}

	public void setLayerState(Layer layer) throws PDFException {
		PdfDictionary catalog = (PdfDictionary) trailer.get("Root");
		PdfDictionary ocProperties = (PdfDictionary) catalog.find("OCProperties"); //$NON-NLS-1$
		if (ocProperties != null) {
			PdfDictionary d = (PdfDictionary) ocProperties.find("D"); //$NON-NLS-1$

			PdfReference objRef = ((OptionalGroup) layer).getReference();
			PdfArray onProp = (PdfArray) d.find("ON"); //$NON-NLS-1$
			PdfArray offProp = (PdfArray) d.find("OFF"); //$NON-NLS-1$
			PdfArray removeFromProp = null;
			String removeFromKey = null;
			// A default state of 1 puts the group into ON and removes it from OFF. A state of 0
			// does the reverse. Any other value leaves ON and OFF unchanged.
			if (layer.getDefaultState() == 1) {
				if (onProp == null) {
					onProp = new PdfArray();
					d.put("ON", onProp); //$NON-NLS-1$
				}

				if (!onProp.contains(objRef)) {
					onProp.add(objRef);
				}
				removeFromProp = offProp;
				removeFromKey = "OFF"; //$NON-NLS-1$
			} else if (layer.getDefaultState() == 0) {
				if (offProp == null) {
					offProp = new PdfArray();
					d.put("OFF", offProp); //$NON-NLS-1$
				}

				if (!offProp.contains(objRef)) {
					offProp.add(objRef);
				}
				removeFromProp = onProp;
				removeFromKey = "ON"; //$NON-NLS-1$
			}

			if (removeFromProp != null) {
				for (int i = 0; i < removeFromProp.size(); i++) {
					PdfDictionary off = (PdfDictionary) removeFromProp.get(i);
					PdfReference off_ref = off.getReference();

					if (objRef.equals(off_ref)) {
						removeFromProp.remove(i);
					}
				}

				// The opposite array is deleted once empty, so no empty ON or OFF entry is left
				// behind.
				if (removeFromProp.size() < 1) {
					d.delete(removeFromKey);
				}
			}

			PdfArray lockedProp = (PdfArray) d.get("Locked"); //$NON-NLS-1$
			if (lockedProp == null) {
				lockedProp = new PdfArray();
				d.put("Locked", lockedProp); //$NON-NLS-1$
			}

			if (!layer.isLocked()) {
				for (int i = 0; i < lockedProp.size(); i++) {
					PdfDictionary locked = (PdfDictionary) lockedProp.get(i);
					PdfReference locked_ref = locked.getReference();

					if (objRef.equals(locked_ref)) {
						lockedProp.remove(i);
					}
				}
			} else {
				if (!lockedProp.contains(objRef)) {
					lockedProp.add(objRef);
				}
			}

			// The Locked array is created above if missing, and deleted again when it ends up
			// empty.
			if (lockedProp.size() < 1) {
				d.delete("Locked"); 
			}
		}
	}

	/**
	 * Searches the optional content groups for a layer with the given name. A "Watermark" layer must also match the
	 * given view and print states.
	 * 
	 * @param text
	 *            Name to be searched
	 * @param onStateForView
	 *            View state to be searched against
	 * @param onStateForPrint
	 *            Print state to be searched against
	 * @return Layer if found match, otherwise null
	 */
	public OptionalGroup findLayer(String text, boolean onStateForView, boolean onStateForPrint) throws PDFException {
		OptionalGroup foundGroup = null;

		PdfDictionary catalog = (PdfDictionary) this.trailer.get("Root");
		PdfDictionary ocProperties = (PdfDictionary) catalog.find("OCProperties");

		if (ocProperties != null) {
			PdfArray optionalArray = (PdfArray) ocProperties.find("OCGs");

			if (optionalArray != null) {
				for (int asIndex = 0; asIndex < optionalArray.size(); asIndex++) {
					PdfObject obj = optionalArray.get(asIndex);
					if (obj == null || !(obj instanceof PdfDictionary))
						continue;

					PdfObject objName_1 = ((PdfDictionary) obj).find("Name");
					if (objName_1 == null || !StringUtil.areEqual((Object) objName_1.getStringValue(), (Object) text))
						continue;

					boolean addLayer = false;

					// Header content always matches, watermark content only with matching usage states
					addLayer = StringUtil.areEqual((Object) text, (Object) "Header");
					if (StringUtil.areEqual((Object) text, (Object) "Watermark")) {
						PdfObject objUsage_1 = ((PdfDictionary) obj).find("Usage");
						if (objUsage_1 != null && objUsage_1 instanceof PdfDictionary) {
							PdfObject objView_1 = ((PdfDictionary) objUsage_1).find("View");
							PdfObject objPrint_1 = ((PdfDictionary) objUsage_1).find("Print");

							if (objView_1 != null && objPrint_1 != null) {
								if (objView_1 instanceof PdfDictionary && objPrint_1 instanceof PdfDictionary) {
									// Found usage, so determine view state and print state
									objView_1 = ((PdfDictionary) objView_1).find("ViewState");
									objPrint_1 = ((PdfDictionary) objPrint_1).find("PrintState");

									if (objView_1 != null && objPrint_1 != null) {
										if ((objView_1.isNameEqual("ON") == onStateForView) && (objPrint_1.isNameEqual("ON") == onStateForPrint)) {
											addLayer = true;
										}
									}
								}
							}
						}
					}

					if (addLayer) {
						// We found our OptionalGroup, now return the layer from our layer cache
						return (getLayerContext()).getCacheStore().getLayer(
						  (PdfDictionary) obj);
					}
				}
			}
		}

		return foundGroup;
	}

	public boolean containsJavaScript() {
		QJavaScriptHandler javaScriptHandler = getJavaScriptHandler();
		// UNKNOWN counts as having no JavaScript; INACTIVE still counts.
		return javaScriptHandler != null && javaScriptHandler.getState() != QJavaScriptHandler.State.UNKNOWN;
	}

	/**
	 * Returns true if the pdf has interactive fields else returns false
	 */
	public boolean hasInteractiveFields() {
		if (acroForm != null) {
			Vector fields = acroForm.getFields();
			if (fields != null) {
				for (int i = 0; i < fields.size(); i++) {
					AcroFormField field = (AcroFormField) fields.get(i);
					// A field counts only when it has a widget and is editable.
					if (field.hasWidgets() && field.isEditable()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	protected DocMDPPermissions docMDPPermissions;
	protected UsageRightsPermissions usageRights;
	protected PageLabels pageLabels;

	/**
	 * Runs the calculations of the form's calculated fields
	 * 
	 * @param formField
	 *            The field passed to each calculation
	 */
	public void runFieldActions(AcroFormField formField) {
		QJavaScriptHandler javaScriptHandler = getJavaScriptHandler();
		// The previous flag is saved so nested use restores the caller's state, not simply true.
		boolean boolFormActions = isFormActionsEnabled();

		if (javaScriptHandler == null || getAcroForm() == null || getAcroForm().getCalculationOrder() == null || formActionsEnabled == false) {

			return;
		}
		setFormActionsEnabled(false);
		Vector calculatedFields = getAcroForm().getCalculationOrder();
		for (int i = 0; i < calculatedFields.size(); i++) {
			FormField calculatedFieldInfo = (FormField) calculatedFields.get(i);
			try {
				calculatedFieldInfo.runFieldScript(formField);
				// Calculations may turn the flag back on, so it is cleared again after each one.
				setFormActionsEnabled(false);
			} catch (PDFException eJS) {
				// Do nothing do not handle
			}
		}

		setFormActionsEnabled(boolFormActions);
	}

	public void setFormActionsEnabled(boolean enable) {
		formActionsEnabled = enable;
	}

	public boolean isFormActionsEnabled() {
		return formActionsEnabled;
	}

	public boolean isLinearized() {
		return parser.isLinearized();
	}

	public void setLinearizedParsing(boolean parseLinearizedDocs) {
		parser.setParseLinearized(parseLinearizedDocs);
	}

	public String getLinearizationVersionNumber() {
		return parser.getLinearizationVersion();
	}

	/**
	 * This method finds the page based a page object / reference
	 * 
	 * @param pageRef
	 * @return
	 */
	public BasePage findPageByRef(PdfReference pageRef) throws PDFException {
		for (int i = 0; i < pages.size(); i++) {
			BasePage page = (BasePage) pages.get(i);
			if (page.pageDict.getReference().equals(pageRef))
				return page;
		}
		return null;
	}

	@Override
	public AllPDFPermissions getPDFPermissions() {
		// Built fresh on every call, so changes to the permissions or the signatures take effect
		// at once.
		return new AllPDFPermissions(getPasswordPermissions(), docMDPPermissions, 
		  usageRights, new SignaturePermissions(PermissionChecks.isSigned(this),
		    PermissionChecks.isCertified(this)));
	}

	protected PasswordPermissions getPasswordPermissions() {
		try {
			StandardSecurityHandler ssh = parser.getSecurityHandler();
			if (ssh != null)
				return ssh.getPermissions();
		} catch (PDFException ignore) {
		}

		// Default permissions if there is no password security.
		return new PasswordPermissions();
	}

	private void readPermissions(PdfDictionary catalog) throws PDFException {
		PdfDictionary perms = (PdfDictionary) catalog.get("Perms");
		if (perms != null && perms.get("DocMDP") != null) {
			/*
			 * Get DocMDP permissions
			 */
			PdfArray ref = (PdfArray) ((PdfDictionary) perms.get("DocMDP")).get("Reference");
			if (ref != null) {
				PdfContainer.ObjectIterator iter = ref.iterator();
				while (iter.hasNext()) {
					PdfObject obj = iter.next();
					obj = obj.resolve();

					if (obj instanceof PdfDictionary) {
						PdfDictionary dictionary = (PdfDictionary) obj;
						// Only the first DocMDP reference entry is used; the loop breaks even when
						// P is missing.
						if ("DocMDP".equals(dictionary.get("TransformMethod").getStringValue())) {
							PdfDictionary paramDictionary = (PdfDictionary) dictionary.get("TransformParams");
							if (paramDictionary != null && paramDictionary.get("P") != null) {
								PdfNumber2 number = (PdfNumber2) paramDictionary.get("P");
								try {
									docMDPPermissions = new DocMDPPermissions(number.intValue());
								} catch (Exception ex) {
									if (LicenseValidator.isDebugEnabled())
										ex.printStackTrace();
								}
							}
							break;
						}
					}
				}
			} else {
				LicenseValidator.debugPrint("Found DocMDP permissions, but missing Reference array.");
			}
		}

		// UR3 takes precedence over UR when both are present.
		if (perms != null && (perms.lookup("UR3") != null || perms.lookup("UR") != null)) {
			String method;
			PdfDictionary rights;
			if (perms.get("UR3") != null) {
				rights = (PdfDictionary) perms.get("UR3");
				method = "UR3";
			} else {
				rights = (PdfDictionary) perms.get("UR");
				method = "UR";
			}

			PdfArray ref = (PdfArray) rights.get("Reference");
			for (int i = 0; i < ref.size(); i++) {
				try {
					PdfDictionary dictionary = ref.getAs(i, PdfDictionary.class);
					if (method.equals(dictionary.get("TransformMethod").getStringValue())) {
						PdfDictionary paramDictionary = (PdfDictionary) dictionary.get("TransformParams");
						// Usage rights only record whether a Form entry is present in the
						// transform parameters.
						usageRights = new UsageRightsPermissions(paramDictionary.get("Form") != null);
						break;
					}
				} catch (InvalidPdfObjectException ex) {
					// ignore
				}
			}
		}
	}

	/**
	 * Removes the usage rights permissions from the document.
	 * 
	 * @throws PDFException
	 */
	public void clearUsageRights() throws PDFException {
		if (usageRights != null) {
			usageRights = null;
			// Both keys are removed, whichever of them the document had.
			removePermissionEntry("UR");
			removePermissionEntry("UR3");
		}
	}

	/**
	 * Removes the DocMDP permissions from the document.
	 * 
	 * @throws PDFException
	 */
	public void clearDocMDPPermissions() throws PDFException {
		if (docMDPPermissions != null) {
			docMDPPermissions = null;
			removePermissionEntry("DocMDP"); //$NON-NLS-1$
		}
	}

	@Override
	public void close() {
		try {
			if (pdfSource != null) {
				RandomAccessSource raf = pdfSource.getRandomAccessSource();
				if (raf != null) {
					raf.close();
				}
			}
		} catch (IOException ex) {
			LicenseValidator.logThrowable(ex);
		}
	}

	/**
	 * @param key
	 * @throws PDFException
	 */
	private void removePermissionEntry(String key) throws PDFException {
		PdfDictionary catalog = (PdfDictionary) trailer.get("Root");
		PdfDictionary perms = (PdfDictionary) catalog.get("Perms");
		if (perms != null && perms.get(key) != null) {
			perms.remove(key);

			// An empty Perms dictionary is removed from the catalog as well.
			if (perms.size() == 0) {
				catalog = (PdfDictionary) trailer.get("Root");
				catalog.remove("Perms");
			}
		}
	}

	/**
	 * This method resolves specified destination name into the PageCoordinates object.
	 * 
	 * @param destinationName
	 * @return PageCoordinates for specified destination name or null, if there are no named destinations.
	 * @throws PDFException
	 */
	public PageCoordinates getNamedDestination(String destinationName) throws PDFException {
		if (destinationTree != null)
			return destinationTree.parseDestination(new PdfName(destinationName));
		return null;
	}

	/**
	 * @return the parser
	 */
	protected DocumentParser getParser() {
		return parser;
	}

	protected PdfDictionary trailer;
	protected NameTree namedDestinations;
	private Vector<PrintListener> printListeners = new Vector<PrintListener>();

	@Override
	public void addPrintListener(PrintListener iPrintListener) {
		printListeners.add(iPrintListener);
	}

	@Override
	public void removePrintListener(PrintListener iPrintListener) {
		printListeners.remove(iPrintListener);
	}

	@Override
	public List<PrintListener> getPrintListeners() {
		return this.printListeners;
	}
	
	public boolean isTagged() throws PDFException {
		PdfDictionary catalog = (PdfDictionary) trailer.get("Root");
		if (catalog.get("StructTreeRoot") == null) {
			return false;
		}
		
		PdfObject obj = catalog.get("MarkInfo");
		if (obj != null) {
			obj = ((PdfDictionary) obj).get("Marked");
			if (obj != null) {
				if (obj instanceof PdfBoolean) {
					return ((PdfBoolean)obj).getValue();
				} 
				
				if (obj instanceof PdfName && ((PdfName) obj).getStringValue().toLowerCase().equals("true")) {
					return true;
				}
			}
		}
		return false;
	}
	
	public IEmbeddedFile addEmbeddedFile(IEmbeddedFile embeddedFile, boolean activated) throws IOException, PDFException {
		PermissionChecks.ensureChangeDocument(this);
		
		PdfDictionary rootDict = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
		return embeddedFiles.addEmbeddedFile(parser, embeddedFile, rootDict, activated);
	}

	/**
	 * Sets pageIndex
	 * 
	 * @param pageIndex
	 *            The pageIndex to set.
	 */
	void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	boolean isDemoEnabled() {
		if (pageIndex != LicenseValidator.sessionToken) {
			return true;
		}
		return false;
	}

	/**
	 * Converts a page index ranging from 0 to page count, to a page label. For example: 2 is "3"; 5 is "VI"
	 * 
	 * @param index
	 *            Index for the page to convert to label
	 */
	public String getPageLabel(int index) {
		// Without a PageLabels entry, labels are one-based numbers, so index 2 gives "3". Negative
		// indexes always take this numeric path.
		if (pageLabels != null && index > -1) {
			return pageLabels.getLabel(index);
		}

		return Integer.toString(index + 1);
	}

	/**
	 * Converts a page label to an index. For example: "3" is 2; "VI" is 5
	 * 
	 * @param pageLabel
	 *            Page label to convert to index
	 */
	public int getPageIndexByLabel(String pageLabel) {
		if (pageLabels != null) {
			return pageLabels.getIndex(pageLabel);
		}

		// Without PageLabels, the label is parsed as a number and made zero-based, so "3" gives 2.
		return (StringUtil.parseInt((Object) pageLabel) - 1);
	}

	PageLabels.Range getPageLabelRange(int pageIndex) {
		return (pageLabels != null ? pageLabels.getRange(pageIndex) : null);
	}

	public void onPageNavigate(String destinationName, int asPageIndex) throws PDFException {
	}

	/**
	 * Hook for page action events; does nothing by default
	 * 
	 * @param actionEvent
	 *            One of the page event action values: page Open, page Close
	 * @param asPageIndex
	 *            Page Index
	 * @param shiftKeyPressed
	 *            Shift Key state
	 * @param ctrlKeyPressed
	 *            Ctrl Key state
	 * @param altKeyPressed
	 *            Alt Key state
	 */
	protected void onPageAction(String actionEvent, int asPageIndex, boolean shiftKeyPressed, boolean ctrlKeyPressed,
			boolean altKeyPressed) throws PDFException {

	}

	protected void onPageTransition(int pageIndex, boolean visible, boolean forward) throws PDFException {

	}

	@Override
	public Vector<String> getDestinationNames() throws PDFException {
		return getNamedDestinations().getDestinationNames();
	}

	public Vector<String> getDestinationList() throws PDFException {
		return namedDestinations.getNames();
	}

	/**
	 * Removes an embedded file from this document
	 * 
	 * @param embeddedFile
	 *            Embedded file to remove.
	 * @throws PDFException
	 *             Thrown if file cannot be removed.
	 */
	void removeEmbeddedFile(IEmbeddedFile embeddedFile) throws PDFException {
		PdfDictionary catalog = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
		try {
			embeddedFiles.removeEmbeddedFile(embeddedFile, catalog);
		} catch (IOException e) {
			throw new PDFException(e.getMessage(), e);
		}
	}

	/**
	 * Writes the description of the embedded file (as now set on it) into the document's
	 * EmbeddedFiles name tree.
	 */
	void updateEmbeddedFileDescription(IEmbeddedFile embeddedFile) throws PDFException {
		PdfDictionary catalog = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
		embeddedFiles.updateDescription(embeddedFile, catalog);
	}

	public CollectionSchemaReader getCollection() {
		return collection;
	}

	public boolean hasCollection() {
		if(this.collection != null){
			return true;
		}
		return false;
	}
}
