/*
 * Builds the settings panel for path objects on top of ImageSettingsDialog. createContentPanel
 * lays out, once, a three-column MigLayout grid of translated labels paired with colour options,
 * swatch labels, opacity spinners, and width, cap, join and blend-mode combos, and ends with the
 * inherited button bar. Most controls come from the superclass; this class adds lazily created
 * swatch labels and a number combo for the border width.
 */
package com.solvalio.bookmarks.ui;

import net.miginfocom.swing.MigLayout;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.PlatformUtils;

import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PathPropertiesPanel extends ImageSettingsDialog {
	private JComboBox borderWidthCombo;
	private JLabel fillSwatchLabel;
	private JLabel strokeSwatchLabel;

	public PathPropertiesPanel(Window owner) {
		super(owner);
	}

	@Override
	protected String getDialogName() {
		return NoteLabels.translator.getString("PathObject"); //$NON-NLS-1$
	}

	@Override
	protected JPanel createContentPanel() {
		// Built only on the first call; later calls return the same panel. In the constraints,
		// wrap ends a row, span widens a cell, and w N! fixes a width scaled by the UI scale, so
		// 70 at a scale of 1.5 gives 105 pixels.
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout("fill, ins 10 20 5 20")); //$NON-NLS-1$

			contentPanel.add(new JLabel(NoteLabels.translator.getString("FillColor") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			contentPanel.add(getStrokeOptions(), "left, gap right 10px");
			contentPanel.add(getFillSwatchLabel(), "wrap"); //$NON-NLS-1$

			contentPanel.add(new JLabel(NoteLabels.translator.getString("FillTransparency") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			contentPanel.add(getFillOpacitySpinner(), "w " + (int) (70.0 * PlatformUtils.getUiScale()) + "!, span 2, wrap"); //$NON-NLS-1$ //$NON-NLS-2$

			contentPanel.add(new JLabel(NoteLabels.translator.getString("StrokeColor") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			contentPanel.add(getFillOptions(), "left, gap right 10px");
			contentPanel.add(getStrokeSwatchLabel(), "wrap"); //$NON-NLS-1$

			contentPanel.add(new JLabel(NoteLabels.translator.getString("StrokeTransparency") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			contentPanel.add(getStrokeOpacitySpinner(), "w " + (int) (70.0 * PlatformUtils.getUiScale()) + "!, span 2, wrap"); //$NON-NLS-1$ //$NON-NLS-2$

			contentPanel.add(new JLabel(NoteLabels.translator.getString("BorderWidth") + ":"));		 //$NON-NLS-2$ //$NON-NLS-1$
			contentPanel.add(getBorderWidthCombo(), "w " + (int) (70.0 * PlatformUtils.getUiScale()) + "!, span, wrap");

			contentPanel.add(new JLabel(NoteLabels.translator.getString("LineCap") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			contentPanel.add(getCapCombo(), "w " + (int) (70.0 * PlatformUtils.getUiScale()) + "!, span, wrap");
			
			contentPanel.add(new JLabel(NoteLabels.translator.getString("LineJoin") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			contentPanel.add(getJoinCombo(), "w " + (int) (70.0 * PlatformUtils.getUiScale()) + "!, span, wrap");

			contentPanel.add(new JLabel(NoteLabels.translator.getString("BlendMode") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			contentPanel.add(getBlendModeCombo(), "w " + (int) (100.0 * PlatformUtils.getUiScale()) + "!, span, wrap");

			contentPanel.add(createButtonBar(), "span, alignx center, wrap");
		}

		return contentPanel;
	}

	public JComboBox getBorderWidthCombo() {
		if (borderWidthCombo == null) {
			// Created once and reused, so the layout and any caller share the same combo instance.
			borderWidthCombo = new NumberComboBox(TextFontDialog.NUMBER_FORMAT, 0, true);
		}

		return borderWidthCombo;
	}

	/**
	 * Empty, so no control receives initial values here.
	 */
	@Override
	protected void initControls() {
	}

	/**
	 * A plain empty label created once; this instance sits at the end of the fill colour row.
	 */
	protected JLabel getFillSwatchLabel() {
		if (fillSwatchLabel == null) {
			fillSwatchLabel = new JLabel();
		}

		return fillSwatchLabel;
	}

	/**
	 * Likewise created once and placed at the end of the stroke colour row.
	 */
	protected JLabel getStrokeSwatchLabel() {
		if (strokeSwatchLabel == null) {
			strokeSwatchLabel = new JLabel();
		}

		return strokeSwatchLabel;
	}
}
