/*
 * Builds a non-modal, fixed-size dialog for comparing two documents. It offers a choice between
 * the overlay view and either single document, a name label and color picker for each document,
 * spinners for X/Y offset, rotation and scale, a hidden-pages notice with a reset button, and a
 * row of side-by-side, export and close buttons. Each component is created by its getter on first
 * call and cached in a field, so later calls return the same instance. The dialog attaches no
 * listeners of its own: outside code gets the components through the public getters, reads their
 * values and reacts to them. The constructors are private, so forWindow is the only way to obtain
 * an instance.
 */
package com.solvalio.compare.view;

import net.miginfocom.swing.MigLayout;
import com.solvalio.editing.ColorButton;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.ui.InfoLabel;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.BaseDialog;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

public class CompareOverlayDialog extends BaseDialog {

	/**
	 * Placement tags passed to ButtonBar.addButton with the side-by-side and export buttons; the
	 * close button is given the literal cancel tag instead.
	 */
	private static final String SIDE_BY_SIDE_TAG = "tag side by side"; //$NON-NLS-1$
	private static final String EXPORT_TAG = "tag export"; //$NON-NLS-1$
	private JPanel mainPanel;
	private JPanel overlayPanel;
	private JPanel settingsPanel;
	private JRadioButton docARadio;
	private JRadioButton docBRadio;
	private JRadioButton overlayRadio;
	private ButtonGroup radioGroup;
	private JLabel docALabel;
	private ColorButton docAPicker;
	private JLabel docBLabel;
	private ColorButton docBPicker;
	private JSpinner xOffsetSpinner;
	private JSpinner yOffsetSpinner;
	private JSpinner rotationSpinner;
	private JSpinner scaleSpinner;
	private InfoLabel pageHelpLabel;
	private JLabel pagesHiddenLabel;
	private JButton resetButton;
	private JButton sideBySideButton;
	private JButton exportButton;
	private JButton closeButton;

	/**
	 * Both constructors hand the owner to BaseDialog and then build the whole content at once, so
	 * every lazy getter below has already run when forWindow returns.
	 */
	private CompareOverlayDialog(Frame parent) {
		super(parent);
		initDialog();
	}

	private CompareOverlayDialog(Dialog parent) {
		super(parent);
		initDialog();
	}
	
	/**
	 * Chooses the constructor that matches the owner's type, so a Frame or Dialog becomes the
	 * owner. A location stored as a client property on a Swing owner's root pane takes priority;
	 * otherwise the dialog is offset from the owner's corner. The fallback reads w's coordinates,
	 * so w must not be null.
	 */
	public static CompareOverlayDialog forWindow(Window w) {
		CompareOverlayDialog dialog;
		Point location = null;
		if (w instanceof Frame) {
			dialog = new CompareOverlayDialog((Frame) w);
			if (w instanceof JFrame) {
				location = (Point) ((JFrame) w).getRootPane().getClientProperty(ClientProperties.getDialogLocationKey());
			}
		} else if (w instanceof Dialog) {
			dialog = new CompareOverlayDialog((Dialog) w);
			if (w instanceof JDialog) {
				location = (Point) ((JDialog) w).getRootPane().getClientProperty(ClientProperties.getDialogLocationKey());
			}
		} else {
			// Casting null selects the Frame constructor, which gives a dialog with no owner for
			// any other kind of Window.
			dialog = new CompareOverlayDialog((Frame) null);
		}
		if (location != null) {
			dialog.setLocation(location);
		} else {
			// The dialog sits 10 px right of and 120 px below the owner's corner; for example, an
			// owner at (200, 50) puts the dialog at (210, 170).
			dialog.setLocation(w.getX() + 10, w.getY() + 120);
		}
		return dialog;
	}
	
	private void initDialog() {
		// Non-modal, so the owner window keeps taking input while the dialog is open;
		// DISPOSE_ON_CLOSE releases the window on close instead of only hiding it.
		setModal(false);
		setResizable(false);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Client properties that ask the look and feel for a small window style without a shadow.
		getRootPane().putClientProperty("Window.style", "small");
		getRootPane().putClientProperty("Window.shadow", Boolean.FALSE);

		this.setTitle(NoteLabels.translator.getString("CompareOverlay"));
		setContentPane(getMainPanel());
		// pack sizes the dialog from the preferred sizes of the panels just built; because
		// resizing is turned off, that size stays fixed.
		pack();
	}
	
	/**
	 * Built only once: the view-choice panel, then the settings panel, each ending its row through
	 * wrap, then the button bar spanning the full width.
	 */
	public JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$

