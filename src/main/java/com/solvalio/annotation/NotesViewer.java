package com.solvalio.annotation;

import com.solvalio.annotation.ui.AnnotPropertiesToolbarManager;
import com.solvalio.annotation.tool.AddAnnotationTool;
import com.solvalio.annotation.tool.AddAnnotationTool2;
import com.solvalio.annotation.tool.DragTool;
import com.solvalio.annotation.tool.PolylineTool;
import com.solvalio.annotation.ui.FileAttachmentAnnotationView;
import com.solvalio.annotation.ui.LineAnnotationWidget;
import com.solvalio.annotation.ui.RectangleAnnotationView;
import com.solvalio.annotation.ui.ShapeAnnotation;
import com.solvalio.annotation.ui.ShapeAnnotationView;
import com.solvalio.annotation.ui.SoundAnnotationEditor;
import com.solvalio.annotation.ui.TextBoxAnnotationEditor;
import com.solvalio.annotation.ui.TypewriterEditor;
import com.solvalio.notes.tools.FileConverter;
import com.solvalio.pdf.annotation.CaretAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation2;
import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdf.annotation.TextContentAnnotation;
import com.solvalio.pdf.annots.impl.StampAnnotation;
import com.solvalio.annotation.ui.AnnotationCapable;
import com.solvalio.annotation.ui.CalloutAnnotationView;
import com.solvalio.annotation.ui.CloudAnnotation;
import com.solvalio.annotation.ui.LinkAnnotationView;
import com.solvalio.annotation.ui.PencilController;
import com.solvalio.annotation.ui.PolygonAnnotationView;
import com.solvalio.annotation.ui.PolylineAnnotationWidget;
import com.solvalio.annotation.ui.ShapeAnnotation2;
import com.solvalio.annotation.ui.StickyNoteAnnotation;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.font3.PageResourceManager;
import java.awt.event.ActionEvent;
import javax.swing.AbstractButton;
import com.solvalio.comments.menu.DocumentToolbar;
import com.solvalio.comments.menu.CommentsMenu;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.ui.BasePaneTool;
import com.solvalio.pdf.ui.CollapsibleSplitPane;
import com.solvalio.pdf.ui.RightPaneToggles;
import com.solvalio.pdf.ui.PrintDialogController;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.ParseException;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JSplitPane;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.annotation.ui.SelectionController;
import com.solvalio.n.undo.AddAnnotationsCommand;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation.AnnotationTransferable;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.ViewerToolBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The annotating viewer: a PdfViewerPanel with an annotation selection (the sidebar), an undo
 * history, the annotation tool handler and the align tool bar.
 */
public class NotesViewer extends PdfViewerPanel {
	private static final String APP_NAME = "jPDFNotes"; //$NON-NLS-1$

	/**
	 * License state shared by all viewers; it matches LicenseValidator.sessionToken only when a
	 * valid license has been applied, otherwise the viewer runs in demo mode.
	 */
	private static int licenseState = -1;

	private final UndoManager undoManager = new UndoManager();
	private SelectionController sidebar;
	private AnnotPropertiesToolbarManager toolHandler;
	private AlignToolBar formHandler;
	// grid options of the page views; none (no grid drawn) until the caller sets them
	private AnnotationStyle documentOptions = null;
	private DisplayMode2 viewSettings = new DisplayMode2();
	private AnnotationToolBar annotationToolbar;
	private PropertiesToolBar selectedStyle;
	private TextFormatToolBar toolPalette;
	private InteractiveObjectsToolBar objectTools;
	/**
	 * The context menus of the annotation and content tools (getEditToolbar); made by
	 * createEditToolbar, which editors override to install their own.
	 */
	protected DocumentToolbar editorPanel;

	/**
	 * The right pane tool bar (RightPaneToggles, its comments button), the card panel the comments
	 * pane is shown in and the split pane: the parts the comments pane (createMenuBar) is built on.
	 */
	protected BasePaneTool documentModel;
	protected JPanel toolModel;
	protected CollapsibleSplitPane viewerState;

	/**
	 * The comments pane, made by createMenuBar on first use.
	 */
	protected CommentsMenu annotationListPanel;

	/**
	 * Files pasted or dropped onto the viewer, kept until a tool takes them.
	 */
	private final Vector<File> pastedFiles = new Vector<File>();

	private final Vector<DocumentEventListener> documentListeners = new Vector<DocumentEventListener>();

	/**
	 * The tool buttons of which only the current tool's shows pressed.
	 */
	private final javax.swing.ButtonGroup toolButtons = new javax.swing.ButtonGroup();

	/**
	 * The text selection tool of the text markup tools and the markup kind it makes.
	 */
	private com.solvalio.pdf.ui.TextSelectionTool markupTool;
	private String markupCommand;

	/**
	 * While false, adding and removing annotation components does not repaint the pages; a batch
	 * of edits turns it off and on again, which repaints once.
	 */
	private boolean autoRepaint = true;

	/**
	 * Creates the viewer with the annotation tool bar below the viewer tool bar.
	 */
	public NotesViewer() {
		super();
		// The annotation tool bars go in before the top bars. Both are added to the parent of the
		// viewer tool bar, below and above it.
		installToolbars();
		installTopBars();
		toolModel = new JPanel(new java.awt.CardLayout());
		// toolModel has to exist before RightPaneToggles is made, because the toggles take it as
		// their card panel.
		documentModel = new RightPaneToggles(this, toolModel);
		viewerState = new CollapsibleSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// form widget changes go through the undo manager
		com.solvalio.pdf.io.ClientProperties.setFontKey(this, new com.solvalio.annotation.ui.AnnotationPropertyHandler(this));
		// the measuring tools and views report their measurements to the sink stored here
		putClientProperty(AnnotationCapable.CONTROLLER_NAME, new com.solvalio.annotation.tool.DimensionController(this));
	}

	/**
	 * Besides the viewer's side panes, docks the comments pane (a card of toolModel, shown while
	 * the right panes are open) with the right pane tool bar on the right of the pages.
	 */
	@Override
	protected void createSidePanes() {
		super.createSidePanes();
		// builds the comments button, which the comments pane takes as its toggle
		documentModel.getToolBar();
		toolModel.add(getCommentsPanel(), com.solvalio.rb.g.attachments.BasePanel.COMMENTS_TITLE);
		// A height of 0 leaves the height to the layout; only the width of 260 is asked for.
		toolModel.setPreferredSize(new Dimension(260, 0));
		// closed until the comments button is pressed
		toolModel.setVisible(false);
		// With no button selected, the comments pane and its button start in the closed state.
		documentModel.selectButton(null);
		JPanel right = new JPanel(new BorderLayout());
		right.add(toolModel, BorderLayout.CENTER);
		right.add(documentModel.getToolBar(), BorderLayout.EAST);
		add(right, BorderLayout.EAST);
	}

	/**
	 * The pages pane has the rotate buttons and the thumbnails' page menu.
	 */
	@Override
	protected com.solvalio.rb.g.attachments.PageListContainer createPagesPane() {
		com.solvalio.comments.menu.RotationToolbar pane = new com.solvalio.comments.menu.RotationToolbar(this, leftPaneToolBar, sideCardPanel);
		pane.bindHandler(new com.solvalio.notes.tools.PageThumbnailActions(this, pane));
		return pane;
	}

	/**
	 * The annotating and editing viewers add, delete and describe attachments.
	 */
	@Override
	protected boolean isAttachmentsEditable() {
		return true;
	}

	/**
	 * The signatures pane with the signing buttons and the signature field menu; it is the
	 * footer bar the signature fields' right-click asks for that menu.
	 */
	@Override
	protected com.solvalio.rb.g.attachments.SignaturesPanel createSignaturesPane() {
		com.solvalio.comments.menu.SignatureToolbar pane = new com.solvalio.comments.menu.SignatureToolbar(this, leftPaneToolBar, sideCardPanel);
		footerBar = pane;
		return pane;
	}

	/**
	 * The comments pane lists the comments of the document shown.
	 */
	@Override
	protected void loadSidePanes(IPDFDocument doc) {
		super.loadSidePanes(doc);
		// The comments pane is only updated once it has been created; a null document empties its
		// tree.
		if (annotationListPanel != null) {
			if (doc != null)
				annotationListPanel.setDocument(doc, null);
			else
				annotationListPanel.clearTree();
		}
	}

	@Override
	public void setRightPanesOpen(boolean open) {
		super.setRightPanesOpen(open);
		// Visibility and layout change only when the open state actually changes, so repeated
		// calls cost nothing.
		if (toolModel.isVisible() != open) {
			toolModel.setVisible(open);
			revalidate();
			repaint();
		}
		// Closing deselects the right pane buttons, so none of them shows pressed while the panes
		// are hidden.
		if (!open)
			documentModel.selectButton(null);
	}

	/**
	 * The viewer tool bar with the save, undo and redo buttons added.
	 */
	@Override
	protected ViewerToolBar createToolbar() {
		return new SaveUndoToolBar();
	}

