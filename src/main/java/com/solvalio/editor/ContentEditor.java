package com.solvalio.editor;

import com.solvalio.annotation.AnnotationStyle;
import com.solvalio.annotation.AnnotationToolBar;
import com.solvalio.annotation.DisplayMode2;
import com.solvalio.annotation.DocumentActions;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.TextDefaults;
import com.solvalio.annotation.tool.AddAnnotationTool;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.annotation.ui.AnnotPropertiesToolbarManager;
import com.solvalio.edit.ContentEditTool;
import com.solvalio.edit.EditSelection;
import com.solvalio.edit.ForegroundColorTool;
import com.solvalio.edit.StatefulTransferable;
import com.solvalio.bookmarks.ui.TextCreationTool;
import com.solvalio.q.colorprofile.IccProfileInfo;
import com.solvalio.q.colorprofile.SimulationSettings;
import com.solvalio.q.colorprofile.SimulationSettingsListener;
import com.solvalio.q.colorprofile.preview.OutputPreviewController;
import com.solvalio.compare.view.ChildEditor;
import com.solvalio.compare.view.CompareView;
import com.solvalio.compare.view.ProcessDialog;
import com.solvalio.overlay.OverlayDialogPresenter;
import com.solvalio.overlay.RedactionClickHandler;
import com.solvalio.editor.panel.BookmarkToolbar;
import com.solvalio.editor.panel.EditorContext;
import com.solvalio.editor.panel.bookmark.AnnotationListPanel;
import com.solvalio.editor.panel.bookmark.ContentEditorPanel;
import com.solvalio.redaction.RedactionTool;
import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.ab.LicenseCommand;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.LicenseException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.content.AnnotationEdit;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.AnnotationSelectionManager;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.CommentFilter;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.ProgressDialog;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.ui.DrawingTool;
import com.solvalio.pdf.ui.OverlayPanel;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.PrintDialogController;
import com.solvalio.pdf.version.ProductVersionPrinter5;
import com.solvalio.pdf.view.ViewListener;
import com.solvalio.pdf.overlay.OverlaySettings;
import com.solvalio.viewer.ViewerActions;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.editor.panel.bookmark.BookmarkPanel;
import com.solvalio.rendering.watermark.DefaultWatermark;
import com.solvalio.rendering.watermark.PageOverlayWatermark;
import com.solvalio.rendering.watermark.PageRenderer;
import com.solvalio.rendering.watermark.TextWatermark;
import com.solvalio.util.LicenseValidator;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Extends the NotesViewer to provide support for editing and redaction
 */
