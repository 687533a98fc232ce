package com.solvalio.notes.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PdfNames;
import com.solvalio.pdf.render.RenderSettings;
import com.solvalio.pdf.ui.ValueLabelRenderer;
import com.solvalio.pdf.ui.ZoomSliderPanel;

/**
 * Binds an image compression combo and a JPEG quality slider to an image compression setting
 * (RenderSettings: the mode is the compression, the ratio the quality). The combo holds the
 * compression codes (1 JPEG, 2 JPEG 2000, 3 LZW, 4 Flate, 0 no change) shown by name, and the
 * slider holds the quality in tenths. The quality controls are enabled only for the JPEG kinds.
 */
public class CompressionSelector implements ActionListener {
	/**
	 * Offered only when includeNoChange is set.
	 */
	public static final int NO_CHANGE = 0;

	private final JComboBox compressionCombo;
	private final ZoomSliderPanel qualitySlider;
	private final JLabel qualityLabel;

	/**
	 * The setting last passed to setSettings; its compression is kept when the combo has no
	 * selection.
	 */
	private RenderSettings settings = new RenderSettings();

	/**
	 * @param compressionCombo combo to fill with the compression choices
	 * @param qualitySlider slider for the JPEG quality, 1 to 10
	 * @param qualityLabel label of the slider, enabled together with it
	 * @param includeNoChange true to offer a "no change" entry first
	 */
	@SuppressWarnings("unchecked")
	public CompressionSelector(JComboBox compressionCombo, ZoomSliderPanel qualitySlider, JLabel qualityLabel,
			boolean includeNoChange) {
		this.compressionCombo = compressionCombo;
		this.qualitySlider = qualitySlider;
		this.qualityLabel = qualityLabel;

		Vector<Integer> codes = new Vector<Integer>();
		Vector<String> names = new Vector<String>();
		if (includeNoChange) {
			codes.add(NO_CHANGE);
			names.add(Messages.Localizer.getString("NoChange")); //$NON-NLS-1$
		}
		codes.add(RenderSettings.LEVEL_ONE);
		names.add("JPEG"); //$NON-NLS-1$
		codes.add(RenderSettings.LEVEL_TWO);
		names.add("JPEG 2000"); //$NON-NLS-1$
		// Flate is listed before LZW, so the combo order differs from the order of the codes.
		codes.add(RenderSettings.LEVEL_FOUR);
		names.add("Flate"); //$NON-NLS-1$
		codes.add(RenderSettings.LEVEL_THREE);
		names.add(PdfNames.LZW);

		// The model holds the codes and the renderer shows their names, so getSelectedItem returns
		// an Integer.
		compressionCombo.setModel(new DefaultComboBoxModel<Integer>(codes));
		compressionCombo.setRenderer(new ValueLabelRenderer(codes, names));
		compressionCombo.addActionListener(this);
		// Sets the enabled state for the initial selection, before any setSettings.
		updateQualityEnabled();
	}

	/**
	 * Shows the given setting: selects its compression and puts its quality on the slider (0.8
	 * gives 8).
	 */
	public void setSettings(RenderSettings settings) {
		// Null shows the default RenderSettings.
		if (settings == null) {
			settings = new RenderSettings();
		}
		this.settings = settings;
		// A code missing from the model (e.g. 0 without includeNoChange) leaves the current
		// selection as it was.
		compressionCombo.setSelectedItem(Integer.valueOf(settings.getCompression()));
		// Quality is stored from 0 to 1 and shown in tenths; 0.75 rounds to 8.
		qualitySlider.getSlider().setValue(Math.round(settings.getQuality() * 10f));
		// Refreshed here directly rather than through an action event.
		updateQualityEnabled();
	}

	/**
	 * @return a new setting made of the selected compression and the slider quality (8 gives 0.8)
	 */
	public RenderSettings getSettings() {
		Object selected = compressionCombo.getSelectedItem();
		// With no selection, the compression last given to setSettings is kept.
		int compression = selected instanceof Integer ? ((Integer) selected).intValue() : settings.getCompression();
		// A slider value of 7 gives a quality of 0.7.
		return new RenderSettings(compression, qualitySlider.getSlider().getValue() / 10f);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		updateQualityEnabled();
	}

	private void updateQualityEnabled() {
		Object selected = compressionCombo.getSelectedItem();
		// Only the JPEG kinds carry a quality.
		boolean jpeg = selected instanceof Integer
				&& (((Integer) selected).intValue() == RenderSettings.LEVEL_ONE || ((Integer) selected).intValue() == RenderSettings.LEVEL_TWO);
		qualitySlider.setEnabled(jpeg);
		qualityLabel.setEnabled(jpeg);
	}
}
