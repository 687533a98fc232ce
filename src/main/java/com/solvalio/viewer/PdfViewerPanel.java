package com.solvalio.viewer;

import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.ExtendedFileActionHandler;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.actions.UriAction;
import com.solvalio.pdf.action.AnnotationSelectionManager;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.AnnotationList;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.SpacedColumnLayout;
import com.solvalio.pdf.version.ProductVersionPrinter5;
import com.solvalio.util.LicenseValidator;
import com.solvalio.edit.ImageTransferable;
import com.solvalio.pdf.ui.DocumentPanel;
import com.solvalio.pdf.ui.LeftPaneToolBar;
import com.solvalio.pdf.ui.LoupeTool;
import com.solvalio.pdf.ui.NavigatorOverlay;
import com.solvalio.pdf.ui.OverlayPanel;
import com.solvalio.pdf.ui.PageNavButtons;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.PaneRootPane;
import com.solvalio.pdf.ui.SearchDialog2;
import com.solvalio.pdf.ui.SnapshotMagnifier;
import com.solvalio.pdf.ui.TextSelectionTool;
import com.solvalio.pdf.ui.ZoomComboBox;
import com.solvalio.pdf.ui.ZoomTool;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.rb.document.PageCoordinates;
import com.solvalio.rb.document.PdfDocumentLoader;
import com.solvalio.rb.g.attachments.AttachmentPanel;
import com.solvalio.rb.g.attachments.BasePanel;
import com.solvalio.rb.g.attachments.ContentPanel;
import com.solvalio.rb.g.attachments.DestinationsPanel;
import com.solvalio.rb.g.attachments.LayersPanel;
import com.solvalio.rb.g.attachments.PageListContainer;
import com.solvalio.rb.g.attachments.SecurityPanel;
import com.solvalio.rb.g.attachments.SignaturesPanel;
import com.solvalio.rb.g.attachments.TagsPanel;
import com.solvalio.viewer.panes.attachments.BookmarkPanel;
import com.solvalio.viewer.panes.attachments.PanelContext;
import com.solvalio.rendering.watermark.PageRenderer;
import com.solvalio.viewer.layout.AbstractPageLayout;
import com.solvalio.viewer.layout.CardStackLayout;
import com.solvalio.viewer.layout.CenteredPairLayout;
import com.solvalio.viewer.layout.CoverPageLayout;
import com.solvalio.viewer.layout.CoverPairLayout;
import com.solvalio.viewer.layout.FacingPageLayout;
import com.solvalio.viewer.layout.FacingPageMode;
import com.solvalio.viewer.layout.PageScrollPane;
import com.solvalio.viewer.layout.PairLayout;
import com.solvalio.viewer.layout.PairLayout2;
import com.solvalio.viewer.layout.SinglePageLayout;
import com.solvalio.viewer.layout.SinglePageMode;
import com.solvalio.viewer.listener.NavigationHistory;
import com.solvalio.viewer.listener.ViewerListener;
import com.solvalio.viewer.listener.history.PageLocation;
import com.solvalio.viewer.listener.history.ViewHistory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The viewer bean: shows a PDF document as a scrollable set of PageView components laid out by one
 * of the page layouts, with a toolbar for paging, zooming and rotating.
 * <p>
 * The pages sit in the content pane of an inner root pane (its glass pane is the OverlayPanel the
 * drawing tools work on), which is the view of the page scroll pane. {@link #getRootPane()} returns
 * that inner root pane, so layouts and tools reach the page views through
 * {@code getRootPane().getContentPane()}.
 * <p>
 * Page numbers are 1-based in getPageNumber/goToPage/getPageView/getPageComponent and page indexes
 * are 0-based elsewhere.
 */
public class PdfViewerPanel extends JPanel implements ActionListener, ActionVisitor, IDocumentListener, IPassword {

	/** Layout modes: continuous column, single page, facing pages, continuous facing, cover page, continuous cover. */
	public static final int MODE_CONTINUOUS = 0;
	public static final int MODE_SINGLE_PAGE = 1;
	public static final int MODE_FACING = 2;
	public static final int MODE_FACING_CONTINUOUS = 3;
	public static final int MODE_COVER = 4;
	public static final int MODE_COVER_CONTINUOUS = 5;

	/** Zoom modes: fixed percent, fit whole page, fit width. */
	public static final int ZOOM_FIXED = 0;
	public static final int ZOOM_FIT_PAGE = 1;
	public static final int ZOOM_FIT_WIDTH = 2;

	/** Action commands understood by {@link #actionPerformed(ActionEvent)}. */
	public static final String CMD_OPEN = "Open"; //$NON-NLS-1$
	public static final String CMD_PRINT = "Print"; //$NON-NLS-1$
	public static final String CMD_FIRST_PAGE = "FirstPage"; //$NON-NLS-1$
	public static final String CMD_PREVIOUS_PAGE = "PreviousPage"; //$NON-NLS-1$
	public static final String CMD_NEXT_PAGE = "NextPage"; //$NON-NLS-1$
	public static final String CMD_LAST_PAGE = "LastPage"; //$NON-NLS-1$
	public static final String CMD_PREVIOUS_VIEW = "PreviousView"; //$NON-NLS-1$
	public static final String CMD_NEXT_VIEW = "NextView"; //$NON-NLS-1$
	public static final String CMD_ZOOM_IN = "ZoomIn"; //$NON-NLS-1$
	public static final String CMD_ZOOM_OUT = "ZoomOut"; //$NON-NLS-1$
	public static final String CMD_ACTUAL_SIZE = "ActualSize"; //$NON-NLS-1$
	public static final String CMD_FIT_PAGE = "FitPage"; //$NON-NLS-1$
	public static final String CMD_FIT_WIDTH = "FitWidth"; //$NON-NLS-1$
	public static final String CMD_ROTATE_CW = "RotateClockwise"; //$NON-NLS-1$
	public static final String CMD_ROTATE_CCW = "RotateCounterClockwise"; //$NON-NLS-1$
	public static final String CMD_ZOOM_TOOL = "ZoomTool"; //$NON-NLS-1$
	public static final String CMD_DRAG_SCROLL = "DragScroll"; //$NON-NLS-1$
	public static final String CMD_SELECT_TEXT = "SelectText"; //$NON-NLS-1$
	public static final String CMD_LOUPE_TOOL = "LoupeTool"; //$NON-NLS-1$
	public static final String CMD_PAN_AND_ZOOM = "PanAndZoom"; //$NON-NLS-1$
	public static final String CMD_ADVANCED_SEARCH = "AdvancedSearch"; //$NON-NLS-1$
	public static final String CMD_SNAPSHOT = "Snapshot"; //$NON-NLS-1$

	/** Zoom levels the zoom in / zoom out buttons step through, in percent. */
	private static final double[] ZOOM_STEPS = { 10, 25, 33.3, 50, 66.7, 75, 100, 125, 150, 200, 300, 400, 600, 800, 1200, 1600, 2400, 3200, 6400 };

	/** Gap in pixels around and between pages. */
	private static final int PAGE_GAP = 8;

	/** Licence state handed over by the products (see ViewerActions.initViewer). */
	private static int licenseState = -1;

	static {
		PageNavButtons.PREV_ACTION = CMD_PREVIOUS_PAGE;
		PageNavButtons.NEXT_ACTION = CMD_NEXT_PAGE;
	}

	/** The document being shown, null when none is open. */
	protected IPDFDocument document;

	/** Inner root pane holding the page views (content pane) and the tool overlay (glass pane). */
	protected JRootPane mainWindow;

	/** Glass pane of the inner root pane on which drawing tools work. */
	protected OverlayPanel overlay;

	/** Scroll pane showing the inner root pane. */
	protected PageScrollPane scrollPane;

	/** Tile renderer shared by the page views, null to paint pages directly. */
	protected PageRenderer pageRenderer;

	/** The main toolbar (open, print, paging, zoom). */
	protected ViewerToolBar toolbar;

	/** The selection tools toolbar (drag scroll, select text, snapshot). */
	protected ToolsToolBar toolsToolbar;

	/** Side panels by title: the viewer's own (created by createSidePanes) and those a host installs. */
	private final java.util.Map<String, BasePanel> sidePanes = new java.util.HashMap<String, BasePanel>();

	/** The buttons that switch the side panes. */
	protected LeftPaneToolBar leftPaneToolBar;

	/** The side panes, one card each; shown while the side panes are open. */
	protected JPanel sideCardPanel;
	/** The pages side pane (page thumbnails). */
	protected PageListContainer pageThumbnails;
	/** The bookmarks side pane, as made by createPrintJob. */
	protected BookmarkPanel bookmarkToolbar;

	/** The side pane buttons and the side pane cards, docked beside the pages. */
	protected JPanel sidePanesPanel;

	/** Side the side panes are docked on: 0 left, 1 right. */
	private int sidePanesLocation = 0;
	protected Object pageContainer;
	protected Object annotationLayer;
	protected Object annotationHandler;
	/** Hands mails (mailto submits, scripts' mailDoc) to the host; null when the host has none. */
	protected ExtendedFileActionHandler mailHandler;
	/** Opens and closes document windows for the host (attachments open through it); null when the host has none. */
	protected com.solvalio.pdf.IWindowHandler windowHandler;
	protected Object selectionListener;
	protected Object footerBar;

	private final Vector<ViewerListener> viewerListeners = new Vector<ViewerListener>();
	private final ViewHistory history = new ViewHistory();

	private AbstractPageLayout pageLayout = new SinglePageMode();
	private int layoutMode = MODE_CONTINUOUS;
	private double zoom = 100;
	private int zoomMode = ZOOM_FIXED;
	private int currentPage = 0;
	private int viewRotation = 0;
	private ZoomTool zoomTool;
	private TextSelectionTool textSelectionTool;
	private LoupeTool loupeTool;
	private SnapshotMagnifier snapshotTool;
	private SearchDialog2 searchDialog;
	/** The bars with the drag scroll, select text and snapshot buttons (see wireSelectionTools). */
	private final Vector<ToolsToolBar> selectionToolbars = new Vector<ToolsToolBar>();
	private final ViewerContextMenus contextMenus = new ViewerContextMenus();

	/** The selected annotation components (an AnnotationSelectionManager), see getAnnotationList. */
	protected AnnotationList annotationList;

	/** The selected annotations; subclasses may install their own selection. */
	protected AnnotationSelection annotationSelection = new ComponentSelection();
	private boolean leftPanelVisible = false;
	private boolean rightPanelVisible = false;
	private boolean linkDetectionEnabled = false;
	private boolean invertColors = false;
	private String lastSearch = ""; //$NON-NLS-1$
	private boolean focusFrameShown = true;
	private boolean editingAllowed = true;
	private boolean renderComments = true;
	private boolean syncEnabled = true;
	private boolean ready = false;
	private boolean active = false;
	private boolean updatingControls = false;
	private String escapeExemptToolName = null;
	private int dpi = 72;
	private boolean autoRepaint = true;
	private File currentFile;
	private IPassword password;

	/**
	 * Creates an empty viewer with its toolbar and page area.
	 */
	public PdfViewerPanel() {
		super(new BorderLayout());
		pageRenderer = createPageRenderer();

		mainWindow = new PaneRootPane();
		overlay = new OverlayPanel(this);
		// the Zoom and Loupe tools' buttons are in no group with the other tools: they go up when
		// another tool takes the pages
		overlay.addPropertyChangeListener("tool", e -> { //$NON-NLS-1$
			if (e.getNewValue() != null && !(e.getNewValue() instanceof ZoomTool))
				toolbar.getZoomToolButton().setSelected(false);
			if (e.getNewValue() != null && !(e.getNewValue() instanceof LoupeTool))
				toolbar.getLoupeToolButton().setSelected(false);
		});
		mainWindow.setGlassPane(overlay);
		mainWindow.getContentPane().setLayout(createContentLayout(layoutMode));

		scrollPane = new PageScrollPane(mainWindow, mainWindow, null, null);
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
		scrollPane.getViewport().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				updateCurrentPageFromScroll();
			}
		});
		scrollPane.getViewport().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// fit zooms follow the size of the visible area
				if (zoomMode != ZOOM_FIXED && document != null)
					applyZoom();
			}
		});

		toolbar = createToolbar();
		toolsToolbar = new ToolsToolBar();
		wireToolbar();
		wireContextMenu();
		bindKeys();

		JPanel north = new JPanel(new BorderLayout());
		north.add(toolbar, BorderLayout.CENTER);
		north.add(toolsToolbar, BorderLayout.EAST);
		add(north, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		// the form widgets hand their changes (check, select, commit) to the field through it
		ClientProperties.setFontKey(this, new com.solvalio.pdf.annotation.FlagSetter());
		// The side panes are created when the viewer is first shown or a pane is asked for
		// (ensureSidePanes), so a viewer is built without a display.
		updateControls();
	}

	/** Whether createSidePanes has run. */
	private boolean sidePanesCreated = false;

	/**
	 * Creates the side panes once, when the viewer is put in a window or a side pane is asked for,
	 * and hands them the document that is shown.
	 */
	protected void ensureSidePanes() {
		if (sidePanesCreated)
			return;
		sidePanesCreated = true;
		createSidePanes();
		if (document != null)
			loadSidePanes(document);
	}

	@Override
	public void addNotify() {
		ensureSidePanes();
		super.addNotify();
	}

	/**
	 * Creates the side panes (pages, bookmarks, destinations, attachments, layers, signatures,
	 * security, content, tags) with the bar of buttons that switches them, and docks them on the
	 * left of the pages. The pages pane is open at first.
	 */
	protected void createSidePanes() {
		leftPaneToolBar = new LeftPaneToolBar(this);
		// builds the buttons, which the panes take their titles from
		leftPaneToolBar.getToolBar();
		sideCardPanel = new JPanel(new CardLayout());
		sideCardPanel.setPreferredSize(new Dimension(220, 0));
		pageThumbnails = createPagesPane();
		// the page views refresh their thumbnails through it (getPageContainer)
		pageContainer = pageThumbnails;
		addSidePane(BasePanel.PAGES_TITLE, pageThumbnails);
		bookmarkToolbar = createPrintJob();
		addSidePane(BasePanel.BOOKMARKS_TITLE, bookmarkToolbar);
		addSidePane(BasePanel.DESTINATIONS_TITLE, new DestinationsPanel(this, leftPaneToolBar, sideCardPanel));
		addSidePane(BasePanel.ATTACHMENTS_TITLE, new AttachmentPanel(new ViewerAttachments(this), isAttachmentsEditable(), this, leftPaneToolBar, sideCardPanel));
		addSidePane(BasePanel.LAYERS_TITLE, new LayersPanel(this, leftPaneToolBar, sideCardPanel));
		addSidePane(BasePanel.SIGNATURES_TITLE, createSignaturesPane());
		addSidePane(BasePanel.SECURITY_TITLE, new SecurityPanel(this, leftPaneToolBar, sideCardPanel));
		addSidePane(BasePanel.CONTENT_TITLE, new ContentPanel(this, leftPaneToolBar, sideCardPanel));
		addSidePane(BasePanel.TAGS_TITLE, new TagsPanel(this, leftPaneToolBar, sideCardPanel));

		sidePanesPanel = new JPanel(new BorderLayout());
		sidePanesPanel.add(sideCardPanel, BorderLayout.CENTER);
		setSidePanesLocation(sidePanesLocation);
		// the pages pane is open at first, as its button starts selected
		pageThumbnails.setActive(true);
	}

	/**
	 * Whether the attachments pane adds, deletes and describes attachments; the plain viewer's
	 * does not.
	 */
	protected boolean isAttachmentsEditable() {
		return false;
	}

	/**
	 * The signatures side pane; the notes viewer's has the signing buttons and menu.
	 */
	protected SignaturesPanel createSignaturesPane() {
		return new SignaturesPanel(this, leftPaneToolBar, sideCardPanel);
	}

	/**
	 * The context the side panes are created in. The viewer hands none to its panes.
	 */
	protected PanelContext getPrintJob() {
		return null;
	}

	/**
	 * Creates the bookmarks side pane; viewers that edit bookmarks create their own pane here.
	 */
	protected BookmarkPanel createPrintJob() {
		return new BookmarkPanel(getPrintJob(), this, leftPaneToolBar, sideCardPanel);
	}

	/**
	 * Creates the pages side pane; viewers that edit pages create their own pane here.
	 */
	protected PageListContainer createPagesPane() {
		return new PageListContainer(this, leftPaneToolBar, sideCardPanel);
	}

	private void addSidePane(String title, BasePanel pane) {
		sideCardPanel.add(pane, title);
		setSidePane(title, pane);
	}

	/**
	 * Docks the side panes on the left (0) or on the right (1) of the pages, with their buttons
	 * on the outer edge.
	 */
	public void setSidePanesLocation(int location) {
		sidePanesLocation = location;
		if (sidePanesPanel == null)
			return;
		remove(sidePanesPanel);
		sidePanesPanel.remove(leftPaneToolBar.getToolBar());
		sidePanesPanel.add(leftPaneToolBar.getToolBar(), location == 1 ? BorderLayout.EAST : BorderLayout.WEST);
		add(sidePanesPanel, location == 1 ? BorderLayout.EAST : BorderLayout.WEST);
		revalidate();
		repaint();
	}

	/**
	 * @return the side the side panes are docked on: 0 left, 1 right
	 */
	public int getSidePanesLocation() {
		return sidePanesLocation;
	}

	/**
	 * @return the bar of buttons that switches the side panes
	 */
	public LeftPaneToolBar getLeftPaneToolBar() {
		ensureSidePanes();
		return leftPaneToolBar;
	}

	/**
	 * Hands a newly shown document to the side panes (thumbnails, outline, destinations,
	 * attachments, layers, signatures, security); a pane that fails to read the document stays
	 * empty and the document is shown all the same.
	 */
	protected void loadSidePanes(IPDFDocument doc) {
		for (BasePanel pane : sidePanes.values()) {
			try {
				if (pane instanceof PageListContainer) {
					if (doc != null)
						((PageListContainer) pane).loadDocument(doc);
					else
						((PageListContainer) pane).clearThumbnails();
				} else if (pane instanceof BookmarkPanel) {
					((BookmarkPanel) pane).setDocument(doc);
				} else if (pane instanceof AttachmentPanel) {
					if (doc != null && doc.getEmbeddedFiles() != null)
						((AttachmentPanel) pane).setDocument(doc);
					else
						((AttachmentPanel) pane).clearTable();
				} else if (pane instanceof DestinationsPanel) {
					if (doc instanceof PDFDocumentBase)
						((DestinationsPanel) pane).setDocument((PDFDocumentBase) doc);
					else
						((DestinationsPanel) pane).clear();
				} else if (pane instanceof LayersPanel) {
					((LayersPanel) pane).clearLayers();
					if (doc instanceof PDFDocumentBase && ((PDFDocumentBase) doc).getLayers() != null) {
						for (com.solvalio.pdf.Layer layer : ((PDFDocumentBase) doc).getLayers())
							((LayersPanel) pane).addLayer(layer);
					}
				} else if (pane instanceof SignaturesPanel) {
					((SignaturesPanel) pane).clearTree();
					if (doc != null)
						((SignaturesPanel) pane).loadSignatures(doc);
				} else if (pane instanceof SecurityPanel) {
					if (doc instanceof PDFDocumentBase)
						((SecurityPanel) pane).setDocument((PDFDocumentBase) doc);
					else
						((SecurityPanel) pane).clearDocument();
				} else if (pane instanceof TagsPanel) {
					((TagsPanel) pane).refresh();
				}
			} catch (Exception e) {
				LicenseValidator.logThrowable(e);
			}
		}
	}

	/**
	 * The title of the viewer product, marked as demo while no licence was applied through
	 * initViewer.
	 */
	public static String getAppTitle() {
		String title = "PDF Viewer " + ProductVersionPrinter5.FULL_VERSION; //$NON-NLS-1$
		if (licenseState != LicenseValidator.sessionToken)
			return title + " - " + Messages.bundle.getString("DemoVersion"); //$NON-NLS-1$ //$NON-NLS-2$
		return title;
	}

	/**
	 * Stores the licence state handed over by a product at start-up.
	 */
	public static void initViewer(int state) {
		licenseState = state;
	}

	/**
	 * @return the licence state handed over through initViewer
	 */
	public static int getViewerState() {
		return licenseState;
	}

	/**
	 * Applies a licence key for the viewer. The key is checked by the licence validator for the
	 * viewer's product (the one of the editor built on this viewer); only a valid key changes the
	 * licence state, otherwise the viewer stays in demo mode.
	 * 
	 * @return true when the key was accepted
	 */
	public static boolean setLicenseKey(String key) {
		if (LicenseValidator.validateKey(key, (byte) 30)) {
			initViewer(LicenseValidator.sessionToken);
			return true;
		}
		return false;
	}

	// ------------------------------------------------------------------ creation hooks

	/**
	 * Creates the tile renderer used by the page views: the shared one. Null would let them paint
	 * directly.
	 */
	protected PageRenderer createPageRenderer() {
		return PageRenderer.getInstance();
	}

	protected ViewerToolBar createToolbar() {
		return new ViewerToolBar();
	}

	/**
	 * Creates the page view of one page. Subclasses return their own page views.
	 */
	public PageView createPageView(IPDFPage page) {
		return new PageView(page, this, getPageOptions(), pageRenderer);
	}

	/**
	 * Loads the document of a file. Subclasses may return their own document class.
	 */
	protected IPDFDocument loadDocument(String path) throws PDFException {
		return new PdfDocumentLoader(path, this);
	}

	/**
	 * Loads the document behind a URL. Subclasses may return their own document class.
	 */
	protected IPDFDocument loadDocument(URL url) throws PDFException {
		return new PdfDocumentLoader(url, this);
	}

	/**
	 * @return the password documents are opened with, or null
	 */
	public IPassword getPassword() {
		return password;
	}

	/**
	 * Sets the password the next documents are opened with (for encrypted documents).
	 */
	public void setPassword(IPassword password) {
		this.password = password;
	}

	/**
	 * The passwords of the password this viewer opens documents with, so a document the viewer
	 * opens on the side is tried with the same ones; without one, asked of the user when the
	 * document needs a password.
	 */
	@Override
	public String[] getPasswords() {
		return password != null ? password.getPasswords() : com.solvalio.pdf.PasswordDialog.showAndGetPassword(null, JOptionPane.getFrameForComponent(this));
	}

	/**
	 * The zoom, in percent, a newly opened document is shown at.
	 */
	protected int getDefaultScale() {
		return 100;
	}

	/**
	 * The title of the window hosting this viewer.
	 */
	protected String getWindowTitle() {
		return "PDF Viewer"; //$NON-NLS-1$
	}

	private void wireToolbar() {
		wire(toolbar.getOpenButton(), CMD_OPEN);
		wire(toolbar.getPrintButton(), CMD_PRINT);
		wire(toolbar.getFirstPageButton(), CMD_FIRST_PAGE);
		wire(toolbar.getPreviousPageButton(), CMD_PREVIOUS_PAGE);
		wire(toolbar.getNextPageButton(), CMD_NEXT_PAGE);
		wire(toolbar.getLastPageButton(), CMD_LAST_PAGE);
		wire(toolbar.getPreviousViewButton(), CMD_PREVIOUS_VIEW);
		wire(toolbar.getNextViewButton(), CMD_NEXT_VIEW);
		wire(toolbar.getZoomInButton(), CMD_ZOOM_IN);
		wire(toolbar.getZoomOutButton(), CMD_ZOOM_OUT);
		wire(toolbar.getActualSizeButton(), CMD_ACTUAL_SIZE);
		wire(toolbar.getFitToPageButton(), CMD_FIT_PAGE);
		wire(toolbar.getFitToWidthButton(), CMD_FIT_WIDTH);
		wire(toolbar.getRotateClockwiseButton(), CMD_ROTATE_CW);
		wire(toolbar.getRotateCounterClockwiseButton(), CMD_ROTATE_CCW);
		wire(toolbar.getZoomToolButton(), CMD_ZOOM_TOOL);
		wire(toolbar.getLoupeToolButton(), CMD_LOUPE_TOOL);
		wire(toolbar.getPanAndZoomToolButton(), CMD_PAN_AND_ZOOM);
		wire(toolbar.getAdvancedSearchButton(), CMD_ADVANCED_SEARCH);
		wireSelectionTools(toolsToolbar);

		toolbar.getPageNumberField().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Object v = toolbar.getPageNumberField().getValue();
				int page = parseInt(v != null ? v.toString() : toolbar.getPageNumberField().getText(), currentPage);
				goToPage(page);
			}
		});

		final JComboBox combo = toolbar.getZoomCombo();
		combo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (updatingControls || combo.getSelectedItem() == null)
					return;
				String item = combo.getSelectedItem().toString();
				if (item.equals(ZoomComboBox.getActualSizeLabel())) {
					setZoom(100.0);
					return;
				}
				if (item.equals(ZoomComboBox.getFitToPageLabel())) {
					setZoomMode(ZOOM_FIT_PAGE);
					return;
				}
				if (item.equals(ZoomComboBox.getFitToWidthLabel())) {
					setZoomMode(ZOOM_FIT_WIDTH);
					return;
				}
				double value = parseZoom(item);
				if (value > 0)
					setZoom(value);
			}
		});
	}

	private void wireContextMenu() {
		wire(contextMenus.getPageMenu().getDragScrollItem(), CMD_DRAG_SCROLL);
		wire(contextMenus.getPageMenu().getSelectTextItem(), CMD_SELECT_TEXT);
		wire(contextMenus.getPageMenu().getZoomToolItem(), CMD_ZOOM_TOOL);
		// the link the menu was opened on, which Open Link follows
		final com.solvalio.pdf.action.ButtonWidget[] link = new com.solvalio.pdf.action.ButtonWidget[1];
		contextMenus.getPageMenu().getOpenLinkItem().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (link[0] != null)
					link[0].fireLinkActions(((com.solvalio.pdf.annotation.LinkAnnotation) link[0].getAnnotation()).getActions());
			}
		});
		final java.awt.event.MouseAdapter pageMenu = new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent e) {
				showPopup(e);
			}

			@Override
			public void mouseReleased(java.awt.event.MouseEvent e) {
				showPopup(e);
			}

			private void showPopup(java.awt.event.MouseEvent e) {
				if (e.isPopupTrigger() && document != null) {
					link[0] = e.getComponent() instanceof com.solvalio.pdf.action.ButtonWidget ? (com.solvalio.pdf.action.ButtonWidget) e.getComponent() : null;
					contextMenus.getPageMenu().getOpenLinkItem().setVisible(link[0] != null);
					contextMenus.getPageMenu().getOpenLinkSeparator().setVisible(link[0] != null);
					contextMenus.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
				}
			}
		};
		mainWindow.getContentPane().addMouseListener(pageMenu);

		// drag scrolling: with the hand tool, dragging the pages moves the view
		final java.awt.event.MouseAdapter dragScroll = new java.awt.event.MouseAdapter() {
			private Point start;
			private Point startView;

			@Override
			public void mousePressed(java.awt.event.MouseEvent e) {
				boolean hand = false;
				for (ToolsToolBar bar : selectionToolbars)
					hand |= bar.getDragScrollButton().isSelected();
				if (SwingUtilities.isLeftMouseButton(e) && hand) {
					start = e.getLocationOnScreen();
					startView = scrollPane.getViewport().getViewPosition();
				}
			}

			@Override
			public void mouseDragged(java.awt.event.MouseEvent e) {
				if (start == null)
					return;
				Point now = e.getLocationOnScreen();
				Dimension extent = scrollPane.getViewport().getExtentSize();
				Dimension size = scrollPane.getViewport().getViewSize();
				int x = Math.max(0, Math.min(startView.x - (now.x - start.x), size.width - extent.width));
				int y = Math.max(0, Math.min(startView.y - (now.y - start.y), size.height - extent.height));
				scrollPane.getViewport().setViewPosition(new Point(x, y));
			}

			@Override
			public void mouseReleased(java.awt.event.MouseEvent e) {
				start = null;
			}
		};
		mainWindow.getContentPane().addMouseListener(dragScroll);
		mainWindow.getContentPane().addMouseMotionListener(dragScroll);
		// the pages take mouse listeners of their own (the annotation selection), so presses over
		// a page reach the page, not the panel: the page menu and the hand listen on every page
		// too, and the page menu on the page's links
		mainWindow.getContentPane().addContainerListener(new java.awt.event.ContainerAdapter() {
			@Override
			public void componentAdded(java.awt.event.ContainerEvent e) {
				if (e.getChild() instanceof PageView) {
					e.getChild().addMouseListener(pageMenu);
					e.getChild().addMouseListener(dragScroll);
					e.getChild().addMouseMotionListener(dragScroll);
					((PageView) e.getChild()).addContainerListener(this);
				} else if (e.getChild() instanceof com.solvalio.pdf.action.ButtonWidget) {
					e.getChild().addMouseListener(pageMenu);
				}
			}
		});
	}

	/**
	 * Page Up/Down, Home/End and Ctrl+plus/minus page and zoom while the focus is in the viewer.
	 */
	private void bindKeys() {
		javax.swing.InputMap im = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		javax.swing.ActionMap am = getActionMap();
		int menuMask = java.awt.GraphicsEnvironment.isHeadless() ? java.awt.event.InputEvent.CTRL_DOWN_MASK
				: java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		bindKey(im, am, javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_PAGE_DOWN, 0), CMD_NEXT_PAGE);
		bindKey(im, am, javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_PAGE_UP, 0), CMD_PREVIOUS_PAGE);
		bindKey(im, am, javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_HOME, menuMask), CMD_FIRST_PAGE);
		bindKey(im, am, javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_END, menuMask), CMD_LAST_PAGE);
		bindKey(im, am, javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_EQUALS, menuMask), CMD_ZOOM_IN);
		bindKey(im, am, javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ADD, menuMask), CMD_ZOOM_IN);
		bindKey(im, am, javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_MINUS, menuMask), CMD_ZOOM_OUT);
		bindKey(im, am, javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_SUBTRACT, menuMask), CMD_ZOOM_OUT);
	}

	private void bindKey(javax.swing.InputMap im, javax.swing.ActionMap am, javax.swing.KeyStroke key, final String command) {
		im.put(key, command);
		am.put(command, new javax.swing.AbstractAction(command) {
			@Override
			public void actionPerformed(ActionEvent e) {
				PdfViewerPanel.this.actionPerformed(new ActionEvent(PdfViewerPanel.this, ActionEvent.ACTION_PERFORMED, command));
			}
		});
	}

	/**
	 * Wires a bar of drag scroll, select text and snapshot buttons to the viewer's commands; the
	 * buttons of every such bar show the tool in use.
	 */
	protected void wireSelectionTools(ToolsToolBar bar) {
		selectionToolbars.add(bar);
		wire(bar.getDragScrollButton(), CMD_DRAG_SCROLL);
		wire(bar.getSelectTextButton(), CMD_SELECT_TEXT);
		wire(bar.getSnapshotButton(), CMD_SNAPSHOT);
	}

	/**
	 * Shows the tool of a command (CMD_DRAG_SCROLL, CMD_SELECT_TEXT, CMD_SNAPSHOT, CMD_ZOOM_TOOL
	 * or CMD_LOUPE_TOOL) as the one in use on the tool buttons and the page menu.
	 */
	private void selectToolButtons(String command) {
		toolbar.getZoomToolButton().setSelected(CMD_ZOOM_TOOL.equals(command));
		toolbar.getLoupeToolButton().setSelected(CMD_LOUPE_TOOL.equals(command));
		// of the tool's buttons in several bars only one shows pressed: the one pressed, else the first
		javax.swing.AbstractButton shown = null;
		for (ToolsToolBar bar : selectionToolbars) {
			for (javax.swing.AbstractButton b : new javax.swing.AbstractButton[] { bar.getDragScrollButton(), bar.getSelectTextButton(), bar.getSnapshotButton() }) {
				if (command.equals(b.getActionCommand()) && (shown == null || b.isSelected() && !shown.isSelected()))
					shown = b;
			}
		}
		for (ToolsToolBar bar : selectionToolbars) {
			for (javax.swing.AbstractButton b : new javax.swing.AbstractButton[] { bar.getDragScrollButton(), bar.getSelectTextButton(), bar.getSnapshotButton() }) {
				b.setSelected(b == shown);
				// a button of a group (one tool at a time) is only let go by clearing the group
				if (b.isSelected() && b != shown)
					((javax.swing.DefaultButtonModel) b.getModel()).getGroup().clearSelection();
			}
		}
		if (CMD_DRAG_SCROLL.equals(command))
			contextMenus.getPageMenu().getDragScrollItem().setSelected(true);
		else if (CMD_SELECT_TEXT.equals(command))
			contextMenus.getPageMenu().getSelectTextItem().setSelected(true);
	}

	private void wire(javax.swing.AbstractButton button, String command) {
		button.setActionCommand(command);
		button.addActionListener(this);
	}

	private static int parseInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static double parseZoom(String s) {
		String t = s.replace("%", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			return Double.parseDouble(t);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// ------------------------------------------------------------------ documents

	/**
	 * Opens the PDF file at the given path and shows its first page.
	 */
	public void openFile(String path) throws PDFException {
		IPDFDocument doc = loadDocument(path);
		currentFile = new File(path);
		setDocument(doc);
	}

	/**
	 * Opens the PDF document behind the URL and shows its first page.
	 */
	public void openUrl(URL url) throws PDFException {
		IPDFDocument doc = loadDocument(url);
		currentFile = null;
		setDocument(doc);
	}

	/**
	 * Opens a file path or, when the text is a URL, the document behind it.
	 */
	public void openAny(String pathOrUrl) throws PDFException {
		if (pathOrUrl.indexOf("://") > 1) { //$NON-NLS-1$
			try {
				openUrl(new URL(pathOrUrl));
				return;
			} catch (MalformedURLException e) {
				// not a URL after all: try it as a file
			}
		}
		openFile(pathOrUrl);
	}

	/**
	 * Shows the given document, closing the one shown before.
	 */
	public void setDocument(IPDFDocument doc) {
		setDocumentInternal(doc, true);
	}

	/**
	 * Replaces the document shown: builds one page view per page, lays them out and moves to the
	 * first page (or to the document's own page layout/magnification when it has one).
	 *
	 * @param enableContainer true to enable the page area and tools for the new document
	 */
	protected void setDocumentInternal(IPDFDocument doc, boolean enableContainer) {
		if (document != null && document != doc)
			closeDocument(false);

		// the same document read again (refreshDocument) keeps the layout and zoom the user chose
		boolean reread = document == doc;
		if (document != doc && doc != null)
			doc.addDocumentListener(this);
		document = doc;
		history.clearForward();
		Container content = mainWindow.getContentPane();
		content.removeAll();
		currentPage = 0;
		ready = false;

		if (doc != null) {
			if (!reread)
				layoutMode = modeOfPageLayout(doc.getPageLayout(), layoutMode);
			pageLayout = createPageLayout(layoutMode);
			content.setLayout(createContentLayout(layoutMode));
			// the annotation selection listens on the pages as they are added: it exists before them
			getAnnotationList();
			for (int i = 0; i < doc.getPageCount(); i++) {
				PageView pv = createPageView(doc.getIPage(i));
				if (viewRotation != 0)
					pv.rotate(viewRotation);
				if (invertColors)
					pv.setInvertColors(true);
				pv.setVisible(!(pageLayout instanceof FacingPageMode));
				content.add(pv);
			}
			if (!reread) {
				zoomMode = zoomModeOfMagnification(doc.getMagnification());
				zoom = getDefaultScale();
			}
			currentPage = doc.getPageCount() > 0 ? 1 : 0;
			ready = true;
		}

		scrollPane.setEnabled(enableContainer);
		overlay.setEnabled(enableContainer);
		// applyZoom lays the new pages out and may move currentPage while they still stand at 0,0
		int firstPage = currentPage;
		applyZoom();
		if (firstPage > 0)
			showPage(firstPage, false);
		loadSidePanes(doc);
		updateControls();
		updateWindowTitle();

		if (doc != null) {
			for (ViewerListener l : new Vector<ViewerListener>(viewerListeners))
				l.onDocumentOpened(this);
		}
	}

	private static int modeOfPageLayout(String pageLayout, int fallback) {
		if (pageLayout == null)
			return fallback;
		if (IPDFDocument.PAGELAYOUT_SINGLEPAGE.equals(pageLayout))
			return MODE_SINGLE_PAGE;
		if (IPDFDocument.PAGELAYOUT_ONECOLUMN.equals(pageLayout))
			return MODE_CONTINUOUS;
		if (IPDFDocument.PAGELAYOUT_TWOPAGELEFT.equals(pageLayout))
			return MODE_FACING;
		if (IPDFDocument.PAGELAYOUT_TWOCOLUMNLEFT.equals(pageLayout))
			return MODE_FACING_CONTINUOUS;
		if (IPDFDocument.PAGELAYOUT_TWOPAGERIGHT.equals(pageLayout))
			return MODE_COVER;
		if (IPDFDocument.PAGELAYOUT_TWOCOLUMNRIGHT.equals(pageLayout))
			return MODE_COVER_CONTINUOUS;
		return fallback;
	}

	private int zoomModeOfMagnification(String magnification) {
		if (IPDFDocument.MAGNIFICATION_FIT_PAGE.equals(magnification))
			return ZOOM_FIT_PAGE;
		if (IPDFDocument.MAGNIFICATION_FIT_WIDTH.equals(magnification) || IPDFDocument.MAGNIFICATION_FIT_VISIBLE.equals(magnification))
			return ZOOM_FIT_WIDTH;
		return ZOOM_FIXED;
	}

	/**
	 * Closes the document shown, if any.
	 */
	public void closeDocument() {
		closeDocument(false);
	}

	/**
	 * Closes the document shown, if any.
	 *
	 * @param retain true to leave the document object open for the caller that still holds it
	 * @return true when the viewer no longer shows a document
	 */
	public boolean closeDocument(boolean retain) {
		if (document == null)
			return true;
		IPDFDocument old = document;
		if (overlay.getTool() != null)
			overlay.getTool().detach();
		Container content = mainWindow.getContentPane();
		for (int i = 0; i < content.getComponentCount(); i++) {
			if (content.getComponent(i) instanceof PageView)
				((PageView) content.getComponent(i)).releaseTileCache();
		}
		content.removeAll();
		document = null;
		currentPage = 0;
		ready = false;
		old.removeDocumentListener(this);
		if (!retain)
			old.close();
		loadSidePanes(null);
		mainWindow.revalidate();
		mainWindow.repaint();
		updateControls();
		updateWindowTitle();
		for (ViewerListener l : new Vector<ViewerListener>(viewerListeners))
			l.onDocumentClosed(this);
		return true;
	}

	/**
	 * Closes the document shown.
	 */
	public void clearDocument() {
		closeDocument(false);
	}

	public IPDFDocument getDocument() {
		return document;
	}

	public IPDFDocument getPdfDocument() {
		return getDocument();
	}

	/**
	 * @return the file the shown document was opened from, or null
	 */
	public File getCurrentFile() {
		return currentFile;
	}

	/**
	 * The document's title from its information dictionary, else the file name, else null.
	 */
	public String getTitle() {
		if (document == null)
			return null;
		if (document.getDocumentInfo() != null) {
			String t = document.getDocumentInfo().getTitle();
			if (t != null && t.trim().length() > 0)
				return t;
		}
		return currentFile != null ? currentFile.getName() : null;
	}

	private void updateWindowTitle() {
		java.awt.Window w = SwingUtilities.windowForComponent(this);
		if (w instanceof java.awt.Frame) {
			String t = getTitle();
			((java.awt.Frame) w).setTitle(t == null ? getWindowTitle() : getWindowTitle() + " - " + t); //$NON-NLS-1$
		}
	}

	/**
	 * @return true while a document is open and its pages are laid out
	 */
	public boolean isReady() {
		return ready && document != null;
	}

	/**
	 * Re-reads the pages of the shown document, for example after pages were added or removed.
	 */
	public void refreshDocument() {
		if (document == null)
			return;
		int page = currentPage;
		setDocumentInternal(document, true);
		if (page > 0)
			goToPage(Math.min(page, getPageCount()));
	}

	// ------------------------------------------------------------------ pages

	public int getPageCount() {
		return document == null ? 0 : document.getPageCount();
	}

	public int getDocumentPageCount() {
		return getPageCount();
	}

	/**
	 * @return the 1-based number of the current page, 0 when no document is open
	 */
	public int getPageNumber() {
		return currentPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getCurrentPageNumber() {
		return currentPage;
	}

	/**
	 * @return the 0-based index of the current page, -1 when no document is open
	 */
	public int getCurrentPageIndex() {
		return currentPage - 1;
	}

	/**
	 * Moves to the given 1-based page number and shows its top.
	 */
	public void goToPage(int pageNumber) {
		if (document == null || getPageCount() == 0)
			return;
		pageNumber = Math.max(1, Math.min(pageNumber, getPageCount()));
		recordView();
		showPage(pageNumber, true);
	}

	/**
	 * Moves to the next page (or spread in the facing modes).
	 */
	public void advance() {
		goToPage(currentPage + (isFacing() ? 2 : 1));
	}

	private void goBackward() {
		goToPage(currentPage - (isFacing() ? 2 : 1));
	}

	private boolean isFacing() {
		return layoutMode == MODE_FACING || layoutMode == MODE_FACING_CONTINUOUS || layoutMode == MODE_COVER || layoutMode == MODE_COVER_CONTINUOUS;
	}

	private void showPage(int pageNumber, boolean byUser) {
		int index = pageNumber - 1;
		validateView();
		pageLayout.arrangePages(this, index);
		validateView();
		pageLayout.layoutPage(this, index, 0, 0);
		setCurrentPage(pageNumber, byUser);
	}

	/**
	 * Lays out the page area now, so that page positions and scroll ranges are up to date before
	 * the view is moved.
	 */
	private void validateView() {
		mainWindow.getContentPane().invalidate();
		mainWindow.invalidate();
		scrollPane.getViewport().invalidate();
		scrollPane.invalidate();
		// lays out the whole viewer when it has not been laid out yet (or its size changed)
		validate();
		scrollPane.validate();
	}

	private void setCurrentPage(int pageNumber, boolean byUser) {
		if (pageNumber == currentPage && byUser == false)
			return;
		boolean changed = pageNumber != currentPage;
		currentPage = pageNumber;
		updateControls();
		if (changed) {
			onPageChanged(pageNumber - 1);
			// the pan and zoom window shows the current page
			NavigatorOverlay navigator = ClientProperties.getPageModel(this);
			if (navigator != null)
				navigator.updatePage(getPageView(pageNumber));
			for (ViewerListener l : new Vector<ViewerListener>(viewerListeners))
				l.onPageChanged(this, byUser);
		}
	}

	/**
	 * Called when the current page changed.
	 *
	 * @param pageIndex 0-based index of the new current page
	 */
	protected void onPageChanged(int pageIndex) {
		if (zoomMode != ZOOM_FIXED && pageLayout instanceof SinglePageLayout)
			applyZoom();
	}

	private void updateCurrentPageFromScroll() {
		if (document == null || getPageCount() == 0 || mainWindow.getContentPane().getComponentCount() == 0)
			return;
		Rectangle view = scrollPane.getViewport().getViewRect();
		int page = pageLayout.getPageOffset(this, view.y + view.height / 3);
		// the layouts give the first page of the row or pair in view: a current page shown beside
		// it stays
		PageView shown = getPageView(currentPage);
		if (page >= 1 && page <= getPageCount() && page != currentPage
				&& !(shown != null && shown.isVisible() && shown.getY() == getPageView(page).getY()))
			setCurrentPage(page, true);
	}

	/**
	 * @param pageNumber 1-based page number
	 * @return the page view of that page, or null when there is no such page
	 */
	public PageView getPageView(int pageNumber) {
		Container content = mainWindow.getContentPane();
		if (pageNumber < 1 || pageNumber > content.getComponentCount())
			return null;
		return (PageView) content.getComponent(pageNumber - 1);
	}

	/**
	 * @param pageNumber 1-based page number
	 */
	public PageView getPageComponent(int pageNumber) {
		return getPageView(pageNumber);
	}

	/**
	 * Finds the page under a point given in the coordinates of the page area (overlay).
	 *
	 * @return the 0-based index of the page, or -1 when the point is between pages
	 */
	public int pageIndexAt(int x, int y) {
		Container content = mainWindow.getContentPane();
		Point p = SwingUtilities.convertPoint(overlay, x, y, content);
		for (int i = 0; i < content.getComponentCount(); i++) {
			Component c = content.getComponent(i);
			if (c.isVisible() && c.getBounds().contains(p))
				return i;
		}
		return -1;
	}

	public int getPageIndexAt(int x, int y) {
		return pageIndexAt(x, y);
	}

	/**
	 * Scrolls so that the given point of a page is visible.
	 *
	 * @param pageNumber 1-based page number
	 * @param x x in unzoomed page pixels from the page's left edge
	 * @param y y in unzoomed page pixels from the page's top edge
	 * @param centred true to put the point in the middle of the view
	 */
	public void scrollToPoint(int pageNumber, int x, int y, boolean centred) {
		if (document == null || pageNumber < 1 || pageNumber > getPageCount())
			return;
		recordView();
		validateView();
		pageLayout.arrangePages(this, pageNumber - 1);
		validateView();
		pageLayout.layoutPageAligned(this, pageNumber - 1, x, y, centred);
		setCurrentPage(pageNumber, true);
	}

	public void scrollTo(int pageNumber, int x, int y, boolean centred) {
		scrollToPoint(pageNumber, x, y, centred);
	}

	// ------------------------------------------------------------------ layout

	/**
	 * @return the page layout arranging the page views
	 */
	public AbstractPageLayout getPageLayout() {
		return pageLayout;
	}

	/**
	 * Overridden so that layouts and tools reach the page views through
	 * {@code getRootPane().getContentPane()}: this is the inner root pane of the page area.
	 */
	@Override
	public JRootPane getRootPane() {
		return mainWindow;
	}

	/**
	 * @return the root pane of the window that holds this viewer
	 */
	public JRootPane getHostRootPane() {
		return SwingUtilities.getRootPane(this);
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	public JScrollPane getPageScrollPane() {
		return scrollPane;
	}

	public OverlayPanel getOverlay() {
		return overlay;
	}

	/**
	 * @return the layout mode, one of the MODE_ constants
	 */
	public int getPageMode() {
		return layoutMode;
	}

	public int getLayoutMode() {
		return layoutMode;
	}

	public int getViewMode() {
		return layoutMode;
	}

	public int getPageLayoutValue() {
		return layoutMode;
	}

	/**
	 * The scroll mode is the layout mode: continuous layouts scroll through all pages, the others
	 * page by page.
	 */
	public int getScrollMode() {
		return layoutMode;
	}

	public void setScrollMode(int mode) {
		if (mode != layoutMode)
			setPageMode(mode);
	}

	public void setPageLayout(int mode) {
		setPageMode(mode);
	}

	/**
	 * Changes the layout mode (one of the MODE_ constants), keeping the current page.
	 */
	public void setPageMode(int mode) {
		if (mode < MODE_CONTINUOUS || mode > MODE_COVER_CONTINUOUS)
			throw new IllegalArgumentException("Invalid page mode: " + mode); //$NON-NLS-1$
		layoutMode = mode;
		pageLayout = createPageLayout(mode);
		mainWindow.getContentPane().setLayout(createContentLayout(mode));
		for (int i = 0; i < mainWindow.getContentPane().getComponentCount(); i++)
			mainWindow.getContentPane().getComponent(i).setVisible(!(pageLayout instanceof FacingPageMode));
		// the pages move under the old scroll position, which may then fall on another page
		int page = currentPage;
		applyZoom();
		if (page > 0)
			showPage(page, false);
		for (ViewerListener l : new Vector<ViewerListener>(viewerListeners))
			l.onLayoutChanged(this);
	}

	/**
	 * @return the number of pages shown side by side
	 */
	public int getPagesAcross() {
		return isFacing() || layoutMode == MODE_COVER || layoutMode == MODE_COVER_CONTINUOUS ? 2 : 1;
	}

	private static AbstractPageLayout createPageLayout(int mode) {
		switch (mode) {
		case MODE_SINGLE_PAGE:
			return new SinglePageLayout();
		case MODE_FACING:
		case MODE_COVER:
			return new FacingPageMode();
		case MODE_FACING_CONTINUOUS:
			return new FacingPageLayout();
		case MODE_COVER_CONTINUOUS:
			return new CoverPageLayout();
		default:
			return new SinglePageMode();
		}
	}

	private static LayoutManager createContentLayout(int mode) {
		switch (mode) {
		case MODE_SINGLE_PAGE:
			return new CardStackLayout(PAGE_GAP, PAGE_GAP);
		case MODE_FACING:
			return new PairLayout2(PAGE_GAP, PAGE_GAP);
		case MODE_COVER:
			return new CenteredPairLayout(PAGE_GAP, PAGE_GAP);
		case MODE_FACING_CONTINUOUS:
			return new PairLayout(PAGE_GAP, PAGE_GAP);
		case MODE_COVER_CONTINUOUS:
			return new CoverPairLayout(PAGE_GAP, PAGE_GAP);
		default:
			return new SpacedColumnLayout(SwingConstants.CENTER, PAGE_GAP, PAGE_GAP);
		}
	}

	// ------------------------------------------------------------------ zoom and rotation

	/**
	 * @return the zoom in percent
	 */
	public double getZoom() {
		return zoom;
	}

	public double getScale() {
		return zoom;
	}

	public double getZoomPercent() {
		return zoom;
	}

	/**
	 * @return the scale of the screen device the viewer is shown on (1.0, or 2.0 on a HiDPI screen)
	 */
	public double getDeviceScale() {
		java.awt.GraphicsConfiguration gc = getGraphicsConfiguration();
		if (gc == null) {
			if (java.awt.GraphicsEnvironment.isHeadless())
				return 1.0;
			gc = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		}
		return gc.getDefaultTransform().getScaleX();
	}

	/**
	 * @return the zoom mode, one of the ZOOM_ constants
	 */
	public int getZoomMode() {
		return zoomMode;
	}

	public int getFitMode() {
		return zoomMode;
	}

	/**
	 * Sets a fixed zoom, in percent.
	 */
	public void setZoom(double percent) {
		if (percent <= 0)
			throw new IllegalArgumentException("Invalid zoom: " + percent); //$NON-NLS-1$
		zoom = percent;
		setZoom(ZOOM_FIXED, false);
	}

	/**
	 * Sets the zoom mode (one of the ZOOM_ constants).
	 *
	 * @param modeOnly true to only record the mode, so that the layout computes zooms for it,
	 *                 false to also apply it to the pages
	 */
	public void setZoom(int mode, boolean modeOnly) {
		zoomMode = mode;
		if (modeOnly)
			return;
		// the pages grow or shrink under the old scroll position, which may then fall on another page
		int page = currentPage;
		applyZoom();
		if (page > 0)
			showPage(page, false);
	}

	/**
	 * Sets the zoom mode (one of the ZOOM_ constants) and applies it.
	 */
	public void setZoomMode(int mode) {
		setZoom(mode, false);
	}

	/**
	 * Zooms so the given area of the page area fills the view.
	 *
	 * @param rect area in the current coordinates of the page area
	 */
	public void zoomToRect(Rectangle2D rect) {
		if (rect == null || rect.getWidth() <= 0 || rect.getHeight() <= 0 || document == null)
			return;
		Dimension extent = scrollPane.getViewport().getExtentSize();
		double factor = Math.min(extent.width / rect.getWidth(), extent.height / rect.getHeight());
		// only the page grows, not the margin around it nor the gaps between the pages: the middle
		// of the area is taken on its page and put in the middle of the view
		int index = pageIndexAt((int) rect.getCenterX(), (int) rect.getCenterY());
		PageView page = getPageView(index >= 0 ? index + 1 : currentPage);
		Point middle = SwingUtilities.convertPoint(overlay, (int) rect.getCenterX(), (int) rect.getCenterY(), page);
		setZoom(zoom * factor);
		extent = scrollPane.getViewport().getExtentSize();
		middle = SwingUtilities.convertPoint(page, (int) (middle.x * factor), (int) (middle.y * factor), mainWindow);
		Dimension size = mainWindow.getPreferredSize();
		int x = Math.max(0, Math.min(middle.x - extent.width / 2, size.width - extent.width));
		int y = Math.max(0, Math.min(middle.y - extent.height / 2, size.height - extent.height));
		scrollPane.getViewport().setViewPosition(new Point(x, y));
	}

	private void zoomStep(int direction) {
		double next = zoom;
		if (direction > 0) {
			for (double z : ZOOM_STEPS) {
				if (z > zoom + 0.05) {
					next = z;
					break;
				}
			}
		} else {
			for (int i = ZOOM_STEPS.length - 1; i >= 0; i--) {
				if (ZOOM_STEPS[i] < zoom - 0.05) {
					next = ZOOM_STEPS[i];
					break;
				}
			}
		}
		setZoom(next);
	}

	/**
	 * Applies the current zoom (or fit) to all page views and lays them out again.
	 */
	protected void applyZoom() {
		double old = zoom;
		if (document != null && zoomMode != ZOOM_FIXED && mainWindow.getContentPane().getComponentCount() > 0) {
			int index = Math.max(0, currentPage - 1);
			double fit = pageLayout.getPageZoom(this, index);
			if (fit > 0)
				zoom = fit;
		}
		Container content = mainWindow.getContentPane();
		for (int i = 0; i < content.getComponentCount(); i++) {
			if (content.getComponent(i) instanceof PageView)
				((PageView) content.getComponent(i)).setScale(zoom / 100.0);
		}
		validateView();
		repaint();
		updateControls();
		if (old != zoom) {
			firePropertyChange("windowScale", old, zoom); //$NON-NLS-1$
			for (ViewerListener l : new Vector<ViewerListener>(viewerListeners))
				l.onZoomChanged(this);
		}
	}

	/**
	 * @return the rotation of the view in degrees (0, 90, 180 or 270)
	 */
	public int getViewRotation() {
		return viewRotation;
	}

	public double getRotation() {
		return viewRotation;
	}

	public int getPageRotation() {
		return viewRotation;
	}

	/**
	 * Rotates the view of all pages to the given angle in degrees.
	 */
	public void setViewRotation(int degrees) {
		viewRotation = ((degrees % 360) + 360) % 360;
		// the pages change size under the old scroll position, which may then fall on another page
		int page = currentPage;
		Container content = mainWindow.getContentPane();
		for (int i = 0; i < content.getComponentCount(); i++) {
			if (content.getComponent(i) instanceof PageView)
				((PageView) content.getComponent(i)).rotate(viewRotation);
		}
		applyZoom();
		if (page > 0)
			showPage(page, false);
	}

	/**
	 * @return the text selection tool, created on first use
	 */
	public TextSelectionTool getTextSelectionTool() {
		if (textSelectionTool == null)
			textSelectionTool = new TextSelectionTool(this);
		return textSelectionTool;
	}

	/**
	 * @return the selected annotations of this viewer
	 */
	public AnnotationSelection getAnnotationSelection() {
		return annotationSelection;
	}

	/**
	 * @return the selected annotations of this viewer (same as getAnnotationSelection)
	 */
	public AnnotationSelection getSelectionManager() {
		return getAnnotationSelection();
	}

	/**
	 * @return the selection of the annotations shown by this viewer (same as
	 *         getAnnotationSelection; the annotating viewer returns its selection controller)
	 */
	public AnnotationSelection getSidebar() {
		return getAnnotationSelection();
	}

	/**
	 * @return the panel holding the page views
	 */
	public DocumentPanel getContentPanel() {
		return (DocumentPanel) mainWindow.getContentPane();
	}

	/**
	 * @return the viewer's context menus
	 */
	public ViewerContextMenus getContextMenus() {
		return contextMenus;
	}

	/**
	 * @return the number of page views, one per page of the document
	 */
	public int getPageViewCount() {
		return mainWindow.getContentPane().getComponentCount();
	}

	public ZoomTool getZoomTool() {
		if (zoomTool == null)
			zoomTool = new ZoomTool();
		return zoomTool;
	}

	/**
	 * @return the loupe, created on first use
	 */
	public LoupeTool getLoupeTool() {
		if (loupeTool == null)
			loupeTool = new LoupeTool();
		return loupeTool;
	}

	/**
	 * @return the snapshot tool, created on first use: the snapshot of the area dragged on a page
	 *         goes on the clipboard
	 */
	public SnapshotMagnifier getSnapshotTool() {
		if (snapshotTool == null)
			snapshotTool = new SnapshotMagnifier(new SnapshotListener() {
				@Override
				public void snapshotTaken(Component viewer, BufferedImage image) {
					viewer.getToolkit().getSystemClipboard().setContents(new ImageTransferable(image), null);
				}
			});
		return snapshotTool;
	}

	// ------------------------------------------------------------------ history

	private void recordView() {
		if (document == null || currentPage < 1)
			return;
		Point p = scrollPane.getViewport().getViewPosition();
		history.addEntry(new PageLocation(currentPage - 1, p.x, p.y, zoom, zoomMode, currentPage - 1));
		history.removeDuplicateCurrent();
	}

	public NavigationHistory getNavigationHistory() {
		return history;
	}

	/**
	 * Returns to the view shown before the last jump.
	 */
	public void goToPreviousView() {
		// ViewHistory's hasBack tells of newer entries and hasForward of older ones. The view
		// shown is recorded first, so goToNextView comes back to it.
		if (!history.hasBack())
			recordView();
		if (history.hasForward())
			restoreView(history.goBack());
	}

	/**
	 * Goes forward again to the view left by goToPreviousView.
	 */
	public void goToNextView() {
		if (history.hasBack())
			restoreView(history.goForward());
	}

	private void restoreView(PageLocation loc) {
		if (loc == null || document == null)
			return;
		zoomMode = loc.getZoom();
		zoom = loc.getScale();
		applyZoom();
		int page = Math.max(1, Math.min(loc.getPageIndex() + 1, getPageCount()));
		showPage(page, true);
		scrollPane.getViewport().setViewPosition(new Point(loc.getX(), loc.getY()));
	}

	/**
	 * Copies zoom, layout and scroll position of another viewer into this one.
	 */
	public void copyState(PdfViewerPanel source) {
		if (source == null || !syncEnabled)
			return;
		if (source.layoutMode != layoutMode)
			setPageMode(source.layoutMode);
		zoomMode = source.zoomMode;
		zoom = source.zoom;
		applyZoom();
		if (document != null && source.currentPage > 0 && source.currentPage <= getPageCount())
			showPage(source.currentPage, false);
		scrollPane.getViewport().setViewPosition(source.scrollPane.getViewport().getViewPosition());
	}

	/**
	 * Turns following of synchronised viewers (copyState) on or off.
	 */
	public void setFlag(boolean flag) {
		syncEnabled = flag;
	}

	/**
	 * Stores a client value under the given key, or under the viewer's own "Value" key when key is null.
	 */
	public void setValue(Object key, String value) {
		putClientProperty(key == null ? "Value" : key, value); //$NON-NLS-1$
	}

	/**
	 * Moves to the page with the given 0-based index.
	 */
	public void setIndex(int index) {
		goToPage(index + 1);
	}

	/**
	 * Ends the active drawing tool, if any, and returns to plain viewing.
	 */
	public void finish() {
		if (overlay.getTool() != null)
			overlay.getTool().detach();
		overlay.setTool((com.solvalio.pdf.ui.DrawingTool) null);
		overlay.setVisible(false);
	}

	/**
	 * Repaints the page area and brings the controls up to date.
	 */
	public void refresh() {
		updateControls();
		mainWindow.revalidate();
		mainWindow.repaint();
	}

	/**
	 * @return true when one of the page views holds a text selection
	 */
	public boolean hasSelection() {
		return getTextSelection() != null;
	}

	/**
	 * The source of the title of a bookmark added by the bookmark panes: the text selected in the
	 * pages (its getText is the title), or null when no text is selected and the bookmark gets a
	 * default title.
	 */
	public TextSelection getTitleField() {
		return getTextSelection();
	}

	/**
	 * @return the last text selection made on any page, or null
	 */
	public TextSelection getTextSelection() {
		Container content = mainWindow.getContentPane();
		for (int i = 0; i < content.getComponentCount(); i++) {
			if (content.getComponent(i) instanceof PageView) {
				TextSelection sel = ((PageView) content.getComponent(i)).getLastSelection();
				if (sel != null)
					return sel;
			}
		}
		return null;
	}

	/**
	 * @return the document whose permissions decide what may be changed, or null
	 */
	public IPDFDocument getPermissions() {
		return document;
	}

	public String getEscapeExemptToolName() {
		return escapeExemptToolName;
	}

	public void setEscapeExemptToolName(String name) {
		escapeExemptToolName = name;
	}

	/**
	 * Called when the document changed: pages added or removed rebuild the page views, other
	 * changes repaint the page concerned. The listener set with
	 * ClientProperties.setDocumentListener is told as well.
	 */
	@Override
	public void documentChanged(DocumentEvent event) {
		if (document != null) {
			if (getPageViewCount() != document.getPageCount())
				refreshDocument();
			else if (event != null && event.getPageIndex() >= 0)
				refreshPage(event.getPageIndex());
			else
				refresh();
		}
		IDocumentListener forward = ClientProperties.getDocumentListener(this);
		if (forward != null && forward != this)
			forward.documentChanged(event);
	}

	// ------------------------------------------------------------------ destinations and actions

	/**
	 * Captures the current view as a destination: the current page, the top-left corner of the
	 * visible area on it (in page units from the page's top-left) and the zoom.
	 *
	 * @return the destination, or null when no document is open
	 */
	public GotoAction captureViewState() {
		if (document == null || currentPage < 1)
			return null;
		PageView pv = getPageView(currentPage);
		Rectangle view = scrollPane.getViewport().getViewRect();
		Point origin = SwingUtilities.convertPoint(pv.getParent(), pv.getX(), pv.getY(), mainWindow);
		double eff = pv.getEffectiveScale();
		int left = (int) Math.max(0, (view.x - origin.x) / eff);
		int top = (int) Math.max(0, (view.y - origin.y) / eff);
		GotoAction action = new GotoAction(pv.getShownPage(), left, top, zoom / 100.0);
		if (zoomMode == ZOOM_FIT_PAGE)
			action.setZoomType(GotoAction.ZOOM_FIT_PAGE);
		else if (zoomMode == ZOOM_FIT_WIDTH)
			action.setZoomType(GotoAction.ZOOM_FIT_WIDTH);
		return action;
	}

	public GotoAction createGotoAction() {
		return captureViewState();
	}

	/**
	 * @return the target given to a new bookmark when none is chosen: the current view (see
	 *         captureViewState)
	 */
	public Action2 getDefaultTarget() {
		return captureViewState();
	}

	/**
	 * @return the current view as a destination (see captureViewState)
	 */
	public Action2 getPdfPage() {
		return captureViewState();
	}

	/**
	 * Shows the page, position and zoom of a destination.
	 */
	public void showDestination(GotoAction action) {
		if (action == null || document == null)
			return;
		IPDFPage page = action.getPage();
		int left = action.getLeft();
		int top = action.getTop();
		if (page == null && action.getDestination() != null && document instanceof PDFDocumentBase) {
			try {
				PageCoordinates pc = ((PDFDocumentBase) document).getNamedDestination(action.getDestination());
				if (pc == null)
					return;
				// the fit, left, top and zoom of the named destination, as a go-to action has them
				action = new GotoAction(pc.getPage());
				com.solvalio.pdf.action.ActionUtil.applyDestinationFit(action, pc);
				page = pc.getPage();
				left = action.getLeft();
				top = action.getTop();
			} catch (PDFException e) {
				showError(e.getMessage(), e);
				return;
			}
		}
		if (page == null)
			return;
		switch (action.getZoomType()) {
		case GotoAction.ZOOM_FIT_PAGE:
			setZoomMode(ZOOM_FIT_PAGE);
			break;
		case GotoAction.ZOOM_FIT_WIDTH:
			setZoomMode(ZOOM_FIT_WIDTH);
			break;
		case GotoAction.ZOOM_CUSTOM:
			if (action.getZoom() > 0)
				setZoom(action.getZoom() * 100.0);
			break;
		default:
			break;
		}
		scrollToPoint(page.getPageIndex() + 1, left, top, false);
		// the destination's left and top at the top left of the view, not only in view
		pageLayout.layoutPage(this, page.getPageIndex(), left, top);
	}

	/**
	 * Jumps to a destination (as from the destinations pane), keeping the view left in the view
	 * history so goToPreviousView returns to it.
	 */
	public void navigate(GotoAction action) {
		recordView();
		showDestination(action);
	}

	/**
	 * Performs a document action: a go-to action shows its destination, a URI action opens the
	 * link in the system browser, a reset-form action resets the form fields it names.
	 */
	public void performAction(Action2 action) {
		if (action instanceof GotoAction) {
			showDestination((GotoAction) action);
		} else if (action instanceof UriAction) {
			String uri = ((UriAction) action).getUri();
			try {
				if (uri.matches("(?i)(https?|ftp|mailto):.*") && java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) //$NON-NLS-1$
					java.awt.Desktop.getDesktop().browse(new java.net.URI(uri));
				else
					showError("Cannot open link: " + uri, null); //$NON-NLS-1$
			} catch (Exception e) {
				showError(e.getMessage(), e);
			}
		} else if (action instanceof com.solvalio.pdf.actions.SubmitFormAction) {
			submitForm((com.solvalio.pdf.actions.SubmitFormAction) action);
		} else if (action instanceof com.solvalio.pdf.actions.ResetFormAction && document != null && document.getAcroForm() instanceof com.solvalio.pdf.form.field.AcroForm) {
			// Flags bit 1 set: the listed fields are kept and all others reset
			java.util.List<String> names = ((com.solvalio.pdf.actions.ResetFormAction) action).getFieldNames();
			try {
				((com.solvalio.pdf.form.field.AcroForm) document.getAcroForm()).resetFields(names == null ? null : com.solvalio.pdf.action.ActionUtil.toPdfArray(names), (((com.solvalio.pdf.actions.ResetFormAction) action).getFlags() & 1) != 0);
			} catch (PDFException e) {
				showError(e.getMessage(), e);
			}
			repaint();
		}
	}

	/**
	 * Submits the document's form as the action asks, through FormSubmitter: the whole document
	 * is sent when the action asks for PDF, mail goes through the mail handler, an FDF or XFDF
	 * answer of the server is imported into the form. A failure is shown to the user.
	 */
	private void submitForm(com.solvalio.pdf.actions.SubmitFormAction action) {
		if (document == null || document.getAcroForm() == null) {
			return;
		}
		final com.solvalio.pdf.form.FormData form = document.getAcroForm();
		com.solvalio.pdf.form.field.FormSubmitter.SubmitCallback callback = new com.solvalio.pdf.form.field.FormSubmitter.SubmitCallback() {
			@Override
			public void writeData(java.io.OutputStream os) throws java.io.IOException, PDFException {
				if (!(document instanceof com.solvalio.graphics.ProcessDocument)) {
					throw new PDFException("Document cannot be written."); //$NON-NLS-1$
				}
				((com.solvalio.graphics.ProcessDocument) document).saveDocument(os);
			}

			@Override
			public void handleResponse(int respCode, String contentType, java.io.InputStream is) throws PDFException {
				String type = contentType == null ? "" : contentType.toLowerCase(); //$NON-NLS-1$
				if (type.startsWith(com.solvalio.pdf.form.field.FormSubmitter.FDF_MIME_TYPE)) {
					form.importFdf(is);
				} else if (type.startsWith(com.solvalio.pdf.form.field.FormSubmitter.XFDF_MIME_TYPE)
						&& form instanceof com.solvalio.pdf.form.field.AcroForm) {
					((com.solvalio.pdf.form.field.AcroForm) form).importXfdf(is);
				}
				repaint();
			}

			@Override
			public boolean hasEmptyRequiredFields() {
				// isReadOnly() reads the spec's Required flag (Ff value 2); such a field counts as empty while its value (V) is missing or blank
				for (com.solvalio.pdf.form.AcroFormField f : form.getFieldList()) {
					if (f.isReadOnly() && f instanceof com.solvalio.pdf.form.field.FormField) {
						try {
							com.solvalio.pdf.objects.PdfObject v = ((com.solvalio.pdf.form.field.FormField) f).getDict().getResolved("V"); //$NON-NLS-1$
							if (v == null || v.getText() == null || v.getText().trim().isEmpty()) {
								return true;
							}
						} catch (PDFException e) {
							return true;
						}
					}
				}
				return false;
			}
		};
		try {
			com.solvalio.pdf.form.field.FormSubmitter.submit(action, form, callback, mailHandler, getAppTitle());
		} catch (PDFException e) {
			showError(e.getMessage(), e);
		}
	}

	/**
	 * Performs the given action (see performAction).
	 */
	@Override
	public void visit(Action2 action) {
		performAction(action);
	}

	// ------------------------------------------------------------------ annotations

	/**
	 * Shows the page of an annotation with the annotation in the middle of the view.
	 */
	public void scrollToAnnotation(Annotation annotation) {
		if (!(annotation instanceof PdfAnnotation) || document == null)
			return;
		PdfAnnotation a = (PdfAnnotation) annotation;
		int pageIndex = a.getPageIndex();
		if (pageIndex < 0 || pageIndex >= getPageCount())
			return;
		IPDFPage page = document.getIPage(pageIndex);
		Rectangle2D b = a.getBounds();
		int x = b == null ? 0 : (int) (b.getCenterX() - page.getDisplayX());
		int y = b == null ? 0 : (int) (b.getCenterY() - page.getDisplayY());
		scrollToPoint(pageIndex + 1, x, y, true);
	}

	/**
	 * Shows an annotation and makes it the selected one.
	 */
	public void selectAnnotation(PdfAnnotation annotation) {
		scrollToAnnotation(annotation);
		getAnnotationList().selectAnnotation(wrapperOf(annotation));
	}

	/**
	 * Called when an annotation was picked in a side panel: it is shown and selected.
	 */
	public void onAnnotationSelected(Annotation annotation) {
		if (annotation instanceof PdfAnnotation)
			selectAnnotation((PdfAnnotation) annotation);
	}

	/**
	 * Called when an annotation got the focus in a side panel: it is shown without changing the
	 * selection.
	 */
	public void onAnnotationFocused(Annotation annotation) {
		scrollToAnnotation(annotation);
	}

	/**
	 * Adds an annotation picked in a side panel to the selection.
	 */
	public void addSelectedAnnotation(Annotation annotation) {
		getAnnotationList().addAnnotation(wrapperOf(annotation));
	}

	/**
	 * Removes an annotation deselected in a side panel from the selection.
	 */
	public void removeSelectedAnnotation(Annotation annotation) {
		getAnnotationList().removeAnnotation(wrapperOf(annotation));
	}

	/** The component of an annotation on its page, as the annotation list selects it (or null). */
	private static com.solvalio.pdf.annotations.AnnotationWrapper wrapperOf(Annotation annotation) {
		return annotation != null && annotation.getComponent() instanceof com.solvalio.pdf.annotations.AnnotationWrapper
				? (com.solvalio.pdf.annotations.AnnotationWrapper) annotation.getComponent() : null;
	}

	/**
	 * @return the viewer's selection of annotation components (the selection the comments and
	 *         signatures panes and the redaction tool work on), created on first use
	 */
	public AnnotationList getAnnotationList() {
		if (annotationList == null)
			annotationList = new AnnotationSelectionManager(this);
		return annotationList;
	}

	public void setAnnotationList(AnnotationList list) {
		annotationList = list;
	}

	/**
	 * @return the current view as a destination (see captureViewState)
	 */
	public GotoAction getCurrentDestination() {
		return captureViewState();
	}

	/**
	 * @return whether the pages are repainted after each change
	 */
	public boolean isAutoRepaint() {
		return autoRepaint;
	}

	/**
	 * Turns the repainting after each change on or off, e.g. while a batch of edits runs. Turning
	 * it on again repaints the viewer once.
	 */
	public void setAutoRepaint(boolean autoRepaint) {
		boolean resumed = autoRepaint && !this.autoRepaint;
		this.autoRepaint = autoRepaint;
		if (resumed) {
			revalidate();
			repaint();
		}
	}

	/**
	 * Repaints one page, for example after its content or annotations changed.
	 *
	 * @param pageIndex 0-based page index
	 */
	public void refreshPage(int pageIndex) {
		PageView pv = getPageView(pageIndex + 1);
		if (pv == null)
			return;
		pv.revalidate();
		pv.repaint();
	}

	/**
	 * @return whether new page views allow editing of their annotations and fields
	 */
	protected boolean getPageOptions() {
		return editingAllowed;
	}

	// ------------------------------------------------------------------ errors

	/**
	 * Shows an error message to the user.
	 */
	public void showError(String message, Throwable cause) {
		String text = message != null ? message : cause != null ? String.valueOf(cause) : ""; //$NON-NLS-1$
		JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this), text, getWindowTitle(), JOptionPane.ERROR_MESSAGE);
	}

	public void showErrorDialog(String message, Throwable cause) {
		showError(message, cause);
	}

	public void reportError(String message, Throwable cause) {
		showError(message, cause);
	}

	/**
	 * Tells the user that the document's permissions do not allow the change.
	 */
	public void showPermissionWarning() {
		showError(PermissionChecks.formatInsufficientPermissions(Messages.bundle.getMessage("ModifyDocument")), null); //$NON-NLS-1$
	}

	/**
	 * Tells the user that the command needs an open document.
	 */
	public void showNoDocumentError() {
		showError(Messages.bundle.getMessage("NoDocumentLoaded"), null); //$NON-NLS-1$
	}

	// ------------------------------------------------------------------ printing

	/**
	 * Prints the document with the given settings through the document's own print path.
	 */
	public void print(PrintSettings settings) throws com.solvalio.pdf.PDFPermissionException, PrinterException {
		if (document == null)
			return;
		document.print(settings);
	}

	// ------------------------------------------------------------------ toolbar and panels

	public ViewerToolBar getToolbar() {
		return toolbar;
	}

	/**
	 * @return the bar holding the page number field and zoom combo box
	 */
	public ViewerToolBar getStatusBar() {
		return toolbar;
	}

	/**
	 * @return the bar holding the zoom, loupe and pan and zoom buttons
	 */
	public ViewerToolBar getZoomToolbar() {
		return toolbar;
	}

	public ToolsToolBar getSelectionToolbar() {
		return toolsToolbar;
	}

	/**
	 * @return the comments panel installed by the host, or null
	 */
	public BasePanel getCommentsPanel() {
		return getSidePane(BasePanel.COMMENTS_TITLE);
	}

	/**
	 * Installs a side panel of the viewer under its title (one of BasePanel's _TITLE constants),
	 * so the pane tool bars can show it.
	 */
	public void setSidePane(String title, BasePanel pane) {
		if (pane == null)
			sidePanes.remove(title);
		else
			sidePanes.put(title, pane);
	}

	/**
	 * @return the side panel installed under the title, or null
	 */
	public BasePanel getSidePane(String title) {
		return sidePanes.get(title);
	}

	/**
	 * Shows the pages with inverted colors (or normal colors again).
	 */
	public void setInvertColors(boolean invert) {
		invertColors = invert;
		Container content = mainWindow.getContentPane();
		for (int i = 0; i < content.getComponentCount(); i++) {
			if (content.getComponent(i) instanceof PageView)
				((PageView) content.getComponent(i)).setInvertColors(invert);
		}
		repaint();
	}

	/**
	 * @return true when the pages are shown with inverted colors
	 */
	public boolean isInvertColors() {
		return invertColors;
	}

	/**
	 * @return true when the viewer is in touch mode (larger hit areas for touch input)
	 */
	public boolean isTouchMode() {
		return ClientProperties.isTouchMode(this);
	}

	/**
	 * Switches touch mode on or off.
	 */
	public void setTouchMode(boolean touchMode) {
		ClientProperties.setTouchMode(this, touchMode);
		repaint();
	}

	/**
	 * Asks for a text and searches the document for it (ignoring case), starting at the current
	 * page: the hits are marked on the pages and the viewer goes to the first page with a hit.
	 */
	public void showSearch() {
		String text = JOptionPane.showInputDialog(this, Messages.bundle.getString("Search"), lastSearch); //$NON-NLS-1$
		if (text != null && text.length() > 0) {
			lastSearch = text;
			search(Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
		}
	}

	/**
	 * Opens the search window, which lists the matches of a text in all pages and goes to the
	 * one picked.
	 */
	public void showAdvancedSearch() {
		if (searchDialog == null)
			searchDialog = new SearchDialog2(SwingUtilities.getWindowAncestor(this), this);
		searchDialog.open(this);
	}

	/**
	 * Marks the matches of the pattern on every page and goes to the first page with a match,
	 * starting at the current page and wrapping around.
	 * 
	 * @return the number of matches in the document
	 */
	public int search(Pattern pattern) {
		if (document == null)
			return 0;
		int count = getPageCount();
		int firstHitPage = 0;
		int hits = 0;
		for (int i = 0; i < count; i++) {
			int pageNumber = (Math.max(currentPage, 1) - 1 + i) % count + 1;
			PageView pv = getPageView(pageNumber);
			if (pv == null || !(pv.getPdfPage() instanceof BasePage))
				continue;
			try {
				Vector<TextPosition> found = ((BasePage) pv.getPdfPage()).findTextByPattern(pattern);
				pv.setSelections(found.size() > 0 ? found : null);
				if (found.size() > 0) {
					hits += found.size();
					if (firstHitPage == 0)
						firstHitPage = pageNumber;
				}
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
		}
		if (firstHitPage > 0)
			goToPage(firstHitPage);
		repaint();
		return hits;
	}

	public BasePanel getPagesPane() {
		ensureSidePanes();
		return getSidePane(BasePanel.PAGES_TITLE);
	}

	public BasePanel getBookmarksPane() {
		ensureSidePanes();
		return getSidePane(BasePanel.BOOKMARKS_TITLE);
	}

	public BasePanel getAttachmentsPane() {
		ensureSidePanes();
		return getSidePane(BasePanel.ATTACHMENTS_TITLE);
	}

	public BasePanel getSignaturesPane() {
		ensureSidePanes();
		return getSidePane(BasePanel.SIGNATURES_TITLE);
	}

	public BasePanel getLayersPane() {
		ensureSidePanes();
		return getSidePane(BasePanel.LAYERS_TITLE);
	}

	public BasePanel getTagsPane() {
		ensureSidePanes();
		return getSidePane(BasePanel.TAGS_TITLE);
	}

	public BasePanel getDestinationsPane() {
		ensureSidePanes();
		return getSidePane(BasePanel.DESTINATIONS_TITLE);
	}

	public BasePanel getPageContentPane() {
		ensureSidePanes();
		return getSidePane(BasePanel.CONTENT_TITLE);
	}

	public BasePanel getSecurityPane() {
		ensureSidePanes();
		return getSidePane(BasePanel.SECURITY_TITLE);
	}

	public Object getPageContainer() {
		return pageContainer;
	}

	public Object getAnnotationLayer() {
		return annotationLayer;
	}

	public Object getAnnotationHandler() {
		return annotationHandler;
	}

	public com.solvalio.pdf.IWindowHandler getWindowHandler() {
		return windowHandler;
	}

	public void setWindowHandler(com.solvalio.pdf.IWindowHandler windowHandler) {
		this.windowHandler = windowHandler;
	}

	public ExtendedFileActionHandler getMailHandler() {
		return mailHandler;
	}

	public void setMailHandler(ExtendedFileActionHandler mailHandler) {
		this.mailHandler = mailHandler;
	}

	public Object getSelectionListener() {
		return selectionListener;
	}

	public Object getFooterBar() {
		return footerBar;
	}

	public boolean isSidePanelVisible() {
		return leftPanelVisible;
	}

	public void setLeftPanelVisible(boolean visible) {
		leftPanelVisible = visible;
		showSideCards(visible);
	}

	public void setLeftPanesOpen(boolean open) {
		leftPanelVisible = open;
		showSideCards(open);
		if (!open && leftPaneToolBar != null)
			leftPaneToolBar.selectButton(null);
	}

	private void showSideCards(boolean visible) {
		if (sideCardPanel != null && sideCardPanel.isVisible() != visible) {
			sideCardPanel.setVisible(visible);
			revalidate();
			repaint();
		}
	}

	public void setRightPanelVisible(boolean visible) {
		rightPanelVisible = visible;
	}

	public void setRightPanesOpen(boolean open) {
		rightPanelVisible = open;
	}

	public boolean isRightPanelVisible() {
		return rightPanelVisible;
	}

	public boolean isLinkDetectionEnabled() {
		return linkDetectionEnabled;
	}

	public void setLinkDetectionEnabled(boolean enabled) {
		linkDetectionEnabled = enabled;
	}

	public boolean isFocusFrameShown() {
		return focusFrameShown;
	}

	public void setFocusFrameShown(boolean shown) {
		focusFrameShown = shown;
	}

	public boolean isEditingAllowed() {
		return editingAllowed;
	}

	public boolean isAnnotationsEditable() {
		return editingAllowed;
	}

	public void setEditingAllowed(boolean allowed) {
		editingAllowed = allowed;
	}

	public boolean isRenderComments() {
		return renderComments;
	}

	public void setRenderComments(boolean render) {
		renderComments = render;
		refresh();
	}

	/**
	 * @return the form of the shown document, or null
	 */
	public Object getForm() {
		return document == null ? null : document.getAcroForm();
	}

	public int getDpi() {
		return dpi;
	}

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Marks the viewer as the active one of its window.
	 */
	public void setActive(boolean active) {
		this.active = active;
		if (active)
			requestFocusInWindow();
	}

	// ------------------------------------------------------------------ listeners and actions

	public void addViewerListener(ViewerListener listener) {
		if (listener != null && !viewerListeners.contains(listener))
			viewerListeners.add(listener);
	}

	public void removeViewerListener(ViewerListener listener) {
		viewerListeners.remove(listener);
	}

	/**
	 * Handles the toolbar commands (CMD_ constants).
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd == null || interceptActionCommand(cmd, e.getSource()))
			return;
		if (CMD_OPEN.equals(cmd)) {
			openWithChooser();
			return;
		}
		if (LeftPaneToolBar.HIDE_PANES_COMMAND.equals(cmd)) {
			setLeftPanesOpen(false);
			return;
		}
		if (document == null)
			return;
		if (CMD_PRINT.equals(cmd)) {
			try {
				print(document.getPrintSettings());
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage());
			}
		} else if (CMD_FIRST_PAGE.equals(cmd)) {
			goToPage(1);
		} else if (CMD_PREVIOUS_PAGE.equals(cmd)) {
			goBackward();
		} else if (CMD_NEXT_PAGE.equals(cmd)) {
			advance();
		} else if (CMD_LAST_PAGE.equals(cmd)) {
			goToPage(getPageCount());
		} else if (CMD_PREVIOUS_VIEW.equals(cmd)) {
			goToPreviousView();
		} else if (CMD_NEXT_VIEW.equals(cmd)) {
			goToNextView();
		} else if (CMD_ZOOM_IN.equals(cmd)) {
			zoomStep(1);
		} else if (CMD_ZOOM_OUT.equals(cmd)) {
			zoomStep(-1);
		} else if (CMD_ACTUAL_SIZE.equals(cmd)) {
			setZoom(100.0);
		} else if (CMD_FIT_PAGE.equals(cmd)) {
			setZoomMode(ZOOM_FIT_PAGE);
		} else if (CMD_FIT_WIDTH.equals(cmd)) {
			setZoomMode(ZOOM_FIT_WIDTH);
		} else if (CMD_ROTATE_CW.equals(cmd)) {
			setViewRotation(viewRotation + 90);
		} else if (CMD_ROTATE_CCW.equals(cmd)) {
			setViewRotation(viewRotation - 90);
		} else if (CMD_ZOOM_TOOL.equals(cmd)) {
			if (e.getSource() != toolbar.getZoomToolButton())
				toolbar.getZoomToolButton().setSelected(true);
			if (toolbar.getZoomToolButton().isSelected()) {
				if (overlay.getTool() != null)
					overlay.getTool().detach();
				selectToolButtons(CMD_ZOOM_TOOL);
				overlay.setVisible(true);
				getZoomTool().activate(this, overlay);
			} else {
				selectToolButtons(CMD_DRAG_SCROLL);
				finish();
			}
		} else if (CMD_LOUPE_TOOL.equals(cmd)) {
			if (toolbar.getLoupeToolButton().isSelected()) {
				if (overlay.getTool() != null)
					overlay.getTool().detach();
				selectToolButtons(CMD_LOUPE_TOOL);
				getLoupeTool().attach(this, overlay);
			} else {
				selectToolButtons(CMD_DRAG_SCROLL);
				finish();
			}
		} else if (CMD_PAN_AND_ZOOM.equals(cmd)) {
			NavigatorOverlay navigator = ClientProperties.getPageModel(this);
			if (navigator == null) {
				navigator = new NavigatorOverlay(this, pageRenderer);
				ClientProperties.setPageModel(this, navigator);
			}
			if (toolbar.getPanAndZoomToolButton().isSelected())
				navigator.showPage(getPageView(currentPage));
			else
				navigator.hideOverlay();
		} else if (CMD_ADVANCED_SEARCH.equals(cmd)) {
			showAdvancedSearch();
		} else if (CMD_DRAG_SCROLL.equals(cmd)) {
			selectToolButtons(CMD_DRAG_SCROLL);
			finish();
		} else if (CMD_SELECT_TEXT.equals(cmd)) {
			if (overlay.getTool() != null)
				overlay.getTool().detach();
			// the tool let go (loupe, snapshot) hands back to the hand: the button pressed shows pressed again
			if (e.getSource() instanceof javax.swing.AbstractButton)
				((javax.swing.AbstractButton) e.getSource()).setSelected(true);
			selectToolButtons(CMD_SELECT_TEXT);
			getTextSelectionTool().activate(this, overlay);
		} else if (CMD_SNAPSHOT.equals(cmd)) {
			if (overlay.getTool() != null)
				overlay.getTool().detach();
			// the tool let go (loupe, snapshot) hands back to the hand: the button pressed shows pressed again
			if (e.getSource() instanceof javax.swing.AbstractButton)
				((javax.swing.AbstractButton) e.getSource()).setSelected(true);
			selectToolButtons(CMD_SNAPSHOT);
			getSnapshotTool().activate(this, overlay);
		}
	}

	/**
	 * Called with every command before the viewer carries it out; subclasses handle their own
	 * commands here.
	 *
	 * @return true when the command was consumed and the viewer must not carry it out
	 */
	protected boolean interceptActionCommand(String action, Object source) {
		return false;
	}

	private void openWithChooser() {
		JFileChooser chooser = new JFileChooser(currentFile != null ? currentFile.getParentFile() : null);
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		try {
			openFile(chooser.getSelectedFile().getAbsolutePath());
		} catch (PDFException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * Brings the toolbar (page number, page count, zoom and button states) up to date.
	 */
	protected void updateControls() {
		if (toolbar == null)
			return;
		updatingControls = true;
		try {
			boolean loaded = document != null;
			int count = getPageCount();
			JFormattedTextField pageField = toolbar.getPageNumberField();
			pageField.setValue(loaded ? Integer.valueOf(currentPage) : null);
			pageField.setEnabled(loaded);
			toolbar.getTotalPagesLabel().setText(loaded ? " / " + count : ""); //$NON-NLS-1$ //$NON-NLS-2$
			toolbar.getFirstPageButton().setEnabled(loaded && currentPage > 1);
			toolbar.getPreviousPageButton().setEnabled(loaded && currentPage > 1);
			toolbar.getNextPageButton().setEnabled(loaded && currentPage < count);
			toolbar.getLastPageButton().setEnabled(loaded && currentPage < count);
			toolbar.getPreviousViewButton().setEnabled(loaded && (history.hasForward() || (!history.hasBack() && history.getCurrent() != null)));
			toolbar.getNextViewButton().setEnabled(loaded && history.hasBack());
			toolbar.getPrintButton().setEnabled(loaded);
			toolbar.getZoomInButton().setEnabled(loaded);
			toolbar.getZoomOutButton().setEnabled(loaded);
			toolbar.getZoomCombo().setEnabled(loaded);
			toolbar.getZoomCombo().setSelectedItem(new java.text.DecimalFormat("##0.#").format(zoom)); //$NON-NLS-1$
			// the loupe and the snapshot tool end by themselves (the loupe's window closed, a
			// snapshot taken): the hand tool is in use again
			boolean snapshot = false;
			for (ToolsToolBar bar : selectionToolbars)
				snapshot |= bar.getSnapshotButton().isSelected();
			if ((toolbar.getLoupeToolButton().isSelected() && !(overlay.getTool() instanceof LoupeTool))
					|| (snapshot && !(overlay.getTool() instanceof SnapshotMagnifier)))
				selectToolButtons(CMD_DRAG_SCROLL);
		} finally {
			updatingControls = false;
		}
	}
}
