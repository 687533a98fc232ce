/*
 * Presents a SoundAnnotation as a movable page component. A DragHandler attached in the
 * constructor provides drag and selection-handle behavior. handleDrag repositions the component at
 * the current zoom, and open shows a SoundPropertiesDialog for the annotation's page.
 */
package com.solvalio.annotation.ui;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.geom.Point2D;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.n.defaults.HighlightDefaults3;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.action.SoundTool;
import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.PdfViewerPanel;

public class SoundAnnotationEditor extends SoundTool implements AnnotationCapable, DialogOpener {
	private DragHandler editorHelper;
	private PdfViewerPanel pdfDocument;
	
	public SoundAnnotationEditor(SoundAnnotation soundAnnotation,
			Point2D position, PdfViewerPanel pdfDocument) {
		super(soundAnnotation, position, pdfDocument);
		this.pdfDocument = pdfDocument;
		// Listeners are attached once here, so each editor instance owns one handler.
		editorHelper = new DragHandler(this, pdfDocument);
		editorHelper.attachListeners();
	}
	
	@Override
	public Dimension getDefaultSize() {
		return new Dimension(-1, -1);
	}
	
	@Override
	public boolean handleDrag(int dragState, Point2D startPos, Point2D lastPos, Point2D currPos) {
		// Drag states 0 and 1 move the component to the current point and keep its size. The
		// viewer scale is a percentage, so 150 becomes 1.5.
		if (dragState == 0 || dragState == 1) {
			setBoundsWithScale((int) currPos.getX(), (int) currPos.getY(), getWidth(), getHeight(), pdfDocument.getScale() / 100d);

		}
		// Reports the drag as handled in every state.
		return true;
	}
	
	@Override
	public void movePoints(int dx, int dy) {
		moveBy(dx, dy);
	}
	
	
	@Override
	public int showDialog(Window parent, boolean createNew) {
		return open(parent, createNew, false);
	}
	
	@Override
	public int open(Window parent, boolean createNew, boolean isReply) {
		SoundPropertiesDialog audioDialog = new SoundPropertiesDialog();
		// Falls back to page 0 when the component is not on a PdfPage.
		int page = 0;
		PdfPage pdfPage = (PdfPage) getPage();
		if (pdfPage != null) {
			page = pdfPage.getPageIndex();
		}
		return audioDialog.show(parent, pdfDocument, page, createNew, (SoundAnnotation) annotation, 
				Messages.Localizer.getString("Sound") + " - " + NoteLabels.translator.getString("AnnotationProperties"));
	}
	
	@Override
	public AnnotationCapable copyFor(NotesViewer dest, PageView pageView) {
		return null;
	}
	
	@Override
	public void setHighlighted(boolean highlighted) {
		// Selection handles follow the highlight state.
		editorHelper.setHandlesVisible(highlighted);
		super.setHighlighted(highlighted);
	}

	@Override
	public int getType() {
		return HighlightDefaults3.getMode();
	}
}
