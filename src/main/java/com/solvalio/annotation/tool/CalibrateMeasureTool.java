/*
 * Measures a reference line the user drags on the page and asks for its real length, to calibrate
 * measurement. Dragging draws a dashed, angle-snapped line; on commit a CalibrateDialog offers a
 * unit list and a distance field, and the tool detaches at once. When OK is pressed, the entered
 * distance, the unit label and the drawn line's length go to the MeasureResultSink. Cancel only
 * closes the dialog. The static formatter factories and feetIndex are shared by all instances, and
 * the dialog's unit listener and OK handler both read feetIndex.
 */
package com.solvalio.annotation.tool;

import com.solvalio.n.defaults.LineArrowDefaults;
import com.solvalio.n.defaults.UnitsDefaults;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.annotation.ui.AnnotationCapable;
import com.solvalio.annotation.ui.LineAnnotationWidget;
import com.solvalio.pdf.annotation.TextContentAnnotation;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.CheckableOption;
import com.solvalio.pdf.ui.DrawingTool;
import com.solvalio.pdf.ui.OverlayPanel;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.ViewerActions;

import java.awt.BasicStroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class CalibrateMeasureTool extends DragTool implements ActionListener {
	private CalibrateDialog dialog;
	/**
	 * Static, so every instance shares it. setupDialog assigns it before the listener or OK
	 * handler can read it, and 5 is the position of the combined feet-and-inches entry in the unit
	 * list.
	 */
	private static int feetIndex;
	private boolean useImperial;
	private CalibrateCallback callback;

	private static final DefaultFormatterFactory numberFormatterFactory;
	private static final DefaultFormatterFactory textFormatterFactory;

	static {
		NumberFormatter numberFormatter = new NumberFormatter(NumberFormat.getNumberInstance());
		numberFormatter.setOverwriteMode(false);
		numberFormatterFactory = new DefaultFormatterFactory(numberFormatter);

		DefaultFormatter textFormatter = new DefaultFormatter();
		textFormatter.setOverwriteMode(false);
		textFormatterFactory = new DefaultFormatterFactory(textFormatter);
	}

	public CalibrateMeasureTool(CalibrateCallback callback, AnnotationCapable va, boolean useImperial) {
		super(va, false, false);

		this.callback = callback;
		this.useImperial = useImperial;

		((TextContentAnnotation) ((LineAnnotationWidget) va).getAnnotation()).setStroke(new BasicStroke(1f, BasicStroke.CAP_SQUARE,
				BasicStroke.JOIN_MITER, 10, new float[] { 3 }, 0));
	}

	@Override
	public void attachWithReset(PdfViewerPanel viewer, OverlayPanel overlay, boolean state) {
		// The checkbox prompt appears only while the filled default is set, and the state the user
		// leaves checked becomes the new default before the tool attaches.
		if (LineArrowDefaults.isFilled()) {
			CheckableOption ngCheckBox = new CheckableOption(NoteLabels.translator.getString("CalibrateMeasureToolMessage")); //$NON-NLS-1$

			MessageDialog2.showConfirmDialogForComponent(viewer, ngCheckBox, JOptionPane.DEFAULT_OPTION);
			LineArrowDefaults.setFilled(ngCheckBox.isChecked());
		}

		super.attachWithReset(viewer, overlay, state);
	}

	@Override
	protected boolean isAngleSnapped() {
		return true;
	}

	@Override
	protected void commitAnnotation() {
		// The dialog is parented to the viewer's window so it can be centred over it. finishTool
		// runs after setupDialog has shown the dialog.
		dialog = CalibrateDialog.create(SwingUtilities.windowForComponent(viewer));

		setupDialog();

		finishTool();
	}

	private void setupDialog() {
		dialog.getOkButton().addActionListener(this);
		dialog.getCancelButton().addActionListener(this);

		Vector<String> unitVector = new Vector<String>();

		unitVector.add(Messages.translator.getString("PointsAbbrev")); //$NON-NLS-1$

		unitVector.add(Messages.translator.getString("InchesAbbrev")); //$NON-NLS-1$

		unitVector.add(Messages.translator.getString("InchesAbbrev") + "\""); //$NON-NLS-1$ //$NON-NLS-2$

		unitVector.add(Messages.translator.getString("MillimetersAbbrev")); //$NON-NLS-1$

		unitVector.add(Messages.translator.getString("CentimetersAbbrev")); //$NON-NLS-1$

		unitVector.add(NoteLabels.translator.getString("FeetAbbrev") + "' " + Messages.translator.getString("InchesAbbrev") + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// This must be set before the listener below can fire.
		feetIndex = 5;
		unitVector.add(NoteLabels.translator.getString("FeetAbbrev")); //$NON-NLS-1$

		unitVector.add(NoteLabels.translator.getString("YardsAbbrev")); //$NON-NLS-1$

		unitVector.add(NoteLabels.translator.getString("MetersAbbrev")); //$NON-NLS-1$

		unitVector.add(NoteLabels.translator.getString("KilometersAbbrev")); //$NON-NLS-1$

		unitVector.add(NoteLabels.translator.getString("MilesAbbrev")); //$NON-NLS-1$

		dialog.getPointsCombo().setModel(new DefaultComboBoxModel<String>(unitVector));
		// Only SELECTED events switch the formatter, so the deselect event for the previous unit
		// is ignored. The feet-and-inches entry gets free text and every other unit gets number
		// parsing.
		dialog.getPointsCombo().addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (dialog.getPointsCombo().getSelectedIndex() == feetIndex) {
						dialog.getDistanceField().setFormatterFactory(textFormatterFactory);
					} else {
						dialog.getDistanceField().setFormatterFactory(numberFormatterFactory);
					}
				}
			}
		});

		// Selection is by label rather than index, so it depends on the defaults returning a
		// string equal to one of the list entries.
		dialog.getPointsCombo().setSelectedItem(
				useImperial ? UnitsDefaults.getCentimetersLabel() : UnitsDefaults.getPicasLabel());
		dialog.getRootPane().setDefaultButton(dialog.getOkButton());
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getParent());
		dialog.setVisible(true);
	}

	public void finishTool() {
		// The overlay is hidden and cleared first, so this tool no longer receives drawing events
		// whichever branch follows.
		overlay.setVisible(false);
		overlay.setTool((DrawingTool) null);

		// With no tool to hand back to, the viewer's refresh shows the hand tool pressed; a
		// measuring tool handed back to keeps its button pressed.
		if (callback == null) {
			ViewerActions.refresh(viewer);
		} else {
			// Detaching and reactivating the callback tool is queued on the event thread, so it
			// runs after the current event completes and always in that order.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					callback.detachFromPage();
					callback.activate(viewer, overlay);
				}
			});
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == dialog.getCancelButton()) {
			dialog.dispose();
		} else if (ae.getSource() == dialog.getOkButton()) {
			// With no sink, OK does nothing and the dialog stays open.
			MeasureResultSink resultSink = getDimensionController();
			if (resultSink != null) {
				// This is the default result. For the feet-and-inches unit it is overwritten only
				// when the text matches one of the two forms below.
				double pts = StringUtil.toDouble(dialog.getDistanceField().getValue());

				// build number for feet inches value
				if (dialog.getPointsCombo().getSelectedIndex() == feetIndex) {
					String value = dialog.getDistanceField().getText();

					// For example, "5' 6"" splits on the space into "5'" and "6"", giving 5 + 6/12
					// = 5.5.
					String[] parts = value.split("[-\\s]"); //$NON-NLS-1$

					if (parts.length == 2) {
						double inches = StringUtil.toDouble(parts[0].replace("'", "")); //$NON-NLS-1$ //$NON-NLS-2$
						inches += StringUtil.toDouble(parts[1].replace("\"", "")) / 12; //$NON-NLS-1$ //$NON-NLS-2$

						pts = inches;
					} else {
						// This branch handles text with no separator, such as "5'6"": ftSep = 1
						// and inSep = 3, so the result is 5 + 6/12 = 5.5. Both marks must come
						// after the first character.
						int ftSep = value.indexOf('\'');
						int inSep = value.indexOf('"');

						if (ftSep > 0 && inSep > 0) {
							double inches = StringUtil.toDouble(value.substring(0, ftSep));
							inches += StringUtil.toDouble(value.substring(ftSep + 1, inSep)) / 12;

							pts = inches;
						}
					}
				}

				// Zero or negative values, including text that converts to no positive number,
				// trigger a warning and return focus to the field while the dialog stays open.
				if (pts > 0) {
					TextContentAnnotation annot = (TextContentAnnotation) ((LineAnnotationWidget) tool).getAnnotation();
					// This is the drawn line's length in page coordinates, which the sink pairs
					// with the entered distance and unit label.
					double ptsLength = Point2D.distance(annot.getStartX(), annot.getStartY(), annot.getEndX(), annot.getEndY());
					resultSink.applyCalibration(pts, StringUtil.asString(dialog.getPointsCombo().getSelectedItem()), ptsLength,
							useImperial);

					dialog.dispose();

				} else {
					MessageDialog2.showWarning(dialog, NoteLabels.translator.getString("EnterNonZero")); //$NON-NLS-1$
					dialog.getDistanceField().grabFocus();
				}
			}
		}
	}

	@Override
	protected CalibrateCallback createTool(AnnotationCapable avf) {
		// The new tool reuses this tool's callback and unit flag, so the replacement behaves the
		// same.
		return new CalibrateMeasureTool(callback, avf, useImperial);
	}
}
