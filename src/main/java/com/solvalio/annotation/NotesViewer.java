package com.solvalio.annotation;

import com.solvalio.annotation.ui.AnnotPropertiesToolbarManager;
import com.solvalio.comments.menu.DocumentToolbar;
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

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.geom.Point2D;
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
	private AnnotationStyle documentOptions = new AnnotationStyle();
	private DisplayMode2 viewSettings = new DisplayMode2();
	private AnnotationToolBar annotationToolbar;
	private PropertiesToolBar selectedStyle;
	private TextFormatToolBar toolPalette;
	private InteractiveObjectsToolBar objectTools;
	private DocumentToolbar editToolbar;

	/**
	 * Files pasted or dropped onto the viewer, kept until a tool takes them.
	 */
	private final Vector<File> pastedFiles = new Vector<File>();

	private final Vector<DocumentEventListener> documentListeners = new Vector<DocumentEventListener>();

	/**
	 * Creates the viewer with the annotation tool bar below the viewer tool bar.
	 */
	public NotesViewer() {
		super();
		installToolbars();
	}

	/**
	 * Puts the annotation tool bar and the interactive object tools under the viewer tool bar.
	 */
	private void installToolbars() {
		JPanel tools = new JPanel(new BorderLayout());
		tools.add(getAnnotationToolbar(), BorderLayout.CENTER);
		tools.add(getObjectTools(), BorderLayout.EAST);
		if (getToolbar() != null && getToolbar().getParent() instanceof JPanel) {
			getToolbar().getParent().add(tools, BorderLayout.SOUTH);
		} else {
			add(tools, BorderLayout.SOUTH);
		}
	}

	/**
	 * Documents are opened as ProcessDocuments, so annotations can be added to their pages.
	 */
	@Override
	protected IPDFDocument loadDocument(String path) throws PDFException {
		return new ProcessDocument(path, null);
	}

	@Override
	protected IPDFDocument loadDocument(URL url) throws PDFException {
		return new ProcessDocument(url, null);
	}

	/**
	 * Stores the license state. Any value other than the session token leaves the demo mode on.
	 */
	static void applyLicenseState(int state) {
		licenseState = state;
	}

	public static boolean isLicensed() {
		return licenseState == LicenseValidator.sessionToken;
	}

	public UndoManager getUndoManager() {
		return undoManager;
	}

	/**
	 * Shows a new, empty document and returns it.
	 */
	public ProcessDocument newDocument() throws PDFException {
		ProcessDocument doc = new ProcessDocument();
		setDocument(doc);
		undoManager.discardAllEdits();
		return doc;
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
	 * Reads a PDF from a document source and shows it. Returns the document.
	 */
	public ProcessDocument loadFromSource(DocumentSource source, IPassword password) throws PDFException {
		return show(new ProcessDocument(source, password));
	}

	private ProcessDocument show(ProcessDocument doc) {
		setDocument(doc);
		// the history of the previous document does not apply to this one
		undoManager.discardAllEdits();
		return doc;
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
		}
		return annotationToolbar;
	}

	protected AnnotationToolBar createAnnotationToolbar() {
		return new AnnotationToolBar();
	}

	/**
	 * The context menus of the annotation and content tools: the drawing menu (getDocumentModel)
	 * and the content menu (getToolModel); created on first use.
	 */
	public DocumentToolbar getEditToolbar() {
		if (editToolbar == null) {
			editToolbar = new DocumentToolbar(this);
		}
		return editToolbar;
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
	 * The window title: the product name, marked as demo while no license is applied.
	 */
	protected String getWindowTitle() {
		if (isLicensed()) {
			return APP_NAME;
		}
		return APP_NAME + " - " + NoteLabels.translator.getString("DemoVersion"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Called before an action command is carried out. Any command other than an undo or redo ends
	 * the pending tool state. Returns true when the command was consumed here.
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
		if (!file.getName().toLowerCase().endsWith(".pdf")) { //$NON-NLS-1$
			file = new File(file.getParentFile(), file.getName() + ".pdf"); //$NON-NLS-1$
		}
		return saveTo(file);
	}

	private boolean saveTo(File file) {
		if (!(getDocument() instanceof ProcessDocument)) {
			return false;
		}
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
	 * True when the system clipboard holds annotations copied from a viewer, or a list of files.
	 */
	public boolean canPasteClipboard() {
		try {
			Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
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
		AddAnnotationsCommand command = new AddAnnotationsCommand(pasted, this, getPageNumber() - 1, true);
		command.setName(NoteLabels.translator.getString("Paste")); //$NON-NLS-1$
		undoManager.execute(command);
	}

	/**
	 * Keeps the files of a file-list transfer for the attachment tools. Returns the number of
	 * files taken.
	 */
	public int pasteFileList(Transferable data) {
		pastedFiles.clear();
		if (data == null || !data.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return 0;
		}
		try {
			List<?> files = (List<?>) data.getTransferData(DataFlavor.javaFileListFlavor);
			for (Object o : files) {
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
		if (listener != null && !documentListeners.contains(listener)) {
			documentListeners.add(listener);
		}
	}

	public void removeViewerListener(DocumentEventListener listener) {
		documentListeners.remove(listener);
	}

	private Vector<DocumentEventListener> listenerSnapshot() {
		return new Vector<DocumentEventListener>(documentListeners);
	}

	/**
	 * Tells the listeners that an annotation was put on a page (0-based index).
	 */
	public void fireAnnotationAdded(Annotation annotation, int pageIndex) {
		for (DocumentEventListener l : listenerSnapshot()) {
			l.onPageAdded(this, annotation, pageIndex);
		}
	}

	/**
	 * Tells the listeners that an annotation was taken off a page (0-based index).
	 */
	public void fireAnnotationRemoved(Annotation annotation, int pageIndex) {
		for (DocumentEventListener l : listenerSnapshot()) {
			l.onPageRemoved(this, annotation, pageIndex);
		}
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
		if (annot.getPage() != page) {
			page.addAnnotation(annot);
		}
		showAnnotationComponents(pageIndex, repaint);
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
				parent.repaint(comp.getX(), comp.getY(), comp.getWidth(), comp.getHeight());
			}
		}
		fireAnnotationRemoved(annotation, pageIndex);
	}

	/**
	 * Adds components for the annotations of a page that have none yet.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void showAnnotationComponents(int pageIndex, boolean repaint) throws PDFException {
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

	public Vector<File> getPastedFiles() {
		return pastedFiles;
	}
}
