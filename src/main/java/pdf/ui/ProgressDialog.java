/*
 * Shows a modal dialog titled Progress with a single message label. Every size and position is a
 * design-pixel value multiplied by UiScale.getScale(), and setMessage swaps the text after
 * construction.
 */
package pdf.ui;

import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.printing.UiScale;

public class ProgressDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	JPanel panel = null;
	String message;
	JLabel messageLabel;
	
	public ProgressDialog(Frame frame, String message) {
		super(frame);
		this.message = message;
		initialize();
	}
	
	public void initialize()
	{
		// Modal, so showing the dialog blocks the calling thread until the dialog is hidden or
		// disposed.
		setModal(true);
		setContentPane(getPanel());
		setTitle("Progress");
		setSize((int) (200 * UiScale.getScale()), (int) (85 * UiScale.getScale()));
	}
	
	private JPanel getPanel()
	{
		if (panel == null)
		{
			panel = new JPanel();
			panel.setLayout(null);
			messageLabel = new JLabel(message);
			messageLabel.setAlignmentY((float) 0.5);
			messageLabel.setAlignmentX((float) 0.5);
			messageLabel.setBounds(new Rectangle(
					(int) (20 * UiScale.getScale()), (int) (15 * UiScale.getScale()), (int) (160 * UiScale.getScale()), 
					(int) (20 * UiScale.getScale())));
			panel.add(messageLabel);
		}
		return panel;
	}
	
	public void setMessage(String message)
	{
		// Relies on the constructor having run initialize, which creates messageLabel through
		// getPanel.
		messageLabel.setText(message);
	}
	
	
}
