package app.preflight;

import app.printing.UiScale;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import com.solvalio.db.PreflightListener;
import com.solvalio.db.document.PageInfo;

/**
 * A modal progress dialog that the preflight library drives through the b_2 callbacks. Those
 * callbacks can arrive from a worker thread.
 */
public class ProgressDialog extends JDialog implements PreflightListener {

	/** The content pane. */
	private JPanel contentPanel;

	/** Label displaying the document name. */
	private JLabel documentLabel;

	/** Label displaying the status. */
	private JLabel statusLabel;

	/** The progress bar. */
	private JProgressBar progressBar;

	/** The stop button. */
	private JButton stopButton;

	/** Flag if the the progress has been cancelled. */
	private volatile boolean cancelled = false;

	/**
	 * Constructor.
	 */
	public ProgressDialog(Frame parent) {
		super(parent);
		initialize();
	}

	/**
	 * Initializes the dialog.
	 */
	private void initialize() {
		// Because the dialog is modal, setVisible(true) blocks the caller until the dialog is
		// closed, so the work must run on another thread.
		setModal(true);
		setContentPane(buildContentPanel());
		setTitle("Progress");

		// The window close button is ignored, so the only way to cancel is the Stop button.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();

		// center the dialog
		setLocationRelativeTo(getParent());
	}

	/**
	 * Builds the content panel.
	 * 
	 * @return the content panel
	 */
	private JPanel buildContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setLayout(new GridBagLayout());
			contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.anchor = GridBagConstraints.WEST;
			contentPanel.add(getDocumentLabel(), constraints);

			constraints.gridy = 1;
			contentPanel.add(getStatusLabel(), constraints);

			constraints.gridy = 2;
			constraints.anchor = GridBagConstraints.CENTER;
			constraints.insets = new Insets(10, 0, 0, 0);
			contentPanel.add(getProgressBar(), constraints);

			constraints.gridy = 3;
			constraints.insets = new Insets(10, 0, 5, 0);
			contentPanel.add(getStopButton(), constraints);

		}
		return contentPanel;
	}

	/**
	 * Gets the document label.
	 * 
	 * @return the document label
	 */
	private JLabel getDocumentLabel() {
		if (documentLabel == null) {
			documentLabel = new JLabel(" ");
		}
		return documentLabel;
	}

	/**
	 * Gets the status label.
	 * 
	 * @return the status label
	 */
	private JLabel getStatusLabel() {
		if (statusLabel == null) {
			statusLabel = new JLabel(" ");
		}
		return statusLabel;
	}

	/**
	 * Gets the progress bar.
	 * 
	 * @return the progress bar
	 */
	private JProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = new JProgressBar();
			// Only the width is scaled, 250 to 375 at a scale of 1.5. The height keeps the
			// look-and-feel default.
			progressBar.setPreferredSize(new Dimension(((int) (250.0 * UiScale.getScale())), ((int) progressBar.getPreferredSize().getHeight())));
		}
		return progressBar;
	}

	/**
	 * Gets the stop button.
	 * 
	 * @return the stop button
	 */
	private JButton getStopButton() {
		if (stopButton == null) {
			stopButton = new JButton("Stop");
			stopButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Stop only sets a flag. The work stops when the library next polls b() or
					// isCancelled(), and the dialog stays open.
					cancelled = true;
				}
			});
		}
		return stopButton;
	}

	@Override
	public void reportProgress(final int step, final int progress, final String stage) {
		// Label and bar updates are queued on the event thread, since this callback can come from
		// the worker thread.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				getStatusLabel().setText(stage);
				getProgressBar().setValue(progress);
			}

		});

	}

	/**
	 * Sets the name of the document.
	 * 
	 * @param document the name of the document
	 */
	public void setDocumentName(final String document) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				getDocumentLabel().setText("Document: " + document);
				// The dialog is repacked so that a long document name widens it.
				pack();
			}
		});
	}

	/**
	 * Sets the progress indeterminate.
	 * 
	 * @param b whether the progres is indeterminate
	 */
	public void setIndeterminate(boolean b) {
		// Unlike the other setters, this one is not marshalled to the event thread, so callers off
		// that thread need to do it themselves.
		getProgressBar().setIndeterminate(b);
	}

	/**
	 * Answers if the progress has been cancelled.
	 * 
	 * @return <code>true</code> if the progress has been cancelled,
	 *         <code>false</code> otherwise
	 */
	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void onResult(PageInfo pi) {
	}

}
