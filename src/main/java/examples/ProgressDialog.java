/*
 * Shows a borderless modal progress dialog with a header bar, a message, an indeterminate bar, a
 * status line and a label that acts as a Stop button. Instances come from the static factory,
 * which builds the dialog on the Swing event thread. Calls to show, update or dispose the dialog
 * from any other thread are handed to that thread too. A worker polls isRunning, which turns false
 * once the Stop label is pressed, and reports progress through updateStatus. Each panel and label
 * is built lazily by a getter that caches it in a field, so later calls return the same instance.
 */
package examples;

import app.printing.UiScale;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class ProgressDialog extends JDialog {
	private static final Color headerColor = new Color (0x4D82B8);
	
	private JPanel mainPanel = null;
	private JPanel headerPanel = null;
	private JPanel bodyPanel = null;
	private JPanel buttonPanel = null;
	
	private JLabel processingLabel = null;
	private JLabel stopLabel = null;
	private JLabel messageLabel = null;
	
	private JProgressBar progressBar = null;
	
	private boolean running = true;
	
	/**
	 * Off the event thread this blocks until the dialog has been built there. If that hand-off
	 * throws, the dialog is built on the calling thread instead, so a dialog is still returned.
	 */
	public static ProgressDialog create (final Frame parent, final String message) {
		if (SwingUtilities.isEventDispatchThread ()) {
			return new ProgressDialog (parent, message);
		} else {
			final ProgressDialog [] holder = new ProgressDialog [1];
			try {
				SwingUtilities.invokeAndWait (new Runnable () {
					@Override
					public void run() {
						holder[0] = new ProgressDialog (parent, message);
					}}
				);
			} catch (Exception e) {
				holder[0] = new ProgressDialog (parent, message);
			}
			
			return holder[0];
		}
	}
	
	private ProgressDialog (Frame parent, String message) {
		super (parent);
		initialize (message);
		if (parent != null) {
			// Centers on the parent by hand. For a parent at x=100 with width 800 and a dialog 300
			// wide, x becomes 100 + (800 - 300) / 2 = 350.
			setLocation (parent.getX() + (parent.getWidth () - getWidth ()) / 2, parent.getY() +(parent.getHeight () - getHeight ()) / 2);
		} else {
			setLocationRelativeTo (parent);
		}
	}
	
	private void initialize (String message) {
		setContentPane (buildContentPanel (message));
		
		setUndecorated (true);
		// Widens the size by 60 pixels times the UI scale and leaves the height as it is. The pack
		// that follows applies the new size.
		getContentPanel().setPreferredSize (new Dimension (getPreferredSize().width + (int) (60.0 * UiScale.getScale ()), getPreferredSize().height));
		setModal (true);
		pack ();
		
		// The label still reads "Processing: " when pack runs, so its height is reserved.
		// Replacing the text with a single space afterwards keeps that height without showing any
		// text.
		getProcessingLabel().setText (" ");
		getProgressBar().setIndeterminate (true);
		getProgressBar().setStringPainted (false);
		
		// Paints at once instead of waiting for a queued repaint.
		getContentPanel().paintImmediately (0, 0, getContentPanel().getWidth (), getContentPanel ().getHeight ());
	}
	
	private JPanel buildContentPanel (String message) {
		if (mainPanel == null) {
			mainPanel = new JPanel (new BorderLayout ());
			
			// make a thin gray border around the edge
			mainPanel.setBorder (BorderFactory.createLineBorder (Color.gray));
			
			mainPanel.add (buildHeaderPanel (), BorderLayout.NORTH);
			mainPanel.add (Box.createRigidArea (new Dimension (0, 8)));
			mainPanel.add (buildBodyPanel (message), BorderLayout.CENTER);
			mainPanel.add (buildButtonPanel (), BorderLayout.SOUTH);
		}
		
		return mainPanel;
	}
	
	/**
	 * Passing null has no effect because the panel already exists by the time this is called. The
	 * message is only used on the first build.
	 */
	private JPanel getContentPanel () {
		return buildContentPanel (null);
	}
	
	private JPanel buildHeaderPanel () {
		if (headerPanel == null) {
			// header panel fills its background with the header color
			headerPanel = new JPanel (new FlowLayout (FlowLayout.LEFT, 0, 0)) {
				@Override
				protected void paintComponent(Graphics g) {
					g.setColor (headerColor);
					g.fillRect (0, 0, headerPanel.getWidth(), headerPanel.getHeight());
				}
			};
			
			JLabel headerLabel = new JLabel ("Progress");
			headerLabel.setFont (headerLabel.getFont ().deriveFont (Font.BOLD));
			
			headerPanel.add (headerLabel);
					
			headerPanel.setBorder (BorderFactory.createCompoundBorder (
					BorderFactory.createMatteBorder (0, 0, 1, 0, Color.black),
					BorderFactory.createEmptyBorder (5, 5, 3, 5)));
		}
		
		return headerPanel;
	}
	
	private JPanel buildBodyPanel (String message) {
		if (bodyPanel == null) {
			bodyPanel = new JPanel (new BorderLayout (0, 5));
			bodyPanel.setBorder (new EmptyBorder (15, 25, 5, 25));
			bodyPanel.add (getMessageLabel (message), BorderLayout.NORTH);
			bodyPanel.add (getProgressBar (), BorderLayout.CENTER);
			bodyPanel.add (getProcessingLabel (), BorderLayout.SOUTH);
		}
		
		return bodyPanel;
	}
	
	private JLabel getMessageLabel (String message) {
		if (messageLabel == null) {
			messageLabel = new JLabel (message);
		}
		
		return messageLabel;
	}
	
	public void setMessage (String message) {
		// The null argument is ignored because the label was already created with the initial
		// message during construction.
		getMessageLabel(null).setText (message);
	}
	
	private JProgressBar getProgressBar () {
		if (progressBar == null) {
			progressBar = new JProgressBar (0, 100);
			
			progressBar.setStringPainted (true);
			progressBar.setValue (0);
		}
		
		return progressBar;
	}
	
	private JLabel getProcessingLabel () {
		if (processingLabel == null) {
			processingLabel = new JLabel ("Processing: ");
		}
		
		return processingLabel;
	}
	
	private JPanel buildButtonPanel () {
		if (buttonPanel == null) {
			buttonPanel = new JPanel (new GridLayout (1, 3));
			buttonPanel.setBorder (new EmptyBorder (0, 5, 5, 5));
			buttonPanel.add (Box.createRigidArea (new Dimension (1, 1)));
			buttonPanel.add (Box.createRigidArea (new Dimension (1, 1)));
			buttonPanel.add (getStopLabel ());
		}
		
		return buttonPanel;
	}

	/**
	 * A plain label styled like a button. It takes a real button's preferred size, and its border
	 * turns to a darker header color on hover while the label is enabled.
	 */
	public JLabel getStopLabel () {
		if (stopLabel == null) {
			JButton cloneButton = new JButton ("Stop");
			
			stopLabel = new JLabel ("Stop");
			stopLabel.setPreferredSize (cloneButton.getPreferredSize ());
			stopLabel.setHorizontalAlignment (JLabel.CENTER);
			stopLabel.setBorder (BorderFactory.createLineBorder (Color.black));
			
			stopLabel.addMouseListener (new MouseAdapter () {
				@Override
				public void mouseEntered(MouseEvent e) {
					if (stopLabel.isEnabled ()) {
						stopLabel.setBorder (BorderFactory.createLineBorder (headerColor.darker ()));
					}
					
				}
				
				@Override
				public void mouseExited(MouseEvent e) {
					stopLabel.setBorder (BorderFactory.createLineBorder (Color.black));
				}
				
				@Override
				public void mouseReleased(MouseEvent e) { stop (); }
				
				// Both press and release call stop, so one click runs it twice. The second run
				// sets the same flag and status again.
				@Override
				public void mousePressed(MouseEvent e) { stop (); }
			});
		}
		
		return stopLabel;
	}
	
	/**
	 * Acts only while the Stop label is visible. It clears the running flag and shows "Processing:
	 * Stop" in the status line.
	 */
	public void stop () {
		if (getStopLabel ().isVisible ()) {
			running = false;
			updateStatus (getStopLabel ().getText ());
		}
	}
	
	public boolean isRunning () {
		return running;
	}
	
	/**
	 * Off the event thread the update is queued and this returns at once, so the text may appear
	 * later.
	 */
	public void updateStatus (final String status) {
		if (SwingUtilities.isEventDispatchThread()) {
			paintStatus (status);
		} else {
			SwingUtilities.invokeLater (new Runnable () {
				@Override
				public void run() { paintStatus (status); }
			});
		}
	}
	
	private void paintStatus (String status) {
		// A null status shows a single space so the line keeps its height.
		getProcessingLabel ().setText (status == null ? " " : "Processing: " + status);
		getContentPanel().paintImmediately (0, 0, getContentPanel().getWidth (), getContentPanel ().getHeight ());
	}
	
	@Override
	public void setVisible (final boolean visible) {
		// Because the dialog is modal, showing it on the event thread blocks that call until the
		// dialog is hidden. From another thread the call is queued and the caller keeps running.
		if (SwingUtilities.isEventDispatchThread()) {
			setVisibleNow (visible);
		} else {
			SwingUtilities.invokeLater (new Runnable () {
				@Override
				public void run() { setVisibleNow (visible); }
			});
		}
	}
	
	private void setVisibleNow (boolean visible) {
		super.setVisible (visible);
	}
	
	@Override
	public void dispose () {
		// From another thread the disposal is queued, so the dialog may still be on screen when
		// this returns.
		if (SwingUtilities.isEventDispatchThread()) {
			disposeNow ();
		} else {
			SwingUtilities.invokeLater (new Runnable () {
				@Override
				public void run() { disposeNow (); }
			});
		}
	}
	
	private void disposeNow () {
		super.dispose ();
	}
}
