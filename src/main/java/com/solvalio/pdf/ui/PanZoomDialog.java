/*
 * Builds a small, non-modal, resizable tool window with an empty absolute-layout panel on top and
 * a toolbar of zoom and page navigation buttons below. The panel sits inside its own root pane,
 * and each part is created lazily by its getter and cached, so repeated calls return the same
 * instance. The buttons get icons, names and tooltips here but no listeners, so callers wire them
 * and fill the main panel. Instances come only from create, which picks the owner type and places
 * the dialog near the top-left of the screen.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.rb.icons.CancelIcon;
import com.solvalio.rb.icons.ChevronIcon;
import com.solvalio.rb.icons.ClosePageIcon;
import com.solvalio.viewer.icons.PreviousPageIcon;
import com.solvalio.rb.icons.ZoomIcon;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JToolBar;

public class PanZoomDialog extends BaseDialog {
	private static final long serialVersionUID = 1L;
	private JPanel contentPanel = null;
	private JPanel mainPanel = null;
	private JRootPane pageRootPane = null;
	private JToolBar toolBar = null;
	private JButton zoomOutButton = null;
	private JButton zoomInButton = null;
	private JButton nextPageButton = null;
	private JButton previousPageButton = null;
	private JButton lastPageButton = null;
	private JButton firstPageButton = null;
	/**
	 * Computed once in the static block and shared by all instances, so every toolbar button gets
	 * the same fixed size.
	 */
	private static Dimension buttonSize = null;

	// Size of a toolbar button, measured once with a sample icon
	static {
		// Adding the sample button to a toolbar before measuring lets the toolbar apply its button
		// styling to the measured size.
		JButton testButton = new JButton(new ZoomIcon(IconSizes.scaled(24), true));
		JToolBar testToolbar = new JToolBar();
		testToolbar.add(testButton);
		buttonSize = testButton.getPreferredSize();
	}

	private PanZoomDialog(Frame owner) {
		super(owner);
		initLayout();
	}
	
	private PanZoomDialog(Dialog owner) {
		super(owner);
		initLayout();
	}
	
	/**
	 * An owner that is neither a Frame nor a Dialog, including null, yields a dialog with no
	 * owner.
	 */
	public static PanZoomDialog create(Window owner) {
		PanZoomDialog panZoomDialog = null;
		if (owner instanceof Frame)
			panZoomDialog = new PanZoomDialog((Frame) owner);
		else if (owner instanceof Dialog)
			panZoomDialog = new PanZoomDialog((Dialog) owner);
		else
			panZoomDialog = new PanZoomDialog((Frame) null);
		
	    panZoomDialog.setLocation(10, 30);
	    return panZoomDialog;
	}
	
	private void initLayout() {
		setModal(false);
        setResizable(true);
        // These root pane client properties ask for a small, shadowless window on look and feels
        // that read them; others ignore them.
        getRootPane().putClientProperty("Window.style", "small");  //$NON-NLS-1$//$NON-NLS-2$
        getRootPane().putClientProperty("Window.shadow", Boolean.FALSE); //$NON-NLS-1$

		setContentPane(getContentPanel());
		
		this.setTitle(Messages.getString("PanAndZoomTool")); //$NON-NLS-1$
		
		// The main panel's preferred size sets the dialog's starting size at pack: a toolbar 300
		// pixels wide at minimum gives a 300 by 330 panel.
		getMainPanel().setPreferredSize(new Dimension(getToolBar().getMinimumSize().width,  (int) (getToolBar().getMinimumSize().width * 1.1)));
		pack();
	}
	
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new BorderLayout());
			// The page root pane takes the centre and grows on resize, while the toolbar keeps its
			// height at the bottom.
			contentPanel.add(getPageRootPane(), BorderLayout.CENTER);
			contentPanel.add(getToolBar(), BorderLayout.SOUTH);
		}
		
		return contentPanel;
	}
	
	public JRootPane getPageRootPane() {
		if (pageRootPane == null) {
			pageRootPane = new JRootPane();
			pageRootPane.setContentPane(getMainPanel());
		}
		
		return pageRootPane;
	}
	
	public JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel();
			// With no layout manager, anything added here must have its bounds set by the caller.
			mainPanel.setLayout(null);
		}
		
		return mainPanel;
	}
	
	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			
			toolBar.add(getZoomOutButton());
			toolBar.add(getZoomInButton());
			// The gap separates the zoom pair from the page buttons; at UI scale 1.5 it is 60
			// pixels.
			toolBar.add(Box.createHorizontalStrut(((int) (40 * PlatformUtils.getUiScale()))));
			toolBar.add(getFirstPageButton());
			toolBar.add(getPreviousPageButton());
			toolBar.add(getNextPageButton());
			toolBar.add(getLastPageButton());
		}
		
		return toolBar;
	}

	public JButton getZoomOutButton() {
		if (zoomOutButton == null) {
			// Each button takes the size measured in the static block; the localized text of one
			// message key serves as both component name and tooltip.
			zoomOutButton = new DocumentDefaults(buttonSize);
			zoomOutButton.setIcon(new ZoomIcon(IconSizes.scaled(24), false));
			zoomOutButton.setName(Messages.getString("ZoomOut")); //$NON-NLS-1$
			zoomOutButton.setToolTipText(Messages.getString("ZoomOut")); //$NON-NLS-1$
		}
		
		return zoomOutButton;
	}

	public JButton getZoomInButton() {
		if (zoomInButton == null) {
			zoomInButton = new DocumentDefaults(buttonSize);
			zoomInButton.setIcon(new ZoomIcon(IconSizes.scaled(24), true));
			zoomInButton.setName(Messages.getString("ZoomIn")); //$NON-NLS-1$
			zoomInButton.setToolTipText(Messages.getString("ZoomIn")); //$NON-NLS-1$
		}
		
		return zoomInButton;
	}

	public JButton getFirstPageButton() {
		if (firstPageButton == null) {
			firstPageButton = new DocumentDefaults(buttonSize);
			firstPageButton.setIcon(new CancelIcon(IconSizes.scaled(24)));
			firstPageButton.setName(Messages.getString("FirstPage")); //$NON-NLS-1$
			firstPageButton.setToolTipText(Messages.getString("FirstPage")); //$NON-NLS-1$
		}
		
		return firstPageButton;
	}

	public JButton getPreviousPageButton() {
		if (previousPageButton == null) {
			previousPageButton = new DocumentDefaults(buttonSize);
			// Empty text leaves the icon as the button's only content.
			previousPageButton.setText(""); //$NON-NLS-1$
			previousPageButton.setIcon(new PreviousPageIcon(IconSizes.scaled(24)));
			previousPageButton.setName(Messages.getString("PreviousPage")); //$NON-NLS-1$
			previousPageButton.setToolTipText(Messages.getString("PreviousPage")); //$NON-NLS-1$
		}
		
		return previousPageButton;
	}

	public JButton getNextPageButton() {
		if (nextPageButton == null) {
			nextPageButton = new DocumentDefaults(buttonSize);
			nextPageButton.setText(""); //$NON-NLS-1$
			nextPageButton.setIcon(new ChevronIcon(IconSizes.scaled(24)));
			nextPageButton.setName(Messages.getString("NextPage")); // $NON-NLS-1$
			nextPageButton.setToolTipText(Messages.getString("NextPage")); // $NON-NLS-1$
		}
		
		return nextPageButton;
	}

	public JButton getLastPageButton() {
		if (lastPageButton== null) {
			lastPageButton = new DocumentDefaults(buttonSize);
			lastPageButton.setIcon(new ClosePageIcon(IconSizes.scaled(24)));
			lastPageButton.setName(Messages.getString("LastPage")); // $NON-NLS-1$
			lastPageButton.setToolTipText(Messages.getString("LastPage")); // $NON-NLS-1$
		}
		
		return lastPageButton;
	}

}
