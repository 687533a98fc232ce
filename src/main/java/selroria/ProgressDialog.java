package selroria;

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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * This class provides a dialog box useful for showing the progress of a long
 * running operation.
 * <p>
 * This class allows you to set the current message displayed in the dialog box,
 * the status field at the bottom of the dialog box, and whether or not the
 * dialog box is currently visible.
 * <p>
 * The creation of a <code>ProgressDialog</code> instance should normally be
 * performed in the AWT-EDT -- therefore, a call to the class's static
 * <code>create</code> method is provided to allow instantiation of a property
 * <code>ProgressDialog</code> instance.
 * <p>
 * Similarly, a call to the {@link #setVisible(boolean)} method can safely be made
 * from any thread.
 * <p>
 * In order to allow a semi-synchronous stopping of the progress operation, the
 * {@link #isRunning()} method is provided which allows one to circumvent
 * concurrent issues when performing the check from a non-AWT-EDT thread.
 * <p>
 * Each <code>ProgressDialog</code> instance is modal, provides a window
 * without a border, has a title of "Progress", and contains a label for
 * indicating the operation currently being performed, a label for showing a
 * status message regarding the progress the operation is currently making, and
 * a STOP button for allowing user cancellation of the operation.
 */

public class ProgressDialog extends JDialog {

	/**
	 * Used for the header background and for the stop label's hover border.
	 */
	private static final Color accentColor = new Color(0x4D82B8);
		
	private JPanel contentPanel = null;
	private JPanel headerPanel = null;
	private JPanel bodyPanel = null;
	private JPanel footerPanel = null;
	private JLabel statusLabel = null;
	private JLabel stopButton = null;
	private JLabel messageLabel = null;
	private JProgressBar progressBar = null;

	/**
	 * Starts true and is cleared only by stop(). Nothing sets it back, so one dialog serves one
	 * operation. The worker reads it through isRunning().
	 */
	private volatile boolean running = true;

	/**
	 * Creates a new <code>ProgressDialog</code> instance.
	 * <p>
	 * This is the dialog box's private constructor and will be called from the
	 * static method {@link #create(Frame, String)}.
	 * <p>
	 * The dialog's primary layout code will be called from the constructor,
	 * which includes the set up of all components within the content panel.
	 * <p>
	 * After layout construction is completed, the dialog will be
	 * centered on the given <code>parentFrame</code>.
	 * 
	 * @param parentFrame
	 *            The <code>parentFrame</code> for <code>ProgressDialog</code>.
	 */
	private ProgressDialog(Frame parentFrame, String message) {
		// Layout runs before centring, because centring needs the packed size. E.g. parent x=100,
		// width 800, dialog 300 wide gives x = 100 + 250 = 350.
		super(parentFrame);
		initLayout(message);

		if (parentFrame != null) {
			setLocation(parentFrame.getX() + (parentFrame.getWidth() - getWidth()) / 2,
					parentFrame.getY() + (parentFrame.getHeight() - getHeight()) / 2);
		} else {
			// With no parent, this centres the dialog on the screen.
			setLocationRelativeTo(parentFrame);
		}
	}

	/**
	 * The primary constructor calls this method to do the actual layout work.
	 */
	private void initLayout(String message) {
		// The content pane goes in first, so the preferred size below reflects its components.
		setContentPane(buildContentPanel(message));
		// Must come before pack(), because pack() makes the dialog displayable and decoration can
		// no longer change after that.
		setUndecorated(true);
		// Widens the dialog by 60 pixels scaled by the display factor, e.g. 120 at factor 2; the
		// height is kept.
		getContentPanel()
				.setPreferredSize(new Dimension(getPreferredSize().width + (int) (60 * UiScale.getScale()), getPreferredSize().height));
		setModal(true);
		// Sizes the dialog to the widened preferred size; the constructor's centring depends on
		// this.
		pack();
		// A single space keeps the label's height once "Processing: " has served for sizing; empty
		// text would collapse it.
		getStatusLabel().setText(" "); //$NON-NLS-1$
		// Overrides the 0..100 determinate setup from getProgressBar.
		getProgressBar().setIndeterminate(true);
		getProgressBar().setStringPainted(false);

		/*
		 * The following invocation is necessary for the initial layout of the
		 * contentPane to be laid out so that the update of the progress
		 * bar/description will be shown before the operation itself begins.
		 */
		getContentPanel().paintImmediately(0, 0, getContentPanel().getWidth(),
				getContentPanel().getHeight());
	}

	/**
	 * Creates the <code>JPanel</code> that represents this dialog's 
	 * <code>contentPanel</code> if necessary, and returns the
	 * <code>JPanel</code> instance.
	 * 
	 * @return The <code>JPanel</code> that represents this dialog's <code>contentPanel</code>
	 */
	private JPanel buildContentPanel(String message) {
		// Built only once. Later calls return the same panel and ignore the message.
		if (contentPanel == null) {
			contentPanel = new JPanel(new BorderLayout());
			contentPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
			contentPanel.add(buildHeaderPanel(), BorderLayout.NORTH);
			contentPanel.add(Box.createRigidArea(new Dimension(0, 8)));
			contentPanel.add(buildBodyPanel(message), BorderLayout.CENTER);
			contentPanel.add(buildFooterPanel(), BorderLayout.SOUTH);
		}

		return contentPanel;
	}
	
	/**
	 * 
	 * @return The <code>JPanel</code> that represents this dialog's <code>contentPanel</code>
	 */
	private JPanel getContentPanel() {
		// Passes null because the panel already exists by the time this is called; the message is
		// only used on the first build.
		return buildContentPanel(null);
	}

	/**
	 * Creates the <code>JPanel</code> that represents this dialog's <code>headerPanel</code> if necessary, and returns
	 *	the <code>JPanel</code> instance.
	 *
	 * @return The <code>JPanel</code> that represents this dialog's <code>headerPanel</code>
	 */
	private JPanel buildHeaderPanel() {
		if (headerPanel == null) {
			headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)) {
				// Fills the whole header with the accent colour instead of calling super, so this
				// paints the background itself.
				protected void paintComponent(Graphics g) {
					g.setColor(accentColor);
					g.fillRect(0, 0, headerPanel.getWidth(), headerPanel.getHeight());
				}
			};

			JLabel descriptionLabel = new JLabel("Progress");
			descriptionLabel.setFont(descriptionLabel.getFont().deriveFont(Font.BOLD));
			headerPanel.add(descriptionLabel);

			headerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black),
					BorderFactory.createEmptyBorder(5, 5, 3, 5)));
		}
		return headerPanel;
	}

	/**
	 * Creates the <code>JPanel</code> that represents this dialog's <code>bodyPanel</code> if necessary, and returns
	 *	the <code>JPanel</code> instance.
	 *
	 * @return The <code>JPanel</code> that represents this dialog's <code>bodyPanel</code>
	 */
	private JPanel buildBodyPanel(String message) {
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
	 * Creates a <code>JLabel</code> to hold the message text if necessary, and
	 * returns the <code>JLabel</code> instance.
	 *
	 * @return the <code>JLabel</code> to hold the message text
	 */
	private JLabel getMessageLabel(String message) {
		// The message is used only when the label is first created; setMessage's null is never
		// used as text.
		if (messageLabel == null) {
			messageLabel = new JLabel(message);
		}
		return messageLabel;
	}

	/**
	 * Set the text that will be shown in this dialog's message label
	 *
	 * @param message the new message label text
	 */
	public void setMessage(String message) {
		getMessageLabel(null).setText(message);
	}
	
	
	/**
	 * Creates the <code>JProgressBar</code> that represents this dialog's
	 * <code>progressBar</code> if necessary, and returns the
	 * <code>JProgressBar</code> instance.
	 *
	 * @return The <code>JProgressBar</code> that represents this dialog's
	 *         <code>progressBar</code>
	 */
	private JProgressBar getProgressBar() {
		if (progressBar == null) {
			// The string painting set here is turned off again in initLayout.
			progressBar = new JProgressBar(0, 100);
			progressBar.setStringPainted(true);
			progressBar.setValue(0);
		}
		return progressBar;
	}

	/**
	 * Creates the <code>JLabel</code> that represents this dialog's <code>statusLabel</code> if necessary, and returns
	 *	the <code>JLabel</code> instance.
	 *
	 * @return The <code>JLabel</code> that represents this dialog's <code>statusLabel</code>
	 */
	private JLabel getStatusLabel() {
		if (statusLabel == null) {
			// This text only matters for sizing at pack(); initLayout then replaces it with a
			// space.
			statusLabel = new JLabel("Processing: ");
		}
		return statusLabel;
	}

	/**
	 * Creates the <code>JPanel</code> that represents this dialog's <code>footerPanel</code> if necessary, and returns
	 *	the <code>JPanel</code> instance.
	 *
	 * @return The <code>JPanel</code> that represents this dialog's <code>footerPanel</code>
	 */
	private JPanel buildFooterPanel() {
		if (footerPanel == null) {
			// One row of three cells. The two empty cells push the stop label into the right
			// third.
			footerPanel = new JPanel(new GridLayout(1, 3));
			footerPanel.setBorder(new EmptyBorder(0, 5, 5, 5));
			footerPanel.add(Box.createRigidArea(new Dimension(1, 1)));
			footerPanel.add(Box.createRigidArea(new Dimension(1, 1)));
			footerPanel.add(getStopButton());
		}
		return footerPanel;
	}

	/**
	 * Creates a text "button" to hold the desired text if necessary, and returns
	 * the <code>JLabel</code> instance used a button.
	 *
	 * @return the <code>JLabel</code> that serves as a text button.
	 */
	public JLabel getStopButton() {
		if (stopButton == null) {
			// This button is never shown; it only supplies a button-sized preferred size for the
			// label.
			JButton exButton = new JButton("Stop"); // just used to retrieve proper preferred size.

			stopButton = new JLabel("Stop");
			stopButton.setPreferredSize(exButton.getPreferredSize());
			stopButton.setHorizontalAlignment(SwingConstants.CENTER);
			stopButton.setBorder(BorderFactory.createLineBorder(Color.black));

			stopButton.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent e) {
					// The hover border appears only while the label is enabled; leaving always
					// restores black.
					if (stopButton.isEnabled())
						stopButton.setBorder(BorderFactory.createLineBorder(accentColor.darker()));
				}

				public void mouseExited(MouseEvent e) {
					stopButton.setBorder(BorderFactory.createLineBorder(Color.black));
				}

				/*
				 * Stop the operation being performed by calling .stop()
				 */
				public void mouseReleased(MouseEvent e) {
					// Both press and release call stop(). The second call only sets the same flag
					// and status again.
					stop();
				}

				public void mousePressed(MouseEvent e) {
					stop();
				}
			});
		}
		return stopButton;
	}

	/**
	 * Clears the running flag and shows the stop button's text as the status,
	 * if the stop button is visible.
	 */

	public void stop() {
		// A hidden stop label disables cancelling. When stopped, the status reads "Processing:
		// Stop".
		if (getStopButton().isVisible()) {
			running = false;
			updateStatus(getStopButton().getText());
		}
	}

	/**
	 * An accessor method for {@link #running} allowing for access from the task
	 * that the progress dialog is reporting on.
	 * 
	 * @return true if the Stop button has not yet been pressed.
	 */

	public boolean isRunning() {
		return running;
	}

	/**
	 * An accessor method to update {@link #statusLabel}
	 *
	 * @param text
	 *            The status text
	 */

	public void updateStatus(final String text) {
		// Label changes must happen on the event dispatch thread. Other threads post the change
		// and return at once.
		if (SwingUtilities.isEventDispatchThread()) {
			// we are doing this via EDT, so allow access.
			setStatusText(text);
		} else {
			// not on the EDT, so place the need on the EDT's Event Queue.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setStatusText(text);
				}
			});
		}
	}

	private void setStatusText(String text) {
		// null blanks the status; otherwise the text gets a prefix, e.g. "page 3" becomes
		// "Processing: page 3".
		getStatusLabel().setText(text == null ? " " : "Processing: " + text); //$NON-NLS-1$
		// Paints at once instead of queueing a repaint, so the text shows even while the event
		// dispatch thread is busy.
		getContentPanel().paintImmediately(0, 0, getContentPanel().getWidth(),
				getContentPanel().getHeight());
	}

	/**
	 * The setVisible method allows the dialog box to be made visible or
	 * non-visible from any thread, by invoking either still within the current
	 * thread, or via the AWT-EDT when the calling thread is not the AWT-EDT.
	 *
	 * @param visible
	 *            <code>true</code> to shows the dialog and therefore into focus,
	 *            and <code>false</code> to hide the dialog.
	 */
	public void setVisible(final boolean visible) {
		// The dialog is modal, so showing it blocks the thread that shows it. Posting from other
		// threads lets the caller return and continue its work while the event dispatch thread
		// holds the modal loop.
		if (SwingUtilities.isEventDispatchThread()) {
			setVisibleNow(visible);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setVisibleNow(visible);
				}
			});
		}
	}

	private void setVisibleNow(boolean visible) {
		super.setVisible(visible);
	}

	/**
	 * Will aid in sanely and safety disposing of the dialog box from the
	 * AWT-EDT.
	 */

	public void dispose() {
		// Same pattern as setVisible: done directly on the event dispatch thread, posted from any
		// other thread.
		if (SwingUtilities.isEventDispatchThread())
			disposeNow();
		else
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					disposeNow();
				}
			});
	}

	private void disposeNow() {
		super.dispose();
	}

	/**
	 * Creates the new dialog instance from a given reference to the
	 * <code>Frame</code> that the dialog will be a child of.
	 * <p>
	 * This method should be used normally if not already within the AWT-EDT,
	 * because the dialog calls JComponent-related methods within its
	 * constructor.
	 *
	 * @param parentFrame
	 *            The frame (window) that will be our parent.
	 * @return The newly constructed <code>ProgressDialog</code> that has been
	 *         created within the AWT-EDT
	 */
	public static ProgressDialog create(final Frame parentFrame, final String message) {
		// invokeAndWait cannot be called on the event dispatch thread itself, hence the direct
		// path. Otherwise the caller blocks until construction ends. If it is interrupted or
		// construction throws, the dialog is built on the calling thread instead.
		if (SwingUtilities.isEventDispatchThread()) {
			// On EDT, so we may create the dialog safely
			return new ProgressDialog(parentFrame, message);
		} else {
			// Not on EDT, so let's use the invokeAndWait method to place it
			// there and wait for it to complete, since we need the return.
			final ProgressDialog[] ary = new ProgressDialog[1];
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						ary[0] = new ProgressDialog(parentFrame, message);
					}
				});
			} catch (Exception ph) {
				// fall back to creating the dialog on the current thread
				ary[0] = new ProgressDialog(parentFrame, message);
			}
			return ary[0];
		}
	}
}
