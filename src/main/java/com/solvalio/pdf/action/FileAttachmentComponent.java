/*
 * Shows a file-attachment annotation as a widget that opens the embedded file on a left
 * double-click and offers Open and Save commands in a context menu. Both mouse handlers show the
 * menu on the platform's popup trigger, and the opening flag makes them ignore presses while an
 * open is in progress. The menu items route through actionPerformed to openAttachment or
 * saveAttachment. The tooltip detail is the embedded file's name.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.LinkAnnotation2;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.io.FileDialogs;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.rb.document.EmbeddedFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class FileAttachmentComponent extends AbstractWidget implements ActionListener {

	protected JPopupMenu popupMenu;

	private static final String OPEN_FILE_CMD = "OpenFile";

	private static final String SAVE_FILE_CMD = "SaveFile";

	/**
	 * True from the start of openAttachment until a task queued on the event thread clears it;
	 * while it is set, mouse presses are not passed to the superclass.
	 */
	private boolean opening = false;

	public FileAttachmentComponent(PdfAnnotation annotation, Point2D location, ActionVisitor actionVisitor) {
		super(annotation, location, actionVisitor);

		refreshAppearance();
		addMouseListener(this);
	}

	/**
	 * Left empty so that the superclass does not show its own popup; the context menu comes from
	 * getPopupMenu in the mouse handlers.
	 */
	@Override
	public void showPopupAt(int x, int y) {
		// The popup is shown by the mouse handlers instead.
	}

	@Override
	protected String getToolTipDetails() {
		IEmbeddedFile embeddedFile = null;
		if (annotation != null) {
			embeddedFile = ((LinkAnnotation2) annotation).getEmbeddedFile();
		}

		if (embeddedFile == null) {
			// An annotation without an embedded file adds no detail to the tooltip.
			return ""; //$NON-NLS-1$
		}

		return embeddedFile.getFileName();
	}

	@Override
	public void mousePressed(MouseEvent mouseEvent) {
		if (mouseEvent.isPopupTrigger()) {
			getPopupMenu().show(this, mouseEvent.getX(), mouseEvent.getY());
		} else if (mouseEvent.getButton() == MouseEvent.BUTTON1 && mouseEvent.getClickCount() == 2) {
			openAttachment();
			mouseEvent.consume();
		} else if (!opening) {
			super.mousePressed(mouseEvent);
		}
	}

	@Override
	public void mouseReleased(MouseEvent mouseEvent) {
		if (mouseEvent.isPopupTrigger()) {
			getPopupMenu().show(this, mouseEvent.getX(), mouseEvent.getY());
		} else if (!opening) {
			super.mousePressed(mouseEvent);
		}
	}

	protected JPopupMenu getPopupMenu() {
		// The menu is built on first use and rebuilt whenever it is empty, each time with the same
		// two items: open and save.
		if (popupMenu == null || popupMenu.getComponentCount() == 0) {
			popupMenu = new JPopupMenu();

			JMenuItem openAttachmentItem = new JMenuItem(Messages.bundle.getString("OpenAttachment")); //$NON-NLS-1$
			openAttachmentItem.setActionCommand(OPEN_FILE_CMD);
			openAttachmentItem.addActionListener(this);

			popupMenu.add(openAttachmentItem);

			JMenuItem saveAttachment = new JMenuItem(Messages.bundle.getString("SaveAttachment") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
			saveAttachment.setActionCommand(SAVE_FILE_CMD);
			saveAttachment.addActionListener(this);
			popupMenu.add(saveAttachment);
		}

		return popupMenu;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand() == OPEN_FILE_CMD) {
			openAttachment();
		} else if (ae.getActionCommand() == SAVE_FILE_CMD) {
			saveAttachment();
		}
	}

	public void openAttachment() {
		opening = true;

		EmbeddedFile.openAttachment(((LinkAnnotation2) annotation).getEmbeddedFile(), getDocumentModel());

		/* Cleared later on the event thread so that a mouse press arriving right after the double click is ignored. */
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				opening = false;
			}
		});
	}

	public boolean saveAttachment() {

		boolean saved = false;
		// The save dialog is offered with the attachment's file name.
		File file = FileDialogs.showFileDialogByExtensions(this, ((LinkAnnotation2) annotation).getFileName(), true, FileDialogs.MODE_SAVE, null, null);

		// A cancelled dialog gives null and leaves saved false; a PDFException or IOException
		// during the write is shown as an error dialog and also returns false.
		if (file != null) {
			try {
				((LinkAnnotation2) annotation).saveFileTo(file);
				saved = true;
			} catch (PDFException e) {
				MessageDialog2.showErrorWithException(getDocumentModel(), Messages.bundle.getString("SaveAttachment"), //$NON-NLS-1$
						e.getMessage(), e);
			} catch (IOException e) {
				MessageDialog2.showErrorWithException(getDocumentModel(), Messages.bundle.getString("SaveAttachment"), //$NON-NLS-1$
						e.getMessage(), e);
			}
		}

		return saved;
	}
}
