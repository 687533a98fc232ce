/*
 * Shows an undecorated modal dialog with a colored header, a message, an indeterminate progress
 * bar, a status line and a Stop label. Work on another thread reports through updateStatus and
 * polls isRunning, which turns false once Stop is pressed; the flag is volatile because it is
 * written on the event thread and may be read from another. Creation, showing, status updates and
 * disposal are each routed to the Swing event dispatch thread when called from another thread.
 */
package pdf.optimize;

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
	private static final Color headerColor = new Color(0x4d82b8);
	private JPanel contentPanel = null;
	private JPanel headerPanel = null;
	private JPanel progressPanel = null;
	private JPanel buttonPanel = null;
	private JLabel processingLabel = null;
	private JLabel stopLabel = null;
	private JLabel messageLabel = null;
	private JProgressBar progressBar = null;
	private volatile boolean running = true;
	
	/**
	 * Builds the dialog on the event thread and waits for it with invokeAndWait; the one-element
	 * array carries the result out of the anonymous Runnable. If that wait fails, the dialog is
	 * built on the calling thread instead.
	 */
	public static ProgressDialog create(final Frame frame, final String message) {
		if (SwingUtilities.isEventDispatchThread()) {
			return new ProgressDialog(frame, message);
		} else {
			final ProgressDialog[] d = new ProgressDialog[1];
			
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						d[0] = new ProgressDialog(frame, message);
					}
				});
			} catch (Exception e) {
				d[0] = new ProgressDialog(frame, message);
			}
			
			return d[0];
		}
	}
	
	/**
	 * Constructor
	 *
	 */
	private ProgressDialog(Frame parent, String message) {
		super(parent);

		initLayout(message);
		
		// Centers over the parent by hand, which works because initLayout has already packed the
		// dialog; an 800 by 600 parent at 100,100 and a 300 by 120 dialog give 350,340.
		if (parent != null) {
			setLocation(parent.getX() + (parent.getWidth() - getWidth()) / 2, parent.getY() + (parent.getHeight() - getHeight()) / 2);
		} else {
			setLocationRelativeTo(parent);
		}
	}
	
	/**
	 * Initializes the pane layout.
	 *
	 */
	private void initLayout(String message) {
		setContentPane(buildContentPanel(message));
		
		setUndecorated(true);
		
		// Adds 60 pixels, times UiScale.getScale(), to the width. A factor of 1.5 adds 90.
		// The width is read before pack(), so it is the width the layout asks for.
		getContentPanel().setPreferredSize(new Dimension(getPreferredSize().width + (int) (60.0 * UiScale.getScale()), getPreferredSize().height));
		setModal(true);
		
		// Packed before the bar turns indeterminate and the status is blanked, so the size is
		// taken with the Processing: text and the painted percentage string.
		pack();
		getProcessingLabel().setText(" ");
		getProgressBar().setIndeterminate(true);
		getProgressBar().setStringPainted(false);
		// Repaints synchronously so the panel is drawn at once instead of waiting for a queued
		// repaint.
		getContentPanel().paintImmediately(0, 0, getContentPanel().getWidth(), getContentPanel().getHeight());
	}
	
	/**
	 * Build, get the content panel.
	 *
	 * @return the content panel.
	 */
	private JPanel buildContentPanel(String message) {
		if (contentPanel == null) {
			contentPanel = new JPanel(new BorderLayout());
			contentPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
			contentPanel.add(getHeaderPanel(), BorderLayout.NORTH);
			contentPanel.add(Box.createRigidArea(new Dimension(0, 8)));
			contentPanel.add(buildProgressPanel(message), BorderLayout.CENTER);
			contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		
		return contentPanel;
	}
	
	private JPanel getContentPanel() {
		// Passing null is harmless because the panel is built in the constructor and only returned
		// here.
		return buildContentPanel(null);
	}
	
	private JPanel getHeaderPanel() {
		if (headerPanel == null) {
			headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)) {
				@Override
				protected void paintComponent(Graphics g) {
					g.setColor(headerColor);
					g.fillRect(0, 0, headerPanel.getWidth(), headerPanel.getHeight());
				}
			};
			
			JLabel label = new JLabel("Progress");
			label.setFont(label.getFont().deriveFont(Font.BOLD));
			headerPanel.add(label);
			headerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black), BorderFactory.createEmptyBorder(5, 5, 3, 5)));
		}
		
		return headerPanel;
	}
	
	private JPanel buildProgressPanel(String message) {		
		if (progressPanel == null) {
			progressPanel = new JPanel(new BorderLayout(0, 5));
			progressPanel.setBorder(new EmptyBorder(15, 25, 5, 25));
			progressPanel.add(getMessageLabel(message), BorderLayout.NORTH);
			progressPanel.add(getProgressBar(), BorderLayout.CENTER);
			progressPanel.add(getProcessingLabel(), BorderLayout.SOUTH);
		}
		
		return progressPanel;
	}
	
	private JLabel getMessageLabel(String message) {
		if (messageLabel == null) {
			messageLabel = new JLabel(message);
		}
		
		return messageLabel;
	}
	
	public void setMessage(String message) {
		// The label already exists from construction, so the null argument is never used as its
		// text.
		getMessageLabel(null).setText(message);
	}

	/**
	 * Build, get the progress bar
	 *
	 * @return the progress bar
	 */
	private JProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = new JProgressBar(0, 100);
			progressBar.setStringPainted(true);
			progressBar.setValue(0);
		}
		return (progressBar);
	}
	
	private JLabel getProcessingLabel() {
		if (processingLabel == null) {
			processingLabel = new JLabel("Processing: ");
		}
		
		return processingLabel;
	}
	
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new GridLayout(1, 3));
			buttonPanel.setBorder(new EmptyBorder(0, 5, 5, 5));
			buttonPanel.add(Box.createRigidArea(new Dimension(1, 1)));
			buttonPanel.add(Box.createRigidArea(new Dimension(1, 1)));
			buttonPanel.add(getStopLabel());
		}
		
		return buttonPanel;
	}
	
	/**
	 * A label styled like a button: it borrows a JButton's preferred size and gets a line border
	 * that turns a darker header color while the pointer is over it and the label is enabled.
	 */
	public JLabel getStopLabel() {
		if (stopLabel == null) {
			JButton button = new JButton("Stop");
			stopLabel = new JLabel("Stop");
			stopLabel.setPreferredSize(button.getPreferredSize());
			stopLabel.setHorizontalAlignment(JLabel.CENTER);
			stopLabel.setBorder(BorderFactory.createLineBorder(Color.black));
			stopLabel.addMouseListener(new MouseAdapter() {
				
				public void mouseEntered(MouseEvent e) {
					if (stopLabel.isEnabled()) {
						stopLabel.setBorder(BorderFactory.createLineBorder(headerColor.darker()));
					}
				};
				
				public void mouseExited(MouseEvent e) {
					stopLabel.setBorder(BorderFactory.createLineBorder(Color.black));
				}
				
				// Both press and release call stop; the second call only repeats the same status,
				// since running is already false.
				public void mouseReleased(MouseEvent e) {
					ProgressDialog.this.stop();
				};
				
				public void mousePressed(MouseEvent e) {
					ProgressDialog.this.stop();
				}
				
			});
		}
		
		return stopLabel;
	}
	
	/**
	 * Acts only while the Stop label is visible; it clears the running flag and shows the label's
	 * text as the status, giving Processing: Stop.
	 */
	public void stop() {
		if (getStopLabel().isVisible()) {
			running = false;
			updateStatus(getStopLabel().getText());
		}
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public void updateStatus(final String status) {
		if (SwingUtilities.isEventDispatchThread()) {
			showStatus(status);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					showStatus(status);
				}
			});
		}
	}
	
	private void showStatus(String status) {
		// Null shows a single space rather than the Processing: prefix.
		getProcessingLabel().setText(status == null ? " " : "Processing: " + status);
		getContentPanel().paintImmediately(0, 0, getContentPanel().getWidth(), getContentPanel().getHeight());
	}
	
	@Override
	public void setVisible(final boolean visible) {
		// Off the event thread the call is queued and returns at once; a modal dialog shown on the
		// event thread blocks that call until it is hidden.
		if (SwingUtilities.isEventDispatchThread()) {
			setVisibleNow(visible);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					setVisibleNow(visible);
				}
			});
		}
	}
	
	private void setVisibleNow(boolean visible) {
		super.setVisible(visible);
	}
	
	@Override
	public void dispose() {
		// Queued like setVisible, so a dispose requested from a worker runs after status updates
		// that the same worker queued before it.
		if (SwingUtilities.isEventDispatchThread()) {
			disposeNow();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					disposeNow();
				}
			});
		}
	}
	
	private void disposeNow() {
		super.dispose();
	}
	
}
