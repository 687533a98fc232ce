/*
 * Collects the inputs for an image stamp: a prc or u3d file path, an image path, an icon flag, a
 * border width and a border colour. The constructor builds the whole content panel at once. The
 * panel's lazy getters each create their component on first use and then keep it. The two browse
 * buttons fill the text fields from file dialogs. The OK and Cancel buttons get no listeners here,
 * so a caller reads the public getters and wires the buttons itself.
 */
package com.solvalio.annotation.ui;

import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.editing.ColorButton;
import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.ContextTextField;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.io.AppPaths;
import com.solvalio.pdf.io.FileDialogs;
import com.solvalio.pdf.io.Messages;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class ImageStampDialog extends BaseDialog {
	private JPanel contentPanel;
	private ContextTextField fileField;
	private JButton browseFileButton;
	private ContextTextField imageField;
	private JButton browseImageButton;
	private JCheckBox iconCheckBox;
	private JSpinner borderWidthSpinner;
	private ColorButton borderColorChooser;
	private JButton okButton = null;
	private JButton cancelButton = null;

	public ImageStampDialog(Window owner) {
		super(owner);
		// Building the content here means every lazy getter has run before the caller gets the
		// dialog.
		setContentPane(createContentPanel());
	}
	
	private JPanel createContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setLayout(new MigLayout("fill")); //$NON-NLS-1$
			
			JPanel panel = new JPanel();
			panel.setLayout(new MigLayout("fill")); //$NON-NLS-1$
			panel.setBorder(BorderFactory.createTitledBorder(Messages.translator.getString("Options"))); //$NON-NLS-1$
			
			panel.add(new JLabel(Messages.translator.getString("File") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// Both path fields get a width of 300 and grow horizontally; the browse button follows
			// in the third column.
			panel.add(getFileField(), "w 300, grow x"); //$NON-NLS-1$
			panel.add(getBrowseFileButton(), "wrap"); //$NON-NLS-1$
			
			panel.add(new JLabel(Messages.translator.getString("Image") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			panel.add(getImageField(), "w 300, grow x"); //$NON-NLS-1$
			panel.add(getBrowseImageButton(), "wrap"); //$NON-NLS-1$
			
			// "skip 1" leaves the label column empty, so the checkbox lines up under the text
			// fields.
			panel.add(getIconCheckBox(), "skip 1, wrap"); //$NON-NLS-1$
			
			panel.add(new JLabel(NoteLabels.translator.getString("BorderWidth") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			panel.add(getBorderWidthSpinner(), "wrap"); //$NON-NLS-1$
			
			panel.add(new JLabel(NoteLabels.translator.getString("BorderColor") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			panel.add(getBorderColorChooser(), "wrap"); //$NON-NLS-1$
			
			contentPanel.add(panel, "wrap"); //$NON-NLS-1$
			
			// The button bar spans all columns and grows to the full width.
			contentPanel.add(buildButtonBar(), "grow, span"); //$NON-NLS-1$
		}
		return contentPanel;
	}
	
	public JTextField getFileField() {
		if (fileField == null) {
			fileField = new ContextTextField();
		}
		return fileField;
	}
	
	public JTextField getImageField() {
		if (imageField == null) {
			imageField = new ContextTextField();
		}
		return imageField;
	}
	
	private JButton getBrowseFileButton() {
		if (browseFileButton == null) {
			browseFileButton = new JButton("..."); //$NON-NLS-1$
			browseFileButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Whatever path comes back replaces the field text; the image browser below
					// keeps the old text when no file is chosen.
					String path = FileDialogs.selectFilePath(getOwner(), null, true, 
							FileDialogs.MODE_OPEN, new String[] { "prc", "u3d" }, "prc");
					getFileField().setText(path);
				}
			});
		}
		return browseFileButton;
	}

	private JButton getBrowseImageButton() {
		if (browseImageButton == null) {
			browseImageButton = new JButton("..."); //$NON-NLS-1$
			browseImageButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The first image extension serves as the default filter.
					File selected = FileDialogs.showFileDialog(getOwner(), "", true, 
							FileDialogs.MODE_OPEN, AppPaths.getImageExtensions(true), 
							AppPaths.getImageExtensions(true)[0],
							"gif"); //$NON-NLS-1$					
					if (selected != null)
						getImageField().setText(selected.getAbsolutePath());
				}
			});
		}
		return browseImageButton;
	}
	
	private ButtonBar buildButtonBar() {
		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.setLayout(new MigLayout("fillx, nogrid, ins 0")); //$NON-NLS-1$
		// The ok and cancel tags let MigLayout order the two buttons by platform convention.
		buttonBar.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		buttonBar.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		return buttonBar;
	}
	
	public JButton getOkButton() {
		// No listener is attached here; callers add their own.
		if (okButton == null) {
			okButton = new JButton(Messages.translator.getString("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Messages.translator.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}
	
	public JSpinner getBorderWidthSpinner() {
		if (borderWidthSpinner == null) {
			// Starts at 1 and allows 0 to 1000 in steps of 1.
			borderWidthSpinner = new JSpinner(new SpinnerNumberModel(1, 0, 1000, 1));
		}
		return borderWidthSpinner;
	}
	
	public ColorButton getBorderColorChooser() {
		if (borderColorChooser == null) {
			borderColorChooser = new ColorButton(true);
			// Starts as black.
			borderColorChooser.setColor(Color.black);
		}
		return borderColorChooser;
	}

	public JCheckBox getIconCheckBox() {
		if (iconCheckBox == null) {
			iconCheckBox = new JCheckBox(NoteLabels.translator.getString("Icon"));
		}
		return iconCheckBox;
	}
	
}
