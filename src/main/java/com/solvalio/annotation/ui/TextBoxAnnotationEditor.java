/*
 * Shows a text box annotation on a page and lets the user move, resize, edit and restyle it.
 * DragHandler supplies the resize handles, and handleDrag turns drags into bounds or starts
 * editing. Editing uses an AutoSizeTextEditor created lazily by getAppearance and added as a child
 * when editing starts. Its mouse events return here and are told apart by event source. open
 * passes the annotation and editor to a PropertiesDialogController. paint draws under the page
 * transform: the editor-backed contents in auto-size mode, the annotation's own painting
 * otherwise.
 */
package com.solvalio.annotation.ui;

import com.solvalio.pdf.PDFException;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.TextBoxDefaults;
import com.solvalio.editing.AutoSizeTextEditor;
import com.solvalio.editing.TextAnnotationEditor;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.AnnotationComponent;
import com.solvalio.pdf.annotations.AnnotationStyles;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.content.RenderHints;
import com.solvalio.pdf.io.ColorMode;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class TextBoxAnnotationEditor extends AnnotationComponent implements AnnotationCapable, AnnotationEditor, DialogOpener, Refreshable {
	/**
	 * Created lazily by getAppearance. setFontSize reads this field directly, so getAppearance
	 * must have run before it.
	 */
	private AutoSizeTextEditor editor;
	private DragHandler initializer;
	/**
	 * Set by onChanged. It picks the default size and is passed to the dialog as showDefaultBox.
	 */
	private boolean fixedSize = false;

	public TextBoxAnnotationEditor(Annotation inann, Point2D loc, PdfViewerPanel pdfViewer) {
		super(inann, loc, pdfViewer);

		// Listeners and handles are attached once, at construction.
		initializer = new DragHandler(this, pdfViewer);
		initializer.attachListeners();
		initializer.addHandles();
		initializer.addEdgeHandles();
	}

	@Override
	public void setHighlighted(boolean highlighted) {
		// Handles are visible only while the box is highlighted.
		initializer.setHandlesVisible(highlighted);
		super.setHighlighted(highlighted);
	}

	@Override
	public AnnotationCapable copyFor(NotesViewer viewer, PageView page) {
		// The copy wraps the related annotation at the origin and is scaled from the viewer's
		// percent, so 150 becomes 1.5. Without a related annotation the result is null.
		PdfAnnotation related = getAnnotation().getRelated();
		if (related != null) {
			TextBoxAnnotationEditor copy = new TextBoxAnnotationEditor((Annotation) related, new Point2D.Double(0, 0),
					viewerPanel);
			copy.setScale(viewer.getScale() / 100.0);
			return copy;
		}

		return null;
	}

	@Override
	public void movePoints(int deltaX, int deltaY) {
		moveBy(deltaX, deltaY);
	}

	@Override
	public Dimension getDefaultSize() {
		if (fixedSize) {
			// The height is twice the font size plus two opacity units. Font size 12 and opacity 1
			// give (12 + 2) * 2 = 28. At zoom 1.5 the box is 450 by 42.
			int height = (int) ((AnnotationDefaults3.getFontSize() + (AnnotationDefaults3.getOpacity() * 2.0)) * 2.0);
			return new Dimension((int) (getZoom() * 300.0), (int) (getZoom() * height));
		} else {
			return TextBoxDefaults.getSize();
		}
	}
	
	@Override
	public int showDialog(Window parent, boolean final_settings) {
		// The current fixedSize flag decides whether the defaults variant of the dialog opens.
		return open(parent, final_settings, fixedSize);
	}
	
	@Override
	public void onChanged(boolean removed) {
		this.fixedSize = removed;
	}

	@Override
	public int open(Window parent, boolean saveToDocument, boolean showDefaultBox) {

		// An auto-size editor is closed out with onEditDone before its values are read into the
		// dialog.
		if (getAppearance().isAutoSize()) {
			getAppearance().onEditDone();
		}

		PropertiesDialogController controller = new PropertiesDialogController();

		PdfPage page = (PdfPage) getPage();
		// Falls back to page 0 when the component is not on a page.
		int pageIndex = 0;
		if (page != null) {
			pageIndex = page.getPageIndex();
		}

		// The defaults dialog gets a plain "Properties" title. Otherwise the text box name is
		// joined with the annotation properties label.
		return controller.showProperties(parent, viewerPanel, pageIndex, saveToDocument, (Annotation) annotation,
				getAppearance(), showDefaultBox, showDefaultBox ? NoteLabels.translator.getString("Properties")
						: (Messages.localizer.getString("TextBox") + " - "
								+ NoteLabels.translator.getString("AnnotationProperties")));
	}

	@Override
	public boolean handleDrag(int selectedPointIndex, Point2D mouseDown, Point2D mouseDrag, Point2D mouseUp) {
		// Dragging handle 0 on a borderless box gives it a dashed border in the default colour.
		if ((selectedPointIndex == 0) && (getAnnotation().getBorderWidth() == 0)) {
			setBorder(new DashedBorder(AnnotationStyles.getDefaultColor()));
		}

		// Resizing the text box
		if (selectedPointIndex == 0 || selectedPointIndex == 1) {
			// Normalises the drag into a rectangle whatever its direction. A press at (50, 80) and
			// release at (20, 30) give x 20, y 30, width 30 and height 50.
			double x = Math.min(mouseDown.getX(), mouseUp.getX());
			double y = Math.min(mouseDown.getY(), mouseUp.getY());
			double wid = Math.abs(mouseUp.getX() - mouseDown.getX());
			double hei = Math.abs(mouseUp.getY() - mouseDown.getY());
			setBoundsWithScale((int) x, (int) y, (int) wid, (int) hei, viewerPanel.getScale() / 100.0);
		}

		// Select the annotation and start editing its text
		else if (selectedPointIndex == 3) {
			viewerPanel.getAnnotationSelection().select(this);
			beginEditing();
		}

		return true;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only a left double click on the box itself, not on its editor, counts here.
		if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 && e.getSource() != getAppearance()) {
			// In a reply group a double click opens the group head's popup instead of editing.
			if (annotation.getGroupParent() != null) {
				showPopupAt(e.getX(), e.getY());
			} else {
				// Editing starts only when the document permits editing this annotation.
				if (PermissionChecks.canEditAnnotation(annotation, viewerPanel.getDocument())) {
					beginEditing();

					Point pt = SwingUtilities.convertPoint(this, e.getPoint(), getAppearance());
					// A point outside the text gives -1, which puts the caret at the start.
					int offset = getAppearance().viewToModel(pt);
					if (offset == -1) {
						offset = 0;
					}
					getAppearance().setCaretPosition(offset);
					getAppearance().getCaret().setVisible(true);
				}
			}
		} else {
			super.mouseClicked(e);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Popup triggers are checked on both press and release because platforms fire them at
		// different times. This component receives the editor's events because getAppearance
		// registers it as the editor's mouse listener.
		if (e.getSource() == getAppearance() && e.isPopupTrigger()) {
			if (PlatformUtils.isTextComponentEnabled(getAppearance())) {
				return;
			}
			getAppearance().showPopupMenu(e);
		} else if (getAppearance().isAutoSize()) {
			e.consume();
		} else {
			super.mousePressed(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getSource() == getAppearance() && e.isPopupTrigger()) {
			if (PlatformUtils.isTextComponentEnabled(getAppearance())) {
				return;
			}
			getAppearance().showPopupMenu(e);
		} else {
			super.mouseReleased(e);
		}
	}

	@Override
	public void showPopupAt(int x, int y) {
		// Only grouped replies have a popup here. It is forwarded to the group parent's widget
		// when that is an AbstractWidget.
		if (annotation.getGroupParent() != null) {
			if (annotation.getGroupParent().getComponent() instanceof AbstractWidget) {
				((AbstractWidget) annotation.getGroupParent().getComponent()).showPopup(this, x, y);
			}
		}
	}

	/**
	 * Primes the editor associated with this annotation to start editing
	 * previous annotation properties and text.
	 */
	protected void beginEditing() {
		TextAnnotationEditor editor = getAppearance();

		// The editor is added as a child on first edit only.
		if (editor.getParent() == null) {
			add(editor);
		}

		// The editor text is reloaded from the annotation before editing begins.
		reset();
		editor.beginEditing();

		// Editing happens unrotated. A rotation of 90 is reset to 0 and the offsets are
		// recomputed, while 720 is left as is.
		if (getAnnotation().getRotation() % 360 != 0) {
			getAnnotation().setRotation(0);
			updateOffsets();
		}

		editor.setVisible(true);
		editor.grabFocus();
		editor.addDocListener();
	}

	/**
	 * Updates the Text of this component with the values from the annotation
	 * properties.
	 */
	@Override
	public void reset() {
		Annotation ad = (Annotation) getAnnotation();
		// CRLF line breaks become LF. Empty text becomes null.
		String s = StringUtil.toText((Object) ad.getPlainText());
		if (s != null && s.length() > 0) {
			s = s.replaceAll("\r\n", "\n");
		} else {
			s = null;
		}

		TextAnnotationEditor textArea = getAppearance();
		textArea.setTemplate(ad);
		textArea.setText(s);
	}

	@Override
	public void setScale(double zoom) {
		super.setScale(zoom);
		// The editor bounds follow each scale change.
		getAppearance().updateBounds();
	}

	@Override
	public void updateOffsets() {
		super.updateOffsets();
		updateTransform();
	}

	@Override
	public void setBoundsAndTransform(Rectangle bounds) {
		super.setBoundsAndTransform(bounds);

		// The field is checked directly, so no editor is created just to resize.
		if (editor != null && editor.isAutoSize()) {
			editor.updateBounds();
		}
	}

	/**
	 * The text editor of this text box, the one getAppearance returns.
	 */
	@Override
	public AutoSizeTextEditor onEditDone() {
		return getAppearance();
	}

	/**
	 * Gets a reference to the editor used to render the comment for this
	 * component. Creates and configures it if necessary.
	 */
	public AutoSizeTextEditor getAppearance() {
		if (editor == null) {
			// The editor reports mouse events to this component and follows its scale changes.
			editor = new AutoSizeTextEditor(this);
			editor.addMouseListener(this);
			addScaleListener(editor);

			PlatformUtils.configureTextComponent(editor, true, false, true);
		}

		return editor;
	}

	@Override
	public void paint(Graphics g) {
		// Font Smoothing
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		if (ColorMode.isEnabled()) {
			g2.setRenderingHint(RenderHints.TEXT_RENDERING_KEY, RenderHints.TEXT_RENDERING_VALUE);
		}

		AffineTransform origTx = g2.getTransform();
		g2.transform(getPageTransform());
		// Content is drawn in page space, shifted by the component offsets.
		g2.translate(offsetX, offsetY);

		if (getAppearance().isAutoSize()) {
			paintContents(g2);
		} else {
			annotation.paintAnnotation(g2);
		}

		// The transform is restored so that the highlight or border is drawn in component
		// coordinates, each on a fresh copy.
		g2.setTransform(origTx);
		if (isHighlighted()) {
			paintHighlight((Graphics2D) g.create());
		} else {
			paintBorder(g.create());
		}

		paintChildren(g);
	}

	public void paintContents(Graphics2D g2) {
		try {
			((Annotation) getAnnotation()).paint(g2);
		} catch (PDFException ex) {
			// A PDFException is logged and the contents are left unpainted.
			LicenseValidator.logThrowable(ex);
		}
	}

	@Override
	protected void refreshAppearance() {
		super.refreshAppearance();
	}

	@Override
	public int getType() {
		// The type is the stored text box mode.
		return TextBoxDefaults.getMode();
	}

	public void setFontSize(float size) {
		editor.setFontSize(size);
	}
}
