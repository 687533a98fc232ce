package com.solvalio.pdf.ui;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JToggleButton;

/**
 * Toolbar toggle button: a rollover button of fixed size that never takes focus and shows its
 * border while the pointer is over it or while it is selected.
 */
@SuppressWarnings("serial")
public class HandleSize extends JToggleButton {

	public HandleSize(Dimension size) {
		// With a null size the layout uses the computed sizes.
		if (size != null) {
			setMinimumSize(size);
			setPreferredSize(size);
			setMaximumSize(size);
		}
		setRolloverEnabled(true);
		setFocusPainted(false);
		setRequestFocusEnabled(false);
		setFocusable(false);
		setBorderPainted(false);
		setOpaque(false);

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				setBorderPainted(true);
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				// Leaving keeps the border on a selected button.
				setBorderPainted(isSelected());
				repaint();
			}
		});
		addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Also runs when the selection is changed by code or keyboard, not only by the
				// mouse.
				setBorderPainted(isSelected() || getModel().isRollover());
			}
		});
	}

	public HandleSize() {
		this(HoverButton.LARGE_SIZE);
	}
}
