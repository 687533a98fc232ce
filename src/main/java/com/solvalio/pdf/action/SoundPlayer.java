package com.solvalio.pdf.action;

import com.solvalio.pdf.io.IconLoader;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.rb.icons.PlayIcon2;
import com.solvalio.rb.icons.RoundedRectIcon;
import com.solvalio.rb.g.attachments.PanelHeader;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Plays audio data, with a play/stop button and a slider that shows
 * the progress.
 */
public class SoundPlayer implements ActionListener {
	/** Player's slider */
	private JSlider slider = null;

	/** Player's play/stop button */
	private JButton button = null;

	/** Player's panel containing slider and button */
	private JPanel panel = null;

	/** Play icon */
	private Icon playIcon = new PlayIcon2(IconLoader.scale(16));

	/** Stop icon */
	private Icon stopIcon = new RoundedRectIcon(IconLoader.scale(16));

	private SourceDataLine line = null;
	/** Flag to know if audio is playing */
	private boolean playing = false;
	/** Audio data */
	private byte[] audioData = null;
	/** Audio format */
	private AudioFormat format = null;
	/** Play command*/
	private static String playCommand = "Play";

	/**
	 * Constructor.
	 */
	public SoundPlayer () {
		getButton().setActionCommand(playCommand);
		getButton().addActionListener(this);
	}

	public void setAudio (byte[] pAudioData, AudioFormat pFormat) {
		audioData = pAudioData;
		format = pFormat;
	}

	public void setPanelVisible (boolean pVisible) {
		panel.setVisible(pVisible);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// This compares by reference, which works because the command string is always set from
		// this same constant.
		if (e.getActionCommand() == playCommand) {
			// A line that is open means audio is playing, so the same button stops it.
			if (line == null) {
				play();
			} else {
				stop();
			}
		}
	}

	public void stop () {
		playing = false;

		// This lock is shared with the progress thread, so that thread never reads a line while it
		// is being closed.
		synchronized (this) {
			if (line != null) {
				line.stop();
				line.close();
				line = null;
			}
		}

		// Back to initial state (play icon, slider at position 0)
		getButton().setIcon(playIcon);
		getSlider().setValue(0);
	}

	public void play() {
		if (audioData == null || format == null) {
			return;
		}

		playing = true;

		// Set button icon
		getButton().setIcon(stopIcon);

		try {

			DataLine.Info info = new DataLine.Info (SourceDataLine.class, format);
			if (AudioSystem.isLineSupported(info)) {

				// Get the source data line
				line = (SourceDataLine) AudioSystem.getLine(info);
				line.open(format);
				line.start();

				// This task is in charge or writing to the buffer
				new Thread () {
					public void run() {
						// This blocks until all data is queued, and drain waits until it has
						// played, so stop runs only once playback ends.
						line.write(audioData, 0, audioData.length);
						line.drain();

						SoundPlayer.this.stop();
					}
				}.start();

				// This task is in charge of updating slider progress
				new Thread () {
					public void run() {
						// The loop ends once stop sets line to null; the slider updates about
						// every half second.
						while (line != null) {
							try {
								Thread.sleep(500);
							} catch (Throwable t) {}

							synchronized (SoundPlayer.this) {
								if (line != null) {
									// This gives progress as a percentage. For example, 3 s played
									// of a 12 s clip sets the slider to 25.
									int p = (int) (((line.getMicrosecondPosition() / 1000000.0) / getDurationSeconds()) * 100);
									getSlider().setValue(p);
								}
							}
						}
					}
				}.start();
			}

		} catch (Throwable e) {
			MessageDialog2.showErrorWithException(null, Messages.instance.getText("PlaySound"), e.getMessage(), e);
		} 
	}

	public double getDurationSeconds () {
		if (audioData == null || format == null) {
			return 0;
		} else {
			// Duration is bits / bits per sample / sample rate / channels. For example, 1,764,000
			// bytes of 16-bit, 44100 Hz stereo audio is 10 s.
			return audioData.length * 8.0 / format.getSampleSizeInBits() / format.getSampleRate() / format.getChannels();
		}
	}

	public boolean isPlaying () {
		return playing;
	}

	/**
	 * @return Returns the slider.
	 */
	public JSlider getSlider() {
		if (slider == null) {
			slider = new JSlider();
			slider.setValue(0);
		}
		return slider;
	}

	/**
	 * @return Returns the button.
	 */
	public JButton getButton() {
		if (button == null) {
			button = new JButton(playIcon);
			button.setFocusable(false);
			button.setPreferredSize(PanelHeader.SMALL_BUTTON_SIZE);
			button.setMargin(new Insets(0, 0, 0, 0));
		}
		return button;
	}

	/**
	 * @return Returns the panel.
	 */
	public JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel(new BorderLayout(5, 0));
			panel.add(getButton(), BorderLayout.WEST);
			panel.add(getSlider(), BorderLayout.CENTER);
		}

		return panel;
	}
}
