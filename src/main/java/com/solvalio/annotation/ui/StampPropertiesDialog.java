/*
 * Specialises BaseDialog for stamp properties by building its own appearance tab. The tab holds a
 * transparency spinner, compression combo, rotation spinner, JPEG quality slider and style
 * controls above the note panel. forWindow picks the constructor that matches the owner window's
 * type. Every extra control is created lazily by its getter and cached in a field, so the layout
 * and any caller that fills or reads a control work on the same instance.
 */
package com.solvalio.annotation.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.solvalio.notes.tools.NoteLabels;
import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.ui.ZoomSliderPanel;

public class StampPropertiesDialog extends BaseDialog {

	private JPanel appearanceTab;
	private JLabel stampDefaultsLabel;
	private JSpinner rotationSpinner;
	private JLabel compressionLabel;
	private JComboBox compressionCombo;
	private ZoomSliderPanel jpgQualitySlider;
	private JLabel jpgQualityLabel;
	private JLabel rotationLabel;

	private StampPropertiesDialog(Frame owner) {
		super(owner);
	}

	private StampPropertiesDialog(Dialog owner) {
		super(owner);
	}

	/**
	 * Frame owners are checked before Dialog owners. Any other Window, or null, gives a dialog
	 * with a null Frame owner, which is not tied to any window.
	 */
	public static AnnotationPropertiesDialog4 forWindow(Window wnd) {
		AnnotationPropertiesDialog4 dlg;
		if (wnd instanceof Frame) {
			dlg = new StampPropertiesDialog((Frame) wnd);
		} else if (wnd instanceof Dialog) {
			dlg = new StampPropertiesDialog((Dialog) wnd);
		} else {
			dlg = new StampPropertiesDialog((Frame) null);
		}
		return dlg;
	}

	@Override
	protected JPanel getAppearancePanel() {
		// Built once and cached, so components are added only on the first call. Later calls
		// return the same panel.
		if (appearanceTab == null) {
			appearanceTab = new JPanel(new MigLayout("fill, hidemode 3"));

			// "wrap 4" lays the cells out four to a row as label, control, label, control, with a
			// 20-pixel gap before the second pair. "sg" gives the controls one shared size group,
			// and "hidemode 3" lets hidden components take no space. The zoom spinner and percent
			// label share one cell through "split 2".
			JPanel stampDefaults = new JPanel(new MigLayout("insets 0, hidemode 3, wrap 4, ins 20 10 n 10", "[][]20[][]"));
			stampDefaults.add(getTransparencyLabel(), "align right");
			stampDefaults.add(getZoomSpinner(), "split 2, sg");
			stampDefaults.add(getPercentLabel());

			stampDefaults.add(getCompressionLabel(), "align right");
			stampDefaults.add(getCompressionCombo(), "sg");

			stampDefaults.add(getRotationLabel(), "align right");
			stampDefaults.add(getRotationSpinner(), "sg");

			stampDefaults.add(getJpgQualityLabel());
			// The slider spans two rows, so the colour label and style panel fill the remaining
			// cells beside it before the explicit wrap.
			stampDefaults.add(getJpgQualitySlider(), "spany 2");
			stampDefaults.add(getColorLabel(), "align right");
			stampDefaults.add(getStylePanel(), "wrap");
			stampDefaults.add(getStampDefaultsLabel(), "span, wrap, hidemode 3");
			appearanceTab.add(stampDefaults, "wrap");
			appearanceTab.add(getNotePanel(), "grow");
		}
		return appearanceTab;
	}

	public JLabel getRotationLabel() {
		if (rotationLabel == null) {
			rotationLabel = new JLabel(NoteLabels.translator.translate("Rotation") + ":");
		}
		return rotationLabel;
	}

	public JLabel getStampDefaultsLabel() {
		if (stampDefaultsLabel == null) {
			stampDefaultsLabel = new JLabel(NoteLabels.translator.translate("StampDefaultProperties"));
		}
		return stampDefaultsLabel;
	}

	public JSpinner getRotationSpinner() {
		if (rotationSpinner == null) {
			// Starts at 0 and accepts whole degrees from -360 to 360.
			rotationSpinner = new JSpinner(new SpinnerNumberModel(0, -360, 360, 1));
		}
		return rotationSpinner;
	}

	public JLabel getCompressionLabel() {
		if (compressionLabel == null) {
			compressionLabel = new JLabel(NoteLabels.translator.translate("Compression") + ":");
		}
		return compressionLabel;
	}

	public JComboBox getCompressionCombo() {
		if (compressionCombo == null) {
			// Created empty. Its items have to be added by whoever uses the dialog.
			compressionCombo = new JComboBox<String>();
		}
		return compressionCombo;
	}

	public JLabel getJpgQualityLabel() {
		if (jpgQualityLabel == null) {
			jpgQualityLabel = new JLabel(NoteLabels.translator.translate("JPGQuality") + ":");
		}
		return jpgQualityLabel;
	}

	public ZoomSliderPanel getJpgQualitySlider() {
		if (jpgQualitySlider == null) {
			jpgQualitySlider = new ZoomSliderPanel();
		}
		return jpgQualitySlider;
	}
}