	/**
	 * Puts the annotation tool bar and the interactive object tools under the viewer tool bar.
	 */
	private void installToolbars() {
		// A subclass may return another tool bar from createToolbar; save, undo and redo are only
		// wired when it is the SaveUndoToolBar.
		if (getToolbar() instanceof SaveUndoToolBar) {
			SaveUndoToolBar bar = (SaveUndoToolBar) getToolbar();
			wireTool(bar.getSaveButton(), "Save"); //$NON-NLS-1$
			wireTool(bar.getUndoButton(), "Undo"); //$NON-NLS-1$
			wireTool(bar.getRedoButton(), "Redo"); //$NON-NLS-1$
		}
		// one tool at a time: the hand and select buttons of both rows and the annotation tool
		// buttons show pressed only while their tool is the current one
		if (getSelectionToolbar() != null) {
			toolButtons.add(getSelectionToolbar().getDragScrollButton());
			toolButtons.add(getSelectionToolbar().getSelectTextButton());
		}
		// Both hand buttons and both select buttons share one group, so pressing either row's
		// button releases every other tool button.
		toolButtons.add(getObjectTools().getDragScrollButton());
		toolButtons.add(getObjectTools().getSelectTextButton());
		for (Component c : getAnnotationToolbar().getComponents()) {
			// Only toggle buttons join the group. The image and attachment buttons are in
			// PLACED_TOOLS but are plain buttons, so they stay out of it.
			if (c instanceof javax.swing.JToggleButton && (PLACED_TOOLS.contains(((AbstractButton) c).getActionCommand())
					|| MARKUP_TOOLS.contains(((AbstractButton) c).getActionCommand()) || "SignatureField".equals(((AbstractButton) c).getActionCommand()))) //$NON-NLS-1$
				toolButtons.add((AbstractButton) c);
		}
		// the Zoom and Loupe tools have no button in the group: when they take the pages, the pressed one goes up
		getOverlay().addPropertyChangeListener("tool", e -> { //$NON-NLS-1$
			if (e.getNewValue() instanceof com.solvalio.pdf.ui.ZoomTool || e.getNewValue() instanceof com.solvalio.pdf.ui.LoupeTool)
				toolButtons.clearSelection();
		});
		JPanel tools = new JPanel(new BorderLayout());
		tools.add(getAnnotationToolbar(), BorderLayout.CENTER);
		tools.add(getObjectTools(), BorderLayout.EAST);
		wireSelectionTools(getObjectTools());
		// The tool rows go under the viewer tool bar inside its panel when it has one; otherwise
		// they go to the bottom of the viewer.
		if (getToolbar() != null && getToolbar().getParent() instanceof JPanel) {
			getToolbar().getParent().add(tools, BorderLayout.SOUTH);
		} else {
			add(tools, BorderLayout.SOUTH);
		}
	}

	/**
	 * The page views are the editing page views, whose annotation components take edits.
	 */
	@Override
	public PageView createPageView(IPDFPage page) {
		return new com.solvalio.editing.GridPageView(page, this, isEditingAllowed(), pageRenderer);
	}

	/**
	 * Documents are opened as ProcessDocuments, so annotations can be added to their pages.
	 */
	@Override
	protected IPDFDocument loadDocument(String path) throws PDFException {
		// The viewer itself is passed as the password source for an encrypted document.
		return new ProcessDocument(path, this);
	}

	@Override
	protected IPDFDocument loadDocument(URL url) throws PDFException {
		return new ProcessDocument(url, this);
	}

	/**
	 * Stores the license state. Any value other than the session token leaves the demo mode on.
	 */
	static void applyLicenseState(int state) {
		// Any state other than LicenseValidator.sessionToken keeps every viewer in demo mode,
		// because the state is shared by all of them.
		licenseState = state;
	}

	public static boolean isLicensed() {
		return licenseState == LicenseValidator.sessionToken;
	}

	public UndoManager getUndoManager() {
		return undoManager;
	}

	/**
	 * Creates a new, empty document (not shown) and returns it.
	 */
	public ProcessDocument newDocument() throws PDFException {
		// A working document for the caller (such as the compare export); the shown one stays.
		return new ProcessDocument();
	}

	/**
	 * Opens a PDF file and shows it. Returns the document.
	 */
	public ProcessDocument loadFromPath(String path, IPassword password) throws PDFException {
		return show(new ProcessDocument(path, password));
	}

	/**
	 * Reads a PDF from a stream and shows it. Returns the document.
	 */
	public ProcessDocument loadFromStream(InputStream stream, IPassword password) throws PDFException {
		return show(new ProcessDocument(stream, password));
	}

	/**
	 * Opens a PDF from a document source without showing it (a second document for stamps or a
	 * compare). Returns the document.
	 */
	public ProcessDocument loadFromSource(DocumentSource source, IPassword password) throws PDFException {
		return new ProcessDocument(source, password);
	}

	private ProcessDocument show(ProcessDocument doc) {
		setDocument(doc);
		// the history of the previous document does not apply to this one
		undoManager.discardAllEdits();
		return doc;
	}

	/**
	 * A document opened through the viewer's own Open command drops the history as well.
	 */
	@Override
	protected void setDocumentInternal(IPDFDocument doc, boolean enableContainer) {
		IPDFDocument previous = getDocument();
		// previous is read before the super call so the document shown before can be compared with
		// the new one.
		super.setDocumentInternal(doc, enableContainer);
		// The history is kept only when the document instance does not change, for example when it
		// is set again.
		if (getDocument() != previous)
			undoManager.discardAllEdits();
	}

	/**
	 * The selection controller of the annotations shown by this viewer; created on first use.
	 */
	public SelectionController getSidebar() {
		if (sidebar == null) {
			sidebar = new SelectionController(this);
		}
		return sidebar;
	}

	/**
	 * The annotation selection of this viewer is its selection controller (getSidebar): the
	 * drag and resize handles move the selection through it.
	 */
	@Override
	public com.solvalio.viewer.AnnotationSelection getAnnotationSelection() {
		return getSidebar();
	}

	/**
	 * The viewer's annotation list (the selection clicks fill); the selection controller follows
	 * it, so both hold the same annotations.
	 */
	@Override
	public com.solvalio.pdf.annotations.AnnotationList getAnnotationList() {
		com.solvalio.pdf.annotations.AnnotationList list = super.getAnnotationList();
		// The selection controller is pointed at the list on every call, so it follows whichever
		// list the viewer currently returns.
		getSidebar().follow(list);
		return list;
	}

	/** Same as getSidebar: the selection controller of the annotations shown by this viewer. */
	public SelectionController getSelectionController() {
		return getSidebar();
	}

	/**
	 * The handler that connects the annotation tool bars with the selection; created on first use
	 * through createToolHandler.
	 */
	public AnnotPropertiesToolbarManager getToolHandler() {
		if (toolHandler == null) {
			toolHandler = createToolHandler();
		}
		return toolHandler;
	}

	public void setToolHandler(AnnotPropertiesToolbarManager handler) {
		this.toolHandler = handler;
	}

	protected AnnotPropertiesToolbarManager createToolHandler() {
		return new AnnotPropertiesToolbarManager(this);
	}

	/**
	 * The tool bar with the annotation tools; created on first use through createAnnotationToolbar.
	 */
	public AnnotationToolBar getAnnotationToolbar() {
		if (annotationToolbar == null) {
			annotationToolbar = createAnnotationToolbar();
			// The bar is wired only once, right after it is made, so a subclass's bar from
			// createAnnotationToolbar gets the same commands and listener.
			wireAnnotationToolbar(annotationToolbar);
		}
		return annotationToolbar;
	}

	protected AnnotationToolBar createAnnotationToolbar() {
		return new AnnotationToolBar();
	}

