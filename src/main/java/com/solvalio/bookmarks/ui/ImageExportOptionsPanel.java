/*
 * Builds the image export controls in two sections. The compression section holds a compression
 * combo, a JPG quality slider and help labels. The resolution section holds a color space combo, a
 * DPI combo and a typed DPI field. Each control is created lazily by its public getter and cached,
 * so the layout methods and outside callers share one instance. The panel adds no items to its
 * combo boxes and registers no listeners on them.
 */
package com.solvalio.bookmarks.ui;

import net.miginfocom.swing.MigLayout;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.InfoLabel;
import com.solvalio.pdf.ui.ZoomSliderPanel;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The panel that contains options for exporting images
 */
public class ImageExportOptionsPanel extends JPanel {
	private JLabel colorSpaceLabel;
	private JComboBox colorSpaceCombo;
	private InfoLabel colorSpaceHelp;
	private JComboBox compressionCombo;
	private InfoLabel compressionHelp;
	private JLabel compressionLabel;
	private ZoomSliderPanel qualitySlider;
	private InfoLabel qualityHelp;
	private JLabel dpiResolutionLabel;
	private JComboBox dpiCombo;
	private InfoLabel dpiHelp;
	private JLabel otherLabel;
	private DpiTextField dpiField;
	
	/**
	 * This range text is shown by the DPI field. Its bounds of 50 and 1200 repeat the min and max
	 * passed in getDpiField, so if one pair changes the other must change with it.
	 */
	public static final String DPI_RANGE = NoteLabels.translator.translate("DPIRange") + " " + 50 + " - " + 1200; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/**
	 * @param title
	 * @param rows
	 */
	public ImageExportOptionsPanel(String title, int rows) {
		setBorder(BorderFactory.createTitledBorder(title));
		
		// rows == 1 stacks the two sections in one column. Any other value places them side by
		// side in two columns that share size group 1, giving equal widths with a 20-pixel gap
		// between them.
		if (rows == 1) {
			// vertically
			setLayout(new MigLayout("ins 10 n n n, fill, wrap 1, hidemode 3")); //$NON-NLS-1$
		} else {
			// horizontally
			setLayout(new MigLayout("ins 10 n n n, fill, wrap 2, hidemode 3", "[sg 1]20[sg 1]")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// aligny top keeps the compression section at the top of its cell when it sits beside the
		// taller resolution section.
		add(createCompressionPanel(), "grow x, aligny top"); //$NON-NLS-1$
		add(createResolutionPanel(), "grow"); //$NON-NLS-1$
	}

	private JPanel createCompressionPanel() {
		JPanel panel = new JPanel(new MigLayout("ins 0, fill, hidemode 3, wrap 1")); //$NON-NLS-1$
		
		// split 3 places the label, the combo and its help icon in one cell. Because of wrap 1,
		// the quality row begins on the next line.
		panel.add(new JLabel(NoteLabels.translator.translate("Compression") + ":"), "split 3"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		panel.add(getCompressionCombo(), "grow x"); //$NON-NLS-1$
		panel.add(getCompressionHelp());
		
		// gap 25 indents the quality label, slider and help icon under the compression row.
		panel.add(getCompressionLabel(), "gap 25, split 3"); //$NON-NLS-1$
		panel.add(getQualitySlider());
		panel.add(getQualityHelp());
		
		return panel;
	}
	
	private JPanel createResolutionPanel() {
		// wrap 2 makes a label column and a control column, so each label pairs with the control
		// added after it.
		JPanel panel = new JPanel(new MigLayout("ins 0, fillx, hidemode 3, wrap 2")); //$NON-NLS-1$
		
		panel.add(getColorSpaceLabel());
		// split 2 keeps the combo and its help icon together in the control column.
		panel.add(getColorSpaceCombo(), "split 2, grow x"); //$NON-NLS-1$
		panel.add(getColorSpaceHelp());

		panel.add(getDpiResolutionLabel());
		// sg dpi gives the DPI combo and the DPI field the same size, so the field on the next row
		// lines up with the combo.
		panel.add(getDpiCombo(), "split 2, grow x, sg dpi"); //$NON-NLS-1$
		panel.add(getDpiHelp());

		// The Other label and the DPI field make up the last row, where a DPI value can be typed
		// in place of choosing one from the combo.
		panel.add(getOtherLabel(), "gap 25"); //$NON-NLS-1$
		panel.add(getDpiField(), "sg dpi"); //$NON-NLS-1$
		
		return panel;
	}

	public JLabel getDpiResolutionLabel() {
		if (dpiResolutionLabel == null) {
			dpiResolutionLabel = new JLabel(NoteLabels.translator.translate("DPIresolution") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return dpiResolutionLabel;
	}

	public JLabel getColorSpaceLabel() {
		if (colorSpaceLabel == null) {
			colorSpaceLabel = new JLabel(NoteLabels.translator.translate("ColorSpace") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return colorSpaceLabel;
	}

	public JComboBox getColorSpaceCombo() {
		if (colorSpaceCombo == null) {
			colorSpaceCombo = new JComboBox();
		}
		return colorSpaceCombo;
	}

	public InfoLabel getColorSpaceHelp() {
		if (colorSpaceHelp == null) {
			colorSpaceHelp = new InfoLabel(NoteLabels.translator.translate("ColorSpaceHelp")); //$NON-NLS-1$
		}
		return colorSpaceHelp;
	}

	public JComboBox getCompressionCombo() {
		if (compressionCombo == null) {
			compressionCombo = new JComboBox();
		}
		return compressionCombo;
	}

	public InfoLabel getCompressionHelp() {
		if (compressionHelp == null) {
			compressionHelp = new InfoLabel(NoteLabels.translator.translate("CompressionHelp")); //$NON-NLS-1$
		}
		return compressionHelp;
	}

	public JLabel getCompressionLabel() {
		if (compressionLabel == null) {
			compressionLabel = new JLabel(NoteLabels.translator.translate("JPGQuality") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return compressionLabel;
	}

	public ZoomSliderPanel getQualitySlider() {
		if (qualitySlider == null) {
			qualitySlider = new ZoomSliderPanel();
		}
		return qualitySlider;
	}

	public InfoLabel getQualityHelp() {
		if (qualityHelp == null) {
			qualityHelp = new InfoLabel(NoteLabels.translator.translate("JPGQualityHelp")); //$NON-NLS-1$
		}
		return qualityHelp;
	}

	public JComboBox getDpiCombo() {
		if (dpiCombo == null) {
			dpiCombo = new JComboBox();
		}
		return dpiCombo;
	}

	public InfoLabel getDpiHelp() {
		if (dpiHelp == null) {
			// The general DPI help and the common DPI help are joined with two spaces into one
			// tooltip text.
			dpiHelp = new InfoLabel(NoteLabels.translator.translate("DPIHelp") + "  " + NoteLabels.translator.translate("DPIHelpCommon")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return dpiHelp;
	}

	public JLabel getOtherLabel() {
		if (otherLabel == null) {
			otherLabel = new JLabel(Messages.translator.translate("Other") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return otherLabel;
	}

	public DpiTextField getDpiField() {
		if (dpiField == null) {
			// The field starts at 300 DPI, accepts 50 to 1200, and is 4 columns wide, which
			// matches the four digits of the 1200 maximum.
			dpiField = new DpiTextField(300, 50, 1200, 4, DPI_RANGE);
		}
		return dpiField;
	}
}
