/*
 * Edits an existing text run in place with an overlay rich-text editor, then writes the result
 * back to the page. beginEditing builds an HTML body from the text element's style and string,
 * records its operations in pendingOperations, positions the editor over the text and gives it
 * focus. Escape or a permanent focus loss calls onEditDone, which runs applyEdit. A modified text
 * is rendered into a new form XObject that is placed in the page contents and wrapped with
 * pendingOperations into one undo entry, while an unmodified edit undoes pendingOperations and
 * reloads the page. contentBounds caches the text bounds in page units and is rewritten as the
 * editor grows.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.annotation.DocumentActions;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.undo.RepaintCommand;
import com.solvalio.edit.ContentEditTool;
import com.solvalio.r.undo.FormContentCommand;
import com.solvalio.r.undo.ResourceReleaseCommand;
import com.solvalio.rb.command.Annotation;
import com.solvalio.rb.command.AnnotationList;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.editor.EditorUtils;
import com.solvalio.editor.ContentEditor;
import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.jb.f.path.TextElement;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.TextContent;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.textflow.TextRunNode;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotation.AnnotationShape;
import com.solvalio.pdf.annotation.FormTextEditor;
import com.solvalio.pdf.annotation.StyledAttributes;
import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;
import com.solvalio.pdf.annotation.XfaConverter;
import com.solvalio.pdf.annotation.XfaFontDocument;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.StringUtils;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.font3.FontMetrics2;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.font3.TextRunView;
import com.solvalio.pdf.ui.DocumentPanel;
import com.solvalio.pdf.ui.OverlayPanel;
import com.solvalio.pdf.ui.PageTransformListener;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.util.LicenseValidator;

import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class PageEditor extends FormTextEditor implements FocusListener, KeyListener, PageTransformListener, AnnotationShape {
	private ContentEditor viewer;
	private PdfPage textObject;
	/**
	 * Filled by collectOperations when editing starts; undone if the edit ends unmodified,
	 * otherwise wrapped into the undo entry that applyEdit records.
	 */
	private Vector<Annotation> pendingOperations;

	/**
	 * Page-space bounds of the text, taken lazily from the text element by getCachedTextBounds and
	 * overwritten in place by setBoundsRect.
	 */
	private Rectangle2D contentBounds;

	public PageEditor(AnnotationBox annotationBox) {
		super(annotationBox);
		
		// The owner page and viewer are fetched once here and kept for the editor's lifetime; both
		// casts require the editor state to belong to a content editor page.
		this.textObject = (PdfPage) getEditorState().getOwnerPage();
		this.viewer = (ContentEditor) getEditorState().getOwnerViewer();

		// The document is built from the config of the viewer resource manager's page set, and it
		// is installed before any text is set.
		setDocument(new XfaFontDocument(getPageResources().getPageSet().getConfig()));
		setPopupMode(1);
		setTextMode(0);
		
	}

	public SimpleAttributeSet createStyleAttributes() {
		// getPageRect supplies the font family, size, bold and italic values that are copied into
		// the attribute set.
		FontFamilyUtil fontFamily = ((AnnotationEditor) getEditorState()).getPageRect();
		SimpleAttributeSet sas = new SimpleAttributeSet();
		// Font family
		StyleConstants.setFontFamily (sas, fontFamily.getFamilyName() );
		// Font size
		XfaStyleUtil.setFontSize (sas, fontFamily.getSize());
		// Font weight (bold)
		StyleConstants.setBold (sas, fontFamily.isBold() );
		// Font style (italic)
		StyleConstants.setItalic (sas, fontFamily.isItalic() );

		// The color comes from the text element's fill; in StyleConstants, bidi level 0 and
		// alignment 0 mean left-to-right and left-aligned, which matches the ltr paragraph and
		// text-align:left of buildHtmlContent.
		StyleConstants.setForeground(sas, getTextElement().getFillColor());
		StyleConstants.setBidiLevel(sas, 0);
		StyleConstants.setAlignment(sas, 0);
		sas.addAttribute("text-valign", 0);

		return sas;
	}

	public void beginEditing(MouseEvent ev) {

		// The clipboard focus component stops taking focus and the glass pane excludes this editor
		// for the whole session; onEditDone reverses both.
		setEditorFocusable(false);

		getEditorState().getParent().add(this);
		
		// The editor scale follows the viewer zoom, so a zoom of 150 percent gives 1.5.
		getEditorState().setScale(getViewer().getZoom() / 100.0);
		((RichTextView) getEditorState()).setEditor(this);
		initEditor(getEditorState(), createStyleAttributes());
		setTemplate(this);
	
		addKeyListener(this);
		// With traversal keys disabled and cleared, Tab and Shift+Tab reach the key listener and
		// the text instead of moving focus away, which would end the edit through focusLost.
		setFocusTraversalKeysEnabled(false);
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		addFocusListener(this);
		// Recording stays off while the initial content loads; markModified turns it back on at
		// the first real change.
		getEditorController().setRecording(false);
		
		// autoSize also marks the session as active: onEditDone returns early unless it is true,
		// and clears it at the end.
		setAutoSize(true);
		
		String htmlText = buildHtmlContent();
		collectOperations();
		
		setText(htmlText);

		updateScreenPosition();
		onDocumentChanged();

		// The owner component is hidden so that only the editor shows the text during editing.
		getEditorState().setVisible(false);
		setVisible(true);
		requestFocusInWindow();

		// The document listener is attached only after setText and positioning, so loading the
		// initial text does not pass through it.
		addDocListener();
		
		// The caret goes to the text position under the click that started editing.
		placeCaretAt(ev);

		updateCursor();
		
		// Tiles are refreshed only when the parent is a PageView.
		if (getEditorState().getParent() instanceof PageView) {
			((PageView) getEditorState().getParent()).refreshTiles();
		}
	}

	protected ContentEditTool getEditorController() {
		return EditorUtils.getSettings(viewer);
	}

	@Override
	public void markModified() {
		// After the base bookkeeping, recording is turned back on and the page is flagged as
		// modified in the shared ContentEditTool settings.
		super.markModified();
		getEditorController().setRecording(true);
		getEditorController().setPageModified(true);
	}

	private void placeCaretAt(MouseEvent ev) {
		Point pt = SwingUtilities.convertPoint(ev.getComponent(), ev.getPoint(), this);
		// viewToModel returns -1 when the point maps to no position, and setCaretPosition rejects
		// negative values, so the caret falls back to the start.
		int i = viewToModel(pt);
		if (i == -1) {
			i = 0;
		}
		setCaretPosition(i);
	}

	public void collectOperations() {
		pendingOperations = new Vector<Annotation>();
		
		try {
			
			// Each object's apply records its operations into the vector; a PDFException is
			// logged, and the vector keeps whatever was recorded before the failure.
			for (AbstractRenderObject ro : getOperationList()) {
				ro.apply(pendingOperations);
			}
			
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
	}

	public List<AbstractRenderObject> getOperationList() {
		// Only the edited text element is listed, so pendingOperations covers that one object.
		List<AbstractRenderObject> objs = new ArrayList<AbstractRenderObject>();
		
		objs.add(getTextElement());
		
		return objs;
	}

	@Override
	public void onEditDone() {
		// Returns unless autoSize is true, so a second call after the editor has closed does
		// nothing, for example when Escape ends the edit and the focus move then fires focusLost.
		if (!isAutoSize()) {
			return;
		}
		
		setEditorFocusable(true);

		removeDocListener();
		// Recording is switched on before applyEdit whether or not markModified ever ran.
		getEditorController().setRecording(true);

		try {
			// A null undo list makes applyEdit add its entry directly to the viewer's undo
			// manager.
			applyEdit(null);
		} catch (PDFException e) {

			e.printStackTrace();
			// The editor still closes, so the user is told that the edit was not applied.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					MessageDialog2.showExceptionDialog(getViewer(), e);
				}
			});
		}

		// Removal, clearing autoSize and the tile refresh happen even after a failed apply.
		getParent().remove(this);
		setAutoSize(false);
		getViewer().getPageView(getTextObject().getPageIndex() + 1).refreshTiles();
	}

	public List<AnnotationBox> applyEdit(List<Annotation> undoList) throws PDFException {
		// Returns the new selection: the text elements found in the rewritten form when the edit
		// controller is active, otherwise an empty list.
		List<AnnotationBox> newSelection = new Vector<AnnotationBox>();
		
		if (modified) {
			// This local contentBounds shadows the field and is the padded rectangle at the
			// origin, so the form is drawn in its own coordinates starting at 0,0.
			Rectangle2D contentBounds = getPaddedBounds();
			
			FormXObjectWriter fw = new FormXObjectWriter(contentBounds, getPageResources());
			renderText(fw);
			FormXObject obj = new FormXObject(fw.getContentStream(), null, getPageResources());

			// The form's dictionary is added to the object that DocumentUtils.getAcroForm returns
			// for the page's document.
			DocumentUtils.getAcroForm(getTextObject().getProcessDocument()).addObject(obj.getDictionary());

			// FormContentCommand places the form in the page contents at the text bounds and runs
			// at once; the same command object becomes the second undo step.
			FormContentCommand fcc = new FormContentCommand(getRenderContext(), getTextObject().getContents(true), getTextBounds(), obj, null);
			fcc.execute();
			
			// The page is reloaded so the controller sees the new form before the new text objects
			// are looked up.
			getEditorController().loadPage(getTextObject(), true);

			PageView comp = getViewer().getPageView(getTextObject().getPageIndex() + 1);
			
			Vector<Annotation> postCloseOps = new Vector<Annotation>();
			// For each text operator in the new form, the matching text element is looked up;
			// found elements are refreshed, with their operations collected in postCloseOps, and
			// replace the edited box in the selection, while operators without a match are
			// skipped.
			if (getEditorController().isActive()) {
				List<ContentOperator> ops = obj.getOperators();

				ArrayList<AbstractRenderObject> selectPath = new ArrayList<AbstractRenderObject>();
				for (ContentOperator contentOperator : ops) {
					if (contentOperator instanceof TextContent) {
						TextElement ro;
						ro = getEditorController().findContentByKey((TextContent) contentOperator);
						if (ro != null) {
							ro.refresh(postCloseOps);
							selectPath.add(ro);
						}
					}
				}

				newSelection.addAll(getEditorController().getSelection().replaceItem((AnnotationBox) getEditorState(), selectPath, comp));
			} else 
				comp.refreshTiles();
			

			// Undo entry order: a resource release around a repaint of the original
			// pendingOperations, then the form placement, then the refresh operations, all under
			// the name EditContent.
			Vector<Annotation> undo = new Vector<Annotation>();
			undo.add(new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(pendingOperations), comp), getViewer(), getTextObject()));
			undo.add(fcc);
			undo.addAll(postCloseOps);

			AnnotationList al = new AnnotationList(undo);
			al.setName(NoteLabels.translator.getString("EditContent")); //$NON-NLS-1$

			// When a list is given, the entry goes there and the undo manager is left untouched.
			if (undoList != null) {
				undoList.add(al);
			}
			else {
				getViewer().getUndoManager().addEdit(al);
				
			}
		}
			else {
				// Unmodified edit: the page-modified flag is cleared, the recorded
				// pendingOperations are undone, the page is reloaded and the selection cleared,
				// and no undo entry is made.
				getEditorController().setPageModified(false);
				AnnotationList al = new AnnotationList(pendingOperations);
				al.undo();
				
				getEditorController().loadPage(getTextObject(), true);
				
				getEditorController().getSelection().clearSelection();
			}
		
		return newSelection;
	}

	void writeValue(String key, PdfDictionary dict, FormXObjectWriter fw) throws PDFException {
		// Stores the form's content stream under key: an indirect reference with a target is
		// repointed at the stream, which then takes over the reference; a missing or
		// non-dictionary value is replaced by the stream as a new indirect object; a direct
		// dictionary is left unchanged.
		PdfObject object = dict.getRaw(key);
		if (object instanceof PdfReference && object.getRefTarget() != null) {
			object.getRefTarget().replaceReference((PdfReference) object, (PdfObject) fw.getContentStream());
			fw.getContentStream().addReference((PdfReference) object);
		} else if (object == null || !(object instanceof PdfDictionary)) {
			dict.addIndirect(key, fw.getContentStream());
		}
	}

	protected PageResources getRenderContext() {
		return ImagePlacer.pageResources(getTextObject());
	}

	protected PdfPage getTextObject() {
		return textObject;
	}

	protected void renderText(FormXObjectWriter fw) {
		// Style attributes are rebuilt from the current font settings and text fill, and the text
		// is drawn into fw with the padded rectangle used as both layout and edit bounds.
		StyledAttributes ss = new StyledAttributes(createStyleAttributes());

		ss.drawText(fw, getText(), getPaddedBounds(), getEditBounds(), this);
	}


	private Rectangle2D getEditBounds() {
		return getPaddedBounds();
	}

	protected PageResourceManager getPageResources() {
		return getViewer().getDocument().getResourceManager();
	}
	
	
	Rectangle2D getPaddedBounds() {
		// Same size as the text bounds plus one unit of width, at origin 0,0; text bounds of 100
		// by 20 give a 101 by 20 rectangle.
		return new Rectangle2D.Double(0, 0, getTextBounds().getWidth()+1, getTextBounds().getHeight());
	}
	
	protected Rectangle2D getTextBounds() {
		return getCachedTextBounds();
	}

	protected TextElement getTextElement() {
		// The cast requires the editor state's annotation to be a TextElement.
		return (TextElement) ((RichTextView) getEditorState()).getAnnotation();
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		// Escape is consumed so no other listener handles it, then the edit ends and focus returns
		// to the document panel.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			e.consume();
			onEditDone();
			((DocumentPanel) getViewer().getRootPane().getContentPane()).grabFocus();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {

	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

	@Override
	public void focusGained(FocusEvent e) {

	}

	@Override
	public void focusLost(FocusEvent e) {
		// A temporary focus loss, such as another window becoming active, keeps the editor open;
		// only a permanent loss ends the edit.
		if (e.isTemporary()) 
			return;
		
		onEditDone();
	}

	protected ContentEditor getViewer() {
		return viewer;
	}

	@Override
	public void onDocumentChanged() {
		// Without an owner page there is nothing to place the editor against.
		if (getEditorState().getOwnerPage() == null) {
			return;
		}
	
		// The component is resized to its preferred size plus one pixel each way, and that pixel
		// size is divided by the zoom factor from getAreaWidth to get page units; at zoom 200 with
		// screen scale 1, 200 by 40 pixels become 100 by 20.
		Dimension s = getPreferredSize();
		setBounds(new Rectangle(0, 0, (int) s.getWidth() + 1, (int) s.getHeight()+1));
		s = getSize();
		
		double sw = s.getWidth() / getAreaWidth();
		double sh = s.getHeight() / getAreaWidth();

		double tx;
		double ty;
		// The anchor corner depends on the normalized angle: multiples of 360 keep minX and the
		// top edge maxY, multiples of 180 keep maxX and minY, multiples of 270 keep maxX and maxY,
		// and any other angle keeps minX and minY; at angle 0 with minX 50, maxY 700 and height
		// 20, the result is 50, 680.
		int rotation = StringUtil.normalizeAngle(getDocumentModel().getStrokeWidth());
		
		if (rotation % 360 == 0) {
			tx = getTextBounds().getMinX();
			ty = getTextBounds().getMaxY() - sh;
		}
		else if (rotation % 180 == 0) {
			tx = getTextBounds().getMaxX() - sw;
			ty = getTextBounds().getMinY();
		}
		else if (rotation % 270 == 0) {
			tx = getTextBounds().getMaxX() - sw;
			ty = getTextBounds().getMaxY() - sh;
		}
		else {
			tx = getTextBounds().getMinX();
			ty = getTextBounds().getMinY();  		
		}
		
		// setBoundsRect overwrites the cached rectangle, so updateScreenPosition then works from
		// the new size.
		setBoundsRect(tx, ty, sw, sh);
		updateScreenPosition();
	}

	protected void setBoundsRect(double tx, double ty, double sw, double sh) {
		contentBounds.setRect(tx, ty, sw, sh);
	}

	protected void updateScreenPosition() {
		// PDF y runs upward and screen y downward, so the top of the box is measured down from the
		// media box top; a media box from y 0 with height 792, bounds at y 700 with height 20 and
		// a display offset of 0 give ty 72.
		double pageHeight = textObject.getMediaBox().getHeight() + textObject.getMediaBox().getY();
		Rectangle2D cache = getTextBounds();
		double tx = cache.getX() - textObject.getDisplayX();
		double ty = pageHeight  - cache.getY() - cache.getHeight() - textObject.getDisplayY();
		double sw = cache.getWidth();
		double sh = cache.getHeight();
		
		Rectangle2D.Double pos = new Rectangle2D.Double(tx, ty, sw, sh);

		// The page component's transform maps the page-space rectangle to component pixels, and
		// its enclosing integer rectangle becomes the editor bounds.
		Shape t = getPageComponent().getTransform().createTransformedShape(pos);
		Rectangle newBounds = t.getBounds();
		setBounds(newBounds);
	}

	public PageView getPageComponent() {
		return getViewer().getPageView(textObject.getPageIndex() + 1);
	}

	protected Rectangle2D getCachedTextBounds() {
		// Taken lazily from the text element on first use; later calls return the same object,
		// including any changes made by setBoundsRect.
		if (contentBounds == null) {
			contentBounds = getTextElement().getTransformedBounds();
		}
		return contentBounds;
	}

	@Override
	public void scaleChanged(double newZoom, AffineTransform at) {

	}
	
	@Override
	public void transformChanged(double newZoom, AffineTransform at) {
		// Repaints and lays the editor out again so its position and size follow the new
		// transform.
		repaintViews();
		onDocumentChanged();
		onDocumentChanged();
	}

	@Override
	public void replaceSelection(String newContent) {
		// After the text is replaced, the editor is laid out again so its bounds follow the new
		// content.
		super.replaceSelection(newContent);
		
		onDocumentChanged();
	}

	public void finishEditing() {
		onEditDone();
	}
	
	protected String buildHtmlContent() {
		// The text sits in one ltr paragraph and span: the body carries fixed defaults, the span
		// carries the element's own style, and the string is XML-escaped so characters such as <
		// or & cannot break the markup.
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>"); //$NON-NLS-1$
		String htmlStyle = "font-size:12.0pt;text-align:left;color:#000000;font-weight:normal;font-style:normal;font-family:Helvetica,sans-serif;font-stretch:normal"; //$NON-NLS-1$	
		String htmlTag = "<body " + XfaConverter.XFA_NAMESPACES + " style=\"" //$NON-NLS-1$  //$NON-NLS-2$
				+ htmlStyle + "\">"; //$NON-NLS-1$
		sb.append(htmlTag);
		sb.append("<p dir=\"ltr\">"); //$NON-NLS-1$
		sb.append("<span style=\""); //$NON-NLS-1$
		
		sb.append(getTextElement().describeStyle() + "\">"); //$NON-NLS-1$
		sb.append(StringUtils.escapeXml(getTextElement().getTextString()) + "</span>"); //$NON-NLS-1$
		sb.append("</p>"); //$NON-NLS-1$
		sb.append("</body>"); //$NON-NLS-1$		
		
		return sb.toString();
	}

	@Override
	public int getDashPhase() {
		// The value returned is the viewer's view rotation.
		return getViewer().getViewRotation();
	}



	@Override
	public int getJoinStyle() {
		// The owner page's rotation, or 0 when the editor state has no owner page.
		return (getEditorState().getOwnerPage() != null) ? getEditorState().getOwnerPage().getPageRotation() : 0;
	}

	@Override
	public int getFillAlpha() {
		// Combines the page rotation with the text angle from getStrokeWidth and wraps the result
		// into 0 to 359; a page rotation of 90 and a text angle of 30 give 90 + 330 = 420, then
		// 60.
		int angle = getJoinStyle() + (360 - getStrokeWidth());

		while (angle >= 360) {
			angle -= 360;
		}

		while (angle < 0) {
			angle += 360;
		}

		return angle;
	}
	
	@Override
	public int getStrokeWidth() {
		
		// Angle of the current text operation in degrees, computed by a TextRunNode from the
		// operation, the params with their offset reset, and the state transform, then truncated
		// by the int cast so 45.7 becomes 45; a null operation fails the instanceof test and gives
		// 0.
		TextElement textElm = getTextElement();
		TextContent txtContent = textElm.getCurrentOperation();
		GraphicsState gs = getTextElement().getState();
		GraphicsParams gp = gs.imageParams.copy();
		gp.resetOffset();

		if (txtContent instanceof TextContent) {
			return (int) Math.toDegrees(new TextRunNode(txtContent, gp, gs.transform).getAngle());
		} else
			return 0;
	}
	
	@Override
	public double getAreaWidth() {
		// Zoom percent divided by 100 times the screen scale, so 150 percent at screen scale 1
		// gives 1.5.
		return getViewer().getZoom() / 100.0 * ZoomableComponent.screenScale;
	}

	@Override
	public String getFontName() {
		return getTextElement().describeStyle();
	}

	@Override
	public Shape getOutline() {
		// The outline is the padded rectangle at the origin, the same one the form is drawn into.
		return getPaddedBounds();
	}

	@Override
	public boolean isFilled() {
		return true;
	}
	
	private void setEditorFocusable(boolean focusable) {
		// With false, the glass pane excludes this editor; with true, the exclusion is cleared.
		DocumentActions.getClipboard(viewer).getFocusComponent().setFocusable(focusable);
		
		if (!focusable) {
			((OverlayPanel) viewer.getRootPane().getGlassPane()).setExcludedComponent(this);
		} else {
			((OverlayPanel) viewer.getRootPane().getGlassPane()).setExcludedComponent((FormTextEditor) null);
		}
	}
	
	@Override
	public FontMetrics2 createHandle(TextRunView textRunView, float textPaddingPixelsX, float textPaddingPixelsY) {
		// padding is 20 percent of the run's font size. When the two paddings add up to less than
		// the size, extraPadX raises the horizontal offset to the size minus padY; a size of 20
		// with padX 4 and padY 6 gives padding 4, extraPadX 10 and offset X 14.
		float padding = textRunView.getSize2D() * 0.2F;

		float extraPadX = 0f;
		if (textPaddingPixelsX + textPaddingPixelsY < textRunView.getSize2D()) {
			extraPadX = (textRunView.getSize2D() - textPaddingPixelsY) - textPaddingPixelsX;
		}

		// Set offset based on what we added before.
		float handleOffsetX = textPaddingPixelsX + extraPadX;
		float handleOffsetY, handleHeight;
		// A run that is first but not last gets no extra padding, giving offset Y 20 and height 6
		// in that example; every other run adds the padding, giving 24 and 10.
		if (textRunView.isFirstRun() && !textRunView.isLastRun()) {
			handleOffsetY = handleOffsetX + textPaddingPixelsY;
			handleHeight = textPaddingPixelsY;
		} else {
			handleOffsetY = handleOffsetX + textPaddingPixelsY + padding;
			handleHeight = textPaddingPixelsY + padding;
		}

		// The arguments are passed in the order offset Y, padding, offset X, height.
		return new FontMetrics2(handleOffsetY, padding, handleOffsetX, handleHeight);

	}

	@Override
	public int getCapStyle() {
		// Returns the same angle as getStrokeWidth.
		return getStrokeWidth();
	}

	Vector<Annotation> getPendingOperations() {
		return pendingOperations;
	}
}