	/**
	 * Gives every tool button of the annotation tool bar its action command (the tool name the
	 * tool bar's properties popup and sticky flags use) and makes this viewer its listener.
	 */
	private void wireAnnotationToolbar(AnnotationToolBar bar) {
		wireTool(bar.getCircleButton(), "Circle"); //$NON-NLS-1$
		wireTool(bar.getArrowButton(), "Arrow"); //$NON-NLS-1$
		wireTool(bar.getLineButton(), "Line"); //$NON-NLS-1$
		wireTool(bar.getSquareButton(), "Square"); //$NON-NLS-1$
		wireTool(bar.getPencilButton(), "Pencil"); //$NON-NLS-1$
		wireTool(bar.getPolygonButton(), "Polygon"); //$NON-NLS-1$
		wireTool(bar.getCloudButton(), "Cloud"); //$NON-NLS-1$
		wireTool(bar.getPolylineButton(), "Polyline"); //$NON-NLS-1$
		wireTool(bar.getTextBoxButton(), "FreeText"); //$NON-NLS-1$
		wireTool(bar.getCalloutButton(), "Callout"); //$NON-NLS-1$
		wireTool(bar.getStickyNoteButton(), "Note"); //$NON-NLS-1$
		wireTool(bar.getSoundButton(), "Sound"); //$NON-NLS-1$
		wireTool(bar.getImageButton(), "Image"); //$NON-NLS-1$
		wireTool(bar.getRubberStampButton(), "RubberStamp"); //$NON-NLS-1$
		wireTool(bar.getTypewriterButton(), "TypeWriter"); //$NON-NLS-1$
		wireTool(bar.getLinkButton(), "Link"); //$NON-NLS-1$
		wireTool(bar.getAddSignatureFieldButton(), "SignatureField"); //$NON-NLS-1$
		wireTool(bar.getAttachFileButton(), "AttachFile"); //$NON-NLS-1$
		wireTool(bar.getHighlightTextButton(), "Highlight"); //$NON-NLS-1$
		wireTool(bar.getCrossOutTextButton(), "StrikeOut"); //$NON-NLS-1$
		wireTool(bar.getUnderlineTextButton(), "Underline"); //$NON-NLS-1$
		wireTool(bar.getSquigglyUnderlineTextButton(), "Squiggly"); //$NON-NLS-1$
		wireTool(bar.getReplaceTextButton(), "StrikeOutTextEdit"); //$NON-NLS-1$
		wireTool(bar.getInsertTextButton(), "Caret"); //$NON-NLS-1$
		wireTool(bar.getAreaHighlighterButton(), "AreaHighlight"); //$NON-NLS-1$
		wireTool(bar.getDistanceButton(), "Distance"); //$NON-NLS-1$
		wireTool(bar.getPerimeterButton(), "Perimeter"); //$NON-NLS-1$
		wireTool(bar.getAreaButton(), "Area"); //$NON-NLS-1$
		// the popup items get their command ("ToolProperties"/"ToolSticky" + tool) when shown
		bar.getDefaultPropertiesMenuItem().addActionListener(this);
		bar.getStickyToolMenuItem().addActionListener(this);
	}

	private void wireTool(AbstractButton button, String command) {
		// A tool bar without one of the buttons is accepted; that button is simply left out.
		if (button == null) {
			return;
		}
		button.setActionCommand(command);
		button.addActionListener(this);
	}

