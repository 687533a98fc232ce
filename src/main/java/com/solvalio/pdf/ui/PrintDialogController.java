/*
 * Drives a print dialog for one or more PDF documents. It fills the dialog's controls from the
 * available print services and from saved per-printer choices, keeps a live preview of the chosen
 * sheet, and on confirmation turns the controls into a print attribute set and per-document print
 * settings. createDialog runs its setup steps in a fixed order: printers first, then ranges, saved
 * settings and printer-dependent choices, with listeners attached last. After setup, every control
 * routes through actionPerformed, stateChanged or propertyChange, which rebuild the shared
 * pageSequence and re-render the preview on a SwingWorker. Per-printer choices and the last
 * printer name are static, so they carry over between dialogs. In embedded use, getDialog hands
 * out the dialog without OK/Cancel handling, and the host finishes with commitAndPrint.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.ComboPageSelection;
import com.solvalio.pdf.io.FileDialogs;
import com.solvalio.pdf.io.ListPageSelection;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.PageablePages;
import com.solvalio.pdf.io.PageRange;
import com.solvalio.pdf.io.PageSelection;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.PrintHelper;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.UnitConverter;
import com.solvalio.pdf.overlay.OverlaySettings;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.g.attachments.PageListContainer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Constructor;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.RequestingUserName;
import javax.print.attribute.standard.Sides;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Acts as the single listener for the dialog's buttons, combos, spinners, tabs and formatted
 * fields. The command string that addListeners assigns to a control decides which branch of
 * actionPerformed handles its events.
 */
public class PrintDialogController implements ActionListener, ChangeListener, PropertyChangeListener {
	/**
	 * The dialog whose controls are read and written everywhere below; each createDialog call
	 * replaces it with a new one.
	 */
	private IconLoader dialog;
	private PrinterJob printerJob;
	private JComponent parent;
	/**
	 * Attribute set owned by the caller. applyJobAttributes adds to it in place, and the OK path
	 * may add a Destination, so the caller sees the job choices after the dialog closes.
	 */
	private PrintRequestAttributeSet printAttributes;
	/**
	 * All documents to print; each one receives its own PrintRangeSettings in applyJobAttributes,
	 * while document is the one shown in the preview.
	 */
	private List<IPDFDocument> documents;
	private IPDFDocument document;

	/**
	 * Per-printer remembered choices shared by every controller in the process.
	 * currentPrinterSettings appends an entry the first time a printer is selected, and
	 * saveSelection updates that entry on OK.
	 */
	public static List<PrintSettings2> savedPrinterSettings = new Vector<PrintSettings2>();

	/**
	 * Name of the printer from the last confirmed dialog; populatePrinters preselects it when a
	 * service with a matching name still exists.
	 */
	private static String printerName;

	/**
	 * actionPerformed matches commands by identity, so each control must be given these very
	 * constants, as addListeners does.
	 */
	private static final String OK_COMMAND = "Ok";
	private static final String CANCEL_COMMAND = "Cancel"; //$NON-NLS-1$
	private static final String PRINTER_CHANGED_COMMAND = "PrinterChanged";
	private static final String NEXT_PAGE_COMMAND = "NextPage";
	private static final String PREVIOUS_PAGE_COMMAND = "PreviousPage";
	private static final String FIRST_PAGE_COMMAND = "FirstPage";
	private static final String LAST_PAGE_COMMAND = "LastPage";
	private static final String REVERSE_PAGES_COMMAND = "ReversePages";
	private static final String PREVIEW_COMMAND = "Preview";
	private static final String NEXT_DOC_COMMAND = "NextDoc";
	private static final String PREV_DOC_COMMAND = "PrevDoc";
	private static final String AUTO_ROTATE_COMMAND = "AutoRotate";
	private static final String PAGE_RANGE_COMMAND = "PageRange";
	
	private static final String EXPAND_TO_MARGINS_COMMAND = "ExpandToMargins";
	private static final String SHRINK_TO_MARGINS_COMMAND = "ShinkToMargins";
	private static final String SUMMARIZE_COMMENTS_COMMAND = "SummarizeComments";

	/**
	 * showDialog returns one of these, or 0 when the OK path failed before result was set.
	 */
	public final static int RESULT_OK = 1;
	public final static int RESULT_CANCEL = 2;
	private int result;

	public static final String ORIENTATION_PORTRAIT = "Portrait"; //$NON-NLS-1$
	public static final String ORIENTATION_LANDSCAPE = "Landscape"; //$NON-NLS-1$
	public static final String ORIENTATION_REVERSE_LANDSCAPE = "ReverseLandscape"; //$NON-NLS-1$
	/**
	 * Keyed by radio button name. getSelectedAttribute, selectRadioButton, findRadioButton and
	 * setRadioAvailability look up each orientation button's getName() here, so every button in
	 * the group needs a name that is a key.
	 */
	private static final Hashtable<String, Attribute> orientationAttributes = new Hashtable<String, Attribute>();
	static {
		orientationAttributes.put(ORIENTATION_PORTRAIT, OrientationRequested.PORTRAIT);
		orientationAttributes.put(ORIENTATION_LANDSCAPE, OrientationRequested.LANDSCAPE);
		orientationAttributes.put(ORIENTATION_REVERSE_LANDSCAPE, OrientationRequested.REVERSE_LANDSCAPE);
	}

	/**
	 * Display texts come from the message bundle and are loaded when the class initializes.
	 */
	public static final String SIDES_ONE_SIDED = Messages.bundle.getString("OneSided"); //$NON-NLS-1$
	public static final String SIDES_TUMBLE = Messages.bundle.getString("Tumble"); //$NON-NLS-1$
	public static final String SIDES_DUPLEX = Messages.bundle.getString("Duplex"); //$NON-NLS-1$
	/**
	 * Localized display text per Sides value; updateSidesChoices falls back to the value's
	 * toString for sides not listed here.
	 */
	private static final Hashtable<Sides, String> sidesLabels = new Hashtable<Sides, String>();
	static {
		sidesLabels.put(Sides.ONE_SIDED, SIDES_ONE_SIDED);
		sidesLabels.put(Sides.TUMBLE, SIDES_TUMBLE);
		sidesLabels.put(Sides.DUPLEX, SIDES_DUPLEX);
	}


	public static final String CHROMATICITY_MONOCHROME = "Monochrome"; //$NON-NLS-1$
	public static final String CHROMATICITY_COLOR = "Color"; //$NON-NLS-1$
	/**
	 * Keyed by radio button name, in the same way as the orientation map.
	 */
	private static final Hashtable<String, Attribute> chromaticityAttributes = new Hashtable<String, Attribute>();
	static {
		chromaticityAttributes.put(CHROMATICITY_MONOCHROME, Chromaticity.MONOCHROME);
		chromaticityAttributes.put(CHROMATICITY_COLOR, Chromaticity.COLOR);
	}


	public static final String QUALITY_DRAFT = "Draft"; //$NON-NLS-1$
	public static final String QUALITY_NORMAL = "Normal"; //$NON-NLS-1$
	public static final String QUALITY_HIGH = "High"; //$NON-NLS-1$
	private static final Hashtable<String, Attribute> qualityAttributes = new Hashtable<String, Attribute>();
	static {
		qualityAttributes.put(QUALITY_DRAFT, PrintQuality.DRAFT);
		qualityAttributes.put(QUALITY_NORMAL, PrintQuality.NORMAL);
		qualityAttributes.put(QUALITY_HIGH, PrintQuality.HIGH);
	}

	/**
	 * Index of the sheet currently previewed within pageSequence; it is -1 until the first
	 * renderPreview call, which itself ignores a request for -1.
	 */
	private int currentPage = -1;
	/**
	 * Current sheet sequence for the chosen pages and layout tab, rebuilt by refreshPageRange. The
	 * page navigation buttons and the page number formatter both read it.
	 */
	private PageSelection pageSequence;

	/**
	 * Static preview box size in logical pixels, reset from the preview panel size each time the
	 * dialog is built.
	 */
	private static int previewWidth = 320;
	private static int previewHeight = 320;
	/**
	 * Shows at most one decimal, e.g. 8.5 and 11 rather than 8.50 and 11.00.
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("#.#"); //$NON-NLS-1$

	/**
	 * The preview render in flight; it is cancelled when a newer render starts.
	 */
	private SwingWorker<Image, Object> previewWorker = null;

	/**
	 * getSelectedRanges compares the combo selection with these by identity, so the combo must
	 * hold these same String instances.
	 */
	public static final String ALL_PAGES_IN_RANGE_LABEL = Messages.bundle.getString("AllPagesInRange");
	public static final String EVEN_PAGES_LABEL = Messages.bundle.getString("PageEven");
	public static final String ODD_PAGES_LABEL = Messages.bundle.getString("PageOdd");
	
	/**
	 * applyToSettings and restoreSettings compare by identity with these labels, so the content
	 * combo must hold these exact instances.
	 */
	public static final String DOCUMENT_AND_COMMENTS_LABEL = Messages.bundle.getString("DocumentAndComments");
	public static final String DOCUMENT_ONLY_LABEL = Messages.bundle.getString("DocumentOnly");
	public static final String FORM_FIELDS_ONLY_LABEL = Messages.bundle.getString("FormFieldsOnly");
	public static final String COMMENTS_ONLY_LABEL = Messages.bundle.getString("CommentsOnly");
	
	/**
	 * Optional caller settings. They are restored into the controls at setup and overwritten from
	 * the controls on OK; null means defaults are used.
	 */
	private PrintSettings settings;

	/**
	 * Optional overlay document passed to each DocumentPrintable; it is given the current
	 * document's print settings when a pageable is built.
	 */
	private IPDFDocument sourceDocument;
	private OverlaySettings printHandler;
	/**
	 * When true, controls that need a live viewer or file output are disabled, and the document
	 * switcher panel stays visible.
	 */
	private boolean embedded = false;
	/**
	 * Optional preparer offered by the summarize button; it is consumed after one confirmed use.
	 */
	private DocumentPrintPreparer commentSummarizer;

	/**
	 * Previews the first document. An empty list is rejected at once, because later code always
	 * assumes a current document.
	 */
	public PrintDialogController(JComponent parent, PrinterJob printerJob, PrintRequestAttributeSet printAttributes, List<IPDFDocument> documentList, PrintSettings settings) {
		this.parent = parent;
		this.printerJob = printerJob;
		this.printAttributes = printAttributes;
		if (documentList.size() == 0) {
			throw new RuntimeException("Zero documents"); //$NON-NLS-1$
		}
		this.documents = documentList;
		this.document = documentList.get(0);
		this.settings = settings;
	}

	/**
	 * Wraps a single document in a one-element list so the multi-document code paths work
	 * unchanged.
	 */
	public PrintDialogController(JComponent parent, PrinterJob printerJob, PrintRequestAttributeSet printAttributes, IPDFDocument document, PrintSettings settings) {
		this.parent = parent;
		this.printerJob = printerJob;
		this.printAttributes = printAttributes;
		List<IPDFDocument> one = new Vector<IPDFDocument>();
		one.add(document);
		this.documents = one;

		this.document = document;
		this.settings = settings;
	}

