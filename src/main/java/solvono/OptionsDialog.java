/*
 * Wraps an SvgOptionsDialog form to edit ConversionSettings. show copies the given settings into
 * the controls and displays the form. OK builds a fresh ConversionSettings from the controls and
 * hides the form, and getSettings returns whichever object is current. The compress checkbox
 * enables or disables the quality controls.
 */
package solvono;

import com.solvalio.pdfWeb.SVGOptions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

public class OptionsDialog {

	private SvgOptionsDialog form;
	private ConversionSettings settings;

	public OptionsDialog() {
		this.form = new SvgOptionsDialog();
		addListeners();
	}

	private void addListeners() {
		form.getOkButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// Builds a new object, so the settings passed to show stay unchanged unless OK is
				// pressed.
				readSettings();
				form.setVisible(false);
			}
		});
		form.getCompressCheckBox().addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				updateQualityEnabled();
			}
		});
	}
	
	private void updateQualityEnabled() {
		boolean enabled = form.getCompressCheckBox().isSelected();
		form.getQualityLabel().setEnabled(enabled);
		form.getQualitySlider().setEnabled(enabled);
	}
	
	public void show(ConversionSettings settings, JComponent parent) {
		this.settings = settings;
		populateControls();
		form.pack();
		form.setLocationRelativeTo(parent);
		form.setVisible(true);
	}

	private void readSettings() {
		settings = new ConversionSettings();
		// The pages button selects HTML output; any other choice means a single SVG document.
		settings.setHtmlOutput(form.getPagesButton().isSelected());
		
		SVGOptions SVGOptions = new SVGOptions();
		if (form.getCompressCheckBox().isSelected()) {
			SVGOptions.setJPEGCompression(true);
			// Slider integers map to tenths, e.g. 7 becomes 0.7; populateControls multiplies back
			// by ten.
			SVGOptions.setJPEGQuality(form.getQualitySlider().getValue()/10.0);
		}
		SVGOptions.setPageBorder(form.getBorderCheckBox().isSelected());
		settings.setOptions(SVGOptions);
	}

	private void populateControls() {
		if (settings.isHtmlOutput()) {
			form.getPagesButton().setSelected(true);
		} else {
			form.getWholeDocButton().setSelected(true);
		}
		
		form.getCompressCheckBox().setSelected(settings.getOptions().getJPEGCompression());
		if (settings.getOptions().getJPEGCompression()) {
			// The slider is set only when compression is on, otherwise it keeps its last value;
			// the cast truncates, so 0.75 becomes 7.
			form.getQualitySlider().setValue((int)(settings.getOptions().getJPEGQuality()*10));
		}
		// Called directly because setSelected with an unchanged value fires no item event, so the
		// listener alone might not sync the quality controls.
		updateQualityEnabled();
		form.getBorderCheckBox().setSelected(settings.getOptions().getPageBorder());
	}

	private boolean isBlank(Object o) {
		if (o == null) {
			return true;
		}
		if (o.toString().trim().length() == 0) {
			return true;
		}
		return false;
	}

	public ConversionSettings getSettings() {
		return settings;
	}

}
