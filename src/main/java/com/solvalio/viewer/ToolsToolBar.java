/*
 * Builds a fixed, non-floating toolbar with two separators and three toggle buttons for
 * drag-scroll, text selection and snapshots. The constructor nulls every field and then calls
 * buildToolBar, which gets each component through its lazy getter. Each getter creates its
 * component on the first call and returns that same instance afterwards, so callers get the
 * component that is on screen. No listeners or button group are attached in this class, and only
 * the drag-scroll button starts selected.
 */
package com.solvalio.viewer;

import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.ui.HandleSize;
import com.solvalio.pdf.ui.ToolSeparator;
import com.solvalio.rb.icons.BottleIcon;
import com.solvalio.rb.icons.CameraIcon;
import com.solvalio.rb.icons.DotsIcon;

import java.awt.FlowLayout;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Toolbar holding the drag-scroll, text selection and snapshot tools.
 *
 */
public class ToolsToolBar extends JToolBar {
	/**
	 * Each field stays null until its getter first runs; once buildToolBar has run, all five are
	 * set.
	 */
	private JToggleButton dragScrollButton;
	private JToggleButton selectTextButton;
	private JToggleButton snapshotButton;
	private ToolSeparator firstSeparator;
	private ToolSeparator secondSeparator;

	/**
	 * Creates the toolbar and adds its components.
	 *
	 */
	public ToolsToolBar() {
		super();
		dragScrollButton = null;
		selectTextButton = null;
		snapshotButton = null;
		firstSeparator = null;
		secondSeparator = null;
		buildToolBar();
	}

	private void buildToolBar() {
		// On platforms other than Windows and Mac, a left-aligned FlowLayout with no horizontal or
		// vertical gaps replaces the toolbar's default layout.
		if (!(PlatformUtils.isWindows() || PlatformUtils.isMac())) {
			FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
			flowLayout.setHgap(0);
			flowLayout.setVgap(0);
			setLayout(flowLayout);
		}

		setOpaque(false);
		setRollover(true);
		setFloatable(false);

		// The add order is the on-screen order: separator, drag-scroll, select text, separator,
		// snapshot.
		add(getFirstSeparator());
		add(getDragScrollButton());
		add(getSelectTextButton());
		add(getSecondSeparator());
		add(getSnapshotButton());
	}

	/**
	 * This method initializes firstSeparator
	 *
	 * @return com.solvalio.pdf.ui.ToolSeparator
	 */
	public ToolSeparator getFirstSeparator() {
		if (firstSeparator == null) {
			firstSeparator = new ToolSeparator(ToolSeparator.DEFAULT_STYLE);
		}
		return firstSeparator;
	}

	/**
	 * This method initializes the drag-scroll toggle button
	 *
	 * @return javax.swing.JToggleButton
	 */
	public JToggleButton getDragScrollButton() {
		// Created once; its name and tooltip both come from the DragScrollPage message.
		if (dragScrollButton == null) {
			dragScrollButton = new HandleSize();
			dragScrollButton.setIcon(new BottleIcon(24));
			dragScrollButton.setName(Messages.bundle.getString("DragScrollPage")); //$NON-NLS-1$
			dragScrollButton.setToolTipText(Messages.bundle.getString("DragScrollPage")); //$NON-NLS-1$
			// Starts selected, unlike the select-text and snapshot toggles.
			dragScrollButton.setSelected(true);
		}
		return dragScrollButton;
	}

	public JToggleButton getSelectTextButton() {
		if (selectTextButton == null) {
			selectTextButton = new HandleSize();
			selectTextButton.setIcon(new DotsIcon(24));
			selectTextButton.setName(Messages.bundle.getString("SelectText")); //$NON-NLS-1$
			// The tooltip is the SelectText message, a semicolon and space, then a platform hint:
			// SelectTextTooltipMac on Mac and SelectTextTooltip elsewhere.
			String toolTipText = Messages.bundle.getString("SelectText") + "; "; //$NON-NLS-1$ //$NON-NLS-2$
			if (PlatformUtils.isMac()) {
				toolTipText += Messages.bundle.getString("SelectTextTooltipMac"); //$NON-NLS-1$
			} else {
				toolTipText += Messages.bundle.getString("SelectTextTooltip"); //$NON-NLS-1$
			}
			selectTextButton.setToolTipText(toolTipText);
		}
		return selectTextButton;
	}

	public ToolSeparator getSecondSeparator() {
		if (secondSeparator == null) {
			secondSeparator = new ToolSeparator(ToolSeparator.DEFAULT_STYLE);
		}
		return secondSeparator;
	}

	public JToggleButton getSnapshotButton() {
		if (snapshotButton == null) {
			snapshotButton = new HandleSize();
			snapshotButton.setIcon(new CameraIcon(24));
			snapshotButton.setName(Messages.bundle.getString("TakeSnapshot")); //$NON-NLS-1$
			snapshotButton.setToolTipText(Messages.bundle.getString("TakeSnapshot")); //$NON-NLS-1$
		}
		return snapshotButton;
	}


	/**
	 * The hand tool is the drag-scroll toggle.
	 */
	public JToggleButton getHandToolButton() {
		// Returns the same instance as getDragScrollButton and creates it if needed.
		return getDragScrollButton();
	}
}
