/*
 * A modal, resizable dialog that lists error messages as sorted text, one per line, under two
 * count labels, and closes with an OK button. Each component is built lazily by its getter and
 * cached in a field, so the constructor builds each one once and the later setters reuse those
 * same instances. Callers set the counts and the error list before calling showDialog, which
 * blocks until OK disposes the dialog.
 */
package app.preflight;

import app.printing.UiScale;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ErrorListDialog extends JDialog {
	private JPanel contentPanel;
	private JButton okButton;
	private JLabel processedLabel;
	private JLabel errorLabel;
	private JScrollPane listScroll;

	public ErrorListDialog(Frame owner){
		super(owner);
		setModal(true);
		setResizable(true);
		setContentPane(createContentPane());
		setTitle("Error"); //$NON-NLS-1$
		// Making OK the default button lets Enter close the dialog through the same listener that
		// disposes it.
		getRootPane().setDefaultButton(getOkButton());
	}

	private JPanel createContentPane() {
		if (contentPanel == null){
			contentPanel = new JPanel();
			// Y_AXIS stacks the labels, the scroll pane and the button row vertically, with 3x3
			// rigid areas as fixed gaps between them.
			contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
			
			contentPanel.add(Box.createRigidArea(new Dimension(3,3)));
			contentPanel.add(getProcessedLabel());
			contentPanel.add(Box.createRigidArea(new Dimension(3,3)));
			contentPanel.add(getErrorLabel());
			
			contentPanel.add(Box.createRigidArea(new Dimension(3,3)));
			contentPanel.add(getListScroll());
			
			JPanel butPanel = new JPanel();
			butPanel.add(getOkButton());
			contentPanel.add(butPanel);
		}
		return contentPanel;
	}
	
	private JLabel getProcessedLabel() {
		if (processedLabel == null){
			processedLabel = new JLabel();
		}
		return processedLabel;
	}

	private JLabel getErrorLabel() {
		if (errorLabel == null){
			errorLabel = new JLabel();
		}
		return errorLabel;
	}
	
	private JScrollPane getListScroll(){
		if (listScroll == null){
			listScroll = new JScrollPane();
			// The 500x200 preferred size is multiplied by the UI scale, so at scale 1.5 it becomes
			// 750x300; pack uses it to size the dialog.
			listScroll.setPreferredSize(new Dimension((int) (500.0 * UiScale.getScale()), (int)  (200.0 * UiScale.getScale())));
		}
		return listScroll;
	}

	private JButton getOkButton() {
		if (okButton == null){
			okButton = new JButton("OK"); //$NON-NLS-1$
			okButton.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent arg0) {
					ErrorListDialog.this.dispose();
				} 
				
			});
		}
		return okButton;
	}
	
	/**
	 * Sorts errors in place, so the caller's list is reordered, using the default-locale Collator,
	 * whose compare(Object,Object) casts both arguments to String, so every element must be a
	 * String; each element then goes on its own line in a new text area that replaces the scroll
	 * pane's view.
	 */
	public void showErrorList(List errors) {
		
		//sort the list
		Collections.sort(errors, new Comparator(){

			public int compare(Object arg0, Object arg1) {
				 return Collator.getInstance().compare(arg0, arg1);
			}
			
		});
		
		StringBuffer errorsText = new StringBuffer();
		for (int i = 0; i < errors.size(); i++) {
			errorsText.append(errors.get(i));
			errorsText.append("\n"); //$NON-NLS-1$
		}
		
		JTextArea area = new JTextArea(errorsText.toString());
		getListScroll().setViewportView(area);
	}

	public void setErrorCount(int count){
		getErrorLabel().setText(count + " file(s) had errors"); //$NON-NLS-1$
	}

	public void setProcessedCount(int count){
		getProcessedLabel().setText(count + " file(s) processed successfully"); //$NON-NLS-1$
	}
	
	public void showDialog(){
		// pack runs before setLocationRelativeTo so that centring uses the final size, and
		// setVisible blocks here because the dialog is modal.
		pack();
		setLocationRelativeTo(getParent());
		setVisible(true);
	}
	
}
