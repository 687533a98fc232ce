package com.solvalio.edit;

import com.solvalio.n.defaults.TextDefaults;
import com.solvalio.comments.menu.RotationToolbar;
import com.solvalio.rb.g.attachments.PageListContainer;
import com.solvalio.jb.f.path.AbstractPaintEditor;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.undo.AddAnnotationsCommand;
import com.solvalio.n.undo.RepaintCommand;
import com.solvalio.rb.command.Annotation;
import com.solvalio.rb.command.AnnotationList;
import com.solvalio.rb.document.BasePage;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.jb.f.path.FormXObject;
import com.solvalio.jb.f.path.ImageElement;
import com.solvalio.jb.f.path.ItemVisitor;
import com.solvalio.jb.f.path.PathElement;
import com.solvalio.jb.f.path.RenderContext;
import com.solvalio.jb.f.path.ResourceProvider;
import com.solvalio.jb.f.path.ShadingObject;
import com.solvalio.jb.f.path.TextElement;
import com.solvalio.jb.graphics.GifWriter;
import com.solvalio.jb.graphics.PngEncoder;
import com.solvalio.jb.graphics.TiffWriter;
import com.solvalio.bookmarks.ui.AnnotationBox;
import com.solvalio.bookmarks.ui.AnnotationShape;
import com.solvalio.bookmarks.ui.BorderStyleEditor;
import com.solvalio.bookmarks.ui.DialogController;
import com.solvalio.bookmarks.ui.FileBackedAnnotation;
import com.solvalio.bookmarks.ui.GraphicItemAdapter;
import com.solvalio.bookmarks.ui.ImagePropertiesController;
import com.solvalio.bookmarks.ui.RichTextView;
import com.solvalio.bookmarks.ui.TextBoxAnnotation;
import com.solvalio.bookmarks.ui.TextFontDialog;
import com.solvalio.bookmarks.ui.TextObjectAdapter;
import com.solvalio.r.undo.ResourceReleaseCommand;
import com.solvalio.editor.ContentEditor;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.TextContent;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.textflow.PageText;
import com.solvalio.pdf.textflow.TextRunNode;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.image.JpegWriter;
import com.solvalio.pdf.io.AppPaths;
import com.solvalio.pdf.io.FileDialogs;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.util.LicenseValidator;

import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Tracks the content items selected on a page view and applies editing actions to them.
 */
public class EditSelection {
	private static final int CACHE_CAPACITY = 20;

	private ContentEditor viewer;

	/**
	 * Annotation views attached per page, capped at CACHE_CAPACITY pages. Eviction detaches the
	 * views (see the constructor listener).
	 */
	private LruCache<PageView, Vector<AnnotationShape>> pageAnnotations;

	/**
	 * This vector holds all of the render objects that are selected in this view.
	 */
	private Vector<AnnotationBox> selectedItems;
	private Vector<ModelListener> selectionListeners = new Vector<ModelListener>();
	private Vector<ContentListener> stateListeners = new Vector<ContentListener>();
	/**
	 * Holds the subset of selectedItems that are AnnotationEditor instances. Every add and remove
	 * path updates both lists together.
	 */
	private Vector<AnnotationEditor> selectedAnnotations;

	/**
	 * Equals 0xF, all bits except FILTER_LINK. The forward references compile because the FILTER
	 * constants are compile-time constants.
	 */
	private static final int ALL_CONTENT_FILTER = EditSelection.FILTER_IMAGE | EditSelection.FILTER_FORM | EditSelection.FILTER_SHAPE | EditSelection.FILTER_CONTENT;

	/**
	 * Mask that selects text elements
	 */
	public static final int FILTER_CONTENT = 0x1;

	/**
	 * Mask that selects image elements
	 */
	public static final int FILTER_IMAGE = 0x2;

	/**
	 * Mask that selects path elements
	 */
	public static final int FILTER_FORM = 0x4;

	/**
	 * Mask that selects shading elements
	 */
	public static final int FILTER_SHAPE = 0x8;

	/**
	 * Mask under which editable text elements get no selection box
	 */
	public static final int FILTER_LINK = 0x10;

	/**
	 * Value determines which content is being exposed via the selection view.
	 */
	private int filterMask = FILTER_LINK;

	private static final int MODE_REDACT_IMAGES = 0;

	private static final int MODE_REDACT_TEXT = 1;

	/**
	 * Name of the tool that uses this selection; kept so a later activation can reuse it.
	 */
	private String name = ""; //$NON-NLS-1$

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Sole constructor
	 */
	public EditSelection(ContentEditor viewer) {
		this.viewer = viewer;
		this.selectedItems = new Vector<AnnotationBox>();
		this.selectedAnnotations = new Vector<AnnotationEditor>();

		this.pageAnnotations = new LruCache<PageView, Vector<AnnotationShape>>(CACHE_CAPACITY);
		// When a page is evicted beyond CACHE_CAPACITY pages, its annotation views are taken off
		// that page and out of both selection lists, so the selection holds no detached views. No
		// selection event is fired.
		this.pageAnnotations.addListener(new LruCache.EvictionListener<PageView, Vector<AnnotationShape>>() {

			@Override
			public void onEvict(LruCache.CacheEntry<PageView, Vector<AnnotationShape>> entry) {
				for (AnnotationShape block : entry.value) {
					entry.key.remove((Component) block);
					entry.key.repaint();

					selectedItems.remove(block);
					selectedAnnotations.remove(block);

				}
			}

		});

	}

	/**
	 * Specifies the type of content that will be shown in this selection view.
	 * @param sFilter
	 */
	public void setFilter(String sFilter) {
		// A null or empty filter restores the default FILTER_LINK mask and drops every cached
		// annotation view.
		if (StringUtil.isEmpty((Object) sFilter)) {
			this.filterMask = FILTER_LINK;
			removeAllViews();
			return;
		}

		this.filterMask = StringUtil.toInt((Object) sFilter);
		
		// Cached annotation views are kept only while the FILTER_LINK bit stays set in the parsed
		// mask.
		if (!isFormFieldFilterOn()) {
			//remove all the current annotation views
			removeAllViews();
		}
	}

	/**
	 * Returns the mask that defines which content is available in this selection view.
	 * @return value representing the elements that this selection wrapper represents.
	 */
	public int getFilterMask() {
		return filterMask;
	}

	/**
	 * Allows nudging of the selected items within the page.
	 * @param offsetX the movement along the X
	 * @param offsetY the movement along the Y
	 * @return an integer array containing the final translation
	 */
	public int[] nudgeSelection(int offsetX, int offsetY) {
		// The first pass shrinks the requested offset to the smallest magnitude any item allows,
		// so the whole group moves by one amount and keeps its layout.
		for (int i = 0; i < selectedItems.size(); i++) {
			AnnotationBox item = selectedItems.get(i);
			//We require the item bounds to see if a gesture yields a small than requested offset; which will
			//result in reporting the translation that was actually incurred:
			int[] translationResult = clampOffset(offsetX, offsetY, item.getParent().getBounds(), item.getBounds());

			if (Math.abs(translationResult[0]) < Math.abs(offsetX)) {
				offsetX = translationResult[0];
			}

			if (Math.abs(translationResult[1]) < Math.abs(offsetY)) {
				offsetY = translationResult[1];
			}
		}

		// The second pass applies that shared offset and scrolls only items that left the visible
		// viewport.
		for (int i = 0; i < selectedItems.size(); i++) {
			AnnotationBox item = selectedItems.get(i);
			item.setPosition(offsetX, offsetY);

			if (!viewer.getScrollPane().getViewport().getViewRect().contains(item.getBounds()))
				item.scrollRectToVisible(new Rectangle(0, 0, item.getBounds().width, item.getBounds().height));
		}

		// Returns the translation actually applied, which can be smaller than requested.
		return new int[] { offsetX, offsetY };
	}

	/**
	 * Allows nudging of the selected items' PDF elements.
	 * @param offsetX the movement along the X
	 * @param offsetY the movement along the Y
	 */
	public void moveSelectionBy(double offsetX, double offsetY) {
		// Nothing happens, and no event is fired, when the selection is empty.
		if (selectedItems.size() > 0) {
			PageView pageView = null;
			Vector<Annotation> annotations = new Vector<Annotation>();
			for (int index = 0; index < selectedItems.size(); index++) {
				AnnotationBox item = selectedItems.get(index);
				for (AbstractRenderObject obj : item.getAnnotations()) {
					obj.translateBy(offsetX, offsetY, annotations);
				}
				item.updateBounds(viewer);

				if (pageView == null) {
					pageView = (PageView) item.getParent();
				}
			}
			if (annotations.size() > 0) {
				// translateBy has already changed the content and recorded the edits; the command
				// is registered with addCommand rather than run through execute.
				Annotation nudgeMove = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(annotations), pageView), viewer, (PdfPage) pageView.getPdfPage());
				nudgeMove.setName(NoteLabels.translator.getString("MoveContent")); //$NON-NLS-1$
				UndoManager undoManager = viewer.getUndoManager();
				undoManager.addCommand(nudgeMove);
			}

