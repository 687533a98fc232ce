package com.solvalio.annotation.ui;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.io.Messages;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Properties dialog with a size spinner alongside the color and transparency controls.
 */
public class SizeDialog extends BaseDialog
{
	private JPanel panel;
	private JSpinner sizeSpinner;
	
	private SizeDialog(Frame f)
	{
		super(f);		
	}

	private SizeDialog(Dialog d)
	{
		super(d); 
	}
	
	/**
	 * Create a Dialog 
	 * @param po Parent window (either a dialog or frame, or null)
	 * @return the new dialog
	 */
	public static AnnotationPropertiesDialog4 create(Window po)
	{
		// Any parent that is not a Frame or a Dialog, including null, gets an ownerless frame
		// dialog.
		SizeDialog result = null;
		
		if (po instanceof Frame)
			result = new SizeDialog((Frame)po);
		else if (po instanceof Dialog)
			result = new SizeDialog((Dialog)po);
		else
			result = new SizeDialog((Frame)null);
		
		return result; 
	}




	@Override
	protected JPanel getAppearancePanel() {
		if (panel == null)
		{			
			// The panel is built once, on the first request. Later calls return the same instance.
			panel = new JPanel(new MigLayout("fill, hidemode 2, ins 20 10 n 10", "[][]10[]push[]")); //$NON-NLS-1$ //$NON-NLS-2$
						
			
			// layout enable changes check box
			panel.add(getColorLabel());

			// layout color button
			panel.add(getStylePanel());
			
			// size 
			panel.add(new JLabel(Messages.translator.translate("Size") + " :"), "split 5"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// "sg" puts the size and transparency spinners in one size group, so they get equal
			// widths.
			panel.add(getSizeSpinner(), "sg"); //$NON-NLS-1$
			
			panel.add(getTransparencyLabel(), "gapleft 10");

			panel.add(getZoomSpinner(), "sg"); //$NON-NLS-1$
			panel.add(getPercentLabel(), "wrap"); //$NON-NLS-1$

			// layout ok/cancel buttons
			panel.add(getNotePanel(), "grow, span"); //$NON-NLS-1$
		}
		
		return panel;
	}

    public JSpinner getSizeSpinner() {
		if (sizeSpinner == null)
			sizeSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 50, 1));
		return sizeSpinner;
	}

	@Override
	public void showBehaviorLayout() {
		super.showBehaviorLayout();
		
		// In defaults mode this dialog shows only the primary and secondary result choices.
		getNothingRadio().setVisible(false);
	}

}