	/**
	 * Builds the dialog, sizes the preview to 95% of its panel, and then either shows the dialog
	 * modally or, when the viewer's client property turns the dialog off, runs the OK handler
	 * directly with the preselected values. setVisible blocks until an OK or Cancel handler
	 * disposes the dialog, so result is final when returned.
	 */
	public int showDialog() throws PrinterException {
		createDialog();

		// Measured after createDialog has packed the dialog; a 400-pixel-wide panel gives a
		// 380-pixel preview.
		previewWidth = (int) (0.95 * dialog.getPreviewPanel().getSize().width);
		previewHeight = (int) (0.95 * dialog.getPreviewPanel().getSize().height);

		dialog.getRootPane().setDefaultButton(dialog.getOkButton());
		dialog.setTitle(Messages.bundle.getString("Print"));
		dialog.setLocationRelativeTo(parent);
		dialog.setModal(true);
		dialog.setResizable(true);

		boolean isDialogVisible = true;

		// Only a PdfViewerPanel parent can suppress the dialog; any other parent always shows it.
		if (parent instanceof PdfViewerPanel) {
			isDialogVisible = ClientProperties.isShowPrintDialog((PdfViewerPanel) parent);
		}
		if (isDialogVisible) {
			dialog.setVisible(true);
		} else {
			// dialog is not visible, just simulate pressing the OK button
			actionPerformed(new ActionEvent(dialog.getOkButton(), 0, PrintDialogController.OK_COMMAND));
		}
		return result;
	}

	/**
	 * Fails early with a PrinterException when no service can print a Pageable, using a
	 * Linux-specific message on Linux. The call order below matters: printers must be populated
	 * before any printer-dependent choice is filled, the range field must hold a value before
	 * refreshPageRange reads it, and listeners come last so the programmatic selections above
	 * trigger no previews.
	 */
	private void createDialog() throws PrinterException {
		if (PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, null).length == 0) {
			if (PlatformUtils.isLinux()) {
				throw new PrinterException(Messages.bundle.getString("NoPrintServiceFoundLinux"));
			} else {
				throw new PrinterException(Messages.bundle.getString("NoPrintServiceFound"));
			}
		}

		Window win = null;
		if (parent != null) {
			win = SwingUtilities.windowForComponent(parent);
		}

		// The owner window decides which dialog constructor is used; with no window-backed parent,
		// the dialog has no owner.
		if (win instanceof Frame) {
			dialog = new IconLoader((Frame) win);
		} else if (win instanceof Dialog) {
			dialog = new IconLoader((Dialog) win);
		} else {
			dialog = new IconLoader();
		}

		// The page number field holds a sheet index but shows a page number, and the range field
		// holds a List of PageRange; both conversions live in the formatter classes at the end of
		// the file.
		dialog.getPageNumberField().setFormatterFactory(new DefaultFormatterFactory(new PageNumberFormatter()));
		dialog.getPageRangeField().setFormatterFactory(new DefaultFormatterFactory(new PageRangeFormatter()));

		populatePrinters();
		updatePageRangeState();
		initPageRange();
		initResolutionCombo();
		restoreSettings();
		selectOrientation();
		updateSidesChoices();
		updateChromaticityChoices();
		updateQualityChoices();
		updateMediaChoices();
		updateFileOption();
		selectSettingsButton();
		refreshPageRange();
		addListeners();

		PrintHelper.logPrintService((PrintService) dialog.getPrinterCombo().getSelectedItem());
		
