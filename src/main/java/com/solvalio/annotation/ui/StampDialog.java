package com.solvalio.annotation.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.solvalio.editing.ColorButton;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.Messages;
import net.miginfocom.swing.MigLayout;

/**
 * Stamp properties dialog: color, width and height (optionally keeping the aspect ratio),
 * rotation and transparency above the note panel.
 */
public class StampDialog extends BaseDialog {
	private JPanel panel;
	private ColorButton colorButton;
	private JLabel widthLabel;
	private JSpinner widthSpinner;
	private JLabel heightLabel;
	private JSpinner heightSpinner;
	private JCheckBox keepRatioCheck;
	private JLabel rotationLabel;
	private JSpinner rotationSpinner;

	private StampDialog(Frame owner) {
		super(owner);
	}

	private StampDialog(Dialog owner) {
		super(owner);
	}

	/**
	 * A Frame or a Dialog becomes the owner. Any other window, or null, gives an ownerless dialog.
	 */
	public static AnnotationPropertiesDialog4 create(Window owner) {
		// The return type is AnnotationPropertiesDialog4, so callers see only that type.
		if (owner instanceof Frame) {
			return new StampDialog((Frame) owner);
		} else if (owner instanceof Dialog) {
			return new StampDialog((Dialog) owner);
		}
		// The cast selects the Frame constructor. A bare null would be ambiguous between the two
		// constructors.
		return new StampDialog((Frame) null);
	}

	/**
	 * Built once and then reused. hidemode 3 lets hidden controls take no space.
	 */
	@Override
	protected JPanel getAppearancePanel() {
		if (panel == null) {
			// wrap 4 ends each row after four cells. Labels sit right-aligned in columns one and
			// three, with a 20 px gap before the second pair.
			panel = new JPanel(new MigLayout("fill, hidemode 3, wrap 4, ins 20 10 n 10", "[right][]20[right][]")); //$NON-NLS-1$ //$NON-NLS-2$
			panel.add(getColorLabel());
			// The explicit wrap ends the first row early, leaving the second label and field pair
			// of that row empty.
			panel.add(getColorButton(), "wrap"); //$NON-NLS-1$
			panel.add(getWidthLabel());
			panel.add(getWidthSpinner(), "sg"); //$NON-NLS-1$
			panel.add(getHeightLabel());
			panel.add(getHeightSpinner(), "sg"); //$NON-NLS-1$
			// skip 1 leaves the label column blank and span 3 takes the rest of the row, so the
			// check box sits under the width field.
			panel.add(getKeepRatioCheck(), "skip 1, span 3"); //$NON-NLS-1$
			panel.add(getRotationLabel());
			panel.add(getRotationSpinner(), "sg"); //$NON-NLS-1$
			panel.add(getTransparencyLabel());
			// split 2 keeps the spinner and the percent label in one cell, so the row still uses
			// four cells.
			panel.add(getZoomSpinner(), "split 2, sg"); //$NON-NLS-1$
			panel.add(getPercentLabel());
			// span takes the full row width, and grow lets the note panel absorb extra space.
			panel.add(getNotePanel(), "span, grow"); //$NON-NLS-1$
		}
		return panel;
	}

	public ColorButton getColorButton() {
		if (colorButton == null) {
			colorButton = new ColorButton(false);
		}
		return colorButton;
	}

	public JLabel getWidthLabel() {
		if (widthLabel == null) {
			widthLabel = new JLabel(Messages.translator.translate("Width") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return widthLabel;
	}

	/**
	 * Width in points, 1 to 14400, starting at 100.
	 */
	public JSpinner getWidthSpinner() {
		if (widthSpinner == null) {
			// Double arguments make the model produce Double values, so readers must cast the
			// value to Double, not Integer.
			widthSpinner = new JSpinner(new SpinnerNumberModel(100.0, 1.0, 14400.0, 1.0));
		}
		return widthSpinner;
	}

	public JLabel getHeightLabel() {
		if (heightLabel == null) {
			heightLabel = new JLabel(Messages.translator.translate("Height") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return heightLabel;
	}

	/**
	 * Height in points, 1 to 14400, starting at 100.
	 */
	public JSpinner getHeightSpinner() {
		if (heightSpinner == null) {
			heightSpinner = new JSpinner(new SpinnerNumberModel(100.0, 1.0, 14400.0, 1.0));
		}
		return heightSpinner;
	}

	public JCheckBox getKeepRatioCheck() {
		if (keepRatioCheck == null) {
			keepRatioCheck = new JCheckBox(NoteLabels.translator.translate("KeepAspectRatio")); //$NON-NLS-1$
			// Selected at creation, so the aspect ratio is kept unless the user clears it.
			keepRatioCheck.setSelected(true);
		}
		return keepRatioCheck;
	}

	public JLabel getRotationLabel() {
		if (rotationLabel == null) {
			rotationLabel = new JLabel(NoteLabels.translator.translate("Rotation") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return rotationLabel;
	}

	/**
	 * Range -360 to 360 in steps of 1, starting at 0.
	 */
	public JSpinner getRotationSpinner() {
		if (rotationSpinner == null) {
			// Int arguments make this model produce Integer values, unlike the Double width and
			// height spinners.
			rotationSpinner = new JSpinner(new SpinnerNumberModel(0, -360, 360, 1));
		}
		return rotationSpinner;
	}
}
