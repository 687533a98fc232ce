/*
 * Adds clockwise and counterclockwise rotate buttons to the page list's center tool bar and routes
 * their clicks to a PageThumbnailHandler given through bindHandler. The buttons are enabled only
 * while both the shown document allows assembly and the handler's drag flag is on. bindHandler
 * must run before loadDocument, setRotationEnabled, getRotationModel or setRotationsAllowed,
 * because each of these reads the handler without a null check.
 */
package com.solvalio.comments.menu;

import com.solvalio.contextmenu.PageContextMenu;
import com.solvalio.icons.RotateIcon;
import com.solvalio.ui.toolhosts.RotationToolbarHost;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.PageThumbnailHandler;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.ui.IconButton;
import com.solvalio.pdf.ui.LeftPaneToolBar;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.g.attachments.PageListContainer;
import com.solvalio.rb.g.attachments.PanelHeader;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Page list panel with buttons that rotate pages clockwise and
 * counterclockwise.
 */
public class RotationToolbar extends PageListContainer implements RotationToolbarHost {

	/**
	 * Handler that receives the rotate button actions
	 */
	private PageThumbnailHandler actionHandler;
	private IconButton rotateCwButton;
	private IconButton rotateCcwButton;

	public RotationToolbar(PdfViewerPanel viewer, LeftPaneToolBar lpb, JPanel commentsPanel) {
		super(viewer, lpb, commentsPanel);
		// The getters create the buttons on first call, so after construction both buttons exist
		// and the later getters return the same instances.
		toolBar.getCenterToolBar().add(getRotateCwButton());
		toolBar.getCenterToolBar().add(getRotateCcwButton());
		toolBar.getCenterToolBar().add(Box.createRigidArea(new Dimension()));
		toolBar.getCenterToolBar().add(Box.createRigidArea(new Dimension()));
	}

	@Override
	public void loadDocument(IPDFDocument document) {
		super.loadDocument(document);
		// Rotation is allowed only when the permissions of the document shown allow assembly.
		setRotationEnabled(document.getPDFPermissions().isAssembleDocumentAllowed(true));
	}

	/**
	 * Enable/disable rotation.
	 */
	public void setRotationEnabled(boolean enable) {
		// Both conditions must hold: a document that allows assembly still leaves the buttons
		// disabled while the handler's drag flag is off.
		getRotateCwButton().setEnabled(enable && actionHandler.isDragEnabled());
		getRotateCcwButton().setEnabled(enable && actionHandler.isDragEnabled());
	}

	/**
	 * Sets the handler that receives the rotate button actions.
	 */
	public void bindHandler(PageThumbnailHandler actionHandler) {
		this.actionHandler = actionHandler;
		// A null handler is stored, but no listener is added.
		if (this.actionHandler != null) {
			getRotateCwButton().addActionListener(this.actionHandler);
			getRotateCcwButton().addActionListener(this.actionHandler);
		}
	}

	@Override
	public PageContextMenu getRotationModel() {
		return actionHandler.getPopupMenu();
	}

	@Override
	public void setRotationsAllowed(boolean allowed) {
		// The drag flag is set first because setRotationEnabled reads it back from the handler; in
		// the other order the buttons would follow the old flag.
		actionHandler.setDragEnabled(allowed);
		setRotationEnabled(allowed);
	}

	@Override
	public JButton getRotateCwButton() {
		if (rotateCwButton == null) {
			rotateCwButton = new IconButton(PanelHeader.SMALL_BUTTON_SIZE);
			rotateCwButton.setToolTipText(NoteLabels.translator.translate("RotatePage"));
			rotateCwButton.setIcon(new RotateIcon(IconSizes.loadIcon(16),
					false));
			// The handler receives this string as the action command of each click.
			rotateCwButton.setActionCommand("rotate cw90");

		}

		return rotateCwButton;
	}

	@Override
	public JButton getRotateCcwButton() {
		if (rotateCcwButton == null) {
			rotateCcwButton = new IconButton(PanelHeader.SMALL_BUTTON_SIZE);
			rotateCcwButton.setToolTipText(NoteLabels.translator.translate("RotatePage"));
			// This differs from the clockwise button only in the true flag given to RotateIcon and
			// in its action command.
			rotateCcwButton.setIcon(new RotateIcon(IconSizes.loadIcon(16),
					true));
			rotateCcwButton.setActionCommand("rotate ccw90");

		}

		return rotateCcwButton;
	}
}