	/**
	 * Finds the tool bar button that carries an action command; null when there is none.
	 */
	protected AbstractButton findToolButton(String command) {
		for (Component c : getAnnotationToolbar().getComponents()) {
			if (c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand())) {
				return (AbstractButton) c;
			}
		}
		return null;
	}

	/**
	 * Tool bar commands: a tool button starts its tool, "ToolSticky"+tool stores whether the tool
	 * stays active after placing an annotation, undo/redo go to the history. Anything else goes
	 * to the viewer.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command == null) {
			super.actionPerformed(e);
			return;
		}
		if (RightPaneToggles.HIDE_PANES_COMMAND.equals(command)) {
			setRightPanesOpen(false);
			return;
		}
		// "ToolStickyCircle" selects the Circle tool. Its sticky flag is the selection state of
		// the sticky menu item at the time of the click.
		if (command.startsWith("ToolSticky")) { //$NON-NLS-1$
			selectToolButton(command.substring("ToolSticky".length()), getAnnotationToolbar().getStickyToolMenuItem().isSelected()); //$NON-NLS-1$
			return;
		}
		// This has to run before the tool commands. Undo and redo end here, and every other
		// command except AttachFile drops the pasted files before startTool could use them.
		if (interceptActionCommand(command, e.getSource())) {
			return;
		}
		if ("Save".equals(command)) { //$NON-NLS-1$
			save();
			return;
		}
		// Without a document no tool starts, and the command goes to the viewer like any command
		// that startTool does not know.
		if (getDocument() != null && startTool(command)) {
			// the image and attachment buttons do not stay pressed: no tool button shows pressed
			if (!(e.getSource() instanceof javax.swing.JToggleButton))
				toolButtons.clearSelection();
			return;
		}
		super.actionPerformed(e);
	}

	/**
	 * Stores the sticky flag of a tool and selects the tool's button, which starts the tool.
	 */
	protected void selectToolButton(String effId, boolean doSticky) {
		setStickyTool(effId, doSticky);
		AbstractButton button = findToolButton(effId);
		if (button != null) {
			// doClick fires this viewer's actionPerformed with the plain tool command, which
			// starts the tool. That command does not start with "ToolSticky", so the call does not
			// loop.
			button.doClick();
		}
	}

	/**
	 * Stores the flag that the tool bar reads back (AnnotationToolBar.isStickyTool) for a tool.
	 */
	private static void setStickyTool(String tool, boolean sticky) {
		// A tool that is not listed here stores nothing, and its sticky flag stays as it was.
		if ("Circle".equals(tool)) //$NON-NLS-1$
			com.solvalio.n.defaults.CaretDefaults.setDashed(sticky);
		else if ("Square".equals(tool)) //$NON-NLS-1$
			com.solvalio.n.defaults.EllipseDefaults.setDashed(sticky);
		else if ("Pencil".equals(tool)) //$NON-NLS-1$
			com.solvalio.n.defaults.InkDefaults.setSmoothed(sticky);
		else if ("FreeText".equals(tool)) //$NON-NLS-1$
			com.solvalio.n.defaults.TextBoxDefaults.setEnabled(sticky);
		else if ("Callout".equals(tool)) //$NON-NLS-1$
			com.solvalio.n.defaults.FreeTextDefaults2.setEnabled(sticky);
		else if ("Note".equals(tool)) //$NON-NLS-1$
			com.solvalio.n.defaults.NoteDefaults2.setOpen(sticky);
		else if ("Line".equals(tool)) //$NON-NLS-1$
			com.solvalio.n.defaults.TextDefaults2.setEnabled(sticky);
		else if ("Arrow".equals(tool)) //$NON-NLS-1$
			com.solvalio.n.defaults.ArrowDefaults.setDashed(sticky);
		else if ("Polygon".equals(tool)) //$NON-NLS-1$
			com.solvalio.n.defaults.ShapeDefaults.setEnabled(sticky);
		else if ("Cloud".equals(tool)) //$NON-NLS-1$
			com.solvalio.n.defaults.LineDefaults2.setEnabled(sticky);
		else if ("Polyline".equals(tool)) //$NON-NLS-1$
			com.solvalio.n.defaults.LineDefaults.setDashed(sticky);
	}

	/**
	 * Starts the tool of a tool bar command on the current page: makes the annotation of that
	 * kind and lets the user place it. Returns false for a command that is not an annotation tool.
	 */
	protected boolean startTool(String command) {
		// Markup tools start text selection and make no annotation here, so they are handled
		// before createToolAnnotation.
		if (MARKUP_TOOLS.contains(command)) {
			startMarkupTool(command);
			return true;
		}
		if ("SignatureField".equals(command)) { //$NON-NLS-1$
			// the field is added to the page over the dragged area; its view is made here
			new com.solvalio.annotation.tool.SignatureFieldTool(false) {
				@Override
				protected void finishSelection(java.awt.event.MouseEvent e) {
					// The page is read before super.finishSelection runs. A value of -1 means the
					// drag did not complete, and nothing is shown then.
					int page = startPoint != null && endPoint != null ? pageIndex : -1;
					super.finishSelection(e);
					if (page < 0)
						return;
					try {
						showAnnotationComponents(page, true);
					} catch (PDFException x) {
						LicenseValidator.logThrowable(x);
					}
					// The signature field tool always hands back after one field; it is never
					// sticky.
					handBack();
				}
			}.activate(this, getOverlay());
			return true;
		}
		PdfAnnotation annotation;
		try {
			annotation = createToolAnnotation(command);
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
			MessageDialog2.showErrorWithException(this, command, e.getMessage(), e);
			// True is returned after an error so the command does not also go to the viewer.
			return true;
		}
		if (annotation == null) {
			// no image, file or sound was given: the tool ends and hands back to the hand tool
			if (PLACED_TOOLS.contains(command))
				handBack();
			// False lets actionPerformed pass the command on to the viewer.
			return false;
		}
		// The location (0, 0) is only a starting point; the placing tool moves the view with the
		// mouse.
		placeAnnotationAt(annotation, getAnnotationToolbar().isStickyTool(command), new Point2D.Double(0, 0));
		return true;
	}

	/**
	 * The tool bar commands whose annotation is made here and placed with the mouse.
	 */
	private static final List<String> PLACED_TOOLS = java.util.Arrays.asList("Circle", "Square", "Pencil", "Note", "Polygon", "Cloud", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"Polyline", "Link", "Callout", "Arrow", "Line", "Distance", "FreeText", "TypeWriter", "RubberStamp", "Sound", "Image", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
			"AttachFile", "AreaHighlight", "Caret", "Perimeter", "Area"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/**
	 * The tool bar commands that mark up the text the user selects; the command is the markup's
	 * subtype (StrikeOutTextEdit makes a StrikeOut, the replace-text kind).
	 */
	private static final List<String> MARKUP_TOOLS = java.util.Arrays.asList("Highlight", "StrikeOut", "Underline", "Squiggly", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"StrikeOutTextEdit"); //$NON-NLS-1$

	/**
	 * A new annotation for a tool bar command, sized for the current page; null for a command
	 * that makes no annotation here.
	 */
	protected PdfAnnotation createToolAnnotation(String command) throws PDFException {
		// Only a ProcessDocument gives the resource manager the annotations are built with.
		if (!PLACED_TOOLS.contains(command) || !(getDocument() instanceof ProcessDocument)) {
			return null;
		}
		ProcessDocument doc = (ProcessDocument) getDocument();
		PageResourceManager resources = doc.getResourceManager();
		// getPageNumber is 1-based, so page 3 reads index 2. A page number of 0 still reads page
		// index 0 instead of -1.
		double pageHeight = doc.getIPage(Math.max(0, getPageNumber() - 1)).getDisplayHeight();
		// new annotations take the tool's default style (color, line width, opacity...)
		if ("Circle".equals(command)) { //$NON-NLS-1$
			com.solvalio.pdf.annotation.CircleAnnotation circle = new com.solvalio.pdf.annotation.CircleAnnotation(pageHeight, resources);
			com.solvalio.n.defaults.CaretDefaults.apply(circle);
			return circle;
		}
		if ("Square".equals(command)) { //$NON-NLS-1$
			SquareAnnotation square = new SquareAnnotation(pageHeight, resources);
			com.solvalio.n.defaults.EllipseDefaults.apply(square);
			return square;
		}
		if ("Pencil".equals(command)) { //$NON-NLS-1$
			InkAnnotation ink = new InkAnnotation(pageHeight, resources);
			com.solvalio.n.defaults.InkDefaults.apply(ink);
			return ink;
		}
		if ("Note".equals(command)) { //$NON-NLS-1$
			IconAnnotation note = new IconAnnotation(pageHeight, resources);
			// the blank note comes hidden and read-only; the one the user places is shown and editable
			note.setNoView(false);
			note.setReadOnly(false);
			com.solvalio.n.defaults.NoteDefaults2.applyTo(note);
			return note;
		}
		if ("Polygon".equals(command) || "Cloud".equals(command)) { //$NON-NLS-1$ //$NON-NLS-2$
			// The intent "PolygonCloud" is what createToolView checks to give the cloud its
			// CloudAnnotation view.
			PolygonAnnotation polygon = new PolygonAnnotation(pageHeight, "Cloud".equals(command) ? "PolygonCloud" : null, resources); //$NON-NLS-1$ //$NON-NLS-2$
			com.solvalio.n.defaults.PolygonDefaults.apply(polygon);
			// the cloud takes the stroke of the cloud defaults: its intensity is the cloudy border effect (/BE)
			if ("Cloud".equals(command)) //$NON-NLS-1$
				polygon.setStroke(com.solvalio.n.defaults.LineDefaults2.getStroke());
			return polygon;
		}
		if ("Polyline".equals(command)) { //$NON-NLS-1$
			PolyLineAnnotation polyline = new PolyLineAnnotation(pageHeight, null, resources);
			com.solvalio.n.defaults.PolylineDefaults.apply(polyline);
			return polyline;
		}
		if ("Link".equals(command)) //$NON-NLS-1$
			return new LinkAnnotation(pageHeight, resources);
		if ("Line".equals(command) || "Arrow".equals(command) || "Distance".equals(command)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Line gets no intent, Arrow gets "LineArrow" and Distance gets "LineDimension"; all
			// three are placed by a drag.
			TextContentAnnotation line = new TextContentAnnotation(null, 0, 0, 0, 0,
					"Arrow".equals(command) ? "LineArrow" : "Distance".equals(command) ? "LineDimension" : null, pageHeight, resources); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if ("Arrow".equals(command)) //$NON-NLS-1$
				com.solvalio.n.defaults.ArrowDefaults.apply(line);
			else if ("Distance".equals(command)) //$NON-NLS-1$
				com.solvalio.n.defaults.LineArrowDefaults.applyTo(line);
			else
				com.solvalio.n.defaults.TextDefaults2.applyTo(line);
			return line;
		}
		if ("FreeText".equals(command) || "TypeWriter".equals(command)) { //$NON-NLS-1$ //$NON-NLS-2$
			com.solvalio.pdf.annotation.Annotation text = new com.solvalio.pdf.annotation.Annotation(pageHeight, resources);
			if ("TypeWriter".equals(command)) { //$NON-NLS-1$
				// the typewriter is the free text of that intent
				text.setText("FreeTextTypewriter"); //$NON-NLS-1$
				com.solvalio.n.defaults.FreeTextDefaults.apply(text);
			} else
				com.solvalio.n.defaults.TextBoxDefaults.applyTo(text);
			return text;
		}
		if ("RubberStamp".equals(command)) { //$NON-NLS-1$
			// Every rubber stamp starts as "Approved".
			return new StampAnnotation("Approved", resources); //$NON-NLS-1$
		}
		if ("Image".equals(command)) { //$NON-NLS-1$
			// the filter of all images follows the PDF one
			File file = chooseToolFile(FileConverter.getFileFilters()[1]);
			java.awt.image.BufferedImage image;
			try {
				// ImageIO.read returns null for a file no image reader accepts. That ends the tool
				// just like a cancelled chooser.
				image = file == null ? null : javax.imageio.ImageIO.read(file);
			} catch (IOException e) {
				throw new PDFException(e.getMessage());
			}
			return image == null ? null : new StampAnnotation(image, resources);
		}
		if ("AttachFile".equals(command)) { //$NON-NLS-1$
			// a pasted or dropped file first, else one the user picks
			File file = pastedFiles.isEmpty() ? chooseToolFile(null) : pastedFiles.remove(0);
			if (file == null)
				return null;
			try {
				LinkAnnotation2 attachment = new LinkAnnotation2(file, file.getName(), resources);
				// like the note, the attachment comes hidden and read-only; the placed one is shown
				attachment.setNoView(false);
				attachment.setReadOnly(false);
				com.solvalio.n.defaults.OpacityDefaults.apply(attachment);
				return attachment;
			} catch (IOException e) {
				throw new PDFException(e.getMessage());
			}
		}
		if ("Sound".equals(command)) { //$NON-NLS-1$
			SoundAnnotation sound = new SoundAnnotation(pageHeight, resources);
			com.solvalio.n.defaults.HighlightDefaults3.applyTo(sound);
			// the sound is recorded or loaded from a file first, as its properties dialog does for
			// a sound without data; without one nothing is placed
			if (com.solvalio.annotation.ui.AudioRecorder.showDialog(javax.swing.SwingUtilities.getWindowAncestor(this), sound, true) == com.solvalio.annotation.ui.AudioRecorder.RESULT_CANCELLED
					|| sound.getSoundData() == null)
				return null;
			return sound;
		}
		if ("AreaHighlight".equals(command)) { //$NON-NLS-1$
			SquareAnnotation area = new SquareAnnotation(pageHeight, resources);
			com.solvalio.n.defaults.HighlightDefaults.apply(area);
			return area;
		}
		if ("Caret".equals(command)) { //$NON-NLS-1$
			CaretAnnotation caret = new CaretAnnotation(pageHeight, null, 0, resources);
			com.solvalio.n.defaults.NoteDefaults.apply(caret);
			return caret;
		}
		if ("Perimeter".equals(command)) { //$NON-NLS-1$
			PolyLineAnnotation perimeter = new PolyLineAnnotation(pageHeight, "PolyLineDimension", resources); //$NON-NLS-1$
			com.solvalio.n.defaults.PolylineDefaults.apply(perimeter);
			return perimeter;
		}
		if ("Area".equals(command)) { //$NON-NLS-1$
			PolygonAnnotation area = new PolygonAnnotation(pageHeight, "PolygonDimension", resources); //$NON-NLS-1$
			com.solvalio.n.defaults.PolygonDefaults.apply(area);
			return area;
		}
		if ("Callout".equals(command)) { //$NON-NLS-1$
			CalloutAnnotation callout = new CalloutAnnotation(pageHeight, resources);
			com.solvalio.n.defaults.FreeTextDefaults2.applyTo(callout);
			// its editor reads the text box as soon as the tool starts: it starts at the default size
			Dimension size = com.solvalio.n.defaults.FreeTextDefaults2.getSize();
			// Only the size matters here; the position at the origin is moved when the callout is
			// placed.
			callout.setBounds(new Rectangle2D.Double(0, 0, size.width, size.height));
			return callout;
		}
		return null;
	}

	/**
	 * The editing view of a new annotation: the component the add tool drags out on the page.
	 */
	protected AnnotationCapable createToolView(Annotation annotation, Point2D location) {
		// The checks run in this order, so an annotation that is an instance of several of these
		// types gets the first matching view.
		if (annotation instanceof com.solvalio.pdf.annotation.CircleAnnotation)
			return new com.solvalio.annotation.ui.CircleAnnotation((com.solvalio.pdf.annotation.CircleAnnotation) annotation, location, this);
		if (annotation instanceof SquareAnnotation)
			return new ShapeAnnotation2((SquareAnnotation) annotation, location, this);
		if (annotation instanceof InkAnnotation)
			return new PencilController((InkAnnotation) annotation, location, this, false);
		if (annotation instanceof IconAnnotation)
			return new StickyNoteAnnotation((IconAnnotation) annotation, location, this);
		if (annotation instanceof PolygonAnnotation) {
			if ("PolygonCloud".equals(((PolygonAnnotation) annotation).getIntentText())) //$NON-NLS-1$
				return new CloudAnnotation((PolygonAnnotation) annotation, location, this);
			return new PolygonAnnotationView((PolygonAnnotation) annotation, location, this);
		}
		if (annotation instanceof PolyLineAnnotation)
			return new PolylineAnnotationWidget((PolyLineAnnotation) annotation, location, this);
		if (annotation instanceof LinkAnnotation)
			return new LinkAnnotationView((LinkAnnotation) annotation, location, this);
		if (annotation instanceof CalloutAnnotation)
			return new CalloutAnnotationView((CalloutAnnotation) annotation, location, this);
		if (annotation instanceof TextContentAnnotation)
			return new LineAnnotationWidget((TextContentAnnotation) annotation, location, this);
		if (annotation instanceof com.solvalio.pdf.annotation.Annotation) {
			if (((com.solvalio.pdf.annotation.Annotation) annotation).isTypewriter())
				return new TypewriterEditor((com.solvalio.pdf.annotation.Annotation) annotation, location, this);
			return new TextBoxAnnotationEditor((com.solvalio.pdf.annotation.Annotation) annotation, location, this);
		}
		if (annotation instanceof StampAnnotation)
			return new ShapeAnnotationView((StampAnnotation) annotation, location, this);
		if (annotation instanceof LinkAnnotation2)
			return new FileAttachmentAnnotationView((LinkAnnotation2) annotation, location, this);
		if (annotation instanceof SoundAnnotation)
			return new SoundAnnotationEditor((SoundAnnotation) annotation, location, this);
		if (annotation instanceof CaretAnnotation)
			return new RectangleAnnotationView((CaretAnnotation) annotation, location, this);
		return null;
	}

	/**
	 * Asks for the file of the image and attachment tools; null when none is chosen.
	 */
	private File chooseToolFile(javax.swing.filechooser.FileFilter filter) {
		// The chooser opens in the folder of the current file, or in the default folder when there
		// is none.
		JFileChooser chooser = new JFileChooser(getCurrentFile() != null ? getCurrentFile().getParentFile() : null);
		if (filter != null)
			chooser.setFileFilter(filter);
		return chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	/**
	 * Starts a text markup tool: the user selects text with the text selection tool, and the
	 * selection of each page becomes a markup of that kind over the selected text's quads (one
	 * undoable step). Unless the tool is sticky, the hand tool takes over afterwards.
	 */
	private void startMarkupTool(String command) {
		// A single text selection tool serves every markup kind; it reads markupCommand when the
		// mouse is released, so the last command started decides the kind.
		markupCommand = command;
		if (markupTool == null) {
			markupTool = new com.solvalio.pdf.ui.TextSelectionTool(this) {
				@Override
				public void mouseReleased(java.awt.event.MouseEvent e) {
					super.mouseReleased(e);
					// Only a left button release that leaves a selection makes markups; a popup
					// trigger or an empty drag makes none.
					if (e.isPopupTrigger() || e.getButton() != java.awt.event.MouseEvent.BUTTON1 || !hasSelection())
						return;
					try {
						addTextMarkups(getSelections(), markupCommand);
					} catch (PDFException x) {
						LicenseValidator.logThrowable(x);
						MessageDialog2.showErrorWithException(NotesViewer.this, markupCommand, x.getMessage(), x);
					}
					// The selection is cleared after the markups are added, so the next drag
					// starts from nothing.
					clearAllSelections();
					if (!getAnnotationToolbar().isStickyTool(markupCommand))
						handBack();
				}
			};
		}
		markupTool.activate(this, getOverlay());
	}

	/**
	 * Adds a text markup of the kind of a markup tool command over each page's selected text, as
	 * one undoable step per page.
	 */
	public void addTextMarkups(java.util.Map<Integer, ? extends com.solvalio.pdf.TextSelection> selections, String command) throws PDFException {
		for (java.util.Map.Entry<Integer, ? extends com.solvalio.pdf.TextSelection> entry : selections.entrySet()) {
			// Pages with no selection or no quads get no markup.
			if (entry.getValue() == null || entry.getValue().getPDFQuadrilaterals().isEmpty())
				continue;
			PdfAnnotation markup = createTextMarkup(entry.getValue(), command);
			Vector<Annotation> annots = new Vector<Annotation>();
			// a replace text is the strike-out grouped under a Replace caret, which holds the text
			CaretAnnotation caret = "StrikeOutTextEdit".equals(command) ? createReplaceCaret(markup, entry.getKey()) : null; //$NON-NLS-1$
			// The caret goes into the list before the strike-out, so it is added first and undone
			// together with it as one step.
			if (caret != null)
				annots.add(caret);
			annots.add(markup);
			// The annotations are added to the page when the command is executed, which is why the
			// grouping below comes after execute.
			AddAnnotationsCommand add = new AddAnnotationsCommand(annots, this, entry.getKey(), true);
			add.setName(java.text.MessageFormat.format(NoteLabels.translator.getString("AddAnnotation"), markup.defaultSubject())); //$NON-NLS-1$
			undoManager.execute(add);
			if (caret != null) {
				// grouped once both are on the page, so the strike-out's IRT is the caret of the page
				markup.setReplyTo(caret, false);
				caret.addReply(markup);
				// the replacing text is typed in the replace text's properties dialog
				if (caret.getComponent() instanceof AnnotationCapable)
					((AnnotationCapable) caret.getComponent()).showDialog(javax.swing.SwingUtilities.getWindowAncestor(this), true);
			}
		}
	}

	/**
	 * The Replace caret of a replace text, put at the end of its strike-out, which gets the
	 * StrikeOutTextEdit intent; the strike-out is grouped under it once both are placed.
	 */
	public CaretAnnotation createReplaceCaret(PdfAnnotation strikeOut, int pageIndex) throws PDFException {
		((com.solvalio.pdf.annotation.CommentItem) strikeOut).setIntent("StrikeOutTextEdit"); //$NON-NLS-1$
		CaretAnnotation caret = new CaretAnnotation(getDocument().getIPage(pageIndex).getDisplayHeight(), "Replace", 0, //$NON-NLS-1$
				((ProcessDocument) getDocument()).getResourceManager());
		com.solvalio.n.defaults.NoteDefaults.apply(caret);
		caret.setColor(strikeOut.getColor());
		Rectangle2D b = strikeOut.getBounds();
		// The caret has zero size and its position is set from its attachment size. With a size of
		// 10 and a strike-out ending at (200, 500), it is put at (195, 490).
		caret.setBounds(new Rectangle2D.Double(b.getMaxX() - caret.getAttachmentSize() / 2.0, b.getMaxY() - caret.getAttachmentSize(), 0, 0));
		return caret;
	}

	/**
	 * The text markup of a markup tool command (its subtype) over the quads of the selected text,
	 * in the default colour of its kind as the markup properties dialog shows it.
	 */
	public PdfAnnotation createTextMarkup(com.solvalio.pdf.TextSelection selection, String command) {
		PdfAnnotation markup = (PdfAnnotation) ((ProcessDocument) getDocument()).getAnnotationFactory().createTextMarkup(
				com.solvalio.pdf.io.PlatformUtils.getUserName(), new Vector<Point2D[]>(selection.getPDFQuadrilaterals()), command);
		// Underline, and any other command, falls through to the border colour.
		markup.setColor("Highlight".equals(command) ? com.solvalio.n.defaults.MarkupDefaults.getHighlightColor() //$NON-NLS-1$
				: "StrikeOut".equals(command) ? com.solvalio.n.defaults.MarkupDefaults.getStrokeColor() //$NON-NLS-1$
						: "Squiggly".equals(command) ? com.solvalio.n.defaults.MarkupDefaults.getTextColor() //$NON-NLS-1$
								: "StrikeOutTextEdit".equals(command) ? com.solvalio.n.defaults.MarkupDefaults.getIconColor() //$NON-NLS-1$
										: com.solvalio.n.defaults.MarkupDefaults.getBorderColor());
		return markup;
	}

	/**
	 * Ends the current tool and hands over to the hand (drag scroll) tool, whose button then shows
	 * pressed.
	 */
	protected void handBack() {
		// finish ends the current tool, and refresh then presses the hand button because no tool
		// is left.
		finish();
		refresh();
	}

	/**
	 * Once a tool has finished (no tool on the overlay), the hand tool is the current one: its
	 * button shows pressed instead of the finished tool's.
	 */
	@Override
	public void refresh() {
		super.refresh();
		// Nothing is pressed when the object tool bar's hand button is already down. Both hand
		// buttons share the group, so only one of them shows pressed.
		if (getOverlay() != null && getOverlay().getTool() == null && getSelectionToolbar() != null
				&& !getObjectTools().getDragScrollButton().isSelected())
			getSelectionToolbar().getDragScrollButton().setSelected(true);
	}

	/**
	 * Lets the user place an annotation: its editing view follows the mouse on the overlay and is
	 * put on the page on release (as an undoable step); polygons, clouds and polylines take a
	 * vertex per click until they are closed. With persist, the tool stays active for the next
	 * annotation of the same kind.
	 */
	protected void placeAnnotationAt(Annotation annotation, boolean persist, Point2D pageLoc) {
		// An annotation without an editing view returns null, and then no tool is started.
		AnnotationCapable view = createToolView(annotation, pageLoc);
		// lines are drawn by a drag, polygons, clouds, polylines and the measured shapes a vertex
		// per click until they are closed, the typewriter is placed by a click
		if (view instanceof LineAnnotationWidget) {
			new DragTool(view, persist, false).activate(this, getOverlay());
		} else if (view instanceof ShapeAnnotation) {
			new PolylineTool(view, persist, false).activate(this, getOverlay());
		} else if (view instanceof TypewriterEditor) {
			new AddAnnotationTool2(view, persist, false).activate(this, getOverlay());
		} else if (view != null) {
			new AddAnnotationTool(view, persist).activate(this, getOverlay());
		}
	}

	/**
	 * The context menus of the annotation and content tools: the drawing menu (getDocumentModel)
	 * and the content menu (getToolModel); created on first use.
	 */
	public DocumentToolbar getEditToolbar() {
		if (editorPanel == null) {
			createEditToolbar();
		}
		return editorPanel;
	}

	protected void createEditToolbar() {
		editorPanel = new DocumentToolbar(this);
	}

	/**
	 * The comments pane (list of the annotations of the document); created on first use through
	 * createMenuBar.
	 */
	public CommentsMenu getCommentsPanel() {
		if (annotationListPanel == null) {
			createMenuBar();
		}
		return annotationListPanel;
	}

	protected void createMenuBar() {
		annotationListPanel = new CommentsMenu(this, documentModel, toolModel, viewerState);
	}

	/**
	 * The print dialog for this viewer's document; editors override it to print another document
	 * or with other options.
	 */
	protected PrintDialogController createPrinter(PrinterJob printJob, PrintRequestAttributeSet printAttributes, PrintSettings printSettings) {
		return new PrintDialogController(this, printJob, printAttributes, getDocument(), printSettings);
	}

	/**
	 * Prints through the viewer's print dialog (createPrinter); settings that ask for the platform
	 * dialog take the document's own print path.
	 */
	@Override
	public void print(PrintSettings settings) throws com.solvalio.pdf.PDFPermissionException, PrinterException {
		if (getDocument() == null) {
			return;
		}
		// Null settings use the viewer's dialog with the document's own print settings.
		if (settings != null && !settings.isSolvalioPrintDialog()) {
			super.print(settings);
			return;
		}
		PrinterJob job = PrinterJob.getPrinterJob();
		PrintDialogController controller = createPrinter(job, new HashPrintRequestAttributeSet(), settings != null ? settings : getDocument().getPrintSettings());
		// only a dialog result of 1 prints
		if (controller.showDialog() == 1) {
			try {
				job.setPageable(controller.createPageable(controller.getDocument()));
			} catch (ParseException x) {
				// A ParseException from building the pages is raised as a PrinterException, so
				// callers handle a single kind of failure.
				throw new PrinterException(x.getMessage());
			}
			job.print();
		}
	}

	/**
	 * The tool bar with the line, colour and transparency settings of the selected annotations.
	 */
	public PropertiesToolBar getSelectedStyle() {
		if (selectedStyle == null) {
			selectedStyle = new PropertiesToolBar(this);
		}
		return selectedStyle;
	}

	/**
	 * The tool bar with the text format settings.
	 */
	public TextFormatToolBar getToolPalette() {
		if (toolPalette == null) {
			toolPalette = new TextFormatToolBar(this);
		}
		return toolPalette;
	}

	/**
	 * The tool bar with the form field and interactive object tools.
	 */
	public InteractiveObjectsToolBar getObjectTools() {
		if (objectTools == null) {
			objectTools = new InteractiveObjectsToolBar();
		}
		return objectTools;
	}

	public AlignToolBar getFormHandler() {
		return formHandler;
	}

	public void setFormHandler(AlignToolBar handler) {
		this.formHandler = handler;
	}

	public AnnotationStyle getDocumentOptions() {
		return documentOptions;
	}

	public void setDocumentOptions(AnnotationStyle options) {
		this.documentOptions = options;
		repaint();
	}

	public DisplayMode2 getViewSettings() {
		return viewSettings;
	}

	public void setViewSettings(DisplayMode2 settings) {
		this.viewSettings = settings;
		revalidate();
		repaint();
	}

	/**
	 * The title of this product: the product name, marked as demo while no license is applied.
	 */
	public static String getAppTitle() {
		if (isLicensed()) {
			return APP_NAME;
		}
		// The title has the demo suffix whenever isLicensed is false.
		return APP_NAME + " - " + NoteLabels.translator.getString("DemoVersion"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The window title: the product title.
	 */
	protected String getWindowTitle() {
		return getAppTitle();
	}

	/**
	 * Called before an action command is carried out. Any command other than an undo, a redo or the
	 * attach file tool ends the pending tool state. Returns true when the command was consumed here.
	 */
	protected boolean interceptActionCommand(String action, Object source) {
		if (action == null) {
			return false;
		}
		if ("Undo".equals(action)) { //$NON-NLS-1$
			runUndo(true);
			return true;
		}
		if ("Redo".equals(action)) { //$NON-NLS-1$
			runUndo(false);
			return true;
		}
		// AttachFile is excluded so the pasted files are still there when its tool takes them.
		if (!"AttachFile".equals(action)) //$NON-NLS-1$
			resetToolState();
		return false;
	}

	private void runUndo(boolean undo) {
		try {
			if (undo) {
				undoManager.undo();
			} else {
				undoManager.redo();
			}
			// The pages are repainted after every undo or redo that succeeds.
			repaint();
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
			MessageDialog2.showErrorWithException(this, NoteLabels.translator.getString(undo ? "Undo" : "Redo"), e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Saves the document to the file it was opened from (asks for a file when there is none).
	 * Returns true when the document was written.
	 */
	public boolean save() {
		File file = getCurrentFile();
		// The current file is preferred; the document's own file is used only when there is no
		// current file, and saveAs is used when neither exists.
		if (file == null && getDocument() instanceof ProcessDocument) {
			// a document loaded through loadFromPath knows its own file
			file = ((ProcessDocument) getDocument()).getFile();
		}
		if (file == null) {
			return saveAs();
		}
		return saveTo(file);
	}

	/**
	 * Asks for a file and saves the document to it. Returns true when the document was written.
	 */
	public boolean saveAs() {
		if (getDocument() == null) {
			return false;
		}
		File current = getCurrentFile();
		JFileChooser chooser = new JFileChooser(current != null ? current.getParentFile() : null);
		chooser.setFileFilter(new FileNameExtensionFilter("PDF", "pdf")); //$NON-NLS-1$ //$NON-NLS-2$
		if (current != null) {
			chooser.setSelectedFile(current);
		}
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		File file = chooser.getSelectedFile();
		// The extension check ignores case. "report" becomes "report.pdf", and "a.PDF" is kept as
		// it is.
		if (!file.getName().toLowerCase().endsWith(".pdf")) { //$NON-NLS-1$
			file = new File(file.getParentFile(), file.getName() + ".pdf"); //$NON-NLS-1$
		}
		return saveTo(file);
	}

	/**
	 * Signs an unsigned signature field through the signing dialogs (sign.ui.SigningController):
	 * a plain signature, or a certifying one with signFieldWith(field, true).
	 */
	public void signField(com.solvalio.pdf.form.ButtonField field) throws PDFException {
		signFieldWith(field, false);
	}

	public void signFieldWith(com.solvalio.pdf.form.ButtonField field, boolean certifying) throws PDFException {
		// Anything other than a ProcessDocument with a signature widget returns without signing or
		// telling the user.
		if (!(getDocument() instanceof ProcessDocument) || !(field instanceof com.solvalio.pdf.form.field.SignatureWidget)) {
			return;
		}
		File target = getCurrentFile() != null ? getCurrentFile() : ((ProcessDocument) getDocument()).getFile();
		File written = new com.solvalio.sign.ui.SigningController().signField(javax.swing.SwingUtilities.getWindowAncestor(this),
				(ProcessDocument) getDocument(), (com.solvalio.pdf.form.field.SignatureWidget) field, target, certifying);
		if (written != null) {
			// the written file is shown, so the field and the panes show the signature
			openFile(written.getAbsolutePath());
			fireSaved(written.getName(), written);
		}
	}

	public void applySignature(com.solvalio.pdf.form.ButtonField field) throws PDFException {
		signFieldWith(field, false);
	}

	public void applyCertifyingSignature(com.solvalio.pdf.form.ButtonField field, boolean certifying) throws PDFException {
		signFieldWith(field, certifying);
	}

	private boolean saveTo(File file) {
		if (!(getDocument() instanceof ProcessDocument)) {
			return false;
		}
		// a text still being typed is stored first (an empty typewriter or text box is removed)
		commitPendingEdits();
		try {
			((ProcessDocument) getDocument()).saveDocument(file.getAbsolutePath());
			fireSaved(file.getName(), file);
			return true;
		} catch (PDFException | IOException e) {
			LicenseValidator.logThrowable(e);
			MessageDialog2.showErrorWithException(this, NoteLabels.translator.getString("Save"), e.getMessage(), e); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * Ends the pending tool state and repaints the pages.
	 */
	public void resetView() {
		resetToolState();
		refresh();
	}

	/**
	 * Drops the files waiting to be placed, so no tool keeps acting on an old paste.
	 */
	public void resetToolState() {
		pastedFiles.clear();
	}

	/**
	 * Stores the edit still open in a field editor of this viewer (the focused Committable), so
	 * exports and new selections see the typed value.
	 */
	public void commitPendingEdits() {
		Component focused = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		// Only a focus owner inside this viewer is committed; an editor in another window keeps
		// its edit.
		if (focused instanceof com.solvalio.pdf.action.Committable && javax.swing.SwingUtilities.isDescendingFrom(focused, this)) {
			((com.solvalio.pdf.action.Committable) focused).commitEdit();
		}
	}

	/**
	 * True when the system clipboard holds annotations copied from a viewer, or a list of files.
	 */
	public boolean canPasteClipboard() {
		try {
			Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			// getContents throws IllegalStateException while another application holds the
			// clipboard.
			return t != null && (t.isDataFlavorSupported(AnnotationTransferable.FLAVOR) || t.isDataFlavorSupported(DataFlavor.javaFileListFlavor));
		} catch (IllegalStateException e) {
			// clipboard busy
			return false;
		}
	}

	/**
	 * Pastes the annotations of the system clipboard onto the current page, as one undoable
	 * step. A file list on the clipboard is handed to pasteFileList.
	 */
	public void pasteFromClipboard() {
		try {
			Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			if (t == null) {
				return;
			}
			if (t.isDataFlavorSupported(AnnotationTransferable.FLAVOR)) {
				// When both flavours are offered, the annotations are pasted and the file list is
				// ignored.
				pasteAnnotations((Object[]) t.getTransferData(AnnotationTransferable.FLAVOR));
			} else if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				pasteFileList(t);
			}
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
			MessageDialog2.showErrorWithException(this, NoteLabels.translator.getString("Paste"), e.getMessage(), e); //$NON-NLS-1$
		}
	}

	/**
	 * Places the copied annotations on the current page. The data holds the annotations and,
	 * for a multiple copy, each one's offset from the centre of the copied group; the group is
	 * centred where the first annotation stood, keeping the layout.
	 */
	private void pasteAnnotations(Object[] data) throws PDFException {
		PdfAnnotation[] annots = (PdfAnnotation[]) data[0];
		Point2D.Double[] deltas = (Point2D.Double[]) data[1];
		if (annots == null || annots.length == 0) {
			return;
		}
		Vector<Annotation> pasted = new Vector<Annotation>();
		for (int i = 0; i < annots.length; i++) {
			if (annots[i] == null) {
				continue;
			}
			// The first annotation stays where it is, and the others are placed around it. With
			// the first centred at (100, 100) and delta (-20, 0), the group centre is (120, 100),
			// so delta (20, 0) puts the next one at (140, 100).
			if (deltas != null && i < deltas.length && deltas[i] != null && i > 0 && deltas[0] != null) {
				// keep the offset between this annotation and the first one
				double cx = annots[0].getRectangle().getCenterX() - deltas[0].getX() + deltas[i].getX();
				double cy = annots[0].getRectangle().getCenterY() - deltas[0].getY() + deltas[i].getY();
				annots[i].translate(cx - annots[i].getRectangle().getCenterX(), cy - annots[i].getRectangle().getCenterY());
			}
			pasted.add(annots[i]);
		}
		if (pasted.isEmpty()) {
			return;
		}
		// Pasted annotations always go onto the current page, whatever page they were copied from.
		AddAnnotationsCommand command = new AddAnnotationsCommand(pasted, this, getPageNumber() - 1, true);
		command.setName(NoteLabels.translator.getString("Paste")); //$NON-NLS-1$
		undoManager.execute(command);
	}

	/**
	 * Keeps the files of a file-list transfer for the attachment tools. Returns the number of
	 * files taken.
	 */
	public int pasteFileList(Transferable data) {
		// Old files are dropped before the transfer is checked, so a transfer that cannot be used
		// leaves nothing to attach.
		pastedFiles.clear();
		if (data == null || !data.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return 0;
		}
		try {
			List<?> files = (List<?>) data.getTransferData(DataFlavor.javaFileListFlavor);
			for (Object o : files) {
				// Directories and entries that are not File objects are skipped.
				if (o instanceof File && ((File) o).isFile()) {
					pastedFiles.add((File) o);
				}
			}
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
		}
		return pastedFiles.size();
	}

	/**
	 * The files taken by the last pasteFileList.
	 */
	public void addViewerListener(DocumentEventListener listener) {
		// Null and duplicate listeners are ignored, so each listener is told once.
		if (listener != null && !documentListeners.contains(listener)) {
			documentListeners.add(listener);
		}
	}

	public void removeViewerListener(DocumentEventListener listener) {
		documentListeners.remove(listener);
	}

	private Vector<DocumentEventListener> listenerSnapshot() {
		// The copy lets a listener add or remove listeners while being notified, without breaking
		// the loop over the live vector.
		return new Vector<DocumentEventListener>(documentListeners);
	}

	/**
	 * Tells the listeners that an annotation was put on a page (0-based index); the comments pane
	 * lists the page's comments again.
	 */
	public void fireAnnotationAdded(Annotation annotation, int pageIndex) {
		for (DocumentEventListener l : listenerSnapshot()) {
			l.onPageAdded(this, annotation, pageIndex);
		}
		if (annotationListPanel != null)
			annotationListPanel.refreshPage(pageIndex);
	}

	/**
	 * Tells the listeners that an annotation was taken off a page (0-based index); the comments
	 * pane lists the page's comments again.
	 */
	public void fireAnnotationRemoved(Annotation annotation, int pageIndex) {
		for (DocumentEventListener l : listenerSnapshot()) {
			l.onPageRemoved(this, annotation, pageIndex);
		}
		if (annotationListPanel != null)
			annotationListPanel.refreshPage(pageIndex);
	}

	/**
	 * Besides repainting, a changed annotation (event 12, its text for one, or event 19, its status
	 * or checkmark) is listed again in the comments pane.
	 */
	@Override
	public void documentChanged(com.solvalio.pdf.DocumentEvent event) {
		super.documentChanged(event);
		// Only changes with a page index of 0 or more that concern a PdfAnnotation are listed
		// again.
		if (annotationListPanel != null && event != null && (event.getEventType() == 12 || event.getEventType() == 19) && event.getPageIndex() >= 0
				&& event.getObject() instanceof PdfAnnotation)
			annotationListPanel.refreshAnnotation((PdfAnnotation) event.getObject(), event.getPageIndex());
	}

	/**
	 * Tells the listeners that an annotation moved to another page.
	 */
	public void fireAnnotationMoved(Annotation annotation, IPDFPage source, int newPageIndex) {
		for (DocumentEventListener l : listenerSnapshot()) {
			l.onPageChanged(this, annotation, source, newPageIndex);
		}
	}

	public void fireSaved(String fileId, File destination) {
		for (DocumentEventListener l : listenerSnapshot()) {
			l.onSaved(this, fileId, destination);
		}
	}

	public void fireExported(String fileId, File destination) {
		for (DocumentEventListener l : listenerSnapshot()) {
			l.onExported(this, fileId, destination);
		}
	}

	public void fireDocumentClosed() {
		for (DocumentEventListener l : listenerSnapshot()) {
			l.onClosed(this);
		}
	}

	/**
	 * Puts an annotation on a page (0-based index) of the document, gives it its component in the
	 * page view and tells the listeners.
	 */
	public void placeAnnotationOnPage(Annotation annotation, int pageIndex, boolean repaint) throws PDFException {
		PdfAnnotation annot = (PdfAnnotation) annotation;
		PdfPage page = (PdfPage) getDocument().getIPage(pageIndex);
		// An annotation already on that page is not added a second time, so restoring it only
		// brings its component back.
		if (annot.getPage() != page) {
			page.addAnnotation(annot);
		}
		// The page is repainted only when the caller asks for it and automatic repainting is on.
		showAnnotationComponents(pageIndex, repaint && autoRepaint);
		fireAnnotationAdded(annotation, pageIndex);
	}

	public void addAnnotation(PdfAnnotation annotation, int pageIndex, boolean repaint) throws PDFException {
		placeAnnotationOnPage(annotation, pageIndex, repaint);
	}

	/**
	 * Puts a related annotation (a popup or a reply) back on a page. Its owner already has a
	 * component, so only the page list changes.
	 */
	public void addRelatedAnnotation(PdfAnnotation annotation, int pageIndex) throws PDFException {
		PdfPage page = (PdfPage) getDocument().getIPage(pageIndex);
		// As in placeAnnotationOnPage, an annotation already on the page is not added again.
		if (annotation.getPage() != page) {
			page.addAnnotation(annotation);
		}
	}

	/**
	 * Puts an annotation back on its page if it is no longer there, and shows its component again.
	 */
	public void restoreAnnotation(PdfAnnotation annotation, int pageIndex) throws PDFException {
		placeAnnotationOnPage(annotation, pageIndex, true);
	}

	/**
	 * Takes an annotation off a page (0-based index), removes its component from the page view and
	 * tells the listeners.
	 */
	public void removeAnnotation(PdfAnnotation annotation, int pageIndex) throws PDFException {
		removeAnnotationFromPage(annotation, pageIndex);
	}

	public void removeAnnotationFromPage(PdfAnnotation annotation, int pageIndex) throws PDFException {
		PdfPage page = (PdfPage) getDocument().getIPage(pageIndex);
		page.removeAnnotation(annotation);
		notifyAnnotationRemoved(annotation, pageIndex);
	}

	/**
	 * Removes the component of an annotation that is no longer on its page and tells the listeners.
	 */
	public void notifyAnnotationRemoved(PdfAnnotation annotation, int pageIndex) {
		Component comp = annotation.getComponent();
		if (comp != null) {
			Container parent = comp.getParent();
			if (parent != null) {
				parent.remove(comp);
				// Only the area the component covered is repainted, and only while automatic
				// repainting is on.
				if (autoRepaint) {
					parent.repaint(comp.getX(), comp.getY(), comp.getWidth(), comp.getHeight());
				}
			}
		}
		fireAnnotationRemoved(annotation, pageIndex);
	}

	/**
	 * Adds components for the annotations of a page that have none yet.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void showAnnotationComponents(int pageIndex, boolean repaint) throws PDFException {
		// Page views are numbered from 1, while pageIndex counts from 0. Pages without a view get
		// no components.
		PageView view = getPageView(pageIndex + 1);
		if (view == null) {
			return;
		}
		IPDFPage page = getDocument().getIPage(pageIndex);
		// raw vector: the page and the page view name the annotation type differently
		Vector annotations = page.getAnnotations();
		view.addAnnotations(annotations, this, isEditingAllowed());
		if (repaint) {
			view.revalidate();
			view.repaint();
		}
	}

	public boolean isAutoRepaint() {
		return autoRepaint;
	}

	/**
	 * Turns the repainting after each annotation change on or off. Turning it on again repaints the
	 * pages once.
	 */
	public void setAutoRepaint(boolean autoRepaint) {
		// Only a switch from off to on repaints; turning it on while it is already on does
		// nothing.
		boolean resumed = autoRepaint && !this.autoRepaint;
		this.autoRepaint = autoRepaint;
		if (resumed) {
			revalidate();
			repaint();
		}
	}

	public Vector<File> getPastedFiles() {
		// The vector itself is returned, so changes made through it change the files the
		// attachment tool takes next.
		return pastedFiles;
	}

	// ------------------------------------------------------------------ menu bar, top and navigation tool bars

	/**
	 * The modes of enableToolbar and enableMenu (and NotesMenuBar.setMenuMode): hidden; viewing
	 * (the viewer, top and navigation tool bars, the File menu with Open and Print); editing (also
	 * the annotation and object tool bars, and Save in the File menu).
	 */
	public static final int UI_HIDDEN = 0;
	public static final int UI_VIEW = 1;
	public static final int UI_EDIT = 2;

	private NotesMenuBar notesMenuBar;
	private TopToolBar topToolbar;
	private NavigationToolBar navigationToolbar;

	/**
	 * The spell checker told about the selection and text editing state; null when none is set.
	 */
	protected SpellChecker spellChecker;

	public SpellChecker getSpellChecker() {
		return spellChecker;
	}

	public void setSpellChecker(SpellChecker spellChecker) {
		this.spellChecker = spellChecker;
	}

	/**
	 * Puts the menu bar and, below it, the top and navigation tool bars above the viewer tool bar,
	 * wired to the viewer's commands. They stay hidden until enableMenu/enableToolbar show them.
	 */
	private void installTopBars() {
		wireTool(getTopToolbar().getOpenButton(), CMD_OPEN);
		// the explorer browses the file system for a document, through the open command's chooser
		wireTool(getTopToolbar().getExplorerButton(), CMD_OPEN);
		wireTool(getTopToolbar().getSelectToolButton(), CMD_SELECT_TEXT);
		wireTool(getNavigationToolbar().getPreviousButton(), CMD_PREVIOUS_PAGE);
		wireTool(getNavigationToolbar().getNextButton(), CMD_NEXT_PAGE);
		wireTool(getMenuBar().getFileMenu().getOpenItem(), CMD_OPEN);
		wireTool(getMenuBar().getFileMenu().getSaveItem(), "Save"); //$NON-NLS-1$
		wireTool(getMenuBar().getFileMenu().getPrintItem(), CMD_PRINT);

		JPanel row = new JPanel(new BorderLayout());
		row.add(getTopToolbar(), BorderLayout.CENTER);
		row.add(getNavigationToolbar(), BorderLayout.EAST);
		JPanel bars = new JPanel(new BorderLayout());
		bars.add(getMenuBar(), BorderLayout.NORTH);
		bars.add(row, BorderLayout.CENTER);
		if (getToolbar() != null && getToolbar().getParent() instanceof JPanel) {
			getToolbar().getParent().add(bars, BorderLayout.NORTH);
		} else {
			add(bars, BorderLayout.NORTH);
		}
		// All three bars start hidden until enableMenu or enableToolbar shows them.
		getMenuBar().setVisible(false);
		getTopToolbar().setVisible(false);
		getNavigationToolbar().setVisible(false);
	}

	public NotesMenuBar getMenuBar() {
		if (notesMenuBar == null) {
			notesMenuBar = new NotesMenuBar();
		}
		return notesMenuBar;
	}

	public TopToolBar getTopToolbar() {
		if (topToolbar == null) {
			topToolbar = new TopToolBar();
		}
		return topToolbar;
	}

	public NavigationToolBar getNavigationToolbar() {
		if (navigationToolbar == null) {
			navigationToolbar = new NavigationToolBar();
		}
		return navigationToolbar;
	}

	/**
	 * Shows the tool bars of a mode: UI_HIDDEN hides them all, UI_VIEW shows the viewer, top and
	 * navigation tool bars, UI_EDIT also the annotation and object tool bars.
	 */
	public void enableToolbar(int mode) {
		// Any mode below UI_VIEW hides every bar, and any mode above UI_EDIT is treated as
		// UI_EDIT.
		boolean view = mode >= UI_VIEW;
		boolean edit = mode >= UI_EDIT;
		if (getToolbar() != null) {
			getToolbar().setVisible(view);
		}
		if (getSelectionToolbar() != null) {
			getSelectionToolbar().setVisible(view);
		}
		getTopToolbar().setVisible(view);
		getNavigationToolbar().setVisible(view);
		getAnnotationToolbar().setVisible(edit);
		getObjectTools().setVisible(edit);
		revalidate();
		repaint();
	}

	/**
	 * Shows the menu bar in a mode: UI_HIDDEN hides it, UI_VIEW shows the File menu with Open and
	 * Print, UI_EDIT adds Save.
	 */
	public void enableMenu(int mode) {
		// setMenuMode shows or hides the menu bar itself; here only the layout of the viewer is
		// updated.
		getMenuBar().setMenuMode(mode);
		revalidate();
	}

	/**
	 * Gives an annotation of the document its component in its page view. Without allowMove the
	 * component cannot be dragged (its mouse motion listeners are taken off); without
	 * addMouseListeners it gets no mouse handling at all.
	 */
	public void placeAnnotation(Annotation annot, boolean allowMove, boolean addMouseListeners) {
		PdfAnnotation annotation = (PdfAnnotation) annot;
		// The page index is 0-based and the page views are numbered from 1. An annotation whose
		// page has no view gets no component.
		PageView view = getPageView(annotation.getPageIndex() + 1);
		if (view == null) {
			return;
		}
		Vector<Annotation> single = new Vector<Annotation>();
		single.add(annotation);
		view.addAnnotations(single, this, isEditingAllowed());
		javax.swing.JComponent comp = annotation.getComponent();
		if (comp == null) {
			return;
		}
		if (!addMouseListeners) {
			// All of the component's mouse listeners are removed, including the ones the page view
			// added.
			for (java.awt.event.MouseListener l : comp.getMouseListeners()) {
				comp.removeMouseListener(l);
			}
		}
		// A component without mouse handling cannot be moved either, so its motion listeners go as
		// well.
		if (!addMouseListeners || !allowMove) {
			for (java.awt.event.MouseMotionListener l : comp.getMouseMotionListeners()) {
				comp.removeMouseMotionListener(l);
			}
		}
		if (autoRepaint) {
			comp.repaint();
		}
	}
}