			mainPanel.add(getOverlayPanel(), "wrap, grow"); //$NON-NLS-1$
			mainPanel.add(getSettingsPanel(), "wrap, grow"); //$NON-NLS-1$

			ButtonBar bar = ButtonBar.create();
			bar.addButton(getSideBySideButton(), SIDE_BY_SIDE_TAG);
			bar.addButton(getExportButton(), EXPORT_TAG);
			bar.addButton(getCloseButton(), "tag cancel"); //$NON-NLS-1$
			mainPanel.add(bar, "growx, span"); //$NON-NLS-1$
		}
		
		return mainPanel;
	}
	
	/**
	 * The three radio buttons share one row in the order overlay, A, B, followed by an asterisked
	 * note that spans the row below.
	 */
	private JPanel getOverlayPanel() {
		if (overlayPanel == null) {
			overlayPanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
			overlayPanel.setBorder(BorderFactory.createTitledBorder(NoteLabels.translator.getString("View"))); //$NON-NLS-1$
			overlayPanel.add(getOverlayRadio());
			overlayPanel.add(getDocARadio());
			overlayPanel.add(getDocBRadio(), "wrap"); //$NON-NLS-1$
			overlayPanel.add(new JLabel("* " + NoteLabels.translator.getString("OverlayFieldsAnnots")), "span"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return overlayPanel;
	}
	
	private JPanel getSettingsPanel() {
		if (settingsPanel == null) {
			// A single fill column with wrap, so each sub-panel (document rows, transform grid,
			// page row) gets a row of its own at full width.
			settingsPanel = new JPanel(new MigLayout("wrap", "[fill]")); //$NON-NLS-1$ //$NON-NLS-2$
			settingsPanel.setBorder(new TitledBorder(NoteLabels.translator.getString("OverlaySettings"))); //$NON-NLS-1$
			
			// Three columns: caption, name label, and the color picker pushed right with a 15 px
			// trailing gap. Wrap after the third cell gives one row per document.
			JPanel document = new JPanel(new MigLayout("wrap, ins 0", "[][]push[]15")); //$NON-NLS-1$ //$NON-NLS-2$
			document.add(new JLabel(NoteLabels.translator.getString("DocA") + ": ")); //$NON-NLS-1$ //$NON-NLS-2$
			// The trailing ! fixes the width at 150 px times the UI scale, for example 300 px at
			// scale 2.0, so a long document name cannot widen the column.
			document.add(getDocALabel(), "w " + (int) (150.0 * PlatformUtils.getUiScale()) + "!"); //$NON-NLS-1$ //$NON-NLS-2$
			document.add(getDocAPicker());
			document.add(new JLabel(NoteLabels.translator.getString("DocB") + ": ")); //$NON-NLS-1$ //$NON-NLS-2$
			document.add(getDocBLabel(),"w " + (int) (150.0 * PlatformUtils.getUiScale()) + "!"); //$NON-NLS-1$ //$NON-NLS-2$
			document.add(getDocBPicker());
			
			settingsPanel.add(document, "wrap"); //$NON-NLS-1$
			
			// Two label/spinner pairs per row. sg sp puts both spinner columns in one size group
			// so they get equal widths, and the fifth column holds the percent sign. The explicit
			// wrap after rotation ends the first row after four cells.
			JPanel transform = new JPanel(new MigLayout("wrap, ins 0", "20[right][sg sp, fill]20:push[right][sg sp, fill][]")); //$NON-NLS-1$ //$NON-NLS-2$
			transform.add(new JLabel("X:")); //$NON-NLS-1$
			transform.add(getXOffsetSpinner());
			transform.add(new JLabel(NoteLabels.translator.getString("Rotate") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			transform.add(getRotationSpinner(), "wrap"); //$NON-NLS-1$
			transform.add(new JLabel("Y:")); //$NON-NLS-1$
			transform.add(getYOffsetSpinner());
			transform.add(new JLabel(Messages.translator.getString("Scale") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			transform.add(getScaleSpinner());
			transform.add(new JLabel("%"), "gapright 0"); //$NON-NLS-1$ //$NON-NLS-2$
			
			settingsPanel.add(transform);
			
			// The notice and help labels sit on the left, and the reset button is pushed to the
			// right edge.
			JPanel pages = new JPanel(new MigLayout("wrap, ins 0", "20[][]push[]15")); //$NON-NLS-1$ //$NON-NLS-2$
			pages.add(getPagesHiddenLabel());
			pages.add(getPageHelpLabel());
			pages.add(getResetButton());
			
			settingsPanel.add(pages);
		}
		return settingsPanel;
	}
	
	public JLabel getDocALabel() {
		if (docALabel == null) {
			docALabel = new JLabel();
		}
		return docALabel;
	}
	
	public JLabel getDocBLabel() {
		if (docBLabel == null) {
			docBLabel = new JLabel();
		}
		return docBLabel;
	}
	
	public ColorButton getDocAPicker() {
		if (docAPicker == null) {
			docAPicker = new ColorButton(false);
		}
		return docAPicker;
	}
	
	public ColorButton getDocBPicker() {
		if (docBPicker == null) {
			docBPicker = new ColorButton(false);
		}
		return docBPicker;
	}
	
	public JSpinner getXOffsetSpinner() {
		if (xOffsetSpinner == null) {
			// Offsets start at 0 and move in steps of 0.5 within ±1000.
			xOffsetSpinner = new JSpinner(new SpinnerNumberModel(0.0, -1000.0, 1000.0, 0.5));
		}
		return xOffsetSpinner;
	}
	
	public JSpinner getYOffsetSpinner() {
		if (yOffsetSpinner == null) {
			yOffsetSpinner = new JSpinner(new SpinnerNumberModel(0.0, -1000.0, 1000.0, 0.5));
		}
		return yOffsetSpinner;
	}
	
	public JSpinner getRotationSpinner() {
		if (rotationSpinner == null) {
			// Rotation starts at 0 and moves in steps of 0.5 within ±360.
			rotationSpinner = new JSpinner(new SpinnerNumberModel(0.0, -360.0, 360.0, 0.5));
		}
		return rotationSpinner;
	}
	
	public JSpinner getScaleSpinner() {
		if (scaleSpinner == null) {
			// Scale is a percentage: it starts at 100 and is bounded to 1–999, so it can never
			// reach zero.
			scaleSpinner = new JSpinner(new SpinnerNumberModel(100.0, 1.0, 999.0, 0.5));
		}
		return scaleSpinner;
	}
	
	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton(Messages.translator.getString("Close"));
		}
		return closeButton;
	}

	public JRadioButton getDocARadio() {
		if (docARadio == null) {
			docARadio = new JRadioButton(NoteLabels.translator.getString("DocA")); //$NON-NLS-1$
			// Joining the shared group makes the three radio buttons mutually exclusive; no code
			// here selects one, so none is selected at first.
			getRadioGroup().add(docARadio);
		}
		return docARadio;
	}

	public JRadioButton getDocBRadio() {
		if (docBRadio == null) {
			docBRadio = new JRadioButton(NoteLabels.translator.getString("DocB")); //$NON-NLS-1$
			getRadioGroup().add(docBRadio);
		}
		return docBRadio;
	}

	public JRadioButton getOverlayRadio() {
		if (overlayRadio == null) {
			overlayRadio = new JRadioButton(NoteLabels.translator.getString("Overlay")); //$NON-NLS-1$
			getRadioGroup().add(overlayRadio);
		}
		return overlayRadio;
	}

	/**
	 * Created by whichever radio getter runs first, so all three buttons end up in the same group
	 * whatever the call order.
	 */
	public ButtonGroup getRadioGroup() {
		if (radioGroup == null) {
			radioGroup = new ButtonGroup();
		}
		return radioGroup;
	}
	
	public JLabel getPageHelpLabel() {
		if (pageHelpLabel == null) {
			pageHelpLabel = new InfoLabel(NoteLabels.translator.getString("PageHelp")); //$NON-NLS-1$
		}
		return pageHelpLabel;
	}
	
	public JLabel getPagesHiddenLabel() {
		if (pagesHiddenLabel == null) {
			pagesHiddenLabel = new JLabel(NoteLabels.translator.getString("PagesHidden")); //$NON-NLS-1$
			// Red foreground makes the hidden-pages notice stand out.
			pagesHiddenLabel.setForeground(Color.red);
		}
		return pagesHiddenLabel;
	}
	
	public JButton getResetButton() {
		if (resetButton == null) {
			resetButton = new JButton(NoteLabels.translator.getString("Reset")); //$NON-NLS-1$
		}
		return resetButton;
	}

	public JButton getSideBySideButton() {
		if (sideBySideButton == null) {
			sideBySideButton = new JButton(NoteLabels.translator.getString("SideBySide")); //$NON-NLS-1$
			sideBySideButton.setToolTipText(NoteLabels.translator.getString("SideBySideTooltip")); //$NON-NLS-1$
		}
		return sideBySideButton;
	}

	public JButton getExportButton() {
		if (exportButton == null) {
			exportButton = new JButton(Messages.translator.getString("Export")); //$NON-NLS-1$
			exportButton.setToolTipText(NoteLabels.translator.getString("ExportTooltip")); //$NON-NLS-1$
		}
		return exportButton;
	}
}
