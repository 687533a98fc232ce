package com.solvalio.pdf.io;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.ui.BaseDialog;

/**
 * Undecorated modal dialog that displays the progress of a long running task.
 * A parent window is optional. The dialog also serves as a progress monitor:
 * progress and status updates may be sent to it from any thread.
 */
public class ProgressDialog extends BaseDialog implements CommentFilter {
	
	private static final Color BACKGROUND_COLOR = new Color(0x4D82B8);
	private JPanel jContentPane = null;
	private JPanel headerPanel = null;
	private JPanel bodyPanel = null;
	private JPanel buttonPanel = null;
	private JLabel statusLabel = null;
	private JLabel cancelLabel = null;
	private JLabel messageLabel = null;
	private JProgressBar progressBar = null;

	private final String ESCAPE_KEY = "esc"; //$NON-NLS-1$
	private volatile boolean running = true;

	private Action cancelAction = null;
	
	/**
	 * Open a ProgressDialog. This function is safe to be called from any thread. If necessary, it will block until
	 * the ProgressDialog is created.
	 * @param parent
	 * 			The parent to relate the dialog to.
	 * @param message
	 * 			The message to display in the ProgressDialog.
	 * @return
	 * 			A ProgressDialog instance that should later be disposed of.
	 */
	public static ProgressDialog open(Window parent, String message) {
		return create(parent, message, false);
	}

	
	/**
	 * Open a ProgressDialog. This function is safe to be called from any thread. If necessary, it will block until
	 * the ProgressDialog is created.
	 * @param parent
	 * 			The parent to relate the dialog to.
	 * @param title
	 * 			The message to display in the ProgressDialog.
	 * @param showStopButton
	 * 			Whether the button reads "Stop" instead of "Cancel".
	 * @return
	 * 			A ProgressDialog instance that should later be disposed of.
	 */
	public static ProgressDialog create(final Window parent, final String title, final boolean showStopButton) {
		if (SwingUtilities.isEventDispatchThread()) {
			return newInstance(parent, title, showStopButton);
		}
		
		// A one-element array lets the anonymous Runnable hand back the instance it builds on the
		// event dispatch thread.
		final ProgressDialog [] result = new ProgressDialog[1];
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					result[0] = newInstance(parent, title, showStopButton);
				}
			});
		} catch (Exception e) {
			//  create the progress dialog anyway.
			result[0] = newInstance(parent, title, showStopButton);
		}
		
		return result[0];		
	}
	
	/**
	 * Create and configure a ProgressDialog with the specified parent.
	 * @param parent
	 * 			The parent to relate the dialog to.
	 * @param message
	 * 			The message.
	 * @return
	 * 			A configured ProgressDialog.
	 */
	private static ProgressDialog newInstance(Window parent, String message, boolean showStopButton) {
		// Dialog is tested before Frame so a dialog parent keeps its modality chain; any other
		// window, or null, gets no owner.
		if (parent instanceof Dialog) {
			return new ProgressDialog((Dialog) parent, message, showStopButton);
		} else if (parent instanceof Frame) {
			return new ProgressDialog((Frame) parent, message, showStopButton);
		} else {
			return new ProgressDialog((Frame) null, message, showStopButton);
		}
	}
	
	/**
	 * Shared constructor, set up the Frame aware constructor, then position the dialog.
	 * @param parent
	 * 			The parent Frame.
	 * @param message
	 * 			The dialog message.
	 */
	private ProgressDialog(Frame parent, String message, boolean showStopButton) {		
		super(parent);
		
		init(message, showStopButton);
		
		if (parent != null) {
			// Centers on the parent by hand from its bounds; the dialog's own size is known only
			// after init() has packed it.
			setLocation(parent.getX() + (parent.getWidth() - getWidth()) / 2, 
					parent.getY() + (parent.getHeight() - getHeight()) / 2);
		} else {
			setLocationRelativeTo(parent);
		}
	}
	
	/**
	 * Shared constructor, set up the Dialog aware constructor, then position the dialog relative to the parent.
	 * @param parent
	 * 			The parent Dialog.
	 * @param message
	 * 			The dialog message.
	 */
	private ProgressDialog(Dialog parent, String message, boolean showStopButton) {
		
		super(parent);
		
		init(message, showStopButton);
		
		setLocationRelativeTo(parent);
	}
	
	/**
	 * Action that cancels the task when escape is pressed.
	 */
	@Override
	protected Action createEscapeAction() {
		return new AbstractAction(ESCAPE_KEY) {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		};
	}
	
	/**
	 * Further initialization.
	 * @param message
	 */
	private void init(String message, boolean showStopButton) {
		setContentPane(buildContentPane(message, showStopButton));
		
		setUndecorated(true);
		// Widens the content to at least 1.3 times its natural width, more on high UI scales, so
		// status text has room before the first repack.
		getContentPanel().setPreferredSize(new Dimension((int)(getPreferredSize().width * Math.max(1.3, PlatformUtils.getUiScale())),
				getPreferredSize().height));
		setModal(true);
		pack();
		// Replaces the "Processing: " text used during pack() with a single space, keeping the
		// label's height reserved while showing nothing.
		getStatusLabel().setText(" ");
	}
	
	/**
	 * Set up the dialog content pane.
	 * @param message
	 * @param showStopButton 
	 * @return
	 * 			The set up content pane.
	 */
	private JPanel buildContentPane(String message, boolean showStopButton) {
		// Built once; later calls ignore the arguments, which is why getContentPanel can pass null
		// and false.
		if (jContentPane == null) {
			jContentPane = new JPanel(new MigLayout("fill, ins 0 0 0 0"));
			jContentPane.setBorder(BorderFactory.createLineBorder(Color.gray));
			jContentPane.add(getHeaderPanel(), "grow, wrap 4");
			jContentPane.add(getBodyPanel(message), "grow, wrap");
			jContentPane.add(getButtonPanel(showStopButton), "grow, wrap 2");
		}
		
		return jContentPane;
	}
	
	/**
	 * Get the content panel, it is created if it does not exist yet.
	 * @return
	 * 			The dialog's content panel.
	 */
	private JPanel getContentPanel() {
		return buildContentPane(null, false);
	}

	/**
	 * This method initializes headerPanel 
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getHeaderPanel() {
		if (headerPanel == null) {
			headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)) {
				@Override
				protected void paintComponent(Graphics g) {
					g.setColor(BACKGROUND_COLOR);
					g.fillRect(0, 0, headerPanel.getWidth(), headerPanel.getHeight());
				}				
			};
			
			JLabel titleLabel = new JLabel(Messages.bundle.getString("Progress"));
			titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
			headerPanel.add(titleLabel);
			
			headerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black), 
					BorderFactory.createEmptyBorder(5, 5, 3, 5)));
		}
		
		return headerPanel;
	}

	/**
	 * This method initializes bodyPanel
	 * 
	 * @param message
	 * 			The progress message to use.
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBodyPanel(String message) {
		if (bodyPanel == null) {
			bodyPanel = new JPanel(new BorderLayout(0, 5));
			bodyPanel.setBorder(new EmptyBorder(15, 25, 5, 25));
			bodyPanel.add(getMessageLabel(message), BorderLayout.NORTH);
			bodyPanel.add(getProgressBar(), BorderLayout.CENTER);
			bodyPanel.add(getStatusLabel(), BorderLayout.SOUTH);
		}
		
		return bodyPanel;
	}
	
	/**
	 * Get the dialog's text message label.
	 * @param message
	 * 			Message to display.
	 * @return
	 * 			The dialog's message label.
	 */
	private JLabel getMessageLabel(String message) {		
		// The message is only used on first creation; getMessage and setMessage pass null and rely
		// on the label already existing.
		if (messageLabel == null) {
			messageLabel = new JLabel(message);
		}
		return messageLabel;
	}
	
	public String getMessage() {
		return getMessageLabel(null).getText();
	}
	
	public void setMessage(String message) {
		getMessageLabel(null).setText(message);
	}
	
	/**
	 * This method initializes progressBar	
	 * 	
	 * @return javax.swing.JProgressBar	
	 */
	private JProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = new JProgressBar(0, 100);
			progressBar.setStringPainted(true);
			progressBar.setValue(0);
		}
		return progressBar;
	}

	/**
	 * This method initializes statusLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getStatusLabel() {
		if (statusLabel == null) {
			statusLabel = new JLabel(Messages.bundle.getString("Processing") + ": "); //$NON-NLS-1$
		}
		
		return statusLabel;
	}

	/**
	 * This method initializes buttonPanel
	 * 
	 * @param showStopButton 
	 * @return javax.swing.JPanel	
	 */
	private JPanel getButtonPanel(boolean showStopButton) {
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new GridLayout(1, 3));
			
			buttonPanel.setBorder(new EmptyBorder(0, 5, 5, 5));
			
			buttonPanel.add(Box.createRigidArea(new Dimension(1, 1)));
			buttonPanel.add(Box.createRigidArea(new Dimension(1, 1)));
			buttonPanel.add(createCancelLabel(showStopButton));
		}
		
		return buttonPanel;
	}
	
	/**
	 * This method initializes cancelLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	public JLabel getCancelLabel() {
		return createCancelLabel(false);
	}
	
	public JLabel createCancelLabel(boolean showStopButton) {
		if (cancelLabel == null) {
			// A throwaway button sizes the label so it matches a real button; the label is used
			// instead so it can share the custom hover border.
			JButton btn = new JButton(showStopButton ? Messages.bundle.getString("Stop") : Messages.bundle.getString("Cancel")); //$NON-NLS-1$ //$NON-NLS-2$
			cancelLabel = new JLabel(showStopButton ? Messages.bundle.getString("Stop") : Messages.bundle.getString("Cancel")); //$NON-NLS-1$ //$NON-NLS-2$
			cancelLabel.setPreferredSize(btn.getPreferredSize());			
			cancelLabel.setHorizontalAlignment(JLabel.CENTER);
			cancelLabel.setBorder(BorderFactory.createLineBorder(Color.black));
			
			// Both press and release call cancel(); the cancel action runs only on release.
			cancelLabel.addMouseListener(new MouseAdapter() {
				
				@Override
				public void mouseEntered(MouseEvent e) {
				
					if (cancelLabel.isEnabled()) {
						cancelLabel.setBorder(BorderFactory.createLineBorder(BACKGROUND_COLOR.darker()));
					}
					
				}

				@Override
				public void mouseExited(MouseEvent e) {
					cancelLabel.setBorder(BorderFactory.createLineBorder(Color.black));
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					cancel();
					if (cancelAction != null) {
						cancelAction.actionPerformed(new ActionEvent(cancelLabel, 0, null));
					}
				}

				@Override
				public void mousePressed(MouseEvent e) {
					cancel();
				}
				
			});
		}
		
		return cancelLabel;
	}
	
	public void cancel() {
		// Cancelling is ignored while the cancel label is hidden. running only ever goes from true
		// to false.
		if (getCancelLabel().isVisible()) {
			running = false;
		    setStatus(getCancelLabel().getText());
		}
	}
	
	public boolean isRunning() {
		return running;
	}
	
	@Override
	public void setProgressAndStatus(final int progress, final String message) {
		if (SwingUtilities.isEventDispatchThread()) {
			updateProgressAndStatus(progress, message);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateProgressAndStatus(progress, message);
				}
			});
		}
	}
	
	private void updateProgressAndStatus(int progress, String message) {
		getProgressBar().setValue(progress);
		// A null message shows a single space so the label keeps its height.
		getStatusLabel().setText(message == null ? " " : Messages.bundle.getString("Processing") + ": " + message); //$NON-NLS-1$
		
		// Grows the dialog only when the content no longer fits; it never shrinks, so the dialog
		// does not jump around as status text changes length.
		if (getContentPanel().getMinimumSize().width > getContentPanel().getPreferredSize().width) {
			getContentPanel().setPreferredSize(new Dimension(getContentPanel().getMinimumSize().width, getContentPanel().getPreferredSize().height));
			pack();
			setLocationRelativeTo(getParent());
		}
		
		// Paints synchronously because the task may be running on this same thread and would
		// otherwise keep the repaint from happening.
		getContentPanel().paintImmediately(0, 0, getContentPanel().getWidth(), getContentPanel().getHeight());
	}
	
	public void setStatus(final String message) {
		if (SwingUtilities.isEventDispatchThread()) {
			updateProgressAndStatus(getProgressBar().getValue(), message);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateProgressAndStatus(getProgressBar().getValue(), message);
				}
			});
		}
	}

	@Override
	public void setProgress(final int progress) {
		if (SwingUtilities.isEventDispatchThread()) {
			updateProgress(progress);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateProgress(progress);
				}
			});
		}
	}
	
	private void updateProgress(int progress) {
		getProgressBar().setValue(progress);
		
		getContentPanel().paintImmediately(0, 0, getContentPanel().getWidth(), getContentPanel().getHeight());
	}
	
	/**
	 * The argument is ignored; this always switches the bar to indeterminate and hides the
	 * percentage text.
	 */
	public void switchToIndeterminate(boolean b) {
		getProgressBar().setIndeterminate(true);
		getStatusLabel().setText(" "); //$NON-NLS-1$
		getProgressBar().setStringPainted(false);
		getContentPanel().paintImmediately(0, 0, getContentPanel().getWidth(), getContentPanel().getHeight());
	}

	/**
	 * Display this dialog. This method is safe to be called from any thread. Off the event dispatch
	 * thread, the setVisible call is queued on it and this method returns right away.
	 * @param isVisible
	 * 			Set true to make the dialog visible, false to hide.
	 */
	@Override
	public void setVisible(final boolean isVisible) {
		if (SwingUtilities.isEventDispatchThread()) {
			setVisibleNow(isVisible);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					setVisibleNow(isVisible);
				}
			});
		}
	}
	
	private void setVisibleNow(boolean isVisible) {
		super.setVisible(isVisible);
	}
	
	/**
	 * Dispose of the progress dialog. This method is safe to be called from any thread. Off the event
	 * dispatch thread, the dispose operation is queued on it and this method returns right away.
	 */
	@Override
	public void dispose() {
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

	public void setCancelAction(Action action) {
		// Binding under ESCAPE_KEY replaces the default escape action from escAction, so escape
		// then runs only the given action and no longer marks the dialog as cancelled.
		getRootPane().getActionMap().put(ESCAPE_KEY, action);
		cancelAction = action;
	}
	
}