		updateButtonStates();
		// The summarize button only appears here if a preparer was set before the dialog was
		// built; setCommentSummarizer covers the later case.
		dialog.getSummarizeCommentsButton().setVisible(commentSummarizer != null);
	}

	/**
	 * Disables the viewer-dependent range radios unless the parent is a PdfViewerPanel, and
	 * disables all range and file controls in embedded mode. The current-view radio also needs
	 * exactly one page on screen, because applyToSettings then prints only the visible area of a
	 * single page. Packing follows the visibility changes so the layout reflects them.
	 */
	private void updateButtonStates() {
		// Keeps whatever state updateFileOption already chose and can only turn the checkbox off.
		dialog.getPrintToFileCheckBox().setEnabled(!embedded && dialog.getPrintToFileCheckBox().isEnabled());
		dialog.getCurrentViewRadio().setEnabled(!embedded && isOnlyOnePageVisible() && (parent instanceof PdfViewerPanel));
		dialog.getSelectedPagesRadio().setEnabled(!embedded && (parent instanceof PdfViewerPanel));
		dialog.getCurrentPageRadio().setEnabled(!embedded && (parent instanceof PdfViewerPanel));
		dialog.getPageRangeRadio().setEnabled(!embedded);
		dialog.getOddEvenCombo().setEnabled(!embedded);
		
		// Embedded mode shows the document panel, so its label is filled after pack has given the
		// label its real width.
		if (embedded) {
			dialog.pack();
			updateFileLabel();
		} else {
			dialog.getDocumentPanel().setVisible(false);
			dialog.pack();
		}
	}
	
	/**
	 * Builds a label such as "File 2 of 3: report.pdf" from bundle words, then shortens it when it
	 * would overflow the label's current width.
	 */
	private void updateFileLabel() {	
		String label = Messages.bundle.getString("File") + " " + (documents.indexOf(document)+1) + " " +
				Messages.bundle.getString("of") + " " + documents.size() + ": " + document.getPDFSource().getName();
		
		int maxWidth = dialog.getFileLabel().getWidth();
		FontMetrics fontMetrics = dialog.getFileLabel().getFontMetrics(dialog.getFileLabel().getFont());
		Graphics graphics = dialog.getFileLabel().getGraphics();
		if (fontMetrics.getStringBounds(label, graphics).getWidth() > maxWidth) {
			label = truncateToWidth (fontMetrics, graphics, maxWidth, label);
		}
		
		dialog.getFileLabel().setText(label);
	}

	// longest prefix of the label that still fits with a trailing "..."
	private String truncateToWidth(FontMetrics fontMetrics,	Graphics graphics, int maxWidth, String label) {
		// Grows a prefix one character at a time in front of the ellipsis and returns the last
		// candidate that fit. If "Rep..." fits but "Repo..." does not, the result is "Rep..."; if
		// even the first character does not fit, only "..." is returned.
		StringBuffer buffer = new StringBuffer("...");
		String result = buffer.toString();
		for (int i=0; i<label.length(); i++) {
			buffer.insert(i, label.charAt(i));
			if (fontMetrics.getStringBounds(buffer.toString(), graphics).getWidth() > maxWidth) {
				return result;
			} else {
				result = buffer.toString();
			}
		}
		return result;
	}

	/**
	 * Binds each control to a command string. Several controls share PAGE_RANGE_COMMAND or
	 * PREVIEW_COMMAND because they need the same work: either rebuilding the sheet sequence or
	 * only redrawing.
	 */
	private void addListeners() {
		dialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
		dialog.getCancelButton().addActionListener(this);

		dialog.getOkButton().setActionCommand(OK_COMMAND);
		dialog.getOkButton().addActionListener(this);

		dialog.getAllPagesRadio().setActionCommand(PAGE_RANGE_COMMAND);
		dialog.getAllPagesRadio().addActionListener(this);

		dialog.getCurrentPageRadio().setActionCommand(PAGE_RANGE_COMMAND);
		dialog.getCurrentPageRadio().addActionListener(this);

		dialog.getPageRangeRadio().setActionCommand(PAGE_RANGE_COMMAND);
		dialog.getPageRangeRadio().addActionListener(this);

		dialog.getCurrentViewRadio().setActionCommand(PAGE_RANGE_COMMAND);
		dialog.getCurrentViewRadio().addActionListener(this);

		dialog.getSelectedPagesRadio().setActionCommand(PAGE_RANGE_COMMAND);
		dialog.getSelectedPagesRadio().addActionListener(this);

		dialog.getPrinterCombo().setActionCommand(PRINTER_CHANGED_COMMAND);
		dialog.getPrinterCombo().addActionListener(this);

		dialog.getFirstPageButton().setActionCommand(FIRST_PAGE_COMMAND);
		dialog.getFirstPageButton().addActionListener(this);

		dialog.getLastPageButton().setActionCommand(LAST_PAGE_COMMAND);
		dialog.getLastPageButton().addActionListener(this);

		dialog.getNextPageButton().setActionCommand(NEXT_PAGE_COMMAND);
		dialog.getNextPageButton().addActionListener(this);

		dialog.getPreviousPageButton().setActionCommand(PREVIOUS_PAGE_COMMAND);
		dialog.getPreviousPageButton().addActionListener(this);

		dialog.getReversePagesCheckBox().setActionCommand(REVERSE_PAGES_COMMAND);
		dialog.getReversePagesCheckBox().addActionListener(this);

		dialog.getPaperSizeCombo().setActionCommand(PREVIEW_COMMAND);
		dialog.getPaperSizeCombo().addActionListener(this);
		
		dialog.getCenterCheckBox().setActionCommand(PREVIEW_COMMAND);
		dialog.getCenterCheckBox().addActionListener(this);

		dialog.getExpandToMarginsCheckBox().setActionCommand(EXPAND_TO_MARGINS_COMMAND);
		dialog.getExpandToMarginsCheckBox().addActionListener(this);
		
		dialog.getShrinkToMarginsCheckBox().setActionCommand(SHRINK_TO_MARGINS_COMMAND);
		dialog.getShrinkToMarginsCheckBox().addActionListener(this);
		
		dialog.getPrintContentCombo().setActionCommand(PREVIEW_COMMAND);
		dialog.getPrintContentCombo().addActionListener(this);

		dialog.getPortraitButton().setActionCommand(PREVIEW_COMMAND);
		dialog.getPortraitButton().addActionListener(this);

		dialog.getLandscapeButton().setActionCommand(PREVIEW_COMMAND);
		dialog.getLandscapeButton().addActionListener(this);

		dialog.getReverseLandscapeButton().setActionCommand(PREVIEW_COMMAND);
		dialog.getReverseLandscapeButton().addActionListener(this);

		dialog.getColorButton().setActionCommand(PREVIEW_COMMAND);
		dialog.getColorButton().addActionListener(this);

		dialog.getMonochromeButton().setActionCommand(PREVIEW_COMMAND);
		dialog.getMonochromeButton().addActionListener(this);

		dialog.getOddEvenCombo().setActionCommand(PAGE_RANGE_COMMAND);
		dialog.getOddEvenCombo().addActionListener(this);
		
		dialog.getNextDocumentButton().setActionCommand(NEXT_DOC_COMMAND);
		dialog.getNextDocumentButton().addActionListener(this);

		dialog.getPreviousDocumentButton().setActionCommand(PREV_DOC_COMMAND);
		dialog.getPreviousDocumentButton().addActionListener(this);

		dialog.getAutoRotateCheckBox().setActionCommand(AUTO_ROTATE_COMMAND);
		dialog.getAutoRotateCheckBox().addActionListener(this);
		
		dialog.getPagesPerSheetCombo().setActionCommand(PAGE_RANGE_COMMAND);
		dialog.getPagesPerSheetCombo().addActionListener(this);
		
		dialog.getPageModeCombo().setActionCommand(PREVIEW_COMMAND);
		dialog.getPageModeCombo().addActionListener(this);

		dialog.getBookletSidesSelector().setActionCommand(PAGE_RANGE_COMMAND);
		dialog.getBookletSidesSelector().addActionListener(this);

		dialog.getBookletSubsetCombo().setActionCommand(PAGE_RANGE_COMMAND);
		dialog.getBookletSubsetCombo().addActionListener(this);

		// Uses a change listener rather than an action listener, so stateChanged sees every toggle
		// of this checkbox and enables the resolution combo to match.
		dialog.getPrintAsImageCheckBox().addChangeListener(this);
		
		dialog.getSummarizeCommentsButton().setActionCommand(SUMMARIZE_COMMENTS_COMMAND);
		dialog.getSummarizeCommentsButton().addActionListener(this);
		
		// Each layout tab that is a ComboPanel gets its sides combo wired, and each ScalePanel
		// gets its fit, border and percent controls wired; one tab may be both.
		for (int i = 0; i < dialog.getLayoutTabs().getComponentCount(); i++) {
			Component comp = dialog.getLayoutTabs().getComponentAt(i);
			if (comp instanceof IconLoader.ComboPanel) {
				((IconLoader.ComboPanel) comp).getComboBox().setActionCommand(PREVIEW_COMMAND);
				((IconLoader.ComboPanel) comp).getComboBox().addActionListener(this);
			}
			if (comp instanceof IconLoader.ScalePanel) {
				((IconLoader.ScalePanel) comp).getFitCheckbox().setActionCommand(PREVIEW_COMMAND);
				((IconLoader.ScalePanel) comp).getFitCheckbox().addActionListener(this);
				((IconLoader.ScalePanel) comp).getBorderCheckbox().setActionCommand(PREVIEW_COMMAND);
				((IconLoader.ScalePanel) comp).getBorderCheckbox().addActionListener(this);
				((IconLoader.ScalePanel) comp).getPercentSpinner().addChangeListener(this);
			}
		}

		dialog.getPagesAcrossSpinner().addChangeListener(this);
		dialog.getLayoutTabs().addChangeListener(this);
		dialog.getScaleSpinner().addChangeListener(this);

		// Only committed values matter, so the listener watches the value property rather than
		// text edits.
		dialog.getPageNumberField().addPropertyChangeListener("value", this); //$NON-NLS-1$
		dialog.getPageRangeField().addPropertyChangeListener("value", this); //$NON-NLS-1$

		// The first preview waits until the window has opened, when the dialog and its preview
		// panel are on screen.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				renderPreview(0);
			}
		});
	}

	/**
	 * Renders one sheet of pageSequence into an image off the event thread and installs the image
	 * in done(). A newer request cancels the older worker, and done() skips a cancelled worker's
	 * image, so the last request wins. currentPage is set at once, before rendering finishes, so
	 * navigation works from the requested sheet.
	 */
	private void renderPreview(final int pageIndex) {
		if (pageIndex == -1) {
			return;
		}
		if (previewWorker != null) {
			previewWorker.cancel(true);
		}

		currentPage = pageIndex;
		previewWorker = new SwingWorker<Image, Object>() {
			@Override
			protected Image doInBackground() throws Exception {
				int previewWidthInPixels = previewWidth;
				int previewHeightInPixels = previewHeight;

				// On a 1.5x display a 320-pixel box becomes 480 device pixels; the compound
				// assignments truncate the result back to int.
				double monitorDPIRatio = PlatformUtils.getWindowScale(dialog);
				
				previewWidthInPixels *= monitorDPIRatio;
				previewHeightInPixels *= monitorDPIRatio;

				PageFormat pageFormat = createPageFormat();
				// Fits the page inside the box while keeping its aspect ratio. A 612x792 point
				// page in a 640x640 box gives min(1.046, 0.808) = 0.808, so the image is 494x640.
				double zoomFactor = Math.min(previewWidthInPixels / pageFormat.getWidth(), previewHeightInPixels / pageFormat.getHeight());
				int pageWidthInPixels = (int) (pageFormat.getWidth() * zoomFactor);
				int pageHeightInPixels = (int) (pageFormat.getHeight() * zoomFactor);
				BufferedImage image = new BufferedImage(pageWidthInPixels, pageHeightInPixels, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2d_img = image.createGraphics();
				g2d_img.setColor(Color.white);
				// Paints a white sheet first, since the ARGB image starts out transparent.
				g2d_img.fill(new Rectangle2D.Double(0, 0, image.getWidth(), image.getHeight()));
				g2d_img.scale(zoomFactor, zoomFactor);

				// The preview uses the same settings builder as printing, so what is shown follows
				// the same options applyJobAttributes applies.
				PrintRangeSettings pdfPrintSettings = new PrintRangeSettings();
				applyToSettings(pdfPrintSettings, pageSequence);
				
				// Replaces the document's print settings for the preview; applyJobAttributes sets
				// fresh ones again before printing.
				document.setPrintSettings(pdfPrintSettings);
				
				Pageable pageable = createPageable(document);
				DocumentPrintable pagePainter = (DocumentPrintable) pageable;
				// Forces a single page across for the preview image, whatever the pages-across
				// spinner says.
				pagePainter.setPagesAcross(1);
				
				// Relies on createPageable returning a DocumentPrintable, which the cast above
				// assumes.
				Printable printable = pagePainter.getPrintable(pageIndex);
				printable.print(g2d_img, pageFormat, pageIndex);

				// Monochrome is simulated by converting the finished image to gray in place.
				if (dialog.getMonochromeButton().isSelected()) {
					ColorConvertOp op = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
					op.filter(image, image);
				}

				return image;
			}

			@Override
			protected void done() {
				// Exceptions from get() or from the label updates are swallowed, which leaves the
				// previous preview on screen.
				if (!isCancelled()) {
					try {
						double monitorDPIRatio = PlatformUtils.getWindowScale(dialog);
						// The second argument scales the device-pixel image back down, so a
						// 480-pixel image at 1.5x is shown at 320 logical pixels.
						dialog.getPreviewPanel().setPreviewImage(get(), 1 / monitorDPIRatio);

						PageFormat pageSize = createPageFormat();
						double width = toDisplayUnits(pageSize.getWidth());
						double height = toDisplayUnits(pageSize.getHeight());
						dialog.getPaperSizeLabel().setText(decimalFormat.format(width) + " x " + decimalFormat.format(height) + " " + getUnitLabel()); //$NON-NLS-1$ //$NON-NLS-2$

						updatePageLabel(pageIndex);
					} catch (Exception ignore) {
					}
				}
				// Cleared after every completion, including a cancelled one.
				previewWorker = null;
			}
		};
		previewWorker.execute();
	}

	/**
	 * Converts a length in points to the viewer's unit, defaulting to inches when there is no
	 * viewer or no unit property. getUnitLabel uses the same fallback, so the number and the unit
	 * name agree.
	 */
	private double toDisplayUnits(double width) {
		String unit = null;
		if (parent instanceof PdfViewerPanel) {
			unit = ClientProperties.getUnits((PdfViewerPanel) parent);
		}
		if (unit == null) {
			unit = "Inches";
		}

		return width / UnitConverter.getUnitScale(unit);
	}

	private String getUnitLabel() {
		String unit = null;
		if (parent instanceof PdfViewerPanel) {
			unit = ClientProperties.getUnits((PdfViewerPanel) parent);
		}
		if (unit == null) {
			unit = "Inches";
		}

		return UnitConverter.getUnitName(unit);
	}

	/**
	 * Copies the dialog's choices into a PrintSettings. With more than one page per sheet, the
	 * fit, rotate and center options are forced off. A null selection, as on the OK path for the
	 * caller's settings, takes the checkbox values instead. Only a PrintRangeSettings receives the
	 * image-printing, profile and scale extras.
	 */
	private void applyToSettings(PrintSettings pdfPrintSettings, PageSelection ps) {
		if (ps != null && ps.getPagesPerSheet() > 1) {
			pdfPrintSettings.m_AutoRotate = false;
			pdfPrintSettings.m_ShrinkToMargins = false;
			pdfPrintSettings.m_ExpandToMargins = false;
			pdfPrintSettings.m_CenterInPage = false;
		} else {
			pdfPrintSettings.m_AutoRotate = dialog.getAutoRotateCheckBox().isSelected();
			pdfPrintSettings.m_ShrinkToMargins = dialog.getShrinkToMarginsCheckBox().isSelected();
			pdfPrintSettings.m_ExpandToMargins = dialog.getExpandToMarginsCheckBox().isSelected();
			pdfPrintSettings.m_CenterInPage = dialog.getCenterCheckBox().isSelected();
			pdfPrintSettings.m_ScaleImagesToOutput = dialog.getScaleImagesCheckBox().isSelected();
			
			if (pdfPrintSettings instanceof PrintRangeSettings) {
				((PrintRangeSettings)pdfPrintSettings).setSelectionOnly(dialog.getPrintAsImageCheckBox().isSelected());
				((PrintRangeSettings)pdfPrintSettings).setProfileName((String) dialog.getResolutionCombo().getSelectedItem());
			}
		}
		
		// Maps the content combo to three flags; a selection that matches none of the labels
		// leaves the flags unchanged. Document-only still prints form fields and drops only
		// comments.
		Object contentSelection = dialog.getPrintContentCombo().getSelectedItem();
		if (contentSelection == FORM_FIELDS_ONLY_LABEL) {
			pdfPrintSettings.setPrintPageContents(false);
			pdfPrintSettings.setPrintAnnotations(false);
			pdfPrintSettings.setPrintFormFields(true);
		} else if (contentSelection == COMMENTS_ONLY_LABEL) {
			pdfPrintSettings.setPrintPageContents(false);
			pdfPrintSettings.setPrintAnnotations(true);
			pdfPrintSettings.setPrintFormFields(false);
		} else if (contentSelection == DOCUMENT_ONLY_LABEL) {
			pdfPrintSettings.setPrintPageContents(true);
			pdfPrintSettings.setPrintAnnotations(false);
			pdfPrintSettings.setPrintFormFields(true);
		} else if (contentSelection == DOCUMENT_AND_COMMENTS_LABEL) {
			pdfPrintSettings.setPrintPageContents(true);
			pdfPrintSettings.setPrintAnnotations(true);
			pdfPrintSettings.setPrintFormFields(true);
		}
		
		
		// Current view prints just the on-screen area, and only when the sequence holds a single
		// page, so the rectangle belongs to that page; the page index passed is zero-based.
		if (dialog.getCurrentViewRadio().isSelected() && (ps == null || ps.getPageCount() == 1)) {
			pdfPrintSettings.setPrintableRectangle(getCurrentPageNumber() - 1, getSelectedAreaBounds());
		}
		
		// Scale applies only on the size tab with the spinner enabled, which means neither fit
		// option is checked, and only when the value differs from 100; 150 becomes a factor of
		// 1.5.
		if (pdfPrintSettings instanceof PrintRangeSettings && dialog.getLayoutTabs().getSelectedComponent() == dialog.getSizeTab() && dialog.getScaleSpinner().isEnabled() && ((Number)dialog.getScaleSpinner().getValue()).intValue() != 100) {
			((PrintRangeSettings)pdfPrintSettings).setScale(((Number)dialog.getScaleSpinner().getValue()).intValue() / 100.0);
		}
	}

	/**
	 * Shows the sheet position, such as "(3 of 10)" for index 2 of ten sheets, and the size of the
	 * first real page on that sheet. A sheet with no real page clears the size label.
	 */
	private void updatePageLabel(int pageIndex) {
		String pageLabel = "(" + (pageIndex + 1) + " " + Messages.bundle.getString("of") + " " + pageSequence.getSize() + ")";
		dialog.getPageCountLabel().setText(pageLabel);

		// printPageFor returns a one-based page number, hence the subtraction when the page is
		// fetched.
		int actualPageIndex = printPageFor(pageIndex);
		if (actualPageIndex > 0) {
			IPDFPage page = document.getIPage(actualPageIndex - 1);
			double width = toDisplayUnits(page.getDisplayWidth());
			double height = toDisplayUnits(page.getDisplayHeight());
			dialog.getPageSizeLabel().setText(decimalFormat.format(width) + " x " + decimalFormat.format(height) + " " + getUnitLabel()); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			dialog.getPageSizeLabel().setText(null);
		}
	}

	// first real page number printed on the given sheet, or -1
	private int printPageFor(int pageIndex) {
		// Slots holding -1 are skipped; the first other entry is returned as stored.
		int pageArray[] = pageSequence.getIndicesFor(pageIndex);
		for (int pa = 0; pa < pageArray.length; pa++) {
			if (pageArray[pa] != -1) {
				return pageArray[pa];
			}
		}
		return -1;
	}

	/**
	 * Rebuilds pageSequence from the range controls and the selected layout tab, then moves the
	 * page field to the first sheet. An empty selection shows a warning, focuses the range field
	 * and keeps the previous sequence.
	 */
	private void refreshPageRange() {
		List<Integer> selectedPages = getSelectedRanges(document);
		if (selectedPages.size() == 0) {
			MessageDialog2.showWarning(dialog, Messages.bundle.getString("PrintPageRangeError"));
			dialog.getPageRangeField().requestFocusInWindow();
			return;
		}

		// The size tab prints one page per sheet, the multiple tab uses the pages-per-sheet combo,
		// and the booklet tab uses the selector's count; any other tab keeps the old sequence
		// object.
		if (dialog.getLayoutTabs().getSelectedComponent() == dialog.getSizeTab()) {
			pageSequence = new ListPageSelection(selectedPages, 1);
		} else if (dialog.getLayoutTabs().getSelectedComponent() == dialog.getMultipleTab()) {
			pageSequence = new ListPageSelection(selectedPages,
					(Integer) dialog.getPagesPerSheetCombo().getSelectedItem());
		} else if (dialog.getLayoutTabs().getSelectedComponent() == dialog.getBookletTab()) {
			pageSequence = new ComboPageSelection(selectedPages, dialog.getBookletSidesSelector().getSelectedCount());
			((ComboPageSelection) pageSequence).setSelectedItem((ComboPageSelection.Item) dialog.getBookletSubsetCombo().getSelectedItem());
		}

		pageSequence.setReverse(dialog.getReversePagesCheckBox().isSelected());
		// Setting the field value fires propertyChange, which renders sheet 0 unless it is already
		// the current sheet.
		dialog.getPageNumberField().setValue(0);
		updatePageLabel(0);

		// Reversing is only offered when the sequence has more than one range.
		dialog.getReversePagesCheckBox().setEnabled(pageSequence.getRangeCount() > 1);
	}

	/**
	 * Expands the range controls into a list of one-based page numbers. All pages and page range
	 * both walk the ranges, using the whole document when the range field is not in use; range 3-8
	 * with even pages yields 4, 6, 8. Selected pages come from the viewer's list selection,
	 * shifted up from zero-based indices; any other radio yields the viewer's current page.
	 */
	private List<Integer> getSelectedRanges(IPDFDocument document) {
		List<PageRange> pageRanges;
		// The range field value is the List built by PageRangeFormatter; a null value falls back
		// to all pages.
		if (dialog.getPageRangeRadio().isSelected() && dialog.getPageRangeField().getValue() != null) {
			pageRanges = (List<PageRange>) dialog.getPageRangeField().getValue();
		} else {
			pageRanges = new Vector<PageRange>();
			pageRanges.add(new PageRange(1, document.getPageCount()));
		}

		List<Integer> pageNumbers = new Vector<Integer>();
		if (dialog.getAllPagesRadio().isSelected() || dialog.getPageRangeRadio().isSelected()) {
			for (int r = 0; r < pageRanges.size(); r++) {
				PageRange pageRange = pageRanges.get(r);
				int start = pageRange.getStart();
				int end = pageRange.getEnd();

				Object oddEven = dialog.getOddEvenCombo().getSelectedItem();

				if (oddEven == EVEN_PAGES_LABEL) { // 'Even pages' has been selected
					for (int i = start; i <= end; i++) {
						if (i % 2 == 0) { // even pages
							pageNumbers.add(i);
						}
					}

				} else if (oddEven == ODD_PAGES_LABEL) { // 'Odd pages' has been selected
					for (int i = start; i <= end; i++) {
						if (i % 2 != 0) { // odd pages
							pageNumbers.add(i);
						}
					}
				} else { // 'All pages in range' has been selected
					for (int i = start; i <= end; i++) {
						pageNumbers.add(i);
					}
				}
			}
		} else if (dialog.getSelectedPagesRadio().isSelected()) {
			int[] pageIndices = getSelectedPageIndices();
			for (int i = 0; i < pageIndices.length; i++) {
				pageNumbers.add(pageIndices[i] + 1);
			}
		} else {
			pageNumbers.add(getCurrentPageNumber());
		}
		return pageNumbers;
	}

	/**
	 * Only a viewer that shows its pages in a PageListContainer has a selection; otherwise the
	 * result is empty and refreshPageRange warns.
	 */
	private int[] getSelectedPageIndices() {
		if (parent instanceof PdfViewerPanel && ((PdfViewerPanel) parent).getPageContainer() instanceof PageListContainer) {
			return ((PageListContainer) ((PdfViewerPanel) parent).getPageContainer()).getList().getSelectedIndices();
		}

		return new int[0];
	}

	/**
	 * Returns the viewer's current page, which the callers treat as one-based, or 0 when there is
	 * no viewer.
	 */
	private int getCurrentPageNumber() {
		if (parent instanceof PdfViewerPanel) {
			return ((PdfViewerPanel) parent).getCurrentPage();
		}

		return 0;
	}

	/**
	 * Builds the page format from the selected paper and orientation only. When no enabled
	 * orientation button is selected, as with auto-rotate on, the booklet tab falls back to
	 * landscape.
	 */
	private PageFormat createPageFormat() {
		PrintRequestAttributeSet attrSet = new HashPrintRequestAttributeSet();

		Attribute attr;

		attr = (Attribute) dialog.getPaperSizeCombo().getSelectedItem(); // Get paper size
		if (attr != null) {
			attrSet.add(attr);
		}

		attr = getSelectedAttribute(dialog.getOrientationGroup(), orientationAttributes);
		if (attr != null) {
			attrSet.add(attr);
		} else if (dialog.getLayoutTabs().getSelectedComponent() == dialog.getBookletTab()) {
			attrSet.add(OrientationRequested.LANDSCAPE);
		}

		return PrintHelper.createPageFormat(attrSet, printerJob);
	}

	/**
	 * Pushes the caller's settings, or defaults when none were given, into the checkboxes and
	 * combos. The content combo is set only for the four flag combinations it can show; any other
	 * combination keeps the combo's current item. The scale spinner is usable only when neither
	 * fit option is on, matching the expand and shrink handlers.
	 */
	private void restoreSettings() {
		PrintSettings effectiveSettings = settings != null ? settings : new PrintSettings(true, true, false, false);

		dialog.getAutoRotateCheckBox().setSelected(effectiveSettings.m_AutoRotate);
		dialog.getCenterCheckBox().setSelected(effectiveSettings.m_CenterInPage);
		dialog.getExpandToMarginsCheckBox().setSelected(effectiveSettings.m_ExpandToMargins);
		dialog.getShrinkToMarginsCheckBox().setSelected(effectiveSettings.m_ShrinkToMargins);
		dialog.getScaleImagesCheckBox().setSelected(effectiveSettings.m_ScaleImagesToOutput);
		
		if (effectiveSettings instanceof PrintRangeSettings) {
			dialog.getPrintAsImageCheckBox().setSelected(((PrintRangeSettings) effectiveSettings).isSelectionOnly());
			// The resolution combo follows the print-as-image checkbox, as stateChanged keeps it
			// later.
			dialog.getResolutionCombo().setEnabled(((PrintRangeSettings)effectiveSettings).isSelectionOnly());
			dialog.getResolutionCombo().setSelectedItem(((PrintRangeSettings) effectiveSettings).getProfileName());
		}
		
		if (effectiveSettings.isPrintPageContents() == false && 
				effectiveSettings.isPrintAnnotations() == false &&
				effectiveSettings.isPrintFormFields() == true) {
			dialog.getPrintContentCombo().setSelectedItem(FORM_FIELDS_ONLY_LABEL);
		} else if (effectiveSettings.isPrintPageContents() == false && 
				effectiveSettings.isPrintAnnotations() == true &&
				effectiveSettings.isPrintFormFields() == false) {
			dialog.getPrintContentCombo().setSelectedItem(COMMENTS_ONLY_LABEL);
		} else if (effectiveSettings.isPrintPageContents() == true && 
				effectiveSettings.isPrintAnnotations() == false &&
				effectiveSettings.isPrintFormFields() == true) {
			dialog.getPrintContentCombo().setSelectedItem(DOCUMENT_ONLY_LABEL);
		} else if (effectiveSettings.isPrintPageContents() == true && 
				effectiveSettings.isPrintAnnotations() == true &&
				effectiveSettings.isPrintFormFields() == true) {
			dialog.getPrintContentCombo().setSelectedItem(DOCUMENT_AND_COMMENTS_LABEL);
		}
		
		
		dialog.getScaleSpinner().setEnabled(!effectiveSettings.m_ExpandToMargins && !effectiveSettings.m_ShrinkToMargins);
	}

	/**
	 * Lists the Pageable-capable services sorted by name with the current locale's collation,
	 * shows their names through a renderer, and preselects the last used printer or else the
	 * system default. With neither available, no printer is selected and the job's service is left
	 * as it was.
	 */
	private void populatePrinters() throws PrinterException {
		PrintService[] services = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);

		Arrays.sort(services, new Comparator<PrintService>() {
			@Override
			public int compare(PrintService p1, PrintService p2) {
				Collator collator = Collator.getInstance();
				return collator.compare(p1.getName(), p2.getName());
			}
		});

		Vector<String> printerNames = new Vector<String>(services.length);
		for (int i = 0; i < services.length; i++) {
			printerNames.add(services[i].getName());
		}
		DefaultComboBoxModel printerModel = new DefaultComboBoxModel(services);
		ValueLabelRenderer printerRenderer = new ValueLabelRenderer(Arrays.asList(services), printerNames);
		dialog.getPrinterCombo().setModel(printerModel);
		dialog.getPrinterCombo().setRenderer(printerRenderer);

		PrintService preselectedService = null;

		String lastPrinterName = getPrinterName();
		if (lastPrinterName != null) {
			for (PrintService service : services) {
				// StringUtil.matches decides whether the saved name and a current service name are
				// equal.
				if (StringUtil.matches(lastPrinterName, service.getName())) {
					preselectedService = service;
					break;
				}
			}
		}

		if (preselectedService == null) {
			preselectedService = PrintServiceLookup.lookupDefaultPrintService();
		}

		if (preselectedService != null) {
			dialog.getPrinterCombo().setSelectedItem(preselectedService);

			// Keeps the job in step with the preselection; later printer changes go through
			// PRINTER_CHANGED_COMMAND.
			printerJob.setPrintService(preselectedService);
		}
	}

	/**
	 * Turns the controls into job attributes on the caller's set and gives every document fresh
	 * print settings. AttributeSet.add replaces an earlier value of the same category, so calling
	 * this again overwrites values rather than stacking them. Copies is always 1, and the job name
	 * and user are added only when non-empty.
	 */
	private void applyJobAttributes() throws PrinterException {
		PrintService service = (PrintService) dialog.getPrinterCombo().getSelectedItem();

		printerJob.setPrintService(service);

		printAttributes.add(new Copies(1));

		String documentName = document.getPDFSource().getName();
		if (!StringUtil.isEmpty(documentName)) {
			printAttributes.add(new JobName(documentName, null));
		}
		String userName = PlatformUtils.getUserName();
		if (!StringUtil.isEmpty(userName)) {
			printAttributes.add(new RequestingUserName(userName, null));
		}

		Attribute attr;

		// A disabled or unselected orientation yields null, so no orientation is requested.
		attr = getSelectedAttribute(dialog.getOrientationGroup(), orientationAttributes);
		if (attr != null) {
			printAttributes.add(attr);
		}

		// Sides come only from a tab that is a ComboPanel; the booklet tab derives them from the
		// orientation just read, which may be null.
		Component panel = dialog.getLayoutTabs().getSelectedComponent();
		if (panel instanceof IconLoader.ComboPanel) {
			Object choice;
			if (panel == dialog.getBookletTab()) {
				choice = dialog.getBookletSidesSelector().getSidesFor((OrientationRequested) attr);
			} else {
				choice = ((IconLoader.ComboPanel) panel).getComboBox().getSelectedItem();
			}

			if (choice instanceof Sides) {
				printAttributes.add((Sides) choice);
			}
		}

		attr = getSelectedAttribute(dialog.getChromaticityGroup(), chromaticityAttributes);
		if (attr != null) {
			printAttributes.add(attr);
		}

		attr = getSelectedAttribute(dialog.getQualityGroup(), qualityAttributes);
		if (attr != null) {
			printAttributes.add(attr);
		}

		attr = (Attribute) dialog.getPaperSizeCombo().getSelectedItem(); // Get paper size
		if (attr != null) {
			printAttributes.add(attr);
		}

		attr = (Attribute) dialog.getPaperSourceCombo().getSelectedItem(); // Get paper source
		// The default tray entry means no tray attribute at all.
		if (attr != null && !attr.equals(TrayOption.DEFAULT)) {
			// SunAlternateMedia is loaded by reflection; without it the tray is added as a plain media attribute
			Attribute possibleAlternateSize = null;
			// Wraps the tray in SunAlternateMedia when that class can be loaded, so the tray can
			// sit beside the paper size, since both are Media attributes of one category and would
			// otherwise replace each other. Any failure falls back to adding the tray itself.
			try {
				Class mediaClass = Class.forName("javax.print.attribute.standard.Media");
				Class sunAlternateMediaClass = Class.forName("sun.print.SunAlternateMedia");
				Constructor cons = sunAlternateMediaClass.getConstructor(mediaClass);
				possibleAlternateSize = (Attribute) cons.newInstance((Media) attr);
				printAttributes.add(possibleAlternateSize);
			} catch (Throwable e) {
				printAttributes.add(attr);
			}
		}

		// Each document gets its own settings object, built from the same controls and the
		// previewed document's sequence.
		for (int i = 0; i < documents.size(); i++) {
			PrintRangeSettings pdfPrintSettings = new PrintRangeSettings();
			applyToSettings(pdfPrintSettings, pageSequence);
			documents.get(i).setPrintSettings(pdfPrintSettings);
		}
		
		PrintHelper.logPrintRequest(service, printAttributes);
	}

	/***************************************************************************
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 **************************************************************************/
	@Override
	public void actionPerformed(ActionEvent event) {
		// Commands are compared by identity with the constants assigned in addListeners; the
		// simulated OK in showDialog passes the same constant.
		if (event.getActionCommand() == OK_COMMAND) {
			// A failure anywhere shows an error; if it happens before dispose, the dialog stays
			// open with result unchanged so the input can be corrected.
			try {
				if (dialog.getPageRangeRadio().isSelected()) {
					// Commits typed text the user has not yet confirmed; an invalid entry throws
					// ParseException here.
					dialog.getPageRangeField().commitEdit();
					refreshPageRange();
				}
				applyJobAttributes();
				result = RESULT_OK;
				dialog.dispose();
				// The file is chosen after the dialog closes; cancelling the chooser turns the
				// whole result into a cancel.
				if (dialog.getPrintToFileCheckBox().isEnabled() && dialog.getPrintToFileCheckBox().isSelected()) {
					File file = FileDialogs.showFileDialogByExtensions(parent, "out", true, FileDialogs.MODE_SAVE, new String[] { "prn" }, "prn"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					if (file == null) {
						result = RESULT_CANCEL;
						return;
					}
					printAttributes.add(new Destination(file.toURI()));
				}
				
				if (settings != null) {
					// A null selection makes applyToSettings copy the checkbox values even in
					// multi-page layouts.
					applyToSettings(settings, null);
				}
				
				saveSelection();
				
			} catch (Throwable ex) {
				MessageDialog2.showErrorWithException(parent, dialog.getTitle(), ex.getMessage(), ex);
				LicenseValidator.logThrowable(ex);
			}
		} else if (event.getActionCommand() == CANCEL_COMMAND) {
			result = RESULT_CANCEL;
			dialog.dispose();
		} else if (event.getActionCommand() == PRINTER_CHANGED_COMMAND) {
			try {
				printerJob.setPrintService((PrintService) dialog.getPrinterCombo().getSelectedItem());
			} catch (PrinterException ex) {
				LicenseValidator.logThrowable(ex);
			}
			updateFileOption();
			updateMediaChoices();
			selectOrientation();
			updateChromaticityChoices();
			updateSidesChoices();
			updateQualityChoices();
			refreshPageRange();
			renderPreview(0);
			PrintHelper.logPrintService((PrintService) dialog.getPrinterCombo().getSelectedItem());
		} else if (event.getActionCommand() == PREVIOUS_PAGE_COMMAND) {
			// Navigation only moves the page field; the field's value listener then renders the
			// sheet, which keeps the field and the preview in step. The bounds are 0 and
			// pageSequence.getSize() - 1.
			int previousPage = currentPage - 1;
			if (previousPage >= 0) {
				dialog.getPageNumberField().setValue(previousPage);
			}
		} else if (event.getActionCommand() == NEXT_PAGE_COMMAND) {
			int nextPage = currentPage + 1;
			if (nextPage < pageSequence.getSize()) {
				dialog.getPageNumberField().setValue(nextPage);
			}
		} else if (event.getActionCommand() == FIRST_PAGE_COMMAND) {
			dialog.getPageNumberField().setValue(0);
		} else if (event.getActionCommand() == LAST_PAGE_COMMAND) {
			dialog.getPageNumberField().setValue(pageSequence.getSize() - 1);
		} else if (event.getActionCommand() == REVERSE_PAGES_COMMAND) {
			// Reversal changes the sheet order, so the view returns to the first sheet.
			pageSequence.setReverse(dialog.getReversePagesCheckBox().isSelected());
			dialog.getPageNumberField().setValue(0);
			renderPreview(0);
		} else if (event.getActionCommand() == PREVIEW_COMMAND) {
			renderPreview(currentPage);
		} else if (event.getActionCommand() == NEXT_DOC_COMMAND) {
			// Switches the previewed document by its position in documents; indexOf uses equals,
			// and nothing happens at either end of the list.
			int i = documents.indexOf(document);
			if (i + 1 < documents.size()) {
				document = documents.get(i + 1);
				refreshPageRange();
				renderPreview(0);
				updateFileLabel();
			}
		} else if (event.getActionCommand() == PREV_DOC_COMMAND) {
			int i = documents.indexOf(document);
			if (i -1 >= 0) {
				document = documents.get(i - 1);
				refreshPageRange();
				renderPreview(0);
				updateFileLabel();
			}
		} else if (event.getActionCommand() == AUTO_ROTATE_COMMAND) {
			// Auto-rotate disables or restores the orientation buttons, then redraws the current
			// sheet.
			updateOrientationChoices();
			renderPreview(currentPage);
		} else if (event.getActionCommand() == PAGE_RANGE_COMMAND) {
			// Range, odd/even, pages-per-sheet and booklet changes all rebuild the sequence and
			// show its first sheet.
			updatePageRangeState();
			refreshPageRange();
			renderPreview(0);
		} else if (event.getActionCommand() == EXPAND_TO_MARGINS_COMMAND) {
			// The manual scale applies only when neither fit option is checked.
			boolean enableFactorControl = !dialog.getExpandToMarginsCheckBox().isSelected() && !dialog.getShrinkToMarginsCheckBox().isSelected();
			dialog.getScaleSpinner().setEnabled(enableFactorControl);
			renderPreview(currentPage);
		} else if (event.getActionCommand() == SHRINK_TO_MARGINS_COMMAND) {
			boolean enableFactorControl = !dialog.getExpandToMarginsCheckBox().isSelected() && !dialog.getShrinkToMarginsCheckBox().isSelected();
			dialog.getScaleSpinner().setEnabled(enableFactorControl);
			renderPreview(currentPage);
		} else if (event.getActionCommand() == SUMMARIZE_COMMENTS_COMMAND) {
			summarizeComments();
		}
	}

	
	/**
	 * Loads saved ranges into the range field when the caller's PrintRangeSettings has range type
	 * "PageRange" (compared by identity) and a non-empty page list. Otherwise the field starts as
	 * 1 to the page count, so getSelectedRanges always finds a value.
	 */
	private void initPageRange() {
		List<PageRange> pages;
		if (settings instanceof PrintRangeSettings
				&& (((PrintRangeSettings)settings).getRangeType() == "PageRange")
				&& ((PrintRangeSettings)settings).getPages() != null
				&& ((PrintRangeSettings)settings).getPages().size() > 0) {
			pages = ((PrintRangeSettings)settings).getPages();
			dialog.getPageRangeField().setValue(pages);
			dialog.getSelectedPagesRadio().setSelected(true);
			dialog.getPageRangeField().setEnabled(true);
		} else {
			pages = new Vector<PageRange>();
			pages.add(new PageRange(1, document.getPageCount()));
			dialog.getPageRangeField().setValue(pages);
		}
	}

	/**
	 * The range text is editable only with the page range radio, and odd/even filtering needs all
	 * pages or a range plus exactly one document. Current page and current view print a single
	 * page, so the tabs at positions 1 and 2 are disabled and the size tab is forced.
	 */
	private void updatePageRangeState() {
		dialog.getPageRangeField().setEnabled(dialog.getPageRangeRadio().isSelected());
		
		boolean pageRangeAvailable = (dialog.getPageRangeRadio().isSelected() || dialog.getAllPagesRadio().isSelected()) && documents.size() == 1;
		dialog.getOddEvenCombo().setEnabled(pageRangeAvailable);
		
		int currentPageOnScreenIndex;
		if (dialog.getCurrentViewRadio().isSelected() || dialog.getCurrentPageRadio().isSelected()) {
			currentPageOnScreenIndex = 1;
		} else {
			currentPageOnScreenIndex = 0;
		}
		
		dialog.getLayoutTabs().setEnabledAt(1, currentPageOnScreenIndex == 0);
		dialog.getLayoutTabs().setEnabledAt(2, currentPageOnScreenIndex == 0);
		if (currentPageOnScreenIndex != 0) {
			dialog.getLayoutTabs().setSelectedComponent(dialog.getSizeTab());
		}
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		// Sequential ordering is offered only with more than one page across.
		if (event.getSource() == dialog.getPagesAcrossSpinner()) {
			dialog.getSequentialCheckBox().setEnabled(((Integer) dialog.getPagesAcrossSpinner().getValue()).intValue() > 1);
		} else if (event.getSource() == dialog.getLayoutTabs()) {
			refreshPageRange();
			renderPreview(0);
		} else if (event.getSource() == dialog.getPrintAsImageCheckBox()) {
			dialog.getResolutionCombo().setEnabled(dialog.getPrintAsImageCheckBox().isSelected());
		} else if (dialog.getLayoutTabs().getSelectedComponent() instanceof IconLoader.ScalePanel
				&& ((IconLoader.ScalePanel) dialog.getLayoutTabs().getSelectedComponent()).getPercentSpinner() == event.getSource()) {
			renderPreview(currentPage);

		} else if (dialog.getScaleSpinner() == event.getSource()) {
			renderPreview(currentPage);
		}
	}

	/**
	 * Enables the orientation buttons the printer supports. With auto-rotate on, or when the
	 * printer reports no orientations, every button is disabled, so no orientation is requested.
	 */
	private void updateOrientationChoices() {
		Object sets = ((PrintService) dialog.getPrinterCombo().getSelectedItem()).getSupportedAttributeValues(OrientationRequested.class, null, null);

		if (sets != null && !dialog.getAutoRotateCheckBox().isSelected()) {
			setRadioAvailability(dialog.getOrientationGroup(), (OrientationRequested[]) sets, orientationAttributes);
		} else {
			setRadioAvailability(dialog.getOrientationGroup(), new OrientationRequested[0], orientationAttributes);
		}
	}

	/**
	 * Re-applies the current printer's saved orientation, or the printer default.
	 * selectRadioButton skips disabled buttons, so with auto-rotate on nothing changes.
	 */
	private void selectOrientation() {
		updateOrientationChoices();

		Object defaultObj = findSupportedValue(OrientationRequested.class, currentPrinterSettings().getOrientation());
		if (defaultObj instanceof OrientationRequested) {
			selectRadioButton(dialog.getOrientationGroup(), (OrientationRequested) defaultObj, orientationAttributes);
		}
	}

	/**
	 * Selects the enabled button whose mapped attribute equals the value; a disabled match is left
	 * alone.
	 */
	private void selectRadioButton(ButtonGroup bg, Attribute att, Hashtable<String, Attribute> attributes) {
		Enumeration<AbstractButton> enumerator = bg.getElements();

		while (enumerator.hasMoreElements()) {
			JRadioButton button = (JRadioButton) enumerator.nextElement();
			if (attributes.get(button.getName()).equals(att) && button.isEnabled()) {
				button.setSelected(true);
			}
		}
	}

	/**
	 * Fills the sides combo of every ComboPanel tab with the printer's supported Sides and
	 * localized labels, and gives the booklet selector the same list. A printer that reports no
	 * Sides array gets a disabled combo holding only the one-sided text, which is a String, so
	 * applyJobAttributes sends no Sides for it.
	 */
	private void updateSidesChoices() {
		Object possibleValues = ((PrintService) dialog.getPrinterCombo().getSelectedItem()).getSupportedAttributeValues(Sides.class, null, null);
		Sides sides[];

		if (possibleValues instanceof Sides[]) {
			sides = (Sides[]) possibleValues;

			//need to update both comboboxes in both tabs
			for (int i = 0; i < dialog.getLayoutTabs().getComponentCount(); i++) {
				if (dialog.getLayoutTabs().getComponentAt(i) instanceof IconLoader.ComboPanel) {
					IconLoader.ComboPanel selectedPanel = (IconLoader.ComboPanel) dialog.getLayoutTabs().getComponentAt(i);
					JComboBox sideChooser = selectedPanel.getComboBox();
					sideChooser.setModel(new DefaultComboBoxModel(sides));

					List labels = new Vector(sides.length);
					for (int s = 0; s < sides.length; s++) {
						String label = sidesLabels.get(sides[s]);
						labels.add(!StringUtil.isEmpty(label) ? label : sides[s].toString());
					}

					sideChooser.setRenderer(new ValueLabelRenderer(Arrays.asList(sides), labels));
					sideChooser.setEnabled(true);
				}
			}
			// The booklet selector keeps its own list of supported sides, from which it later
			// derives sides for an orientation.
			dialog.getBookletSidesSelector().setSides(sides);
		} else {
			for (int i = 0; i < dialog.getLayoutTabs().getComponentCount(); i++) {
				if (dialog.getLayoutTabs().getComponentAt(i) instanceof IconLoader.ComboPanel) {
					JComboBox sideChooser = ((IconLoader.ComboPanel) dialog.getLayoutTabs().getComponentAt(i)).getComboBox();
					sideChooser.setModel(new DefaultComboBoxModel());
					sideChooser.addItem(Messages.bundle.getString("OneSided"));
					sideChooser.setEnabled(false);
				}
			}
			dialog.getBookletSidesSelector().setSides(new Sides[] {});
		}

		// Then selects the saved or default sides in each combo; a value absent from a combo
		// leaves that combo unchanged.
		Object defaultObj = findSupportedValue(Sides.class, currentPrinterSettings().getSides());
		if (defaultObj instanceof Sides) {
			for (int i = 0; i < dialog.getLayoutTabs().getComponentCount(); i++) {
				if (dialog.getLayoutTabs().getComponentAt(i) instanceof IconLoader.ComboPanel) {
					JComboBox sideChooser = ((IconLoader.ComboPanel) dialog.getLayoutTabs().getComponentAt(i)).getComboBox();
					sideChooser.setSelectedItem(defaultObj);
				}
			}
		}
	}

	/**
	 * Enables the color buttons the printer supports and clicks the printer's default value;
	 * afterwards the saved chromaticity, when supported, overrides it. On a printer change the
	 * click reaches the attached listeners and redraws the preview.
	 */
	private void updateChromaticityChoices() {
		PrintService service = (PrintService) dialog.getPrinterCombo().getSelectedItem();
		Object supportedAttributeValues = service.getSupportedAttributeValues(Chromaticity.class, null, null);
		if (supportedAttributeValues != null) {
			Chromaticity[] choices = (Chromaticity[]) supportedAttributeValues;
			setRadioAvailability(dialog.getChromaticityGroup(), choices, chromaticityAttributes);

			JRadioButton selectedItem = findRadioButton(dialog.getChromaticityGroup(), chromaticityAttributes, service.getDefaultAttributeValue(Chromaticity.class));
			if (selectedItem != null && !selectedItem.isSelected()) {
				selectedItem.doClick();
			}
		} else {
			setRadioAvailability(dialog.getChromaticityGroup(), new Chromaticity[0], chromaticityAttributes);
		}

		Object defaultObj = findSupportedValue(Chromaticity.class, currentPrinterSettings().getChromaticity());
		if (defaultObj instanceof Chromaticity) {
			selectRadioButton(dialog.getChromaticityGroup(), (Chromaticity) defaultObj, chromaticityAttributes);
		}
	}

	/**
	 * Same pattern as chromaticity, without clicking the printer default first.
	 */
	private void updateQualityChoices() {
		Object sets = ((PrintService) dialog.getPrinterCombo().getSelectedItem()).getSupportedAttributeValues(PrintQuality.class, null, null);

		if (sets != null) {
			PrintQuality[] choices = (PrintQuality[]) sets;
			setRadioAvailability(dialog.getQualityGroup(), choices, qualityAttributes);
		} else {
			setRadioAvailability(dialog.getQualityGroup(), new PrintQuality[0], qualityAttributes);
		}

		Object defaultObj = findSupportedValue(PrintQuality.class, currentPrinterSettings().getPrintQuality());
		if (defaultObj instanceof PrintQuality) {
			selectRadioButton(dialog.getQualityGroup(), (PrintQuality) defaultObj, qualityAttributes);
		}
	}

	/**
	 * Enables each button whose mapped value appears in values and disables the rest. If a
	 * selected button loses support, the button for the first supported value is clicked: with
	 * only MONOCHROME supported and color selected, monochrome is clicked. An empty array disables
	 * all buttons and keeps the old selection, which getSelectedAttribute then ignores.
	 */
	private void setRadioAvailability(ButtonGroup bg, Object[] values, Hashtable<String, Attribute> attributes) {
		Enumeration<AbstractButton> enumerator = bg.getElements();
		while (enumerator.hasMoreElements()) {
			JRadioButton button = (JRadioButton) enumerator.nextElement();
			Object att = attributes.get(button.getName());
			boolean enabled = false;

			for (int i = 0; i < values.length; i++) {
				if (att.equals(values[i])) {
					enabled = true;
					break;
				}
			}

			// move the selection off a button whose value is not supported
			if (!enabled && button.isSelected() && values.length > 0) {
				JRadioButton def = findRadioButton(bg, attributes, values[0]);
				if (def != null)
					def.doClick();
			}

			if (enabled != button.isEnabled()) {
				button.setEnabled(enabled);
			}
		}
	}

	/**
	 * Returns the mapped value of the selected button only if that button is enabled, so a fully
	 * disabled group contributes nothing.
	 */
	private Attribute getSelectedAttribute(ButtonGroup bg, Hashtable<String, Attribute> attributes) {
		for (Enumeration<AbstractButton> buttons = bg.getElements(); buttons.hasMoreElements();) {
			JRadioButton button = (JRadioButton) buttons.nextElement();
			if (button.isSelected() && button.isEnabled()) {
				return attributes.get(button.getName());
			}
		}
		return null;
	}

	/**
	 * Finds the button mapped to the value whatever its enabled state; returns null when none
	 * matches.
	 */
	private JRadioButton findRadioButton(ButtonGroup bg, Hashtable<String, Attribute> attributes, Object att) {
		for (Enumeration enumerator = bg.getElements(); enumerator.hasMoreElements();) {
			JRadioButton button = (JRadioButton) enumerator.nextElement();
			if (attributes.get(button.getName()).equals(att)) {
				return button;
			}
		}

		return null;
	}

	/**
	 * Splits the printer's supported Media into paper sizes and trays, sorted by display label,
	 * and installs both lists with label renderers. Entries whose text contains "custom" in any
	 * letter case are dropped. With no Media reported, both combos keep their old models but end
	 * up disabled because the lists are empty.
	 */
	private void updateMediaChoices() {
		Media[] medias;
		PrintService service = (PrintService) dialog.getPrinterCombo().getSelectedItem();

		Object sets = service.getSupportedAttributeValues(Media.class, null, null);

		Vector<Media> sizes = new Vector<Media>();
		Vector<String> labels = new Vector<String>();
		Vector<MediaTray> sources = new Vector<MediaTray>();
		Vector<String> trayNames = new Vector<String>();

		if (sets != null) {
			medias = (Media[]) sets;

			// Sort the sizes and trays
			Set<Media> sortedMedias = new TreeSet<Media>(new Comparator<Media>() {
				// Sort allowing media size names to be compared
				@Override
				public int compare(Media o1, Media o2) {
					// Media comparing equal count as one entry in the TreeSet, so when two entries
					// share a label only the first is kept.
					Collator collator = Collator.getInstance();
					
					String label1 = PrintHelper.paperSizeNames.get(o1);
					if (label1 == null) {
						label1 = o1.toString();
					}
					
					String label2 = PrintHelper.paperSizeNames.get(o2);
					if (label2 == null) {
						label2 = o2.toString();
					}
					
					return collator.compare(label1, label2);
				}
			});
			
			for (int i = 0; i < medias.length; i++) {
				if (medias[i] == null) {
					continue;
				}
				
				sortedMedias.add(medias[i]);
			}
			
			// Add default printer tray at position 0
			sources.add(TrayOption.DEFAULT);
			trayNames.add(TrayOption.DEFAULT.toString());
			
			for (Media media : sortedMedias) {
				
				// skip custom sizes
				if (media.toString() != null && media.toString().matches("(?i).*custom.*")) { //$NON-NLS-1$ 
					continue;
				}
				
				if (media instanceof MediaTray) {
					sources.add((MediaTray) media);
					// capitalize the first letter of the normalized tray name
					String paperSourceLabel = StringUtil.normalize(media.toString());
					if (paperSourceLabel.length() > 0) {
						paperSourceLabel = paperSourceLabel.substring(0, 1).toUpperCase() + paperSourceLabel.substring(1);
					}
					
					trayNames.add(paperSourceLabel);
				} else if (media instanceof MediaSizeName) {
					sizes.add((MediaSizeName) media);
					String paperSizeLabel = PrintHelper.paperSizeNames.get(media);
					if (paperSizeLabel == null) {
						paperSizeLabel = media.toString();
					}
					
					labels.add(paperSizeLabel);
				}
			}
			dialog.getPaperSizeCombo().setModel(new DefaultComboBoxModel(sizes));
			dialog.getPaperSizeCombo().setRenderer(new ValueLabelRenderer(sizes, labels));
			dialog.getPaperSourceCombo().setModel(new DefaultComboBoxModel(sources));
			dialog.getPaperSourceCombo().setRenderer(new ValueLabelRenderer(sources, trayNames));

			// Saved values are stored as toString text by saveSelection and matched back by
			// findSupportedValue.
			Object defaultObj = findSupportedValue(Media.class, currentPrinterSettings().getMediaSizeName());
			if (defaultObj instanceof MediaSizeName) {
				dialog.getPaperSizeCombo().setSelectedItem(defaultObj);
			}

			// select the saved tray for current printer, if not found, select the default tray entry
			defaultObj = findSupportedValue(Media.class, currentPrinterSettings().getMediaTray());
			if (defaultObj instanceof MediaTray) {
				dialog.getPaperSourceCombo().setSelectedItem(defaultObj);
			} else {
				dialog.getPaperSourceCombo().setSelectedItem(TrayOption.DEFAULT);
			}
		}

		dialog.getPaperSizeCombo().setEnabled(sizes.size() > 0);
		dialog.getPaperSourceCombo().setEnabled(sources.size() > 0);
	}

	/***************************************************************************
	 * @return the area of the currently visible page that is displayed in the
	 * area of visible rectangle.
	 **************************************************************************/
	private Rectangle2D getSelectedAreaBounds() {
		// Maps the viewport's part of the current page back to page space with the view's inverse
		// transform, shifts it by the page's display origin and clips it to the page rectangle,
		// giving the area printed for the current-view option. Returns null without a viewer.
		Rectangle2D selectedBounds = null;
		if (parent instanceof PdfViewerPanel) {
			int pageNumber = ((PdfViewerPanel) parent).getCurrentPage();
			PageView page = ((PdfViewerPanel) parent).getPageView(pageNumber);

			Rectangle selectedRectangle = page.getVisibleRect();
			AffineTransform inverseTransform = page.getInverseTransform();
			Shape shape = inverseTransform.createTransformedShape(selectedRectangle);
			selectedBounds = shape.getBounds2D();
			IPDFPage page2 = document.getIPage(pageNumber - 1);
			Rectangle2D pageRect = new Rectangle2D.Double(page2.getDisplayX(), page2.getDisplayY(), page2.getDisplayWidth(),
					page2.getDisplayHeight());
			selectedBounds.setFrame(pageRect.getX() + selectedBounds.getX(), pageRect.getY() + selectedBounds.getY(),
					selectedBounds.getWidth(), selectedBounds.getHeight());
			Rectangle2D.intersect(selectedBounds, pageRect, selectedBounds);
		}

		return selectedBounds;
	}

	/***************************************************************************
	 * @return if only document page is visible on the screen at a moment of
	 * time
	 **************************************************************************/
	private boolean isOnlyOnePageVisible() {
		// True when the viewer shows one page across. Otherwise it counts the visible children of
		// the root content pane whose bounds meet the viewport rectangle, and answers true only
		// for exactly one.
		if (parent instanceof PdfViewerPanel) {
			// only one page across
			if (((PdfViewerPanel) parent).getPagesAcross() == 1) {
				return true;
			}

			int visiblePages = 0;
			Rectangle visibleRect = ((PdfViewerPanel) parent).getScrollPane().getViewport().getViewRect();

			for (int i = 0; i < parent.getRootPane().getContentPane().getComponentCount(); i++) {
				Component panel = parent.getRootPane().getContentPane().getComponent(i);
				if (panel.isVisible()) {
					// check how many pages are visible on the screen
					if (visibleRect.intersects(panel.getBounds())) {
						visiblePages++;
					}
					if (visiblePages > 1) {
						return false;
					}
				}
			}
			if (visiblePages == 1) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/***************************************************************************
	 * (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 **************************************************************************/
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The page number field holds a sheet index; a value of -1, or the sheet already shown,
		// resets the field instead of rendering.
		if (event.getSource() == dialog.getPageNumberField() && event.getNewValue() != null) {
			int page = ((Number) event.getNewValue()).intValue();
			if (page != -1 && page != currentPage) {
				renderPreview(page);
			} else {
				dialog.getPageNumberField().setValue(currentPage);
			}

			// The field is resized to its preferred width but never below the MinWidth client
			// property, which must be set on the field.
			dialog.getPageNumberField().setPreferredSize(null);
			Dimension dim = dialog.getPageNumberField().getPreferredSize();

			int columns = (Integer) dialog.getPageNumberField().getClientProperty("MinWidth");
			if (columns > dim.getWidth()) {
				dim = new Dimension(columns, (int) dim.getHeight());
			}

			dialog.getPageNumberField().setPreferredSize(dim);
			dialog.getPageNumberField().setMinimumSize(dim);
			dialog.getPageNumberField().setMaximumSize(dim);
		} else if (event.getSource() == dialog.getPageRangeField()) {
			refreshPageRange();
			renderPreview(0);
		}
	}
	
	/**
	 * Records the confirmed printer and its choices in the shared per-printer entry. Values are
	 * kept as the toString text of the attributes on the job set, which findSupportedValue
	 * compares against next time; an attribute missing from the set leaves the old saved value.
	 */
	private void saveSelection() {
		setPrinterName(((PrintService) dialog.getPrinterCombo().getSelectedItem()).getName());
		PrintSettings2 settings = currentPrinterSettings();
		
		if (settings != null) {

			settings.setMediaSizeName(printAttributes.get(Media.class).toString());

			settings.setMediaTray(((Attribute) dialog.getPaperSourceCombo().getSelectedItem()).toString());
			
			// Whether print-to-file was used is remembered, and updateFileOption restores the
			// checkbox from it.
			settings.setDestination(printAttributes.get(Destination.class) != null);
	
			Attribute a = printAttributes.get(OrientationRequested.class);
			if (a != null) {
				settings.setOrientation(a.toString());
			}
			
			a = printAttributes.get(Sides.class);
			if (a != null) {
				settings.setSides(a.toString());
			}
	
			
			a = printAttributes.get(Chromaticity.class);
			if (a != null) {
				settings.setChromaticity(a.toString());
			}
	
			
			a = printAttributes.get(PrintQuality.class);
			if (a != null) {
				settings.setPrintQuality(a.toString());
			}
		}
	}

	/**
	 * Print to file is hidden on macOS; elsewhere it is offered only when the printer supports
	 * Destination and a single document is printed.
	 */
	private void updateFileOption() {
		if (PlatformUtils.isMac()) {
			dialog.getPrintToFileCheckBox().setVisible(false);
			return;
		}

		boolean print2File = Arrays.asList(((PrintService) dialog.getPrinterCombo().getSelectedItem()).getSupportedAttributeCategories())
				.contains(Destination.class)
				&& documents.size() == 1;
		dialog.getPrintToFileCheckBox().setEnabled(print2File);
		dialog.getPrintToFileCheckBox().setSelected(currentPrinterSettings().isDestination());
	}

	/**
	 * Builds the paginated painter for one document from the current controls: page format, a
	 * fresh page selection, sheet mode, scaling from a ScalePanel tab, booklet mode, overlay,
	 * image printing, pages across and duplex. The selected tab must be a ComboPanel, because its
	 * sides combo decides duplex; only the two two-sided values count as duplex.
	 */
	public Pageable createPageable(IPDFDocument document) throws ParseException {
		PageFormat pageFormat = createPageFormat();
		// buildPageRange throws ParseException when no page is selected, so a preview render fails
		// and keeps the old image.
		PageSelection pageSelection = buildPageRange(document);

		PageablePages pageableWrapper = new PageablePages(pageFormat, pageSelection.getPageCount());
		pageableWrapper.setMode((PageablePages.Mode) dialog.getPageModeCombo().getSelectedItem());

		Component selectedTab = dialog.getLayoutTabs().getSelectedComponent();
		if (selectedTab instanceof IconLoader.ScalePanel) {
			pageableWrapper.setAutoScale(((IconLoader.ScalePanel) selectedTab).getFitCheckbox().isSelected());
			pageableWrapper.setPercent(((Number) ((IconLoader.ScalePanel) selectedTab).getPercentSpinner().getValue()).intValue());
		}
		pageableWrapper.setComboMode(selectedTab == dialog.getBookletTab());

		DocumentPrintable printPainter = new DocumentPrintable(document, pageFormat, pageSelection, pageableWrapper);
		printPainter.setOverlayDocument(sourceDocument);
		printPainter.setOverlaySettings(printHandler);
		printPainter.setPrinterOverride(dialog.getPrintAsImageCheckBox().isSelected(), (String) dialog.getResolutionCombo().getSelectedItem());
		
		printPainter.setPagesAcross(StringUtil.toInt(dialog.getPagesAcrossSpinner().getValue()));
		printPainter.setSequential(dialog.getSequentialCheckBox().isSelected());
		Object sides = ((IconLoader.ComboPanel) dialog.getLayoutTabs().getSelectedComponent()).getComboBox().getSelectedItem();
		printPainter.setDuplex(sides == Sides.TWO_SIDED_LONG_EDGE || sides == Sides.TWO_SIDED_SHORT_EDGE);
		if (sourceDocument != null) {
			// The overlay document takes over the controller's current document settings, which
			// renderPreview or applyJobAttributes set beforehand.
			sourceDocument.setPrintSettings(this.document.getPrintSettings());
		}

		if (selectedTab instanceof IconLoader.ScalePanel) {
			printPainter.setDrawBorder(((IconLoader.ScalePanel) selectedTab).getBorderCheckbox().isSelected());
		}

		return printPainter;
	}

	// saved settings of the selected printer, created on first use
	private PrintSettings2 currentPrinterSettings() {
		// Looks up the entry by printer name through StringUtil.matches, scanning the shared list
		// in order. A printer seen for the first time gets a new entry appended, so this never
		// returns null.
		PrintService selectedPrinter = (PrintService) dialog.getPrinterCombo().getSelectedItem();
		PrintSettings2 settings = null;

		for (int i = 0; i < savedPrinterSettings.size(); i++) {
			PrintSettings2 s = savedPrinterSettings.get(i);
			if (StringUtil.matches(selectedPrinter.getName(), s.getServiceName())) {
				settings = s;
				break;
			}
		}

		if (settings == null) {
			settings = new PrintSettings2(selectedPrinter);
			savedPrinterSettings.add(settings);
		}
		return settings;
	}

	private static void setPrinterName(String name) {
		printerName = name;
	}

	private static String getPrinterName() {
		return printerName;
	}

	// the supported value whose text matches, otherwise the printer's default
	private Object findSupportedValue(Class<? extends Attribute> attrClass, String propertyName) {
		// Compares propertyName with each supported value's toString: a saved "landscape" returns
		// the supported value whose text equals "landscape". A null or unmatched name, or a
		// printer that reports nothing, yields the printer default, which may be null.
		PrintService printer = (PrintService) dialog.getPrinterCombo().getSelectedItem();
		Object supportedAttributeValues = printer.getSupportedAttributeValues(attrClass, null, null);

		if (supportedAttributeValues instanceof Object[]) {
			Object[] possibleValues = (Object[]) supportedAttributeValues;
			for (int i = 0; i < possibleValues.length; i++) {
				if (possibleValues[i] != null && propertyName != null && propertyName.equals(possibleValues[i].toString())) {
					return possibleValues[i];
				}
			}
		} else if (supportedAttributeValues != null && propertyName != null && propertyName.equals(supportedAttributeValues.toString())) {
			return supportedAttributeValues;
		}
		return printer.getDefaultAttributeValue(attrClass);
	}

	/**
	 * Embedded entry point. It builds the dialog, removes the file and viewer-dependent range
	 * controls, and detaches OK and Cancel from this controller, so the host must call
	 * commitAndPrint to finish. Each call builds a new dialog.
	 */
	public IconLoader getDialog() throws PrinterException {
		createDialog();
		previewWidth = (int) (0.95 * dialog.getPreviewPanel().getSize().width);
		previewHeight = (int) (0.95 * dialog.getPreviewPanel().getSize().height);
		
		dialog.getPrintToFileCheckBox().getParent().remove(dialog.getPrintToFileCheckBox());
		dialog.getCurrentPageRadio().getParent().remove(dialog.getCurrentPageRadio());
		dialog.getCurrentViewRadio().getParent().remove(dialog.getCurrentViewRadio());
		dialog.getSelectedPagesRadio().getParent().remove(dialog.getSelectedPagesRadio());
		
		dialog.getOkButton().removeActionListener(this);
		dialog.getCancelButton().removeActionListener(this);
		
		dialog.pack();
		return dialog;
	}
	
	/**
	 * Runs the same commit and attribute steps as the OK handler, without closing a dialog,
	 * choosing a file or saving per-printer choices; a bad range throws ParseException to the
	 * caller.
	 */
	public void commitAndPrint() throws ParseException, PrinterException {
		if (dialog.getPageRangeRadio().isSelected()) {
			dialog.getPageRangeField().commitEdit();
			refreshPageRange();
			renderPreview(0);
		}
		applyJobAttributes();		
	}
	
	public void setSourceDocument(IPDFDocument sourceDocument) {
		this.sourceDocument = sourceDocument;
	}
	
	public void setPrintHandler(OverlaySettings printHandler) {
		this.printHandler = printHandler;
	}

	/**
	 * Selects the range radio whose name matches the saved range type; with no type, the default
	 * radio stays selected.
	 */
	private void selectSettingsButton() {
		if (settings instanceof PrintRangeSettings) {
			if (((PrintRangeSettings)settings).getRangeType() == null) {
				return;
			}
			Enumeration<AbstractButton> buttons = dialog.getPageRangeGroup().getElements();
			while (buttons.hasMoreElements()) {
				AbstractButton rb = buttons.nextElement();
				if (StringUtil.matches(((PrintRangeSettings)settings).getRangeType(), rb.getName())) {
					rb.setSelected(true);
					break;
				}
			}
		}		
	}
	
	/**
	 * Profile names for image printing; the combo stays disabled until print-as-image is checked.
	 */
	private void initResolutionCombo() {
		String[] profileNames = new String[] { "Default", "600", "300", "150", "72" };
		dialog.getResolutionCombo().setModel(new DefaultComboBoxModel(profileNames));
		dialog.getResolutionCombo().setEnabled(false);
	}

	/***************************************************************************
	 * @return the embedded
	 **************************************************************************/
	public boolean isEmbedded() {
		return embedded;
	}

	/***************************************************************************
	 * @param embedded the embedded to set
	 **************************************************************************/
	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}
	
	/**
	 * Works like refreshPageRange, but returns a new selection without touching pageSequence and
	 * throws on an empty page list. Returns null when no known layout tab is selected.
	 */
	private PageSelection buildPageRange(IPDFDocument document) throws ParseException {
		PageSelection pageSelection = null;
		
		List<Integer> selectedPages = getSelectedRanges(document);
		if (selectedPages.size() == 0) {
			throw new ParseException(Messages.bundle.getString("PrintPageRangeError"), 0);
		}

		if (dialog.getLayoutTabs().getSelectedComponent() == dialog.getSizeTab()) {
			pageSelection = new ListPageSelection(selectedPages, 1);
		} else if (dialog.getLayoutTabs().getSelectedComponent() == dialog.getMultipleTab()) {
			pageSelection = new ListPageSelection(selectedPages,
					(Integer) dialog.getPagesPerSheetCombo().getSelectedItem());
		} else if (dialog.getLayoutTabs().getSelectedComponent() == dialog.getBookletTab()) {
			pageSelection = new ComboPageSelection(selectedPages, dialog.getBookletSidesSelector().getSelectedCount());
			((ComboPageSelection) pageSelection).setSelectedItem((ComboPageSelection.Item) dialog.getBookletSubsetCombo().getSelectedItem());
		}

		if (pageSelection != null) {
			pageSelection.setReverse(dialog.getReversePagesCheckBox().isSelected());
		}
		
		return pageSelection;
	}

	/**
	 * Asks for summary options, then replaces the current document with the prepared one, laid out
	 * on the selected paper with 72-point margins: a 612x792 sheet gets a 468x648 area at 72,72.
	 * The preparer is dropped after any confirmed attempt, so the button works once; cancelling
	 * the options dialog keeps it.
	 */
	private void summarizeComments() {
		if (commentSummarizer != null) {
			int option = MessageDialog2.showConfirmDialogForComponentWithTitle(parent, dialog.getSummarizeOptionsPanel(), 0, 0, 
					Messages.bundle.getString("SummarizeComments"), 
					JOptionPane.OK_CANCEL_OPTION);
			if (option == JOptionPane.OK_OPTION) {
				try {
					PrintRequestAttributeSet attrSet = new HashPrintRequestAttributeSet();
					Object value = dialog.getPaperSizeCombo().getSelectedItem();
					attrSet.add((Attribute) value);// Get paper size

					PageFormat pageFormat = printerJob.getPageFormat(attrSet);
					Paper paper = pageFormat.getPaper();
					paper.setImageableArea(72, 72, pageFormat.getWidth() - 144, pageFormat.getHeight() - 144);
					pageFormat.setPaper(paper);
					
					// Only the controller's current document is replaced; the button is disabled
					// so the preparation is not repeated.
					document = commentSummarizer.preparePrint(document, dialog.getSummarizeOptionCheckBox().isSelected(), pageFormat);
					dialog.getSummarizeCommentsButton().setEnabled(false);
					renderPreview(0); 
					refreshPageRange();
				} catch (PDFException e) {
					LicenseValidator.logThrowable(e);
					MessageDialog2.showErrorWithException(dialog, dialog.getTitle(), e.getMessage(), e);
				}
				commentSummarizer = null;
			}
		}
	}

	/**
	 * Shows the button at once when the dialog already exists; otherwise createDialog shows it.
	 */
	public void setCommentSummarizer(DocumentPrintPreparer summarizer) {
		commentSummarizer = summarizer;
		if (dialog != null && summarizer != null) {
			dialog.getSummarizeCommentsButton().setVisible(true);
		}
	}

	public IPDFDocument getDocument() {
		return document;
	}

	/**
	 * Converts between the sheet index stored in the field and the page number shown. The field
	 * displays the first real page on a sheet, or blank for a sheet without one, and typed page
	 * numbers are mapped back to a sheet index by pageSequence.
	 */
	private class PageNumberFormatter extends NumberFormatter {
		@Override
		public String valueToString(Object value) throws ParseException {
			if (value == null) {
				return ""; //$NON-NLS-1$
			}

			int pageIndex = printPageFor(((Number) value).intValue());
			if (pageIndex > 0) {
				return super.valueToString(pageIndex);
			}
			return ""; //$NON-NLS-1$
		}

		@Override
		public Object stringToValue(String text) throws ParseException {
			Number number = (Number) super.stringToValue(text);
			return pageSequence.toPageIndex(number.intValue());
		}
	}

	/**
	 * Converts between the range field's text and a List of PageRange, joining the ranges with
	 * commas.
	 */
	private class PageRangeFormatter extends JFormattedTextField.AbstractFormatter {

		@Override
		public String valueToString(Object value) throws ParseException {
			if (value == null) {
				return ""; //$NON-NLS-1$
			}
			List<PageRange> ranges = (List<PageRange>) value;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ranges.size(); i++) {
				sb.append(ranges.get(i).toString());
				if (i + 1 < ranges.size()) {
					sb.append(","); //$NON-NLS-1$
				}
			}
			return sb.toString();
		}

		@Override
		public Object stringToValue(String text) throws ParseException {
			// Rejects text that parses to no ranges, or to a range starting below 1 or ending past
			// the current document's page count, such as a range ending at 12 in a 10-page
			// document. Number errors become ParseException, so the field refuses the edit.
			try {
				Vector<PageRange> ranges = PageRange.parse(text);
				//Sanity check
				if (ranges.size() == 0) {
					throw new ParseException("0 page ranges", 0); //$NON-NLS-1$
				}
				for (int i = 0; i < ranges.size(); i++) {
					PageRange range = ranges.get(i);
					if (range.getStart() < 1 || range.getEnd() > document.getPageCount()) {
						throw new ParseException("Page range out of bounds: " + range, 0); //$NON-NLS-1$
					}
				}
				return ranges;
			} catch (NumberFormatException e) {
				throw new ParseException(e.getMessage(), 0);
			}
		}
	}
}
