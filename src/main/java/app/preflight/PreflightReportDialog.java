/*
 * A modal, resizable dialog that shows a preflight report as a tree inside a scroll pane. The
 * panel and scroll pane are built lazily by their getters. The dialog is packed at construction,
 * so its size follows the scroll pane's preferred 500x300 size times the UI scale. Being modal,
 * the dialog blocks the caller in setVisible, so showReport is meant to run before the dialog is
 * shown; each call replaces the tree in the viewport.
 */
package app.preflight;

import app.printing.UiScale;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

public class PreflightReportDialog extends JDialog {

	/** The content panel. */
	private JPanel contentPanel;

	/** The scroll pane. */
	private JScrollPane scrollPane;

	public PreflightReportDialog(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * Initializes this dialog.
	 */
	private void initialize() {
		setModal(true);
		setResizable(true);

		// set the content pane
		setContentPane(getContentPanel());

		setTitle("Preflight");
		pack();
	}

	/**
	 * Creates the content panel.
	 * 
	 * @return the content panel
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
			contentPanel.add(getScrollPane());
		}
		return contentPanel;
	}

	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setPreferredSize(new Dimension(((int) (500.0 * UiScale.getScale())), ((int) (300.0 * UiScale.getScale()))));
		}
		return scrollPane;
	}

	public void showReport(DefaultTreeModel treeModel) {
		JTree reportTree = new JTree(treeModel);
		reportTree.setRootVisible(false);
		// The fixed row height scales with the UI, so at a scale of 1.5 it is 27 pixels, keeping
		// rows in step with the icons the renderer enlarges.
		reportTree.setRowHeight(((int) (18.0 * UiScale.getScale())));
		reportTree.setShowsRootHandles(true);
		reportTree.setCellRenderer(new IconTreeCellRenderer());
		getScrollPane().setViewportView(reportTree);
	}
}
