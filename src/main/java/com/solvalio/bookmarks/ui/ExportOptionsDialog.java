/*
 * A modal dialog that shows an image export options panel above centered OK and Cancel buttons.
 * Each component is created on first call to its getter and then cached, so the constructor and
 * outside callers get the same instances. The dialog adds no listeners to its buttons.
 */
package com.solvalio.bookmarks.ui;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.BaseDialog;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ExportOptionsDialog extends BaseDialog {
	private ImageExportOptionsPanel optionsPanel;
	private JButton okButton;
	private JButton cancelButton;

	public ExportOptionsDialog() {
		JPanel content = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
		
		// wmin 275 keeps the options panel at least 275 pixels wide, and wrap moves the buttons to
		// the next row.
		content.add(getOptionsPanel(), "wrap, grow, wmin 275"); //$NON-NLS-1$
		
		// align buttons to the middle of the dialog
		content.add(getOkButton(), "split 2, align center, sg button"); //$NON-NLS-1$
		// sg button puts both buttons in one size group, so they get the same width whatever their
		// translated labels.
		content.add(getCancelButton(), "sg button"); //$NON-NLS-1$
		
		setContentPane(content);
		
		setModal(true);
	}
	
	public ImageExportOptionsPanel getOptionsPanel() {
		if (optionsPanel == null) {
			// Passing rows == 1 selects the single-column vertical layout, and the empty title
			// leaves the titled border without text.
			optionsPanel = new ImageExportOptionsPanel("", 1); //$NON-NLS-1$
		}
		return optionsPanel;
	}
	
	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Messages.translator.translate("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Messages.translator.translate("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}
}