			for (ModelListener l : selectionListeners) {
				// Event type 0 follows moves, reorders and alignments; type 1 follows deletions
				// and redactions.
				l.onModelEvent(new ModelEvent(0, pageView));
			}
		}
	}

	/**
	 * Returns all of the view elements that are considdered to be the currently selected items.
	 */
	public Vector<AnnotationBox> getSelectedItems() {
		// The live vector is returned. Changes made through it are not mirrored into
		// selectedAnnotations.
		return selectedItems;
	}

	/**
	 * Removes the cached annotation views from their pages and clears the cache.
	 */
	public void removeAllViews() {
		for (PageView pv : pageAnnotations.keys()) {
			for (AnnotationShape block : pageAnnotations.get(pv)) {
				pv.remove((Component) block);
				pv.repaint();
			}
		}
		pageAnnotations.clear();
	}

	/**
	 * Removes all the selection handles fro mthis view.
	 */
	public void clearSelection() {
		// Cached AnnotationShape views stay on the page and are only deselected; other selection
		// boxes are removed from their parent. The removed event fires even when nothing was
		// selected.
		for (int i = 0; i < selectedItems.size(); i++) {
			AnnotationBox item = selectedItems.get(i);
			JComponent parent = (JComponent) (item.getParent());
			if (item instanceof AnnotationShape) {
				((AnnotationShape)item).setInSelection(false);
			} else if (parent != null) {
				parent.remove(item);
				parent.repaint();
			}
		}
		selectedItems.clear();
		selectedAnnotations.clear();

		fireSelectionRemoved();
	}

	/**
	 * A single item on another page clears the whole selection, so the selection never spans more
	 * than one page. Several methods rely on this when they take the page from the first item.
	 */
	private void clearSelectionIfOtherPage(PageView page) {
		for (int index = 0; index < selectedItems.size(); index++) {
			AnnotationBox item = selectedItems.get(index);
			if (item.getParent() != page) {
				clearSelection();
				return;
			}
		}
	}

	/**
	 * Looks on the current rendering object list to see if the requested element is represented on the selection lists.
	 * @param annot the annotaiton to look for 
	 * @return the representation of the contents on the selection view; otherwise null.
	 */
	private AnnotationBox findSelectedItem(AbstractRenderObject annot) {
		for (AnnotationBox item : selectedItems) {
			if (item.getAnnotations().contains(annot)) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Creates a selection view representation of the requested annotation.
	 * @param annot the model element requested.
	 * @param pageView the page that ist associated with the model.
	 */
	private AnnotationBox createItemView(AbstractRenderObject annot, PageView pageView) throws PDFException {
		AnnotationBox item = null;

		// The checks are ordered. An editable TextElement under FILTER_LINK yields null even when
		// FILTER_CONTENT is set, and every type not matched by its own bit yields null.
		if (annot instanceof ImageElement && (filterMask & FILTER_IMAGE) != 0) {
			item = new FileBackedAnnotation((ImageElement) annot);
		} else if (annot instanceof PathElement && (filterMask & FILTER_FORM) != 0) {
			item = new TextObjectAdapter((PathElement) annot);
		} else if (annot instanceof ShadingObject && (filterMask & FILTER_SHAPE) != 0) {
			item = new GraphicItemAdapter((ShadingObject) annot);
		} else if (annot instanceof TextElement && (filterMask & FILTER_LINK) != 0 && isEditableContent(annot)) {
			//Do nothing; we don't want selection boxes for the text content.
		} else if (annot instanceof TextElement && (filterMask & FILTER_CONTENT) != 0) {
			item = new RichTextView((TextElement) annot);
		} else if (filterMask == ALL_CONTENT_FILTER) {
			// Reached only when the mask is exactly 0xF; any extra bit, FILTER_LINK included,
			// skips the generic box.
			item = new AnnotationBox(annot);
		}

		return item;

	}

	/**
	 * Removes the selection view representation of the requested annotationBox.
	 * @param item the view element to remove
	 */
	public void removeItem(AnnotationBox item) {
		JComponent pageView = (JComponent) item.getParent();
		pageView.remove(item);
		selectedItems.remove(item);
		selectedAnnotations.remove(item);
		
		removeFromPageCache((PageView) pageView, item);
	}

	/**
	 * Adds the given annotation view to the selection if it is not selected yet;
	 * otherwise removes it from the selection when toggling is desired.
	 * @param selectedAnnot the annotation view to select
	 * @param isToggleSelectionDesired whether an already selected view is deselected
	 */
	public void selectAnnotation(AnnotationShape selectedAnnot, boolean isToggleSelectionDesired) {
		clearSelectionIfOtherPage((PageView) selectedAnnot.getParent());

		if (!selectedAnnot.isInSelection()) {
			selectedItems.add((AnnotationBox) selectedAnnot);
			selectedAnnot.setInSelection(true);
			if (selectedAnnot instanceof AnnotationEditor) {
				selectedAnnotations.add((AnnotationEditor)selectedAnnot);
				((AnnotationEditor)selectedAnnot).reset();
			}
			
			fireSelectionAdded();
		} else if (isToggleSelectionDesired) {
			selectedItems.remove(selectedAnnot);
			selectedAnnotations.remove(selectedAnnot);
			selectedAnnot.setInSelection(false);

			fireSelectionRemoved();
		}
	}

	/**
	 * Adds the selection view representation of the requested annot to the view.
	 * @param annot the annotation to be represented.
	 * @param pageView the page on which the given annot lies.
	 * @param replace indicates if the annot is already represented on the page it should be removed.
	 * @return the view representation of the annotation shape or null if it would not be a selectable representation.
	 */
	public AnnotationBox addContent(AbstractRenderObject annot, PageView pageView, boolean replace) throws PDFException {
		// Adding content from a new page drops the old page's selection first.
		clearSelectionIfOtherPage(pageView);

		AnnotationBox item = findSelectedItem(annot);
		if (item == null) {
			item = createItemView(annot, pageView);
			if (item != null) {
				selectedItems.add(item);
				if (item instanceof AnnotationEditor) {
					selectedAnnotations.add((AnnotationEditor)item);
				}
				
				item.updateFrom(pageView, viewer);

				if (item instanceof AnnotationEditor) {
					((AnnotationEditor)item).reset();
				}
			}
		} else if (replace) {
			// With replace set, an already selected view is removed, and that removed view is
			// still returned.
			removeItem(item);
		}

		return item;
	}

	/**
	 * Adds the selection view representation of the requested annotations to the view.
	 * @param annotList the annotations to be represented.
	 * @param pageView the page on which the given annot lies.
	 * @param replace indicates if the annot is already represented on the page it should be removed.
	 * @return the view representations that were added.
	 */
	public List<AnnotationBox> addContentList(List<AbstractRenderObject> annotList, PageView pageView, boolean replace) throws PDFException {
		List<AnnotationBox> addedContent = new ArrayList<AnnotationBox>();
		for (AbstractRenderObject annot : annotList) {
			AnnotationBox marquee = addContent(annot, pageView, replace);
			if (marquee != null) {
				addedContent.add(marquee);
			}
		}

		// addContent fires no events; one event is fired here for the whole list.
		if (replace) {
			fireSelectionRemoved();
		} else {
			fireSelectionAdded();
		}

		return addedContent;
	}

	/**
	 * Replaces the view element passed with the element(s) passed.
	 * @param oldBox the previous view element.
	 * @param newAnnots the new model elements to be present in the selection view list.
	 * @param pageView the page on which this all resides.
	 * @return the view elements that represetn the newAnnot passsed.
	 */
	public List<AnnotationBox> replaceItem(AnnotationBox oldBox, List<AbstractRenderObject> newAnnots, PageView pageView) throws PDFException {
		// No selection event is fired here; callers notify listeners themselves.
		removeItem(oldBox);
		List<AnnotationBox> results = new Vector<AnnotationBox>();
		for (AbstractRenderObject annot : newAnnots) {
			AnnotationBox newBox = addContent(annot, pageView, false);
			if (newBox != null) {
				results.add(newBox);
			}
		}
		return results;
	}

	public void fireSelectionAdded() {
		for (ContentListener l : stateListeners) {
			l.onContentChanged();
		}
	}

	public void fireSelectionRemoved() {
		for (ContentListener l : stateListeners) {
			l.onSelectionCleared();
		}
	}

	/**
	 * Pastes the clipboard content into the viewer, as the paste shortcut of the edit tool does.
	 */
	public void paste() {
		viewer.pasteFromClipboard();
	}

	/**
	 * Copies the selected content to the clipboard and removes it from the page.
	 */
	public void cutSelection() {
		copySelection(true);
	}

	/**
	 * Removes the selected content from the page.
	 */
	public void deleteSelection() {
		try {
			deleteSelectedContent();
		} catch (PDFException ex) {
			if (LicenseValidator.isDebugEnabled()) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Removes the selected items from the document.
	 */
	private void deleteSelectedContent() throws PDFException {
		if (selectedItems.size() > 0) {
			PageView pageView = null;
			Vector<Annotation> annotations = new Vector<Annotation>();
			for (int i = 0; i < selectedItems.size(); i++) {
				AnnotationBox item = selectedItems.get(i);
				for (AbstractRenderObject obj : item.getAnnotations()) {
					obj.apply(annotations);
				}
				// The page ends up as the last item's parent. Because the selection stays on one
				// page, this is the page shared by all items.
				pageView = (PageView) item.getParent();
				pageView.remove(item);
				removeFromPageCache(pageView, item);
			}

			if (annotations.size() > 0) {
				Annotation delete = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(annotations), pageView), viewer, (PdfPage) pageView.getPdfPage());
				delete.setName(NoteLabels.translator.getString("DeleteContent"));
				UndoManager undoManager = viewer.getUndoManager();
				undoManager.addCommand(delete);
			}
			selectedItems.clear();
			selectedAnnotations.clear();
			fireSelectionRemoved();

			for (ModelListener l : selectionListeners) {
				l.onModelEvent(new ModelEvent(1, pageView));
			}
            for (ContentListener l : stateListeners) {
                l.onSelectionCleared();
            }
        }
    }

	/**
	 * Drops the item from the cached annotation views of the page.
	 */
	private void removeFromPageCache(PageView pageView, AnnotationBox item) {
		if (item instanceof AnnotationShape) {
			pageAnnotations.get(pageView).remove(item);
		}
	}

	/**
	 * Adds the selected items to the system clipboard.
	 */
	public void copySelection(boolean cut) {
		// Only objects implementing ResourceProvider are copied. If there are none, the clipboard
		// is left untouched and a cut deletes nothing.
		List selection = new ArrayList();
		for (int index = 0; index < selectedItems.size(); index++) {
			AnnotationBox item = selectedItems.get(index);
			List<AbstractRenderObject> objects = item.getAnnotations();

			for (AbstractRenderObject obj: objects) {
				if (obj instanceof ResourceProvider) {
					selection.add(((ResourceProvider) obj).getResource());
				}
			}
		}

		if (selection.isEmpty()) {
			return;
		}

		PdfPage pgHost = (PdfPage) ((PageView) selectedItems.get(0).getParent()).getPdfPage();
		StatefulTransferable transferable = new StatefulTransferable(selection, cut, pgHost, createClipboardData());
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);

		// A cut deletes only after the clipboard contents have been set.
		if (cut) {
			try {
				deleteSelectedContent();
			} catch (PDFException e) {
				if (LicenseValidator.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
		}
	}

	private Transferable createClipboardData() {
		// The last selected item decides the clipboard flavor: an image, plain text built from
		// every selected item, or null for other types.
		AbstractRenderObject annot = selectedItems.get(selectedItems.size() - 1).getAnnotation();
		if (annot instanceof ImageElement) {
			return new ImageTransferable((Image) annot.getObject());
		} else if (annot instanceof TextElement) {
			Vector runs = new Vector();
			for (int i = 0; i < selectedItems.size(); i++) {
				AbstractRenderObject obj = selectedItems.get(i).getAnnotation();
				ContentOperator operator = obj.getCurrentOperation();
				GraphicsState state = obj.getState();

				GraphicsParams params = state.imageParams.copy();
				params.resetOffset();

				if (operator instanceof TextContent) {
					runs.add(new TextRunNode((TextContent) operator, params, state.transform));
				}
			}

			// Text runs are joined in selection order. Identity transforms are passed because only
			// the plain text is used.
			PageText texts = new PageText(runs, new AffineTransform(), new AffineTransform());
			return new StringSelection(texts.getPlainText());
		} else {
			return null;
		}
	}

	/**
	 * Redacts the selected text content.
	 */
	public void redactText() {
		applyRedaction(MODE_REDACT_TEXT);
	}

	/**
	 * Redacts the selected images.
	 */
	public void redactImages() {
		applyRedaction(MODE_REDACT_IMAGES);
	}

	/**
	 * Redacts the selected items and removes their views from the page.
	 * @param mode the action to take: text or image.
	 */
	private void applyRedaction(int mode) {
		try {
			if (selectedItems.size() > 0) {
				// The page is taken from the first item; the single-page selection makes it valid
				// for all items.
				PageView pageView = (PageView) ((ZoomableComponent) selectedItems.get(0)).getParent();
				Vector<Annotation> annotations = new Vector<Annotation>();

				for (int i = 0; i < selectedItems.size(); i++) {
					AnnotationBox item = selectedItems.get(i);
					AbstractRenderObject obj = item.getAnnotation();
					// In text mode, a TextBoxAnnotation outlines every TextElement it contains,
					// while other items outline only their main object.
					if (mode == MODE_REDACT_TEXT && item instanceof TextBoxAnnotation) {
						for (AbstractRenderObject renderObj : item.getAnnotations()) {
							if (renderObj instanceof TextElement) {
								((TextElement) renderObj).outlineText(annotations);
							}
						}
						
						removeFromPageCache((PageView) item.getParent(), item);
					} else if (mode == MODE_REDACT_TEXT && obj instanceof TextElement) {
						((TextElement) obj).outlineText(annotations);
					} else if (mode == MODE_REDACT_IMAGES && obj instanceof ImageElement) {
						((ImageElement) obj).replaceWithGroup(annotations);
						removeFromPageCache((PageView) item.getParent(), item);
					}

					// Every selected view is removed from the page, even when its content did not
					// match the mode. Only TextBoxAnnotation and image items are also dropped from
					// the page cache.
					pageView.remove(item);
				}

				if (annotations.size() > 0)	{
					Annotation delete = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(annotations), pageView), viewer, (PdfPage) pageView.getPdfPage());
					delete.setName(NoteLabels.translator.getString("RedactContent"));
					UndoManager undoManager = viewer.getUndoManager();
					undoManager.addCommand(delete);
				}

				selectedItems.clear();
				selectedAnnotations.clear();
				fireSelectionRemoved();

                for (ModelListener l : selectionListeners) {
                    l.onModelEvent(new ModelEvent(1, pageView));
                }
            }
		} catch (PDFException ex) {
			LicenseValidator.logThrowable(ex);
		}		
	}

	public void saveImageAs() {
		Vector<AnnotationBox> v = getSelectedItems();
		// Acts only when exactly one item is selected and its object is an image.
		if (v.size() == 1) {
			AnnotationBox annotationBox = v.get(0);
			if (annotationBox.getAnnotation() instanceof ImageElement) {
				File f = FileDialogs.showFileDialog(viewer, "", true, FileDialogs.MODE_SAVE, AppPaths.getImageExtensions(true), AppPaths.getImageExtensions(true)[0], "gif"); //$NON-NLS-1$ //$NON-NLS-2$

				if (f != null) {
					FileOutputStream o = null;
					try {
						// The screen resolution is written as the image DPI for every format.
						float dpi = Toolkit.getDefaultToolkit().getScreenResolution();
						// The file extension alone picks the encoder; any unrecognised extension
						// is written as JPEG at quality 1.0.
						String imgType = AppPaths.getExtension(f);
						o = new FileOutputStream(f);
						BufferedImage img = (BufferedImage)((ImageElement)annotationBox.getAnnotation()).getObject();
						if (StringUtil.isEqual((Object) "png", (Object) imgType)) { //$NON-NLS-1$
							PngEncoder.writePng(o, img, dpi, dpi);
						} else if (StringUtil.isEqual((Object) "tiff", (Object) imgType) || StringUtil.isEqual((Object) "tif", (Object) imgType)) { //$NON-NLS-1$ //$NON-NLS-2$
							// Set the DPI and the TIFF compression
							TIFFOptions opts = new TIFFOptions((int)dpi, "PackBits");
							TiffWriter.writeImage(o, img, opts);
						} else if (StringUtil.isEqual((Object) "gif", (Object) imgType)) { //$NON-NLS-1$
							GifWriter.writeGif(o, img, dpi, dpi);
						} else {
							// Assume JPEG.
							JpegWriter.writeJpegWithDpi(o, img, (int)dpi, (int)dpi, 1.0f);
							o.flush();
						}

						if (o != null) {
							o.close();
						}
					} catch(Exception ex) {
						MessageDialog2.showErrorWithException(viewer,
								NoteLabels.translator.getString("ErrorSavingImage"), ex.getMessage(), ex); //$NON-NLS-1$
					}
				}
			}
		}		
	}

	public void replaceImage() {
		Vector<AnnotationBox> n = getSelectedItems();
		// Acts only on a single FileBackedAnnotation selection.
		if (n.size() == 1) {
			AnnotationBox annotationBox = n.get(0);
			if (annotationBox instanceof FileBackedAnnotation) {
				File f = FileDialogs.showFileDialog(viewer, "", true, FileDialogs.MODE_OPEN, AppPaths.getImageExtensions(true), AppPaths.getImageExtensions(true)[0], null); //$NON-NLS-1$

				if (f != null) {
					try {
						((FileBackedAnnotation)annotationBox).loadFile(f);

						// Tiles and toolbar are refreshed only while the view is still attached to
						// a PageView.
						if (annotationBox.getParent() instanceof PageView) {
							PageView pageView = (PageView)annotationBox.getParent();
							pageView.refreshTiles();
							((PageListContainer) viewer.getPagesPane()).refreshPage(pageView.getPage(), pageView.getPage().getPageIndex());
						}
					} catch(Exception ex) {
						MessageDialog2.showErrorWithException(viewer, NoteLabels.translator.getString("ErrorReplacingImage"), ex.getMessage(), ex); //$NON-NLS-1$						
					}
				}
			}
		}
	}

    public void reloadImage() {
        Vector<AnnotationBox> n = getSelectedItems();
        // Same single-selection rule as replaceImage; the content is reloaded from its backing
        // file.
        if (n.size() == 1) {
            AnnotationBox annotationBox = n.get(0);
            if (annotationBox instanceof FileBackedAnnotation) {
                try {
					((FileBackedAnnotation)annotationBox).reload();

					if (annotationBox.getParent() instanceof PageView) {
						PageView pageView = (PageView)annotationBox.getParent();
						pageView.refreshTiles();
						((PageListContainer) viewer.getPagesPane()).refreshPage(pageView.getPage(), pageView.getPage().getPageIndex());
					}
                } catch (Exception e) {
                    MessageDialog2.showErrorWithException(viewer, NoteLabels.translator.getString("ErrorReloadingImage"),e.getMessage(), e); //$NON-NLS-1$
                }
            }
        }
    }

    /**
	 * Sets the highlighted state of the selected items and repaints their page.
	 * @param highlight whether to highlight or not.
	 */
	public void setItemsHighlighted(boolean highlight) {
		JComponent c = null;
		// Every item is updated, but only the first item's parent is repainted; this relies on the
		// single-page selection.
		for (int i = 0; i < selectedItems.size(); i++) {
			AnnotationBox item = selectedItems.get(i);
			item.setSelected(highlight);
			if (c == null) {
				c = (JComponent)selectedItems.get(i).getParent();
            }
        }
		if (c != null) {
			c.repaint();
        }
    }

	/**
	 * Opens an editing tool for a paricular item
	 * @param target the item to edit
	 */
	public void openItemEditor(final AnnotationBox target) {
		// Path and text editors receive every selected item of the same kind, so one dialog edits
		// them together. Image and shading dialogs edit only the target.
		if (target.getAnnotation() instanceof PathElement) {
			PageView lbDocument = null;
			Vector<AbstractPaintEditor> v = new Vector<AbstractPaintEditor>();
			for (int i = 0; i < selectedItems.size(); i++) {
				AnnotationBox item = selectedItems.get(i);
				if (item.getParent() instanceof PageView) {
					lbDocument = (PageView)item.getParent();
                }
				if (item.getAnnotation() instanceof PathElement) {
					v.add((PathElement)item.getAnnotation());
                }
            }

			BorderStyleEditor viewer = new BorderStyleEditor(this.viewer);
			viewer.open(v, lbDocument, false, null);
		} else if (target.getAnnotation() instanceof TextElement) {
			List<AbstractPaintEditor> tes = new Vector<AbstractPaintEditor>();
			List<AnnotationBox> tobjs = new Vector<AnnotationBox>();
			for (int i = 0; i < selectedItems.size(); i++) {
				AnnotationBox item = selectedItems.get(i);
				if (item.getAnnotation() instanceof TextElement) {
					tes.add((TextElement)item.getAnnotation());
					tobjs.add(item);
				}
			}
			TextFontDialog tef = new TextFontDialog(this.viewer);
			// Called for each object the text dialog changes. Re-adding with replace set drops the
			// stale view when the object is already selected.
			ItemVisitor callback = new ItemVisitor() {

				@Override
				public void visit(AbstractRenderObject obj) {
					try {
						AnnotationBox videt = addContent(obj, (PageView) target.getParent(), true);
						videt.repaint();
					} catch (PDFException ex) {
						LicenseValidator.logThrowable(ex);
					}
				}
				
			};
            PageView parentPV = null;
            if (target.getParent() instanceof PageView)
                parentPV = (PageView) (target.getParent());

			tef.setTargets(tes, tobjs, parentPV, (target instanceof TextBoxAnnotation), callback);
		} else if (target instanceof FileBackedAnnotation) {
			PageView lbDocument = null;
			if ((target.getParent() instanceof PageView)) {
				lbDocument = (PageView)target.getParent();
            }
			ImagePropertiesController ipc = new ImagePropertiesController(viewer);
			ipc.show((ImageElement)target.getAnnotation(), lbDocument);
		} else if (target instanceof GraphicItemAdapter) {
			DialogController dc = new DialogController(viewer);
			dc.show((ShadingObject)target.getAnnotation());
        }
    }

	/**
	 * Limits the requested offset so that the working rectangle stays within the context rectangle.
	 * @param selectionOffsetX the requested X offset
	 * @param selectionOffsetY the requested Y offset
	 * @param contextRect the bounds the working rectangle must stay inside of.
	 * @param workingRect the rectangle that wishes to move.
	 * @return array containing the maximum offset allowable by this move.
	 */
	public int[] clampOffset(int selectionOffsetX, int selectionOffsetY, Rectangle contextRect, Rectangle workingRect) {

		// Only the width and height of contextRect are read, so workingRect must use the context's
		// coordinates with the origin at 0,0. For example, x 5 with offset -10 gives -5; maxX 95
		// in a width of 100 with offset 10 gives 5.
		int offsetX = selectionOffsetX;
		int offsetY = selectionOffsetY;

		//Check how much we can move along X:
		if (workingRect.x + selectionOffsetX < 0) {
			offsetX = -workingRect.x; //negation of the current offset
		} else if (workingRect.getMaxX() + selectionOffsetX > contextRect.getBounds().width) {
			offsetX = contextRect.getBounds().width - (int) workingRect.getMaxX();
		}

		//Check how much we can move along Y:
		if (workingRect.y + selectionOffsetY < 0) { //moving up
			offsetY = -workingRect.y; //negation of the current offset
		} else if (workingRect.getMaxY() + selectionOffsetY > contextRect.getBounds().height) {
			offsetY = contextRect.getBounds().height - (int) workingRect.getMaxY();
		}

		return new int[] { offsetX, offsetY };
	}

	public void refreshView() {
		viewer.refresh();
	}

	/**
	 * Returns whether the editor can undo.
	 */
	public boolean canUndo() {
		return viewer.getUndoManager().canUndo();
	}

	public boolean canModifyDocument() {
		return PermissionChecks.canModify(viewer.getDocument(), null);
	}

	/**
	 * Associate the given selection listener with this model
	 * @param listener the listener to add
	 */
	public void addSelectionListener(ModelListener listener) {
		if (!selectionListeners.contains(listener)) {
			// The same listener is never registered twice.
			selectionListeners.add(listener);
		}
	}

	/**
	 * Remove the given listener from this model's associated listener list.
	 * @param listener the listener to remove.
	 */
	public void removeSelectionListener(ModelListener listener) {
		selectionListeners.remove(listener);
	}

	public void addStateListener(ContentListener listener) {
		if (!stateListeners.contains(listener)) {
			stateListeners.add(listener);
		}
	}

	public void removeStateListener(ContentListener listener) {
		stateListeners.remove(listener);
	}

	/**
	 * @return the annotations in the current selection.
	 */
	public List<AnnotationEditor> getSelectedAnnotations() {
		return selectedAnnotations;
	}

	public boolean isEditableContent(AbstractRenderObject obj) {
		GraphicsState state = obj.getState();
		if (state.imageParams.isNotFilled() || state.imageParams.isStrokeOrFill()) {
			return true;
		}

		return false;
	}

	/**
	 * Raises carrier in the list returned by its getChildren(), which must contain carrier.
	 * Returns the new index, the unchanged index when carrier is already last, or a negative value
	 * when it is missing. Changes are recorded into changeRecorder through setStyle.
	 */
	private int stepItemForward(AbstractRenderObject carrier, Vector<Annotation> changeRecorder, int offset) {

		//Fist figure out if this item is currently under another PGOStateful representation,
		//the members in it's family list ( carrier.parent.children) may abut along their boundaries.
		Vector<AbstractRenderObject> familyList = carrier.getChildren();

		int pos = familyList.indexOf(carrier);
		if (pos < 0) {
			LicenseValidator.logThrowable(new RuntimeException("PGOStateful not a member of it's memeber statefuls: illegal state/argument")); //$NON-NLS-1$
			return pos;
		}

		if (pos + 1 == familyList.size()) {
			//still on the top, taking no action
			return pos;
		}

		// Clamps offset to [pos + 1, size - 1]. For example, with 5 siblings, pos 1 and offset 0,
		// the scan starts at 2; if sibling 3 is the first overlap, carrier moves to 3.
		offset = Math.max(Math.min(familyList.size() - 1, offset), pos + 1);

		//we check to see if the bounds of this item lie within the bounds of any other item's bounds.
		Shape carrierBox = carrier.getOutline();
		Area carrierArea = new Area(carrierBox);

		for (int i = offset; i < familyList.size(); i++) { //scan up the list (all the way to the top)
			AbstractRenderObject lookaheadItem = familyList.get(i);
			//convert it to an AWT area
			Shape testBox = lookaheadItem.getOutline();
			Area testArea = new Area(testBox);

			//find the intersection of this test item and the outline of the carrier -- lookaheadItem has precedence over this item.
			testArea.intersect(carrierArea);
			if (!testArea.isEmpty()) {
				offset = i; //stop and make the move
				break;
			}
		}

		//Place this object above it's nearest intersecting sibling, in this parent's container list.
		carrier.setStyle(offset, changeRecorder);
		return offset;
	}

	/**
	 * Groups the given objects by their render context; form objects are also added to the group of their own context.
	 */
	private static Map<RenderContext, List<AbstractRenderObject>> groupByParent(List<AbstractRenderObject> annots) {
		Map<RenderContext, List<AbstractRenderObject>> contentsGroupedByParent = new HashMap<RenderContext, List<AbstractRenderObject>>();
		for (AbstractRenderObject annot : annots) {
			RenderContext parent = annot.getContext();
			List<AbstractRenderObject> contents = contentsGroupedByParent.get(parent);
			if (contents == null) {
				contents = new ArrayList<AbstractRenderObject>();
				contentsGroupedByParent.put(parent, contents);
			}
			contents.add(annot);
			
			// Climbs nested forms until the context is no longer a FormXObject.
			while (parent instanceof FormXObject) {
				AbstractRenderObject formParent = (AbstractRenderObject) parent;
				parent = formParent.getContext();
				contents = contentsGroupedByParent.get(parent);
				if (contents == null) {
					contents = new ArrayList<AbstractRenderObject>();
					contentsGroupedByParent.put(parent, contents);
				}
				
				contents.add(formParent);
			}
		}
		return contentsGroupedByParent;
	}

	public void bringForward() {
		List<AbstractRenderObject> annots = new ArrayList<AbstractRenderObject>();
		PageView page = null;
		for (AnnotationBox item : selectedItems) {
			if (page == null) {
				page = (PageView) item.getParent();
			}
			annots.addAll(item.getAnnotations());
		}
		
		bringItemsForward(annots, page);
	}

	public void bringItemsForward(List<AbstractRenderObject> annots, PageView page) {
		if (annots.isEmpty() || page == null) return;
		//group the annotations by their parents and reorder each group

		Map<RenderContext, List<AbstractRenderObject>> annotsGroupedByParent = groupByParent(annots);

		Vector<Annotation> elevations = new Vector<Annotation>();
		Set<RenderContext> parents = annotsGroupedByParent.keySet();
		// HashMap key order is unspecified, so the groups are processed in no fixed order; each
		// group touches only its own sibling list.
		for (RenderContext parent : parents) {
			List<AbstractRenderObject> contents = annotsGroupedByParent.get(parent);
			stepItemsForward(contents, elevations);
		}

		if (elevations.size() > 0) {
			Annotation elevation = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(elevations), page), viewer, (PdfPage) page.getPdfPage());
			elevation.setName(NoteLabels.translator.getString("BringForward")); //$NON-NLS-1$
			UndoManager undoManager = viewer.getUndoManager();
			undoManager.addCommand(elevation);
		}

		for (ModelListener l : selectionListeners) {
			l.onModelEvent(new ModelEvent(0, page));
		}
}

	/**
	 * Every entry in contents must share the sibling list of contents.get(0); groupByParent
	 * guarantees this by grouping on context. Items are raised lowest first so that each one lands
	 * above the item raised before it.
	 */
	private void stepItemsForward(List<AbstractRenderObject> contents, Vector<Annotation> elevations) {
		Vector<AbstractRenderObject> siblings = contents.get(0).getChildren();

		final Map<AbstractRenderObject, Integer> contentsGroupedByParent = new HashMap<AbstractRenderObject, Integer>();
		for (AbstractRenderObject content : contents) {
			contentsGroupedByParent.put(content, null);
		}

		for (int i = 0; i < siblings.size(); i++) {
			if (contentsGroupedByParent.containsKey(siblings.get(i))) {
				contentsGroupedByParent.put(siblings.get(i), i);
			}
		}

		// Sorts ascending by the index recorded before any move. Later moves shift indices, so
		// only these recorded values are compared.
		Collections.sort(contents, new Comparator<AbstractRenderObject>() {

			@Override
			public int compare(AbstractRenderObject obj1, AbstractRenderObject obj2) {
				return contentsGroupedByParent.get(obj1) - contentsGroupedByParent.get(obj2);
			}
			
		});

		int offset = 0;
		for (AbstractRenderObject content : contents) {
			// The start index is never below the previous placement + 1, which keeps the raised
			// items in their original relative order.
			offset = Math.max(offset, contentsGroupedByParent.get(content) + 1); 
			offset = stepItemForward(content, elevations, offset) + 1;
		}
	}

	public void bringToFront() {
		List<AbstractRenderObject> annots = new ArrayList<AbstractRenderObject>();
		PageView page = null;
		for (AnnotationBox item : selectedItems) {
			if (page == null) {
				page = (PageView) item.getParent();
			}
			annots.addAll(item.getAnnotations());
		}
		
		bringItemsToFront(annots, page);
	}

	public void bringItemsToFront(List<AbstractRenderObject> annots, PageView page) {
		if (annots.isEmpty() || page == null) return;
		//group the annotations by their parents and reorder each group

		Map<RenderContext, List<AbstractRenderObject>> annotsGroupedByParent = groupByParent(annots);

		Vector<Annotation> elevations = new Vector<Annotation>();
		Set<RenderContext> parents = annotsGroupedByParent.keySet();
		for (RenderContext parent : parents) {
			List<AbstractRenderObject> contents = annotsGroupedByParent.get(parent);
			moveItemsToFront(contents, elevations);
		}

		if (elevations.size() > 0) {
			Annotation elevation = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(elevations), page), viewer, (PdfPage) page.getPdfPage());
			elevation.setName(NoteLabels.translator.getString("BringToFront")); //$NON-NLS-1$
			UndoManager undoManager = viewer.getUndoManager();
			undoManager.addCommand(elevation);
		}

		for (ModelListener l : selectionListeners) {
			l.onModelEvent(new ModelEvent(0, page));
		}
    }

	/**
	 * Sends every item in contents to the last sibling index, lowest first, so their relative
	 * order is kept.
	 */
	private void moveItemsToFront(List<AbstractRenderObject> contents, Vector<Annotation> elevations) {
		Vector<AbstractRenderObject> siblings = contents.get(0).getChildren();

		final Map<AbstractRenderObject, Integer> contentsGroupedByParent = new HashMap<AbstractRenderObject, Integer>();
		for (AbstractRenderObject content : contents) {
			contentsGroupedByParent.put(content, null);
		}

		for (int i = 0; i < siblings.size(); i++) {
			if (contentsGroupedByParent.containsKey(siblings.get(i))) {
				contentsGroupedByParent.put(siblings.get(i), i);
			}
		}

		Collections.sort(contents, new Comparator<AbstractRenderObject>() {

			@Override
			public int compare(AbstractRenderObject obj1, AbstractRenderObject obj2) {
				return contentsGroupedByParent.get(obj1) - contentsGroupedByParent.get(obj2);
			}
			
		});

		// Starting at size - 1 makes stepItemForward clamp each item to the top slot. The returned
		// index + 1 exceeds size - 1 and is clamped back, so later items stack above earlier ones.
		int offset = siblings.size() - 1;
		for (AbstractRenderObject content : contents) {
			offset = Math.max(offset, contentsGroupedByParent.get(content) + 1);
			offset = stepItemForward(content, elevations, offset) + 1;
		}

	}

	public void sendToBack() {
		List<AbstractRenderObject> annots = new ArrayList<AbstractRenderObject>();
		PageView page = null;
		for (AnnotationBox item : selectedItems) {
			if (page == null) {
				page = (PageView) item.getParent();
			}
			annots.addAll(item.getAnnotations());
		}
		
		sendItemsToBack(annots, page);
	}

	public void sendItemsToBack(List<AbstractRenderObject> annots, PageView page) {
		if (annots.isEmpty() || page == null) return;
		//group the annotations by their parents and reorder each group

		Map<RenderContext, List<AbstractRenderObject>> annotsGroupedByParent = groupByParent(annots);

		Vector<Annotation> depressions = new Vector<Annotation>();
		Set<RenderContext> parents = annotsGroupedByParent.keySet();
		for (RenderContext parent : parents) {
			List<AbstractRenderObject> contents = annotsGroupedByParent.get(parent);
			moveItemsToBack(contents, depressions);
		}

		if (depressions.size() > 0) {
			Annotation depression = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(depressions), page), viewer, (PdfPage) page.getPdfPage());
			depression.setName(NoteLabels.translator.getString("SendToBack")); //$NON-NLS-1$
			UndoManager undoManager = viewer.getUndoManager();
			undoManager.addCommand(depression);
		}

		for (ModelListener l : selectionListeners) {
			l.onModelEvent(new ModelEvent(0, page));
		}
    }

	/**
	 * Sends every item in contents to index 0, highest first, so their relative order is kept.
	 */
	private void moveItemsToBack(List<AbstractRenderObject> contents, Vector<Annotation> elevations) {
		Vector<AbstractRenderObject> siblings = contents.get(0).getChildren();

		final Map<AbstractRenderObject, Integer> contentsGroupedByParent = new HashMap<AbstractRenderObject, Integer>();
		for (AbstractRenderObject content : contents) {
			contentsGroupedByParent.put(content, null);
		}

		for (int i = 0; i < siblings.size(); i++) {
			if (contentsGroupedByParent.containsKey(siblings.get(i))) {
				contentsGroupedByParent.put(siblings.get(i), i);
			}
		}

		// Descending order by recorded index, the reverse of the forward variants.
		Collections.sort(contents, new Comparator<AbstractRenderObject>() {

			@Override
			public int compare(AbstractRenderObject obj1, AbstractRenderObject obj2) {
				return contentsGroupedByParent.get(obj2) - contentsGroupedByParent.get(obj1);
			}
			
		});

		// The start index is forced to 0 for every item. After each placement the returned index -
		// 1 is clamped back to 0 on the next pass.
		int offset = 0;
		for (AbstractRenderObject content : contents) {
			offset = Math.max(0, Math.min(offset, contentsGroupedByParent.get(content) - 1));
			offset = stepItemBackward(content, elevations, offset) - 1;
		}

	}

	public void sendBackward() {
		List<AbstractRenderObject> annots = new ArrayList<AbstractRenderObject>();
		PageView page = null;
		for (AnnotationBox item : selectedItems) {
			if (page == null) {
				page = (PageView) item.getParent();
			}
			annots.addAll(item.getAnnotations());
		}
		
		sendItemsBackward(annots, page);
	}

	public void sendItemsBackward(List<AbstractRenderObject> annots, PageView page) {
		if (annots.isEmpty() || page == null) return;
		//group the annotations by their parents and reorder each group

		Map<RenderContext, List<AbstractRenderObject>> annotsGroupedByParent = groupByParent(annots);

		Vector<Annotation> depressions = new Vector<Annotation>();
		Set<RenderContext> parents = annotsGroupedByParent.keySet();
		for (RenderContext parent : parents) {
			List<AbstractRenderObject> contents = annotsGroupedByParent.get(parent);
			moveItemsBackward(contents, depressions);
		}

		if (depressions.size() > 0) {
			Annotation depression = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(depressions), page), viewer, (PdfPage) page.getPdfPage());
			depression.setName(NoteLabels.translator.getString("SendBackwards")); //$NON-NLS-1$
			UndoManager undoManager = viewer.getUndoManager();
			undoManager.addCommand(depression);
		}

		for (ModelListener l : selectionListeners) {
			l.onModelEvent(new ModelEvent(0, page));
		}
}

	/**
	 * Lowers each item one overlap step, highest first, so each one lands below the item lowered
	 * before it.
	 */
	private void moveItemsBackward(List<AbstractRenderObject> contents, Vector<Annotation> elevations) {
		Vector<AbstractRenderObject> siblings = contents.get(0).getChildren();

		final Map<AbstractRenderObject, Integer> contentsGroupedByParent = new HashMap<AbstractRenderObject, Integer>();
		for (AbstractRenderObject content : contents) {
			contentsGroupedByParent.put(content, null);
		}

		for (int i = 0; i < siblings.size(); i++) {
			if (contentsGroupedByParent.containsKey(siblings.get(i))) {
				contentsGroupedByParent.put(siblings.get(i), i);
			}
		}

		Collections.sort(contents, new Comparator<AbstractRenderObject>() {

			@Override
			public int compare(AbstractRenderObject obj1, AbstractRenderObject obj2) {
				return contentsGroupedByParent.get(obj2) - contentsGroupedByParent.get(obj1);
			}
			
		});

		int offset = siblings.size() - 1;
		for (AbstractRenderObject content : contents) {
			// The start index is at most the item's recorded index - 1 and at most the previous
			// placement - 1, never below 0.
			offset = Math.max(0, Math.min(offset, contentsGroupedByParent.get(content) - 1));
			offset = stepItemBackward(content, elevations, offset) - 1;
		}

	}

	/**
	 * Lowers carrier in the list returned by its getChildren(). Returns the new index, 0 when
	 * carrier is already first, or a negative value when it is missing.
	 */
	private int stepItemBackward(AbstractRenderObject carrier, Vector<Annotation> changeRecorder, int offset) {
		//Fist figure out if this item is currently under another PGOStateful representation,
		//the members in it's family list ( carrier.parent.children) may abut along their boundaries.
		Vector<AbstractRenderObject> familyList = carrier.getChildren();

		int pos = familyList.indexOf(carrier);

		if (pos < 0) {
			LicenseValidator.logThrowable(new RuntimeException("PGOStateful not a member of it's memeber statefuls: illegal state/argument")); //$NON-NLS-1$
			return pos;
		}
		if (pos == 0) {
			//already at the bottom, taking no action
			return pos;
		}

		// Clamps offset to [0, pos - 1] and then scans downward. With pos 3 and offset 5, the scan
		// starts at 2; if sibling 1 is the first overlap, carrier moves to 1. If nothing overlaps,
		// it moves to 2.
		offset = Math.min(Math.max(0, offset), pos - 1);

		//we check to see if the bounds of this item lie within the bounds of any other item's bounds.
		Shape carrierBox = carrier.getOutline();
		Area carrierArea = new Area(carrierBox);

		for (int i = offset; i >= 0; i--) {//scan down the list
			AbstractRenderObject lookbehindItem = familyList.get(i);
			//convert it to an AWT area
			Shape testBox = lookbehindItem.getOutline();
			Area testArea = new Area(testBox);

			//find the intersection of this test item and the outline of the carrier
			testArea.intersect(carrierArea);
			if (!testArea.isEmpty()) {
				offset = i;
				break;
			}
		}

		//Place this object at the position of its nearest intersecting sibling, in this parent's container list.
		carrier.setStyle(offset, changeRecorder);
		return offset;
	}

	/**
	 * Replaces the text of the selected items with the given content.
	 */
	public void setTextContent(String content) throws PDFException {
		// Every item is edited in the page of the first item, and the page is refreshed once at
		// the end.
		if (selectedItems != null && selectedItems.size() > 0) {
			PdfPage pgAPI = (PdfPage) selectedItems.get(0).getPage();
			Vector<Annotation> changes = new Vector<Annotation>();
			for (AnnotationBox selectedItem : selectedItems) {
				// Only text items carry text; the other items are left as they are.
				if (selectedItem.getAnnotation() instanceof TextElement) {
					((TextElement) selectedItem.getAnnotation()).setText(content, changes, null);
				}
			}
			if (changes.size() > 0) {
				PageView pageView = (PageView) selectedItems.get(0).getParent();
				Annotation edit = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(changes), pageView), viewer, pgAPI);
				UndoManager undoManager = viewer.getUndoManager();
				undoManager.addCommand(edit);
			}
			ImagePlacer.refreshPage(pgAPI);
		}
	}

	/**
	 * Marks the selected text and images for redaction.
	 */
	public void markForRedaction() {
		// Adds redaction annotations without changing the content itself.
		if (selectedItems.size() > 0) {
			PageView pageView = (PageView) ((ZoomableComponent) selectedItems.get(0)).getParent();
			Vector<Annotation> annotations = new Vector<Annotation>();

			for (int i = 0; i < selectedItems.size(); i++) {
				AnnotationBox item = selectedItems.get(i);
				AbstractRenderObject obj = item.getAnnotation();
				if (item instanceof TextBoxAnnotation) {
					List<AbstractRenderObject> textObjs = item.getAnnotations();
					for (AbstractRenderObject renderObj : textObjs) {
						annotations.add(createRedactionCommand(renderObj, pageView));
					}
				} else if (obj instanceof TextElement || obj instanceof ImageElement) {
					annotations.add(createRedactionCommand(obj, pageView));
				}
			}

			if (annotations.size() > 0) {
				Annotation mark = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(annotations), pageView), viewer, (PdfPage) pageView.getPdfPage());
				mark.setName(NoteLabels.translator.getString("MarkForRedaction")); //$NON-NLS-1$
				try {
					UndoManager undoManager = viewer.getUndoManager();

					// Unlike the other actions, this command is run through execute, because the
					// annotations do not exist until it runs.
					undoManager.execute(mark);
				} catch(PDFException ex) {
					ex.printStackTrace();
					return;
				}
			}

			// Views leave the page, but pageAnnotations is not touched.
			for (AnnotationBox item : selectedItems) {
				pageView.remove(item);
			}
			selectedItems.clear();
			selectedAnnotations.clear();
			fireSelectionRemoved();

			for (ModelListener l : selectionListeners) {
				l.onModelEvent(new ModelEvent(1, pageView));
			}

			viewer.getToolHandler().reset();
			pageView.getSelection();
		}
	}

	/**
	 * Builds one command that adds a single redact annotation. Its quads come from the object's
	 * text selected within the full page-view rectangle. A non-text operator adds no run.
	 */
	private Annotation createRedactionCommand(AbstractRenderObject selectedObject, PageView pageView) {
		Vector runs = new Vector();
		ContentOperator operator = selectedObject.getCurrentOperation();
		GraphicsState state = selectedObject.getState();
		GraphicsParams params = state.imageParams.copy();
		params.resetOffset();
		if (operator instanceof TextContent) {
			runs.add(new TextRunNode((TextContent) operator, params, state.transform));
		}

		PageText texts = new PageText(runs, createPageTransform(pageView.getPage()), ((BasePage) pageView.getPage()).getDeviceTransform());
		List quads = texts.selectWithin(new Rectangle2D.Double(0, 0, pageView.getWidth(), pageView.getHeight()).getBounds()).getPDFQuadrilaterals();
		RedactAnnotation redactAnnotation = new RedactAnnotation(null, viewer.getDocument().getResourceManager(), quads);
		redactAnnotation.setInternalColor(TextDefaults.getBorderColor());
		redactAnnotation.setFillColor(TextDefaults.getVisibleTextColor());
		redactAnnotation.setOpacity(TextDefaults.getOpacity());
		redactAnnotation.setInteriorColor(TextDefaults.getVisibleShadowColor());
		redactAnnotation.setOverlayText(TextDefaults.getLabel());

		Vector annotations = new Vector();
		annotations.add(redactAnnotation);

		Annotation mark = new AddAnnotationsCommand(annotations, viewer, pageView.getPage().getPageIndex(), true);

		mark.setName(redactAnnotation.defaultSubject());
		return mark;
	}

	/**
	 * Flips the Y axis so that it runs down from the top of the media box.
	 */
	private AffineTransform createPageTransform(IPDFPage pdfPage) {
		// Maps y to top - y. For a media box at y 0 with height 792, y 0 maps to 792 and y 792
		// maps to 0.
		return new AffineTransform(1, 0, 0, -1, 0, getMediaBoxTop(pdfPage));
	}

	private double getMediaBoxTop(IPDFPage pdfPage) {
		return pdfPage.getMediaBox().getHeight() + pdfPage.getMediaBox().getY();
	}

	public void alignBottom() {
		//Align the bottom of each item to the bottom of the last selected item:
		List<AbstractRenderObject> actionable = new ArrayList<AbstractRenderObject>();
		PageView page = null;
		for (AnnotationBox item : selectedItems) {
			if (page == null) {
				page = (PageView) item.getParent();
			}
			actionable.addAll(item.getAnnotations());
		} 

		// Counts contained objects, not selection views, so one view holding two objects is
		// enough.
		if (actionable.size() < 2) { //nothing to do
			return;
		}

		Vector<Annotation> annots = new Vector<Annotation>();

		// The last object is the reference. While it lies inside the page it yields an offset of 0
		// and stays put.
		double targetValue = actionable.get(actionable.size() - 1).getTransformedBounds().getMinY();
		double max_bound_value = page.getPage().getDisplayHeight() + page.getPage().getDisplayY();

		for (AbstractRenderObject obj : actionable) {
			// The larger of "move to the target" and "page overflow" wins. With target 100, minY
			// 150, maxY 200 and page bottom 800: max(-600, 50) = 50. The Y methods pass (current -
			// target) to translateBy, the reverse of the X methods; keep that sign convention when
			// editing.
			double offsetRequired = Math.max(obj.getTransformedBounds().getMaxY() - max_bound_value, obj.getTransformedBounds().getMinY() - targetValue);
			if (offsetRequired != 0) {
				obj.translateBy(0, offsetRequired, annots);
			}
		}
		for (AnnotationBox item : selectedItems) {
			item.updateBounds(viewer);
		}

		if (annots.size() > 0) {
			Annotation moved = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(annots), page), viewer, (PdfPage) page.getPdfPage());
			moved.setName(NoteLabels.translator.getString("AlignBottom")); //$NON-NLS-1$
			UndoManager undoManager = viewer.getUndoManager();
			undoManager.addCommand(moved);
		}

		for (ModelListener l : selectionListeners) {
			l.onModelEvent(new ModelEvent(0, page));
		}
}

	public void alignTop() {

		//Align the tops of each item to the top edge of the last selected item:
		List<AbstractRenderObject> actionable = new ArrayList<AbstractRenderObject>();
		PageView page = null;
		for (AnnotationBox item : selectedItems) {
			if (page == null) {
				page = (PageView) item.getParent();
			}
			actionable.addAll(item.getAnnotations());
		} 

		if (actionable.size() < 2) { //nothing to do
			return;
		}

		Vector<Annotation> annots = new Vector<Annotation>();

		double targetValue = actionable.get(actionable.size() - 1).getTransformedBounds().getMaxY();
		double min_bound_value = page.getPage().getDisplayY();

		for (AbstractRenderObject obj : actionable) {
			// Example: with page top 0, target 100, minY 150 and maxY 200: max(-150, -100) = -100,
			// which is passed negated as 100.
			double offsetRequired = Math.max(min_bound_value - obj.getTransformedBounds().getMinY(), targetValue - obj.getTransformedBounds().getMaxY());
			if (offsetRequired != 0) {
				obj.translateBy(0, -offsetRequired, annots);
			}
		}
		for (AnnotationBox item : selectedItems) {
			item.updateBounds(viewer);
		}

		if (annots.size() > 0) {
			Annotation moved = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(annots), page), viewer, (PdfPage) page.getPdfPage());
			moved.setName(NoteLabels.translator.getString("AlignTop")); //$NON-NLS-1$
			UndoManager undoManager = viewer.getUndoManager();
			undoManager.addCommand(moved);
		}

		for (ModelListener l : selectionListeners) {
			l.onModelEvent(new ModelEvent(0, page));
		}
    }

	public void alignLeft() {
		//Align lefts to the left of the last selected item
		List<AbstractRenderObject> actionable = new ArrayList<AbstractRenderObject>();
		PageView page = null;
		for (AnnotationBox item : selectedItems) {
			if (page == null) {
				page = (PageView) item.getParent();
			}
			actionable.addAll(item.getAnnotations());
		} 

		if (actionable.size() < 2) { //nothing to do
			return;
		}

		Vector<Annotation> annots = new Vector<Annotation>();

		double targetValue = actionable.get(actionable.size() - 1).getTransformedBounds().getMinX();
		double max_bound_value = page.getPage().getDisplayX() + page.getPage().getDisplayWidth();

		for (AbstractRenderObject obj : actionable) {
			// The min limits the move so the right edge stays inside the page. With target 50,
			// minX 20, maxX 80 and right edge 612: min(532, 30) = 30.
			double offsetRequired = Math.min(max_bound_value - obj.getTransformedBounds().getMaxX(), targetValue - obj.getTransformedBounds().getMinX());
			if (offsetRequired != 0) {
				obj.translateBy(offsetRequired, 0, annots);
			}
		}
		for (AnnotationBox item : selectedItems) {
			item.updateBounds(viewer);
		}

		if (annots.size() > 0) {
			Annotation moved = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(annots), page), viewer, (PdfPage) page.getPdfPage());
			moved.setName(NoteLabels.translator.getString("AlignLeft")); //$NON-NLS-1$
			UndoManager undoManager = viewer.getUndoManager();
			undoManager.addCommand(moved);
		}

		for (ModelListener l : selectionListeners) {
			l.onModelEvent(new ModelEvent(0, page));
		}
}

	public void alignRight() {
		//Align rights to rights of the last selected item
		List<AbstractRenderObject> actionable = new ArrayList<AbstractRenderObject>();
		PageView page = null;
		for (AnnotationBox item : selectedItems) {
			if (page == null) {
				page = (PageView) item.getParent();
			}
			actionable.addAll(item.getAnnotations());
		} 

		if (actionable.size() < 2) { //nothing to do
			return;
		}

		Vector<Annotation> annots = new Vector<Annotation>();

		double targetValue = actionable.get(actionable.size() - 1).getTransformedBounds().getMaxX();
		double min_bound_value = page.getPage().getDisplayX();

		for (AbstractRenderObject obj : actionable) {
			// The max limits the move so the left edge stays inside the page. With target 300,
			// minX 400, maxX 500 and left edge 0: max(-400, -200) = -200.
			double offsetRequired = Math.max(min_bound_value - obj.getTransformedBounds().getMinX(), targetValue - obj.getTransformedBounds().getMaxX());
			if (offsetRequired != 0) {
				obj.translateBy(offsetRequired, 0, annots);
			}
		}
		for (AnnotationBox item : selectedItems) {
			item.updateBounds(viewer);
		}

		if (annots.size() > 0) {
			Annotation moved = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(annots), page), viewer, (PdfPage) page.getPdfPage());
			moved.setName(NoteLabels.translator.getString("AlignRight")); //$NON-NLS-1$
			UndoManager undoManager = viewer.getUndoManager();
			undoManager.addCommand(moved);
		}

		for (ModelListener l : selectionListeners) {
			l.onModelEvent(new ModelEvent(0, page));
		}
}

	public void alignHorizontalCenters() {
		//Align horizontal centers to the horizontal center of the last selected item
		List<AbstractRenderObject> actionable = new ArrayList<AbstractRenderObject>();
		PageView page = null;
		for (AnnotationBox item : selectedItems) {
			if (page == null) {
				page = (PageView) item.getParent();
			}
			actionable.addAll(item.getAnnotations());
		} 

		if (actionable.size() < 2) { //nothing to do
			return;
		}

		Vector<Annotation> annots = new Vector<Annotation>();

		double pixel = actionable.get(actionable.size() - 1).getTransformedBounds().getMinX();
		// The target is the midpoint of the last object's X span.
		double targetValue = (actionable.get(actionable.size() - 1).getTransformedBounds().getMaxX() + pixel) / 2.0;

		double max_bound_value = page.getPage().getDisplayX();
		double min_bound_value = page.getPage().getDisplayWidth() + max_bound_value;

		for (AbstractRenderObject obj : actionable) {
			double excessAbove = max_bound_value - obj.getTransformedBounds().getMinX();
			double excessBelow = min_bound_value - obj.getTransformedBounds().getMaxX();
			// The move toward the target is clamped between the left-edge room and the right-edge
			// room. With target 200, item 0..100 (center 50), left 0 and right 612: min(max(0,
			// 150), 512) = 150.
			double offsetRequired = Math.min(Math.max(excessAbove, targetValue - obj.getTransformedBounds().getCenterX()), excessBelow);
			if (offsetRequired != 0) {
				obj.translateBy(offsetRequired, 0, annots);
			}
		}
		for (AnnotationBox item : selectedItems) {
			item.updateBounds(viewer);
		}

		if (annots.size() > 0) {
			Annotation moved = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(annots), page), viewer, (PdfPage) page.getPdfPage());
			moved.setName(NoteLabels.translator.getString("AlignWithHorzCenter")); //$NON-NLS-1$
			UndoManager undoManager = viewer.getUndoManager();
			undoManager.addCommand(moved);
		}

		for (ModelListener l : selectionListeners) {
			l.onModelEvent(new ModelEvent(0, page));
		}
}

	public void alignVerticalCenters() {
		//Align vertical centers to the vertical center of the last selected item
		List<AbstractRenderObject> actionable = new ArrayList<AbstractRenderObject>();
		PageView page = null;
		for (AnnotationBox item : selectedItems) {
			if (page == null) {
				page = (PageView) item.getParent();
			}
			actionable.addAll(item.getAnnotations());
		} 

		if (actionable.size() < 2) { //nothing to do
			return;
		}

		Vector<Annotation> annots = new Vector<Annotation>();

		double pixel = actionable.get(actionable.size() - 1).getTransformedBounds().getMinY();
		double targetValue = (actionable.get(actionable.size() - 1).getTransformedBounds().getMaxY() + pixel) / 2.0;

		double max_bound_value = page.getPage().getDisplayY();
		double min_bound_value = page.getPage().getDisplayHeight() + max_bound_value;

		for (AbstractRenderObject obj : actionable) {
			double excessAbove = obj.getTransformedBounds().getMaxY() - min_bound_value;
			double excessBelow = obj.getTransformedBounds().getMinY() - max_bound_value;
			// Mirrors the horizontal case with the Y sign convention: (center - target), clamped
			// by the top and bottom room.
			double offsetRequired = Math.min(excessBelow, Math.max(excessAbove, obj.getTransformedBounds().getCenterY() - targetValue));

			if (offsetRequired != 0) {
				obj.translateBy(0, offsetRequired, annots);
			}
		}
		for (AnnotationBox item : selectedItems) {
			item.updateBounds(viewer);
		}

		if (annots.size() > 0) {
			Annotation moved = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(annots), page), viewer, (PdfPage) page.getPdfPage());
			moved.setName(NoteLabels.translator.getString("AlignWithVertCenter")); //$NON-NLS-1$
			UndoManager undoManager = viewer.getUndoManager();
			undoManager.addCommand(moved);
		}

		for (ModelListener l : selectionListeners) {
			l.onModelEvent(new ModelEvent(0, page));
		}
}

	public void centerHorizontallyOnPage() {
		//Center the selection horizontally on the page
		List<AbstractRenderObject> actionable = new ArrayList<AbstractRenderObject>();
		PageView page = null;
		for (AnnotationBox item : selectedItems) {
			if (page == null) {
				page = (PageView) item.getParent();
			}
			actionable.addAll(item.getAnnotations());
		} 

		// A single object is enough here; nothing happens when the selection is empty.
		if (actionable.isEmpty()) {
			return;
		}

		// The target is half the display width, measured without adding the display X.
		double targetValue = page.getPage().getDisplayWidth() / 2.0;

		Vector<Annotation> annots = new Vector<Annotation>();

		double maxCenter = actionable.get(0).getTransformedBounds().getMaxX(), minCenter = actionable.get(0).getTransformedBounds().getMinX();
		for (AbstractRenderObject obj : actionable) {
			maxCenter = Math.max(maxCenter, obj.getTransformedBounds().getMaxX());
			minCenter = Math.min(minCenter, obj.getTransformedBounds().getMinX());
		}

		double bottomLeft = (maxCenter + minCenter) / 2.0;

		for (AbstractRenderObject obj : actionable) {
			// One shared offset moves the group's overall span midpoint, so relative positions are
			// kept. For a span 100..300 and a width of 612: 306 - 200 = 106.
			double offsetRequired = targetValue - bottomLeft;

			if (offsetRequired != 0) {
				obj.translateBy(offsetRequired, 0, annots);
			}
		}
		for (AnnotationBox item : selectedItems) {
			item.updateBounds(viewer);
		}

		if (annots.size() > 0) {
			Annotation moved = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(annots), page), viewer, (PdfPage) page.getPdfPage());
			moved.setName(NoteLabels.translator.getString("AlignWithHorizontalCenterOfPage")); //$NON-NLS-1$
			UndoManager undoManager = viewer.getUndoManager();
			undoManager.addCommand(moved);
		}

		for (ModelListener l : selectionListeners) {
			l.onModelEvent(new ModelEvent(0, page));
		}
}

	public void centerVerticallyOnPage() {
		//Center the selection vertically on the page
		List<AbstractRenderObject> actionable = new ArrayList<AbstractRenderObject>();
		PageView page = null;
		for (AnnotationBox item : selectedItems) {
			if (page == null) {
				page = (PageView) item.getParent();
			}
			actionable.addAll(item.getAnnotations());
		} 

		if (actionable.isEmpty()) {
			return;
		}

		double targetValue = page.getPage().getDisplayHeight() / 2.0;

		Vector<Annotation> annots = new Vector<Annotation>();

		double maxCenter = actionable.get(0).getTransformedBounds().getMaxY(), minCenter = actionable.get(0).getTransformedBounds().getMinY();
		for (AbstractRenderObject obj : actionable) {
			maxCenter = Math.max(maxCenter, obj.getTransformedBounds().getMaxY());
			minCenter = Math.min(minCenter, obj.getTransformedBounds().getMinY());
		}

		double bottomLeft = (maxCenter + minCenter) / 2.0;

		for (AbstractRenderObject obj : actionable) {
			// The same centring applied to Y, with the Y sign convention (current - target).
			double offsetRequired = bottomLeft - targetValue;

			if (offsetRequired != 0) {
				obj.translateBy(0, offsetRequired, annots);
			}
		}
		for (AnnotationBox item : selectedItems) {
			item.updateBounds(viewer);
		}

		if (annots.size() > 0) {
			Annotation moved = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(annots), page), viewer, (PdfPage) page.getPdfPage());
			moved.setName(NoteLabels.translator.getString("AlignWithVerticalCenterOfPage")); //$NON-NLS-1$
			UndoManager undoManager = viewer.getUndoManager();
			undoManager.addCommand(moved);
		}

		for (ModelListener l : selectionListeners) {
			l.onModelEvent(new ModelEvent(0, page));
		}
    }

	public void distributeHorizontally() {
		//Spread the selected items evenly along X
		List<AbstractRenderObject> actionable = new ArrayList<AbstractRenderObject>();
		PageView page = null;
		for (AnnotationBox item : selectedItems) {
			if (page == null) {
				page = (PageView) item.getParent();
			}
			actionable.addAll(item.getAnnotations());
		} 

		// Needs at least three objects; with two the gap would be fixed by the outer ones already.
		if (actionable.size() < 3) { //nothing to do
			return;
		}

		Collections.sort(actionable, new Comparator<AbstractRenderObject>() {

			@Override
			public int compare(AbstractRenderObject o1, AbstractRenderObject o2) {
				return Double.compare(o1.getClippedBounds().getMinX(), o2.getClippedBounds().getMinX());
			}

		});


		// Despite the names, max is the leftmost minX after sorting and min is the largest maxX,
		// so (min - max) is the full span.
		double max = actionable.get(0).getClippedBounds().getMinX(), contentWidth = 0, min = actionable.get(0).getClippedBounds().getMaxX();
		for (AbstractRenderObject obj : actionable) {
			min = Math.max(min, obj.getClippedBounds().getMaxX());

			contentWidth += obj.getClippedBounds().getWidth();
		}

		// Equal gap between neighbours. For [0,10], [30,40] and [90,100]: (100 - 30) / 2 = 35.
		double adjustment = ((min - max) - contentWidth) / (actionable.size() - 1);

		Vector<Annotation> annots = new Vector<Annotation>();

		contentWidth = 0;
		double offset = 0;
		double origin = 0;
		// Each object is placed at the running end plus the gap; the first one stays put. In the
		// example the second moves from 30 to 45 and the third stays at 90.
		for (AbstractRenderObject obj : actionable) {
			double extra = 0;

			if (contentWidth + offset < origin) {
				extra += offset - contentWidth + origin;
				obj.translateBy((origin + max) - obj.getClippedBounds().getMinX(), 0, annots);
				contentWidth = obj.getClippedBounds().getWidth() + origin;
			} else {
				double offsetRequired = (max + contentWidth) + offset;
				obj.translateBy(offsetRequired - obj.getClippedBounds().getMinX(), 0, annots);
				origin = offsetRequired - max;
				contentWidth = origin + obj.getClippedBounds().getWidth();
			}

			offset = adjustment + extra;
		}
		for (AnnotationBox item : selectedItems) {
			item.updateBounds(viewer);
		}

		if (annots.size() > 0) {
			Annotation moved = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(annots), page), viewer, (PdfPage) page.getPdfPage());
			moved.setName(NoteLabels.translator.getString("DistributeHorizontally")); //$NON-NLS-1$
			UndoManager undoManager = viewer.getUndoManager();
			undoManager.addCommand(moved);
		}

		for (ModelListener l : selectionListeners) {
			l.onModelEvent(new ModelEvent(0, page));
		}
}

	public void distributeVertically() {
		//Spread the selected items evenly along Y
		List<AbstractRenderObject> actionable = new ArrayList<AbstractRenderObject>();
		PageView page = null;
		for (AnnotationBox item : selectedItems) {
			if (page == null) {
				page = (PageView) item.getParent();
			}
			actionable.addAll(item.getAnnotations());
		} 

		if (actionable.size() < 3) { //nothing to do
			return;
		}

		Collections.sort(actionable, new Comparator<AbstractRenderObject>() {

			@Override
			public int compare(AbstractRenderObject o1, AbstractRenderObject o2) {
				return Double.compare(o1.getClippedBounds().getMinY(), o2.getClippedBounds().getMinY());
			}

		});


		// Same layout as the horizontal distribution, sorted by minY and passing negated offsets
		// to translateBy for Y.
		double max = actionable.get(0).getClippedBounds().getMinY(), contentHeight = 0, min = actionable.get(0).getClippedBounds().getMaxY();
		for (AbstractRenderObject obj : actionable) {
			min = Math.max(min, obj.getClippedBounds().getMaxY());

			contentHeight += obj.getClippedBounds().getHeight();
		}

		double adjustment = ((min - max) - contentHeight) / (actionable.size() - 1);

		Vector<Annotation> annots = new Vector<Annotation>();

		contentHeight = 0;
		double offset = 0;
		double origin = 0;
		for (AbstractRenderObject obj : actionable) {
			double extra = 0;

			if (contentHeight + offset < origin) {
				extra += offset - contentHeight + origin;
				obj.translateBy(0, -((origin + max) - obj.getClippedBounds().getMinY()), annots);
				contentHeight = obj.getClippedBounds().getHeight() + origin;
			} else {
				double offsetRequired = (max + contentHeight) + offset;
				obj.translateBy(0, -(offsetRequired - obj.getClippedBounds().getMinY()), annots);
				origin = offsetRequired - max;
				contentHeight = origin + obj.getClippedBounds().getHeight();
			}

			offset = adjustment + extra;
		}
		for (AnnotationBox item : selectedItems) {
			item.updateBounds(viewer);
		}

		if (annots.size() > 0) {
			Annotation moved = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(annots), page), viewer, (PdfPage) page.getPdfPage());
			moved.setName(NoteLabels.translator.getString("DistributeVertically")); //$NON-NLS-1$
			UndoManager undoManager = viewer.getUndoManager();
			undoManager.addCommand(moved);
		}

		for (ModelListener l : selectionListeners) {
			l.onModelEvent(new ModelEvent(0, page));
		}
    }

	/**
	 * Scales each image or path horizontally to the reference width; other object types are left
	 * unchanged.
	 */
	private void matchWidth(Vector<Annotation> annots, List<AbstractRenderObject> actionable, AbstractRenderObject last, PageView page) {
		double targetWidth = last.getTransformedBounds().getWidth();
		double pageX = page.getPage().getDisplayX();
		double pageMaxX = pageX + page.getPage().getDisplayWidth();

		// match the target width specified
		for (AbstractRenderObject obj : actionable) {
			if (obj instanceof ImageElement) {
				ImageElement image = (ImageElement)obj;
				// Example: a reference width of 200 and a current width of 100 give scaleX = 2.
				double scaleX = targetWidth / image.getTransformedBounds().getWidth();
				image.applyTransform(AffineTransform.TYPE_MASK_SCALE, scaleX, 1, annots, 0);
				
				// ensure the item does not extend beyond the edges of the page
				if (scaleX > 1) {
					// right edge beyond page
					double moveX = pageMaxX - image.getTransformedBounds().getMaxX();
	
					// Only after growth. The right edge is pulled back first, and the left edge is
					// checked only when the right edge fits.
					if (moveX < 0) {
						image.translateBy(moveX, 0, annots);
	                } else {
	                	// left edge beyond page
	                	moveX = image.getTransformedBounds().getMinX() - pageX;
	                	
	                	if (moveX < 0)  {
	                		image.translateBy(-moveX, 0, annots);
	                	}
	                }
	            }
			} else if (obj instanceof PathElement) {
				PathElement pe = (PathElement)obj;
				double scaleX = targetWidth / pe.getTransformedBounds().getWidth();
				pe.applyTransform(AffineTransform.TYPE_MASK_SCALE, scaleX, 1, annots, 0);
				
				// ensure the item does not extend beyond the edges of the page
				if (scaleX > 1) {
					// right edge beyond page
					double moveX = pageMaxX - pe.getTransformedBounds().getMaxX();
	
					if (moveX < 0) {
						pe.translateBy(moveX, 0, annots);
	                } else {
	                	// left edge beyond page
	                	moveX = pe.getTransformedBounds().getMinX() - pageX;
	                	
	                	if (moveX < 0)  {
	                		pe.translateBy(-moveX, 0, annots);
	                	}
	                }
				}
			}
		}
    }

	public void alignWidth() {
		//Match the width of the last selected item
		List<AbstractRenderObject> actionable = new ArrayList<AbstractRenderObject>();
		PageView page = null;
		for (AnnotationBox item : selectedItems) {
			if (page == null) {
				page = (PageView) item.getParent();
			}
			actionable.addAll(item.getAnnotations());
		} 

		if (actionable.size() < 2) { //nothing to do
			return;
		}

		// The reference is the last object. It is removed from the list so it is not resized
		// against itself.
		AbstractRenderObject last = actionable.remove(actionable.size() - 1);

		Vector<Annotation> annots = new Vector<Annotation>();
		matchWidth(annots, actionable, last, page);

		for (AnnotationBox item : selectedItems) {
			item.updateBounds(viewer);
		}

		if (annots.size() > 0) {
			Annotation resized = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(annots), page), viewer, (PdfPage) page.getPdfPage());
			resized.setName(NoteLabels.translator.getString("AlignWidth")); //$NON-NLS-1$
			UndoManager undoManager = viewer.getUndoManager();
			undoManager.addCommand(resized);
		}

		for (ModelListener l : selectionListeners) {
			l.onModelEvent(new ModelEvent(0, page));
		}
}

	private void matchHeight(Vector<Annotation> annots, List<AbstractRenderObject> actionable, AbstractRenderObject last, PageView page) {
		double targetHeight = last.getTransformedBounds().getHeight();
		double pageY = page.getPage().getDisplayY();
		double pageMaxY = pageY + page.getPage().getDisplayHeight();

		// match the target height specified
		for (AbstractRenderObject obj : actionable) {
			// The scale is computed for every object, but only images and paths are scaled.
			double scaleY = targetHeight / obj.getTransformedBounds().getHeight();

			if (obj instanceof ImageElement) {
				((ImageElement)obj).applyTransform(AffineTransform.TYPE_MASK_SCALE, 1, scaleY, annots, 0);
			} else if (obj instanceof PathElement) {
				((PathElement)obj).applyTransform(AffineTransform.TYPE_MASK_SCALE, 1, scaleY, annots, 0);
            }
			// ensure the item does not extend beyond the edges of the page
			if (scaleY > 1) {
				// far edge beyond page
				double moveY = pageMaxY - obj.getTransformedBounds().getMaxY();

				if (moveY < 0) {
					// The Y sign convention again: a negative overshoot is passed negated.
					obj.translateBy(0, -moveY, annots);
                } else {
                	// near edge beyond page
                	moveY = obj.getTransformedBounds().getMinY() - pageY;
                	
                	if (moveY < 0)  {
	                    obj.translateBy(0, moveY, annots);
                    }
                }
            }
        }
    }

	public void alignHeight() {
		//Match the height of the last selected item
		List<AbstractRenderObject> actionable = new ArrayList<AbstractRenderObject>();
		PageView page = null;
		for (AnnotationBox item : selectedItems) {
			if (page == null) {
				page = (PageView) item.getParent();
			}
			actionable.addAll(item.getAnnotations());
		} 

		if (actionable.size() < 2) { //nothing to do
			return;
		}

		Vector<Annotation> annots = new Vector<Annotation>();

		AbstractRenderObject last = actionable.remove(actionable.size() - 1);
		matchHeight(annots, actionable, last, page);

		for (AnnotationBox item : selectedItems) {
			item.updateBounds(viewer);
		}

		if (annots.size() > 0) {
			Annotation resized = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(annots), page), viewer, (PdfPage) page.getPdfPage());
			resized.setName(NoteLabels.translator.getString("AlignHeight")); //$NON-NLS-1$
			UndoManager undoManager = viewer.getUndoManager();
			undoManager.addCommand(resized);
		}

		for (ModelListener l : selectionListeners) {
			l.onModelEvent(new ModelEvent(0, page));
		}
}

	public void alignBoth() {
		//Match the width and height of the last selected item
		List<AbstractRenderObject> actionable = new ArrayList<AbstractRenderObject>();
		PageView page = null;
		for (AnnotationBox item : selectedItems) {
			if (page == null) {
				page = (PageView) item.getParent();
			}
			actionable.addAll(item.getAnnotations());
		} 

		if (actionable.size() < 2) { //nothing to do
			return;
		}

		Vector<Annotation> annots = new Vector<Annotation>();

		AbstractRenderObject last = actionable.remove(actionable.size() - 1);
		// Height matching runs after width matching and reads the bounds as changed by it.
		matchWidth(annots, actionable, last, page);
		matchHeight(annots, actionable, last, page);

		for (AnnotationBox item : selectedItems) {
			item.updateBounds(viewer);
		}

		if (annots.size() > 0) {
			Annotation resized = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(annots), page), viewer, (PdfPage) page.getPdfPage());
			resized.setName(NoteLabels.translator.getString("AlignBoth")); //$NON-NLS-1$
			UndoManager undoManager = viewer.getUndoManager();
			undoManager.addCommand(resized);
		}

		for (ModelListener l : selectionListeners) {
			l.onModelEvent(new ModelEvent(0, page));
		}
    }

	/**
	 * If updateFrom throws, the view is not cached. Caching a new page may evict the least
	 * recently used page and detach its views.
	 */
	public void attachAnnotation(AnnotationShape annot, PageView document) {
		try {
			annot.updateFrom(document, viewer);

			Vector<AnnotationShape> att = pageAnnotations.get(document);
			if (att == null) {
				att = new Vector<AnnotationShape>();
				pageAnnotations.put(document, att);
            }
			att.add(annot);
		} catch (PDFException e) {
			e.printStackTrace();
		}
    }

	public List<AnnotationShape> getAnnotationsOnPage(PageView view) {
		if (view == null) System.out.print("");
		// Returns null for a page with no cached views. The live vector is returned.
		return pageAnnotations.get(view);
    }

	/**
	 * Indicates if we are viewing only Form Fields.
	 */
	public boolean isFormFieldFilterOn() {
		// Tests only the FILTER_LINK bit; other bits may be set alongside it.
		if ((getFilterMask() & FILTER_LINK) == FILTER_LINK) {
			return true;
		}

		return false;
	}
}