public class ContentEditor extends NotesViewer {
	private static final String APP_NAME = "jPDFEditor"; //$NON-NLS-1$
	private static final String VERSION_TITLE = new StringBuilder(APP_NAME).append(' ').append(ProductVersionPrinter5.FULL_VERSION).toString();
	private static final String DEMO_TITLE = new StringBuilder(VERSION_TITLE).append(" - ").append(NoteLabels.translator.getString("DemoVersion")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	private static int licenseState2 = -1;

	/**
	 * Helper to handle selection management in the viewer
	 */
	private EditSelection viewHelper;

	/**
	 * Local action command prefix, to differentiate base-class command from local handlers
	 */
	protected static final String CONTENT_EDIT_PREFIX = "ContentEdit"; //$NON-NLS-1$

	/**
	 * The local content editing tool
	 */
	private ContentEditTool editTool;

	/**
	 * Private reference to the redaction tool
	 */
	private RedactionTool redactionTool;

	/**
	 * State used to offset repeated pastes
	 */
	private int pasteCount = 0;
	private int lastPasteIndex = -1;
	private String lastPasteSource = ""; //$NON-NLS-1$

	/**
	 * Constants to select display mode
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_PAGE = 1;

	/**
	 * Dialogs for color profiling and redaction previews
	 */
	private OutputPreviewController resultsDialog;
	private ProcessDialog progressDialog;
	private ChildEditor childEditor;
	private boolean reusable = true;
	private OverlaySettings viewOptions;
	private Vector<ViewListener> viewListeners = new Vector<ViewListener>();
	private Vector<SimulationSettingsListener> dialogListeners = new Vector<SimulationSettingsListener>();
	private CompareView previewEditor;

	/**
	 * Return the title for this product
	 *
	 * @return product title
	 */
	public static String getAppTitle() {
		// Shows the demo title unless the stored state matches the current session token.
		if (licenseState2 != LicenseValidator.sessionToken)
			return DEMO_TITLE;
		return VERSION_TITLE;
	}

	/**
	 * Apply the license key
	 *
	 * @param s_key
	 *            license key
	 * @return a flag indicating if the key was installed successfully
	 */
	public static boolean applyLicenseKey(String s_key) {
		// On success the session token is stored and pushed to the same components that
		// registerLicense updates.
		if (LicenseValidator.validateKey(s_key, (byte) 30)) {
			applyLicenseState(LicenseValidator.sessionToken);
			return true;
		}
		return false;
	}

	/**
	 * Save the license state locally
	 *
	 * @param licenseAllowed
	 *            the license state to set
	 */
	static void applyLicenseState(int licenseAllowed) {
		licenseState2 = licenseAllowed;
		DocumentUtils.setLicenseState(licenseState2);
		DocumentActions.setDefaultZoom(licenseState2);
		ViewerActions.initViewer(licenseState2);
	}

	/**
	 * Loads the license stream
	 */
	public static void loadLicenseStream(InputStream in) throws LicenseException {
		com.solvalio.ab.LicenseValidator.loadLicense(in);
	}

	/**
	 * Loads the license file
	 */
	public static void loadLicenseFile(String s_path) throws LicenseException, IOException {
		com.solvalio.ab.LicenseValidator.loadLicenseFile(s_path);
	}

	/**
	 * Register a license knowledge with the editor
	 *
	 * @param na
	 *            the license string
	 * @param applet
	 *            the accessor applet for the codebase
	 * @return a flag noting that the applet has been licensed successfully
	 */
	public static boolean registerLicense(String na, Applet applet) {
		boolean licensed = LicenseValidator.isAppletLicensed(na, (byte) 30, applet);
		// Any failed check stores -1, which never matches the session token, so the demo title is
		// used.
		licenseState2 = licensed ? LicenseValidator.sessionToken : -1;
		DocumentUtils.setLicenseState(licenseState2);
		DocumentActions.setDefaultZoom(licenseState2);
		ViewerActions.initViewer(licenseState2);
		return licensed;
	}

	/**
	 * Stores the license key for this session within the process
	 *
	 * @param skey
	 *            the license key
	 * @return true if the key was accepted
	 */
	public static boolean checkLicenseKey(String skey) {
		boolean licensed = LicenseValidator.isJnlpLicensed(skey, (byte) 30);
		licenseState2 = licensed ? LicenseValidator.sessionToken : -1;
		DocumentUtils.setLicenseState(licenseState2);
		DocumentActions.setDefaultZoom(licenseState2);
		ViewerActions.initViewer(licenseState2);
		return licensed;
	}

	@Override
	public ProcessDocument getDocument() {
		return (ProcessDocument) super.getDocument();
	}

	/**
	 * Invoked when various actions occur
	 *
	 * @param e
	 *            the event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		boolean loaded = getDocument() != null;
		if (e.getActionCommand().startsWith(CONTENT_EDIT_PREFIX)) {
			resetToolState();
			interceptActionCommand(e.getActionCommand(), e.getSource());
			runContentEdit(e.getActionCommand().replace(CONTENT_EDIT_PREFIX, "")); //$NON-NLS-1$
		} else if (e.getActionCommand().startsWith(Color.class.getName()) && loaded) {
			// The command has the form of the color class name, then an integer inside square
			// brackets, then an optional suffix. The bracketed integer becomes the color and the
			// suffix picks the handler.
			Color c = new Color(StringUtil.toInt((Object) e.getActionCommand().substring(e.getActionCommand().indexOf('[') + 1, e.getActionCommand().indexOf(']'))));
			// Only a "Redaction" suffix is handled here; any other color command goes to the base
			// class.
			if (StringUtil.matches(e.getActionCommand().substring(e.getActionCommand().indexOf(']') + 1), "Redaction")) { //$NON-NLS-1$
				if (!PermissionChecks.checkModifyAnnots(getDocument(), this)) {
					showPermissionWarning();
					return;
				}
				interceptActionCommand(e.getActionCommand(), e.getSource());
				getEditToolbar().getDocumentModel().clearSelection();
				startRedactionColor((RedactAnnotation) null, c);
			} else
				super.actionPerformed(e);
		} else if (loaded && e.getActionCommand() == "Redaction") {//$NON-NLS-1$
			if (!PermissionChecks.checkModifyAnnots(getDocument(), this)) {
				showPermissionWarning();
				return;
			}
			interceptActionCommand(e.getActionCommand(), e.getSource());
			getEditToolbar().getDocumentModel().clearSelection();
			// A redaction annotation as the event source means an existing annotation is being
			// redacted; any other source starts a new redaction.
			if (e.getSource() instanceof RedactAnnotation)
				redactAnnotation((RedactAnnotation) e.getSource());
			else
				startRedaction();
		} else if (e.getActionCommand().startsWith("ToolProperties") && loaded) { //$NON-NLS-1$
			if ("Redaction".equals(e.getActionCommand().substring("ToolProperties".length()))) { //$NON-NLS-1$ //$NON-NLS-2$
				new OverlayDialogPresenter().showNewEditor(SwingUtilities.windowForComponent(this), NoteLabels.translator.getString("Redaction") + " - " + NoteLabels.translator.getString("DefaultToolProperties")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} else
				super.actionPerformed(e);
		} else if (e.getActionCommand().startsWith("ToolSticky") && loaded) { //$NON-NLS-1$
			selectToolButton(e.getActionCommand().substring("ToolSticky".length()), getAnnotationToolbar().getStickyToolMenuItem().isSelected()); //$NON-NLS-1$
		} else
			super.actionPerformed(e);
	}

	@Override
	protected boolean interceptActionCommand(String action, Object source) {
		// While the content edit tool is active, commands from elsewhere end the edit unless they
		// are listed in the "ToolNoCancel" client property. They then return false without
		// consulting the base class; undo and redo go to the base class, which carries them out.
		DrawingTool tool = ((OverlayPanel) mainWindow.getGlassPane()).getTool();
		if (tool instanceof ContentEditTool && !action.startsWith(CONTENT_EDIT_PREFIX) && !"Undo".equals(action) && !"Redo".equals(action)) { //$NON-NLS-1$ //$NON-NLS-2$
			// When the property is missing or not a Vector, the tool is left active.
			if (getClientProperty("ToolNoCancel") instanceof Vector && !((Vector) getClientProperty("ToolNoCancel")).contains(action)) //$NON-NLS-1$ //$NON-NLS-2$
				((ContentEditTool) tool).deactivate();
			return false;
		}
		return super.interceptActionCommand(action, source);
	}

	/**
	 * Activates a redaction
	 */
	private void startRedaction() {
		startRedactionColor((RedactAnnotation) null, (Color) null);
	}

	/**
	 * Activates redaction for an existing annotation
	 *
	 * @param annot
	 */
	private void redactAnnotation(RedactAnnotation annot) {
		startRedactionColor(annot, null);
	}

	/**
	 * Starts the redaction tool with an optional annotation and color
	 *
	 * @param dest
	 *            the annotation, or null
	 * @param c
	 *            the color, or null
	 */
	private void startRedactionColor(RedactAnnotation dest, Color c) {
		if (getDocument() != null) {
			RedactionTool tool = getRedactionTool();
			tool.setPendingAnnotation(dest);
			tool.setFillColor(c);
			tool.setPersistMode(TextDefaults.isFilled());
			tool.activate(this, (OverlayPanel) getRootPane().getGlassPane());
		} else
			showNoDocumentError();
	}

	/**
	 * @return the singleton instance for handling redaction
	 */
	private RedactionTool getRedactionTool() {
		// Created lazily on first use and reused afterwards; the filled setting is taken from the
		// defaults on creation.
		if (redactionTool == null) {
			// The tool selects and clears its marks in the viewer's annotation list: the
			// annotation selection manager of this viewer.
			if (getAnnotationList() == null)
				setAnnotationList(new AnnotationSelectionManager(this));
			redactionTool = new RedactionTool(this, TextDefaults.isFilled());
		}
		return redactionTool;
	}

	@Override
	protected AnnotationToolBar createAnnotationToolbar() {
		RedactionToolbar toolBar = new RedactionToolbar();
		// The edit content button's command is the prefix plus 15, which actionPerformed strips to
		// the tool name "15".
		toolBar.getEditContentButton().setActionCommand(CONTENT_EDIT_PREFIX + 15);
		toolBar.getEditContentButton().addActionListener(this);
		getToolbar().add(toolBar.getEditContentButton());
		toolBar.getMarkRedactionButton().setActionCommand("Redaction"); //$NON-NLS-1$
		toolBar.getMarkRedactionButton().addActionListener(this);
		getToolbar().add(toolBar.getMarkRedactionButton());
		// One tool at a time: the two buttons join the group of the hand and select text buttons,
		// so only the current tool's button shows pressed.
		ButtonGroup tools = ((DefaultButtonModel) getSelectionToolbar().getDragScrollButton().getModel()).getGroup();
		if (tools == null) {
			tools = new ButtonGroup();
			tools.add(getSelectionToolbar().getDragScrollButton());
			tools.add(getSelectionToolbar().getSelectTextButton());
		}
		tools.add(toolBar.getEditContentButton());
		tools.add(toolBar.getMarkRedactionButton());
		return toolBar;
	}

	/**
	 * Activates the content edit tool with the named tool
	 *
	 * @param toolName
	 *            the editing tool name
	 */
	private void runContentEdit(String toolName) {
		if (getDocument() != null) {
			// The permission check runs before the tool is activated.
			PermissionChecks.checkEditContent(getDocument(), this);
			getEditTool().activateNamed(this, (OverlayPanel) getRootPane().getGlassPane(), getViewHelper(), toolName);
		} else
			showNoDocumentError();
	}

	/**
	 * @return the viewer helper to paint edit state and other details
	 */
	protected EditSelection getViewHelper() {
		if (viewHelper == null)
			viewHelper = new EditSelection(this);
		return viewHelper;
	}

	/**
	 * @return the edit tool for content editing
	 */
	ContentEditTool getEditTool() {
		if (editTool == null) {
			editTool = new ContentEditTool();
			// Creating the tool also installs it as the viewer's tool handler, so this happens
			// only once.
			addViewerListener(editTool); // install as the tool handler for the viewer
		}
		return editTool;
	}

	/**
	 * @return the editor state settings object
	 */
	public EditorContext getEditorState() {
		// Calling createEditToolbar here ensures the panel exists before it is cast to the editor
		// context.
		if (editorPanel == null)
			createEditToolbar();
		return (EditorContext) editorPanel;
	}

	@Override
	protected void createEditToolbar() {
		editorPanel = new ContentEditorPanel(this, getViewHelper());
	}

	@Override
	public void pasteFromClipboard() {
		try {
			Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			if (t != null && t.isDataFlavorSupported(StatefulTransferable.statefulFlavor))
				pasteTransferable(t);
			else
				super.pasteFromClipboard();
		} catch (Exception ex) {
			LicenseValidator.logThrowable(ex);
			MessageDialog2.showErrorWithException(this, Messages.bundle.getString("Paste"), ex.getMessage(), ex); //$NON-NLS-1$
		}
	}

	/**
	 * Return the current view
	 *
	 * @return The current page view
	 */
	private PageView getCurrentPageView() {
		return getPageView(getPageNumber());
	}

	/**
	 * Paste clip data to the editor
	 *
	 * @param t
	 * @throws IOException
	 * @throws UnsupportedFlavorException
	 * @throws PDFException
	 */
	private void pasteTransferable(Transferable t) throws PDFException, UnsupportedFlavorException, IOException {
		if (getDocument() == null)
			return;
		// Document pages are zero-based while getPageNumber is one-based, hence the minus
		// one here and for pageIndex.
		PdfPage page = getDocument().getPage(getPageNumber() - 1);
		StatefulTransferable st = (StatefulTransferable) t.getTransferData(StatefulTransferable.statefulFlavor);
		List list = st.getItems();
		boolean statefulEntry = st.getStateful();
		PdfPage pageEntry = st.getOwner();

		// Only increment paste count when pasting the same contents onto the same page,
		// otherwise we always want to start at zero.
		int pageIndex = getPageNumber() - 1;
		// The offset counter restarts whenever the clipboard source or the target page differs
		// from the previous paste, so pasting onto another page lands at the original position.
		if (!t.toString().equals(lastPasteSource) || pageIndex != lastPasteIndex) {
			pasteCount = 0;
		}

		// Start incrementing if pasting in the same document in the same page.
		if (pasteCount == 0 && !statefulEntry && pageEntry == getDocument().getIPage(pageIndex)) {
			pasteCount = 1;
		}

		// Each repeated paste moves another 20 units on both axes: with pasteCount 1 the offset is
		// 20, and the next paste of the same source on the same page uses 40.
		int dx = 20 * pasteCount;
		int dy = 20 * pasteCount;

		lastPasteIndex = pageIndex;
		lastPasteSource = t.toString();
		// Incremented after the offset is computed, so the stored count is the step for the next
		// paste.
		pasteCount++;

		getEditTool().activateNamed(this, (OverlayPanel) getRootPane().getGlassPane(), getViewHelper(), getViewHelper().getName() + "");//$NON-NLS-1$

		getEditTool().pasteContents(list, page, getCurrentPageView(), dx, dy);
	}

	@Override
	public void documentChanged(DocumentEvent ev) {
		// For events of type 18 with a valid page index, the thumbnail and page view are refreshed
		// before the base class handles the event.
		if (ev.getEventType() == 18) {
			int pi = ev.getPageIndex();
			if (pi >= 0) {
				pageThumbnails.refreshPage(getDocument().getIPage(pi), pi);
				refreshPage(pi);
			}
		}
		super.documentChanged(ev);
	}

	/**
	 * Ends any pending edit in the content edit tool, if any, and has the tool collect the content
	 * again
	 */
	void refreshEditTool() {
		if (editTool != null)
			editTool.reloadContent();
	}

	@Override
	protected void createMenuBar() {
		annotationListPanel = new AnnotationListPanel(this, documentModel, toolModel, viewerState);
	}

	/**
	 * Apply all redaction annotations within the document
	 * 
	 * @throws PDFException
	 */
	public void applyAllRedactions() throws PDFException {
		applyRedactions((CommentFilter) null);
	}

	/**
	 * Applies all redactions within the document
	 * 
	 * @param dp
	 *            an optional modal dialog used for progress indication and/or suppression of redaction
	 */
	void applyRedactions(CommentFilter dp) throws PDFException {
		ProcessDocument doc = getDocument();
		if (doc == null)
			return;

		PermissionChecks.ensureModifyAnnots(doc);
		PermissionChecks.ensureChangeDocument(doc);

		// An explicit false flag applies redactions without asking; when the flag is null or true,
		// the user must confirm.
		Boolean apply = ClientProperties.getFlagD(this);
		// The confirmation dialog is shown only when the flag does not already skip it.
		if (apply != null && !apply || MessageDialog2.showConfirmDialog(this, NoteLabels.translator.getString("ApplyAllRedactionsWarning"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) { //$NON-NLS-1$

			if (dp != null && dp instanceof ProgressDialog) {
				((ProgressDialog) dp).setVisible(true);
			}

			// As on save, a pending content edit is ended first so the redaction keeps it.
			if (editTool != null)
				editTool.endEditing();

			int count = doc.getPageCount();
			boolean changes = false;
			for (int pi = 0; pi < count; pi++) {
				// A progress dialog that has stopped running ends the loop, leaving later pages
				// unredacted. A null filter processes every page with no progress shown.
				if (dp == null || dp instanceof ProgressDialog && ((ProgressDialog) dp).isRunning()) {
					if (dp != null) {
						// Progress is an integer percentage of pages started. For example, page 3
						// of 8 gives 4 * 100 / 8 = 50... (3 * 100 / 8 = 37 for the third page with
						// pi = 2).
						dp.setProgressAndStatus((pi + 1) * 100 / count,
								new StringBuilder().append(Messages.bundle.getString("Page")).append(' ').append(pi + 1).append(' ').append(Messages.bundle.getString("of")).append(' ').append(count).toString()); //$NON-NLS-1$ //$NON-NLS-2$
					}
				} else
					break;

				Vector<com.solvalio.pdf.annotations.Annotation> marks = doc.getIPage(pi).getAnnotations();
				if (doc.getPage(pi).applyRedactions()) {
					changes = true;
					// the applied marks are off the page now, so their components go too
					for (com.solvalio.pdf.annotations.Annotation a : marks)
						if (a instanceof RedactAnnotation)
							notifyAnnotationRemoved((RedactAnnotation) a, pi);
					// the page on screen is drawn again from its redacted content
					getPageView(pi + 1).refreshTiles();
				}
			}

			// Listeners and undo state are updated only when at least one page actually changed.
			if (changes) {
				DocumentUtils.notifyChanged(doc);
				getUndoManager().update();
			}
		}
	}

	@Override
	public PageView createPageView(IPDFPage page) {
		return new TextCreationTool(page, this, isEditingAllowed(), pageRenderer);
	}

	/**
	 * Apply an annotation editing operation to the document
	 * 
	 * @param edit
	 *            the document operation
	 * @throws PDFException
	 */
	public void applyAnnotationEdit(AnnotationEdit edit) throws PDFException {
		ProcessDocument doc = getDocument();
		if (doc == null)
			return;

		PdfPage ilib = (PdfPage) ((AbstractWidget) edit.getWidget()).getPage();
		Set<Integer> affected = new HashSet<Integer>();
		for (int pi = 0; pi < doc.getPageCount(); pi++)
			if (doc.getIPage(pi) == ilib)
				affected.add(Integer.valueOf(pi));
		if (ilib.applyEdit(edit)) {
			// refresh tiles on the edited page
			for (Integer key : affected) {
				PageView ipp = getPageView(key.intValue() + 1);
				ipp.refreshTiles();
			}

			// Notify listeners of content change
			DocumentUtils.notifyChanged(doc);
			getUndoManager().update();
		}
	}

	@Override
	public boolean save() {
		// A pending text edit is ended first so it becomes part of what is saved.
		if (editTool != null)
			editTool.endEditing();
		return super.save();
	}

	@Override
	public boolean saveAs() {
		if (editTool != null)
			editTool.endEditing();
		return super.saveAs();
	}

	@Override
	protected BookmarkPanel createPrintJob() {
		return new BookmarkPanel(getPrintJob(), this, leftPaneToolBar, sideCardPanel);
	}

	/**
	 * @return the page editor for configuration of page properties
	 */
	public BookmarkToolbar getPageEditor() {
		return (BookmarkToolbar) bookmarkToolbar;
	}

	@Override
	protected void placeAnnotationAt(Annotation annotation, boolean deleteOnExit, Point2D pageLoc) {
		super.placeAnnotationAt(annotation, deleteOnExit, pageLoc);
		if (annotation instanceof RedactAnnotation) {
			RedactionClickHandler handler = new RedactionClickHandler((RedactAnnotation) annotation, pageLoc, this);
			// Zoom percent is converted to a scale factor; for example, 85 percent gives 0.85.
			handler.setScale(getZoomPercent() / 100.0);
			new AddAnnotationTool(handler, deleteOnExit).activate(this, (OverlayPanel) getRootPane().getGlassPane());
		}
	}

	@Override
	protected void selectToolButton(String effId, boolean doSticky) {
		if (effId.equals("Redaction")) { //$NON-NLS-1$
			// The sticky flag is stored before clicking so the redaction tool starts with it.
			TextDefaults.setFilled(doSticky);
			((RedactionToolbar) getAnnotationToolbar()).getMarkRedactionButton().doClick();
		} else
			super.selectToolButton(effId, doSticky);
	}

	/**
	 * Apply the color profile to the document
	 * 
	 * @param profile
	 *            a color profile
	 * @return true if the profile was applied
	 */
	public boolean applyColorProfile(ColorSpace profile, boolean displayProfile, Color over) {
		pageRenderer.setColorSpace(profile, displayProfile, over);

		try {
			pageRenderer.reset(this);

			// Page views are one-based, so the loop runs from 1 to the page count inclusive.
			for (int pn = 1; pn <= getPageCount(); pn++) {
				PageView pv = getPageView(pn);
				pv.refreshTiles();
			}
			return true;
		} catch (Throwable e) {
			LicenseValidator.logThrowable(e);
			reportError(NoteLabels.translator.getString("ErrorApplyingProfile"), e); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * Show the results dialog with the specified profile
	 * 
	 * @param list
	 *            the list of profiles to activate in the dialog
	 * @param initialProfile
	 *            the initial color profile settings
	 */
	public void showSearchResults(List<IccProfileInfo> list, SimulationSettings initialProfile) {
		// allow the confirmation of a child editor. If the user cancels, we abort.
		if (hasChildEditor()) {
			// If a child editor is open and its commit is declined, the results dialog is not
			// shown.
			if (!commitPendingEdit())
				return;
		} else if (isDialogOpen()) {
			closeRedactionDialog();
		} else if (isRedactionTool())
			return;

		fireResultsClosed(new DefaultWatermark());

		resultsDialog = new OutputPreviewController(this);
		WindowAdapter wl = new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				closeResults();
			}
		};
		resultsDialog.addWindowListener(wl);
		resultsDialog.show(list, initialProfile);
		fireResultsShown();
	}

	/**
	 * Close the results dialog
	 */
	public void closeResults() {
		if (resultsDialog != null) {
			SimulationSettings oldSim = resultsDialog.getSettings();
			// The field is cleared before the listeners run, so a windowClosed callback that
			// re-enters closeResults finds nothing to close.
			resultsDialog.dispose();
			resultsDialog = null;
			fireResultsClosed(PageRenderer.createDefault());

			// Make sure the color profile and cmyk settings are switched back
			applyColorProfile(ColorConverter.XYZ_SPACE, false, null);
			// Listeners receive the settings captured before disposal, because the dialog cannot
			// be queried afterwards.
			applySettingsToListeners(oldSim);
		}
	}

	@Override
	public void resetView() {
		super.resetView();
		if (editTool != null) {
			editTool.endEditing();
		}
	}

	/**
	 * Show the simulation dialog with the indicated view
	 * 
	 * @param settings
	 *            the current profile to show as active
	 */
	private void openRedactionDialog(OverlaySettings settings, final ProcessDocument doc) {
		// Only one process dialog exists at a time; any previous one is cancelled before a new one
		// is created.
		if (progressDialog != null)
			progressDialog.disposeDialog();

		if (getDocument() != null && doc != null) {
			final PageOverlayWatermark overlay = new PageOverlayWatermark(doc, settings);
			Window wnd = SwingUtilities.windowForComponent(this);
			progressDialog = new ProcessDialog(wnd);
			WindowAdapter wl = new WindowAdapter() {
				// The overlay renderer is installed only once the window has actually opened.
				public void windowOpened(WindowEvent e) {
					fireResultsClosed(overlay);
				}

				public void windowClosed(WindowEvent e) {
					closeRedactionDialog();
					if (wnd instanceof JFrame)
						((JFrame) wnd).getRootPane().putClientProperty(ClientProperties.getFlagW(), e.getWindow().getLocation());
					if (wnd instanceof JDialog)
						((JDialog) wnd).getRootPane().putClientProperty(ClientProperties.getFlagW(), e.getWindow().getLocation());
				}
			};
			progressDialog.addCloseListener(wl);
			progressDialog.initialize(this, overlay, doc, settings);
			fireOpened();
		}
	}

	/**
	 * Installs the renderer on every page view and clears the tiles so each page redraws with the
	 * new renderer. Page views are one-based.
	 */
	private void fireResultsClosed(PageRenderer renderer) {
		// Make sure we set the main viewer with the same tile cache if it is wanted
		pageRenderer = renderer;
		for (int pi = 1; pi <= getPageCount(); pi++) {
			PageView view = getPageView(pi);
			view.setTileCache(pageRenderer);
			view.clearTiles();
		}
		ClientProperties.setPageRenderer(this, pageRenderer);

		// A pending destination stored as a client property is visited once, then removed so it is
		// not replayed.
		Action2 action = ClientProperties.getPdfPageKeyN(this);
		if (action != null) {
			visit(action);
			ClientProperties.clearPdfPageN(this);
		}

		// to restore the display of the view.
		getRootPane().getContentPane().repaint();
	}

	/**
	 * Close the simulation dialog if not closed
	 */
	public void closeRedactionDialog() {
		if (progressDialog != null)
			progressDialog.disposeDialog();
		progressDialog = null;
		fireResultsClosed(PageRenderer.createDefault());
		fireClosed();
	}

	/**
	 * @return a flag noting if the redaction dialog is open
	 */
	public boolean isDialogOpen() {
		if (progressDialog != null)
			return true;
		return false;
	}

	/**
	 * @return Return the access target for the current view
	 */
	public ProcessDocument getActiveDocument() {
		// The process dialog's document takes priority over the child editor's; with neither open,
		// the result is null.
		if (progressDialog != null)
			return progressDialog.getComparedDocument();
		if (childEditor != null)
			return childEditor.getDocument();
		return null;
	}

	@Override
	protected PrintDialogController createPrinter(PrinterJob printJob, PrintRequestAttributeSet printer_attr, PrintSettings printSettings) {
		PrintDialogController pc = new PrintDialogController(this, printJob, printer_attr, getDocument(), printSettings);
		// When the process dialog is open, printing uses the active document and the current view
		// options.
		if (progressDialog != null) {
			pc.setSourceDocument(getActiveDocument());
			pc.setPrintHandler(getViewOptions());
		}
		return pc;
	}

	/**
	 * Commit any outstanding edited pages if the child editor is open
	 * 
	 * @return true if the child editor was committed and closed
	 */
	public boolean commitPendingEdit() {
		if (childEditor != null) {
			ClientProperties.installPdfPageN(this);
			// The child editor is cleared only when its commit succeeds; otherwise it stays open
			// and false is returned.
			if (childEditor.commit()) {
				childEditor = null;
				fireResultsClosed(PageRenderer.createDefault());
				fireCommit();
				return true;
			}
		}
		return false;
	}

	/**
	 * Commit the preview canvas by replacing our document with the resulting document
	 */
	protected boolean commitPreview() {
		if (previewEditor != null && previewEditor.restore()) {
			previewEditor = null;
			fireResultsClosed(PageRenderer.createDefault());
			return true;
		}
		return false;
	}

	/**
	 * Sets whether the child editor is reusable
	 * 
	 * @param reuse
	 *            true to keep the editor open for future use
	 */
	protected void setReusable(boolean reuse) {
		reusable = reuse;
	}

	/**
	 * @return true if a preview editor is open
	 */
	protected boolean hasPreview() {
		if (previewEditor != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return true if a child editor is open
	 */
	public boolean hasChildEditor() {
		if (childEditor != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean closeDocument(boolean retain) {
		if (childEditor != null) {
			if (!commitPendingEdit())
				return false;
		}
		// The redaction dialog is closed only after the base class actually closed the document.
		boolean ok = super.closeDocument(retain);
		if (ok && isDialogOpen())
			closeRedactionDialog();
		return ok;
	}

	/**
	 * Change to the indicated edit mode
	 * 
	 * @param newMode
	 *            the edit mode
	 * @param dp
	 *            the dialog settings
	 */
	public void switchMode(final ProcessDocument document, int newMode, OverlaySettings dp) {
		if (dp == null)
			dp = new OverlaySettings();
		viewOptions = dp;
		// Each mode first tears down whichever child view is active. Only one of the dialog, child
		// editor, results renderer or preview is expected at a time.
		if (newMode == MODE_NONE) {
			if (hasChildEditor()) {
				ClientProperties.installPdfPageN(this);
				if (!commitPendingEdit())
					return;
			} else if (isDialogOpen()) {
				closeRedactionDialog();
			} else if (isRedactionTool()) {
				closeResults();
			} else if (hasPreview()) {
				commitPreview();
			}
			// The new view is opened on a later event so the teardown above completes first.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					openRedactionDialog(viewOptions, document);
				}
			});
		} else if (newMode == MODE_PAGE) {
			// The current destination is captured before teardown so the child editor can open at
			// the same place.
			final GotoAction destination = getCurrentDestination();
			if (isDialogOpen()) {
				closeRedactionDialog();
			} else if (hasChildEditor()) {
				if (!commitPendingEdit())
					return;
			} else if (isRedactionTool()) {
				closeResults();
			} else if (hasPreview()) {
				commitPreview();
			}
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					startChildEditor(document);
					visit(destination);

					// Fires a scale change from 0.0 so listeners always see a different value and
					// refresh for the child viewer's zoom.
					childEditor.getViewer().firePropertyChange("viewerScale", 0.0, childEditor.getViewer().getZoomPercent()); //$NON-NLS-1$
				}
			});

			fireMode();
		} else if (newMode == 2) {
			if (isDialogOpen())
				closeRedactionDialog();
			else if (hasChildEditor()) {
				if (!commitPendingEdit())
					return;
			} else if (isRedactionTool()) {
				closeResults();
			}
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					startPreviewEditor();
				}
			});
		}
	}

	/**
	 * @return a flag noting if the active result is the redaction tool
	 */
	private boolean isRedactionTool() {
		// The redaction tool is considered active while the page renderer is a DefaultWatermark.
		return pageRenderer instanceof DefaultWatermark;
	}

	/**
	 * @param document
	 *            Start the child editor for the specified document
	 */
	private void startChildEditor(ProcessDocument document) {
		childEditor = new ChildEditor(this, document);
		childEditor.setReusable(reusable);
		fireResultsClosed(new TextWatermark());
		((ContentEditor) childEditor.getEditor()).fireResultsClosed(new TextWatermark());
	}

	/**
	 * Starts the preview editor
	 */
	private void startPreviewEditor() {
		previewEditor = new CompareView(this);
		fireResultsClosed(new TextWatermark());
		((ContentEditor) previewEditor.getSecondaryBean()).fireResultsClosed(new TextWatermark());
	}

	/**
	 * @return the current view settings for the viewer
	 */
	public OverlaySettings getViewOptions() {
		return viewOptions;
	}

	/**
	 * Register a listener to view changes to the display state
	 * 
	 * @param listener
	 * @return true if the listener was installed correctly
	 */
	public boolean addDialogListener(ViewListener listener) {
		return viewListeners.add(listener);
	}

	/**
	 * Remove the specified view listener
	 * 
	 * @param listener
	 * @return a flag noting if the listener was removed
	 */
	public boolean removeDialogListener(ViewListener listener) {
		return viewListeners.remove(listener);
	}

	/**
	 * Add a dialog simulation listener
	 * 
	 * @param listener
	 * @return true if access was added successfully
	 */
	public boolean addSimulationListener(SimulationSettingsListener listener) {
		return dialogListeners.add(listener);
	}

	/**
	 * Remove a simulation listener
	 * 
	 * @param listener
	 * @return true if listener was removed
	 */
	public boolean removeSimulationListener(SimulationSettingsListener listener) {
		return dialogListeners.remove(listener);
	}

	/**
	 * Fire to opening observers
	 */
	private void fireOpened() {
		for (int i = 0; i < viewListeners.size(); i++)
			viewListeners.get(i).dialogOpened();
	}

	/**
	 * Fire to closing observers
	 */
	private void fireClosed() {
		for (int i = 0; i < viewListeners.size(); i++)
			viewListeners.get(i).dialogClosed();
	}

	/**
	 * Fire when mode changes to observers
	 */
	private void fireMode() {
		for (int i = 0; i < viewListeners.size(); i++)
			viewListeners.get(i).modeChanged();
	}

	/**
	 * Fire when changes are committed to observers
	 */
	private void fireCommit() {
		for (int i = 0; i < viewListeners.size(); i++)
			viewListeners.get(i).changesCommitted();
	}

	/**
	 * Fire when results dialog is displayed
	 */
	private void fireResultsShown() {
		for (int i = 0; i < dialogListeners.size(); i++)
			dialogListeners.get(i).notifyChanged();
	}

	/**
	 * Install new settings to listeners
	 * 
	 * @param settings
	 *            the settings
	 */
	private void applySettingsToListeners(SimulationSettings settings) {
		for (int i = 0; i < dialogListeners.size(); i++)
			dialogListeners.get(i).applySettings(settings);
	}

	@Override
	public void setDocumentOptions(AnnotationStyle svo) {
		super.setDocumentOptions(svo);
		if (childEditor != null)
			childEditor.setDocumentOptions(svo);
		if (previewEditor != null)
			previewEditor.applyState(svo);
	}

	@Override
	public void setViewSettings(DisplayMode2 vp) {
		super.setViewSettings(vp);
		if (childEditor != null)
			childEditor.setViewSettings(vp);
		if (previewEditor != null)
			previewEditor.applyState(vp);
	}

	@Override
	protected void setDocumentInternal(IPDFDocument doc, boolean enableContainer) {
		// A document switch is abandoned if a pending child or preview edit cannot be committed.
		if (childEditor != null)
			if (!commitPendingEdit())
				return;
		if (previewEditor != null && !commitPreview())
			return;
		super.setDocumentInternal(doc, enableContainer);
	}

	@Override
	protected int getDefaultScale() {
		return 85;
	}

	@Override
	protected AnnotPropertiesToolbarManager createToolHandler() {
		return new ForegroundColorTool(this);
	}

	@Override
	protected String getWindowTitle() {
		return getAppTitle();
	}

	@Override
	protected void onPageChanged(int pageIndex) {
		super.onPageChanged(pageIndex);
		// Page-dependent selection in the edit tool is refreshed after the base class updates the
		// page.
		getEditTool().selectPagesForLayout();
	}

	/**
	 * Set the render mode for display
	 * 
	 * @param renderMode
	 *            the mode
	 */
	boolean applyRenderProfile(int renderMode) {
		// Same sequence as applyColorProfile: change the renderer, reset it, then refresh every
		// page's tiles. Failures are reported and return false.
		pageRenderer.setQuality(renderMode);
		try {
			pageRenderer.reset(this);
			for (int pn = 1; pn <= getPageCount(); pn++) {
				PageView pv = getPageView(pn);
				pv.refreshTiles();
			}
			return true;
		} catch (Throwable e) {
			LicenseValidator.logThrowable(e);
			reportError(NoteLabels.translator.getString("ErrorApplyingProfile"), e); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * Command line entry for license handling
	 */
	public static class Launcher extends LicenseCommand {
		public static void main(String[] args) {
			(new Launcher()).dispatch(args, APP_NAME, "v2022R1", "15", (byte) 30, //$NON-NLS-1$ //$NON-NLS-2$
					"jPDFEditor.keyreq", "jPDFEditor.jar"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
