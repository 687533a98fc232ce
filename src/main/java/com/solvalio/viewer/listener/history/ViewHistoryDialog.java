/*
 * Shows a non-modal window listing every entry of the viewer's ViewHistory, with the current entry
 * drawn as selected and its index shown above the list. The constructor only installs a hierarchy
 * listener. Once the viewer sits inside a window, that listener removes itself, builds the dialog
 * owned by that window, and only then registers for viewer events, so refreshList never runs
 * before the list and label exist. Each page, zoom, layout or document-open event, and each resize
 * of the dialog, rebuilds the list from scratch. The viewer's navigation history must be a
 * ViewHistory, or the casts here fail.
 */
package com.solvalio.viewer.listener.history;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.listener.ViewerListener;

public class ViewHistoryDialog implements ViewerListener {
	
	private final PdfViewerPanel viewer;
	private final HierarchyListener hierarchyListener;
	private JLabel infoLabel;
	private JList indexList;
	private JScrollPane scrollPane;

	public ViewHistoryDialog(PdfViewerPanel viewer){
		this.viewer = viewer;
		hierarchyListener = new HierarchyListener() {
			@Override
			public void hierarchyChanged(HierarchyEvent arg0) {
				// windowForComponent returns null until the viewer is added to a window, so
				// hierarchy events before that are ignored.
				Window parentWindow = SwingUtilities.windowForComponent(ViewHistoryDialog.this.viewer);
				if (parentWindow != null){
					ViewHistoryDialog.this.viewer.removeHierarchyListener(ViewHistoryDialog.this.hierarchyListener); // remove this listener - clean up
					showDialog(parentWindow);
					ViewHistoryDialog.this.viewer.addViewerListener(ViewHistoryDialog.this);
				}
			}
		};
		this.viewer.addHierarchyListener(hierarchyListener);
	}
	
	private void showDialog(Window parent){
		// The dialog's owner follows the parent window type; any other kind of window gets a null
		// Frame owner.
		JDialog dlg = null;
		if (parent instanceof Frame){
			dlg = new JDialog((Frame)parent);
		}
		else if (parent instanceof Dialog){
			dlg = new JDialog((Dialog)parent);
		}
		else{
			dlg = new JDialog((Frame)null);
		}
		dlg.setModal(false);
		dlg.setLocation(10, 10);
		dlg.setBounds(10, 10, 420, 200);
		dlg.getContentPane().setLayout(new BorderLayout());
		scrollPane = new JScrollPane();
		indexList = new JList();
		indexList.setCellRenderer(new DefaultListCellRenderer(){
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// the current history entry is rendered as selected
				JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, index == ((ViewHistory)viewer.getNavigationHistory()).getIndex(), cellHasFocus);
				// Prefixes each entry's text with its list position, e.g. the fourth entry reads
				// "3: Location - page index[...]...".
				label.setText(index + ": " + label.getText());
				return label;
			}
		});
		indexList.setModel(new DefaultListModel<PageLocation>());
		scrollPane.setViewportView(indexList);
		dlg.getContentPane().add(scrollPane);
		infoLabel = new JLabel();
		dlg.getContentPane().add(infoLabel, BorderLayout.NORTH);
		dlg.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent arg0) {
				refreshList();
			}
		});
		dlg.setVisible(true);
	}

	private void refreshList(){
		// The model is cleared and refilled on every call, so the list always mirrors the whole
		// history, including forward entries.
		DefaultListModel model = (DefaultListModel) indexList.getModel();
		model.clear();
		ViewHistory history = (ViewHistory) viewer.getNavigationHistory();
		for (int i = 0; i < history.getEntries().size(); i++){
			model.addElement(history.getEntries().get(i));
		}
		infoLabel.setText("Index : " + history.getIndex());
		// An index of -1 means the history is empty, so there is no cell to scroll to.
		if (history.getIndex() >= 0)
				indexList.scrollRectToVisible(indexList.getCellBounds(history.getIndex(), history.getIndex()));
	}
	
	@Override
	public void onPageChanged(PdfViewerPanel viewer, boolean byUserAction) {
		refreshList();
	}
	
	@Override
	public void onDocumentOpened(PdfViewerPanel viewer) {
		refreshList();
	}

	@Override
	public void onZoomChanged(PdfViewerPanel viewer) {
		refreshList();
	}

	/**
	 * Closing a document leaves the list showing the last history.
	 */
	@Override
	public void onDocumentClosed(PdfViewerPanel viewer) {
	}

	@Override
	public void onLayoutChanged(PdfViewerPanel viewer) {
		refreshList();
	}
	
}
