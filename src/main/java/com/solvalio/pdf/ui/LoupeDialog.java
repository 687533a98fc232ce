package com.solvalio.pdf.ui;

import com.solvalio.pdf.io.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;

/**
 * The loupe window: a scrolling view of the magnified page (the canvas panel inside the view
 * panel) and a control panel with zoom out, a zoom slider in percent (100 to 6400), zoom in and a
 * zoom field. LoupeTool2 fills the canvas panel and reacts to the controls.
 */
public class LoupeDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** Zoom range of the slider in percent. */
	public static final int MIN_ZOOM = 100;
	public static final int MAX_ZOOM = 6400;

	private final JPanel viewPanel = new JPanel(new BorderLayout());
	private final JPanel canvasPanel = new JPanel(new BorderLayout());
	private final JScrollPane scrollPane = new JScrollPane(canvasPanel);
	private final JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	private final JButton zoomOutButton = new JButton("-"); //$NON-NLS-1$
	private final JButton zoomInButton = new JButton("+"); //$NON-NLS-1$
	/**
	 * The slider starts at MIN_ZOOM, which matches the "100%" text the constructor puts in the
	 * zoom field.
	 */
	private final JSlider zoomSlider = new JSlider(MIN_ZOOM, MAX_ZOOM, MIN_ZOOM);
	private final JTextField zoomField = new JTextField(6);

	protected LoupeDialog(Window owner) {
		// The dialog is modeless, so the page behind it stays usable while the loupe is open.
		super(owner, Messages.bundle.getString("Loupe"), ModalityType.MODELESS); //$NON-NLS-1$
		zoomOutButton.setToolTipText(Messages.bundle.getString("ZoomOut")); //$NON-NLS-1$
		zoomInButton.setToolTipText(Messages.bundle.getString("ZoomIn")); //$NON-NLS-1$
		// This must agree with the slider's start value; the field shows it as a percentage,
		// "100%".
		zoomField.setText(MIN_ZOOM + "%"); //$NON-NLS-1$

		// The preferred size is set on the view panel rather than the scroll pane, so a packed
		// dialog gets a 300 by 300 view plus the control row.
		viewPanel.setPreferredSize(new Dimension(300, 300));
		viewPanel.add(scrollPane, BorderLayout.CENTER);
		controlPanel.add(zoomOutButton);
		controlPanel.add(zoomSlider);
		controlPanel.add(zoomInButton);
		controlPanel.add(zoomField);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(viewPanel, BorderLayout.CENTER);
		getContentPane().add(controlPanel, BorderLayout.SOUTH);
		// Closing only hides the dialog, so the same instance and the listeners on its controls
		// can be shown again.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}

	/**
	 * Creates the loupe window owned by the given window (may be null).
	 */
	public static LoupeDialog create(Window owner) {
		return new LoupeDialog(owner);
	}

	/** The panel that shows the magnified page; its size decides how much of the page is seen. */
	public JPanel getViewPanel() {
		return viewPanel;
	}

	/** The panel holding the canvas (the magnified page component). */
	public JPanel getCanvasPanel() {
		return canvasPanel;
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	public JPanel getControlPanel() {
		return controlPanel;
	}

	public JButton getZoomOutButton() {
		return zoomOutButton;
	}

	public JButton getZoomInButton() {
		return zoomInButton;
	}

	public JSlider getZoomSlider() {
		return zoomSlider;
	}

	public JTextField getZoomField() {
		return zoomField;
	}
}
