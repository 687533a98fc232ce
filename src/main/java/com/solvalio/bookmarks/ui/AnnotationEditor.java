/*
 * Edits the text of a text box annotation in place on a page and turns the edit into page content.
 * Whenever the document changes, the cached text bounds are resized from the editor's preferred
 * size, and the page rotation decides which edge stays put. createHandle derives per-line font
 * metrics from the laid-out blocks of the edited state. applyEdit either renders the edited text
 * into a form XObject, places it in the page content and records one undoable step, or, when
 * nothing changed, undoes the pending operations and shows the original again.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.FontMetrics2;
import com.solvalio.pdf.font3.TextRunView;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.textflow.TextBlock2;
import com.solvalio.pdf.textflow.TextRunNode;
import com.solvalio.pdf.ui.PageTransformListener;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.jb.f.path.FormContentItem;
import com.solvalio.jb.f.path.TextElement;
import com.solvalio.rb.command.Annotation;
import com.solvalio.rb.command.AnnotationList;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.n.undo.RepaintCommand;
import com.solvalio.r.undo.FormContentCommand;
import com.solvalio.r.undo.ResourceReleaseCommand;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.graphics.DocumentUtils;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import com.solvalio.pdf.content.operator.ContentOperator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;

public class AnnotationEditor extends PageEditor implements FocusListener, KeyListener, PageTransformListener {
	/**
	 * Text bounds in page units, read once from the edited state and then reshaped in place by
	 * setRect; setRect relies on getCachedTextBounds having filled it first.
	 */
	private Rectangle2D bounds;
	
	public AnnotationEditor(AnnotationBox annotationView) {
		super(annotationView);

		setBorder(BorderFactory.createLineBorder(Color.blue));
	}

	@Override
	protected Rectangle2D getCachedTextBounds() {
		if (bounds == null)
			bounds = ((TextBoxAnnotation) getEditorState()).getTextBounds();
		return bounds;
	}

	@Override
	public void onDocumentChanged() {
		// Preferred size is in screen pixels, so dividing by the scale gives page units; at 90 or
		// 270 degrees the screen width runs along the text's flow, so the width is used instead.
		double factor = getEditorState().getScale();
		double heightScreen = 0;
		if (StringUtil.normalizeRotation(getTextObject().getPageRotation()) % 180 == 0)
			heightScreen = getPreferredSize().getHeight() / factor;
		else
			heightScreen = getPreferredSize().getWidth() / factor;

		Rectangle2D orignalTextBounds = getCachedTextBounds();
		double newW = 0, newH = 0;
		double offX = 0, offY = 0;
		int nRot = StringUtil.normalizeRotation(getTextObject().getPageRotation());
		// Only the flow extent changes and one edge is pinned per rotation. For example, at
		// rotation 0 with scale 2, a preferred height of 100 and bounds (10, 20, 200, 80),
		// heightScreen is 50 and the new rectangle is (10, 50, 200, 50), so maxY stays at 100.
		if (nRot == 0) {
			newW = orignalTextBounds.getWidth();
			newH = heightScreen;
			offX = orignalTextBounds.getMinX();
			offY = orignalTextBounds.getMaxY() - newH;
		} else if (nRot == 180) {
			newW = orignalTextBounds.getWidth();
			newH = heightScreen;
			offX = getTextBounds().getMaxX() - newW;
			offY = getTextBounds().getMinY();
		} else if (nRot == 270) {
			newW = heightScreen;
			newH = orignalTextBounds.getHeight();
			offX = getTextBounds().getMaxX() - newW;
			offY = getTextBounds().getMaxY() - newH;
		} else {
			newW = heightScreen;
			newH = orignalTextBounds.getHeight();
			offX = getTextBounds().getMinX();
			offY = getTextBounds().getMinY();
		}
		setRect(offX, offY, newW, newH);

		updateScreenPosition();
		// The border lies around the text's width and, as PageEditor sizes it, one pixel more is
		// left for rounding, so the text is laid out in the whole of its width.
		Insets insets = getInsets();
		setBounds(getX() - insets.left, getY(), getWidth() + insets.left + insets.right + 1, getHeight());
	}

	void setRect(double x, double y, double w, double h) {
		bounds.setRect(x, y, w, h);
	}
	
	@Override
	protected String buildHtmlContent() {
		return ((TextBoxAnnotation) getEditorState()).buildHtml();
	}

	@Override
	public List<AbstractRenderObject> getOperationList() {
		List<AbstractRenderObject> pathList = new ArrayList<AbstractRenderObject>();
		pathList.addAll(((TextBoxAnnotation) getEditorState()).getAnnotations());
		return pathList;
	}

	@Override
	public FontMetrics2 createHandle(TextRunView view, float dX, float dY) {
		// Leading stays 0. Line height is the gap between the previous block's y and this block's
		// y, except for the first block, which uses its own height; blocks at y 700 and 686 give
		// the second a height of 14. If the run index is past the last block, the last block's
		// values are returned, and an empty list gives all zeros.
		float leading = 0;
		float ascent = 0, descent = 0;
		float lineHeight = 0, everyLineHeight = 0;
		int n = view.getRunIndex();
		int nCount = 0;
		List<TextBlock2> lines = ((TextBoxAnnotation) getEditorState()).getLines();
		for (TextBlock2 block : lines) {
			Rectangle2D rectangle = getBlockBounds(block);
			if (nCount == 0)
				lineHeight = (float) block.getBounds().getHeight();
			else
				lineHeight = (float) (everyLineHeight - block.getBounds().getY());
			everyLineHeight = (float) block.getBounds().getY();
			// Ascent is the absolute y of the block's scaled text-space bounds, and descent takes
			// the rest of the line height.
			ascent = (float) Math.abs(rectangle.getY());
			descent = lineHeight - ascent;
			if (nCount == n)
				break;
			nCount++;
		}

		return new FontMetrics2(lineHeight, leading, descent, ascent);
	}
	
	/**
	 * Unions the text-space bounds of every run in the block, each scaled by its own text matrix;
	 * returns null for a block with no runs.
	 */
	private Rectangle2D getBlockBounds(TextBlock2 block) {
		List<TextRunNode> lines = block.getLines();
		Rectangle2D rect = null;
		for (TextRunNode line : lines) {
			TextElement te = ((FormContentItem) line).getOwner();
			if (rect == null)
				rect = transformBounds(te.getTextSpaceBounds(), te.getState().imageParams.getMatrix());
			else
				rect.add(transformBounds(te.getTextSpaceBounds(), te.getState().imageParams.getMatrix()));
		}
		return rect;
	}

	/**
	 * Applies only the scale terms of the matrix, leaving out translation, rotation and shear: (0,
	 * -3, 50, 12) with scale 2 and 1.5 becomes (0, -4.5, 100, 18).
	 */
	private Rectangle2D transformBounds(Rectangle2D rect, AffineTransform TM) {
		return new Rectangle2D.Double(rect.getX() * TM.getScaleX(), rect.getY() * TM.getScaleY(), rect.getWidth() * TM.getScaleX(),
				rect.getHeight() * TM.getScaleY());
	}

	@Override
	public List<AnnotationBox> applyEdit(List<Annotation> undoItems) throws PDFException {
		List<AnnotationBox> newAnnotations = new Vector<AnnotationBox>();
		// The layout is refreshed first so the form is rendered on the final bounds.
		if (modified == true) {
			onDocumentChanged();
			Rectangle2D rect = getPaddedBounds();

			FormXObjectWriter formXObjectWriter = new FormXObjectWriter(rect, getPageResources());
			renderText(formXObjectWriter);
			FormXObject formXObject = new FormXObject(formXObjectWriter.getContentStream(), null, getPageResources());

			DocumentUtils.getAcroForm(getTextObject().getDocument()).addXObject(formXObject.getDictionary());

			FormContentCommand formItmCmd = new FormContentCommand(getRenderContext(), getTextObject().getContent(true),
					getTextBounds(), formXObject, null);
			// Executed right away so its output operators exist for the block-mode paragraph
			// collection below.
			formItmCmd.execute();

			PageView pageview = getViewer().getPageView(getTextObject().getPageIndex() + 1);
			Vector editcmds = new Vector();

			// In block mode the edited paragraph box is replaced by boxes for the paragraphs of the
			// new content, which are then selected.
			if (getEditorController().getSelection().isFormFieldFilterOn()) {

				List<ContentOperator> items = formItmCmd.getOutput();

				getEditorController().getSelection().removeItem((AnnotationBox) getEditorState());
				newAnnotations.addAll(getEditorController().collectParagraphs(pageview, items));

				for (AnnotationBox annotationBox : newAnnotations) {
					getEditorController().getSelection().selectAnnotation((TextBoxAnnotation) annotationBox, false);
				}
			}
			pageview.refreshTiles();
			Vector cmds = new Vector();
			// Undo order: the earlier items, then the form content change; the release and
			// repaint wrapper around both writes the page and refreshes the view after the whole
			// step, in both directions.
			cmds.add(new AnnotationList(getPendingOperations()));
			cmds.add(formItmCmd);
			cmds.addAll(editcmds);

			Annotation acmd = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(cmds), pageview), getViewer(), getTextObject());
			acmd.setName(NoteLabels.translator.translate("EditContent"));

			// A caller-supplied list collects the step for a larger compound edit; otherwise the
			// step goes straight onto the viewer's undo stack.
			if (undoItems != null) {
				undoItems.add(acmd);
			} else {
				getViewer().getUndoManager().addCommand(acmd);
			}
		} else {
			// Nothing was modified: the pending operations are undone, the selection is cleared,
			// the original annotation is shown again and an empty list is returned.
			getEditorController().setPageModified(false);
			new AnnotationList(getPendingOperations()).undo();
			getEditorController().getSelection().clearSelection();
			getEditorState().setVisible(true);
		}
		return newAnnotations;
	}
	
}
