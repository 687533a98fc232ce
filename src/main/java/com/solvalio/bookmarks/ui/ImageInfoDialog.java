/*
 * A modal, fixed-size dialog that lists image properties as caption and value rows above Edit and
 * Close buttons. The value labels start empty and are public or protected lazy getters, so callers
 * fill in the text and attach button handlers. Each getter builds its component on the first call
 * and returns that same instance afterwards. The constructor builds the layout once through
 * getContentPanel.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.notes.tools.NoteLabels;
import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.BaseDialog;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ImageInfoDialog extends BaseDialog {
	
	protected JPanel contentPanel;
	private JButton editButton;
	private JButton closeButton;
	private JLabel sizeValue;
	private JLabel dimensionsValue;
	private JLabel colorSpaceValue;
	private JLabel compressionValue;
	private JLabel dpiValue;
	private JLabel bpcValue;
	private JLabel maskTypeLabel;
	private JLabel maskValue;

	public ImageInfoDialog(Window owner) {
		// The owner is cast to Frame, so passing any other Window, such as a Dialog, throws
		// ClassCastException.
		super((Frame)owner);
		initialize();
	}

	private void initialize() {
		setModal(true);
		setContentPane(getContentPanel());
		setTitle(NoteLabels.translator.translate("ImageObject") + " - " + NoteLabels.translator.translate("Properties") );//$NON-NLS-1$
		setResizable(false);
	}

	protected JPanel getContentPanel() {
		if(contentPanel == null) {
			contentPanel = new JPanel();
			// MigLayout: wrap after the two declared columns; insets are 10 top, 20 left, 5 bottom
			// and 20 right. hidemode 3 makes hidden components take no space. The first column is
			// right-aligned, followed by a 10-pixel gap.
			contentPanel.setLayout(new MigLayout("fill, wrap, ins 10 20 5 20, hidemode 3", "[right]10[]"));
			contentPanel.add(new JLabel(NoteLabels.translator.translate("Compression") + ":") );
			contentPanel.add(getCompressionValue());
			// The mask caption is kept in a field, unlike the other captions, so it can be reached
			// after construction; under hidemode 3, hiding it together with maskValue collapses
			// the row.
			contentPanel.add(getMaskTypeLabel());
			contentPanel.add(getMaskValue());
			contentPanel.add(new JLabel(NoteLabels.translator.translate("ColorSpace") + ":") );
			contentPanel.add(getColorSpaceValue());
			contentPanel.add(new JLabel("BPC:") );
			contentPanel.add(getBpcValue());
			contentPanel.add(new JLabel(NoteLabels.translator.translate("DPIresolution") + ":") );
			contentPanel.add(getDpiValue());
			contentPanel.add(new JLabel(NoteLabels.translator.translate("Dimensions") + ":") );
			contentPanel.add(getDimensionsValue());
			contentPanel.add(new JLabel(Messages.translator.translate("Size") + ":") );
			// wrap 10 ends the row and leaves a 10-pixel gap before the button row.
			contentPanel.add(getSizeValue(), "wrap 10");
			// span and split 2 put both buttons in one cell across the row; the shared size group
			// "button" gives them equal sizes.
			contentPanel.add(getEditButton(), "span, split 2, sg button");
			contentPanel.add(getCloseButton(), "sg button");
		}
		
		return contentPanel;
	}
	
	public JButton getEditButton() {
		if(editButton == null)
			editButton = new JButton(NoteLabels.translator.translate("Edit"));
		return editButton;
	}
	
	public JButton getCloseButton() {
		if(closeButton == null)
			closeButton = new JButton(Messages.translator.translate("Close"));
		return closeButton;
	}

	protected JLabel getColorSpaceValue() {
		if(colorSpaceValue == null)
			colorSpaceValue = new JLabel();
		return colorSpaceValue;
	}

	protected JLabel getDimensionsValue() {
		if(dimensionsValue == null)
			dimensionsValue = new JLabel();
		return dimensionsValue;
	}

	protected JLabel getSizeValue() {
		if(sizeValue == null) {
			sizeValue = new JLabel();
		}
		return sizeValue;
	}
	
	protected JLabel getCompressionValue() {
		if(compressionValue == null) {
			compressionValue = new JLabel();
		}
		return compressionValue;
	}
	
	protected JLabel getDpiValue() {
		if(dpiValue == null){
			dpiValue = new JLabel();
		}
		return dpiValue;
	}
	
	public JLabel getBpcValue(){
		if (bpcValue == null){
			bpcValue = new JLabel ("BPC:"); //$NON-NLS-1$
		}
		return bpcValue;
	}
	
	public JLabel getMaskTypeLabel(){
		if (maskTypeLabel == null){
			maskTypeLabel = new JLabel(NoteLabels.translator.translate("MaskType") + ":"); //$NON-NLS-1$
			
		}
		
		return maskTypeLabel;
	}
	
	public JLabel getMaskValue(){
		if (maskValue == null){
			maskValue = new JLabel();
		}
		return maskValue;
	}
	
	
}
