package com.solvalio.n.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.ui.PageView;

import java.awt.Component;

/**
 * Used to implement moving an object (image) to the back or front of a stack of objects in its page.
 *
 */
public class MoveObjectEdit extends AbstractCommand {
	/**
	 * Undoable change of a content object's stacking order on its page.
	 */
	private NotesViewer document;
	private AnnotationWrapper component;
	private int zOrder;
	private int previousZOrder;
	
	/**
	 * Constructor
	 * @param document The parent document
	 * @param component The component being moved
	 * @param zOrder The z order to move the component to
	 */
	public MoveObjectEdit(NotesViewer document, AnnotationWrapper component, int zOrder){
		this.document = document;
		this.component = component;
		this.zOrder = zOrder;
	}
	
	@Override
	public void execute() throws PDFException {
		// The order in effect before the move is kept so undo can return to it.
		previousZOrder = moveComponent(component, zOrder);
	}
	
	@Override
	public void undo() throws PDFException {
		moveComponent(component, previousZOrder);
	}
	
	/**
	 * Move the component to the specified z order.
	 *
	 * @param component The component wrapper itself.
	 * @param zOrder The intended z order.
	 *
	 * @return The z order value before the move.
	 */
	private int moveComponent(AnnotationWrapper component, int zOrder) {
		// Stays 0 if the move fails, so undo would then move the object to order 0.
		int previousZOrder = 0;
		try {
			int pageIndex = component.getPageIndex();
			PdfPage ipage = (PdfPage) document.getDocument().getIPage(pageIndex);
			// Page views are numbered from 1, unlike the page index.
			PageView pageView = document.getPageView(pageIndex + 1);
			previousZOrder = ImagePlacer.moveToZOrder(ipage, component.getAnnotation(), zOrder);
			document.getSidebar().refresh();

			// Swing paints higher indexes underneath, so z order counts from the end: with 5
			// components, zOrder 0 gives index 4.
			int index = pageView.getComponentCount() - 1 - zOrder;
			pageView.remove((Component) component);
			pageView.add((Component) component, index);
			((Component) component).repaint();
			document.getSidebar().rebuildItems();
			((ProcessDocument) document.getDocument()).fireDocumentEvent(new DocumentEvent(document.getDocument(), 21, pageIndex, component.getAnnotation()));
		} catch (PDFException e) {
			com.solvalio.util.LicenseValidator.logThrowable(e);
		}

		return previousZOrder;
	}
}
