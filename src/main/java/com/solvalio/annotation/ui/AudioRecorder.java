/*
 * Runs a sound-recording dialog for a SoundAnnotation, where audio can be recorded from a chosen
 * input mixer, loaded from a file and played back. On save, the audio is handed to the annotation
 * as raw frame bytes plus their AudioFormat. recordLine and playLine are both the open resource
 * and the "in progress" flag: null means idle. Background threads poll them under the instance
 * lock to update the status label. A recording streams through a writer thread into a temporary
 * WAV file, and finishRecording waits for that thread before reading the file back into audioData.
 */
package com.solvalio.annotation.ui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdf.io.FileDialogs;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.MessageDialog2;

public class AudioRecorder extends Thread implements ActionListener {

	/**
	 * Non-null only while recording; finishRecording closes it and sets it to null under the
	 * instance lock, which ends the polling thread.
	 */
	protected TargetDataLine recordLine; // Used for input
	/**
	 * Non-null only while playing; cleared by stopPlayback under the same lock that the progress
	 * thread checks.
	 */
	protected SourceDataLine playLine; // used for output
	/**
	 * Wraps recordLine, so the writer thread's AudioSystem.write keeps blocking until the line is
	 * stopped and closed.
	 */
	protected AudioInputStream inputStream;
	protected File tempFile;
	private Thread writerThread;
	private SoundAnnotation audioTarget;
	protected SoundRecorderDialog dialog;
	/**
	 * Whole frames of the current clip, interpreted with audioFormat; the pair is what Save passes
	 * to the annotation.
	 */
	byte audioData[];

	protected AudioFormat audioFormat;
	private static final String CANCEL_COMMAND = "Cancel";
	private static final String SAVE_COMMAND = "Save";
	private static final String LOAD_FILE_COMMAND = "LoadFile";
	private static final String PLAY_COMMAND = "Play";
	private static final String RECORD_COMMAND = "Record";

	/**
	 * Set by Save or Cancel before the dialog is disposed and returned once setVisible returns.
	 */
	private int result;

	public static final int RESULT_CANCELLED = -1;
	public static final int RESULT_SAVED = 0;

	/**
	 * Tried in order by selectRecordingLine: mono before stereo, 11025 Hz before 22050 Hz, each
	 * with four sign and byte-order combinations; the first one the mixer accepts is used.
	 */
	private static AudioFormat[] STANDARD_FORMATS = new AudioFormat[] {
		// First Try some formats that are typically supported by microphones then we will try anything we can
		new AudioFormat(11025, 16, 1, true, false),
		new AudioFormat(11025, 16, 1, true, true),
		new AudioFormat(11025, 16, 1, false, true),
		new AudioFormat(11025, 16, 1, false, false),
		new AudioFormat(22050, 16, 1, true, false),
		new AudioFormat(22050, 16, 1, true, true),
		new AudioFormat(22050, 16, 1, false, true),
		new AudioFormat(22050, 16, 1, false, false),
		new AudioFormat(11025, 16, 2, true, false),
		new AudioFormat(11025, 16, 2, true, true),
		new AudioFormat(11025, 16, 2, false, true),
		new AudioFormat(11025, 16, 2, false, false),
		new AudioFormat(22050, 16, 2, true, false),
		new AudioFormat(22050, 16, 2, true, true),
		new AudioFormat(22050, 16, 2, false, true),
		new AudioFormat(22050, 16, 2, false, false) };

	protected static final DecimalFormat timeFormat = new DecimalFormat("0.00"); //$NON-NLS-1$

	public static int showDialog(Window parentWindow, SoundAnnotation target, boolean saveEnabled) {
		// A new recorder per call keeps line, file and clip state separate between dialogs.
		AudioRecorder recorder = new AudioRecorder();
		return recorder.openDialog(parentWindow, target, saveEnabled);
	}

	private int openDialog(Window parent, SoundAnnotation target, boolean saveEnabled) {
		audioTarget = target;
		dialog = SoundRecorderDialog.create(parent);
		// Centres the dialog on the parent, e.g. parent width 800 and dialog width 400 gives an
		// offset of 200 from the parent's left edge.
		int x = (parent.getWidth() - dialog.getWidth()) / 2;
		int y = (parent.getHeight() - dialog.getHeight()) / 2;
		dialog.setLocation(parent.getX() + x, parent.getY() + y);

		populateMixers();
		dialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
		dialog.getCancelButton().addActionListener(this);
		dialog.getOkButton().setActionCommand(SAVE_COMMAND);
		dialog.getOkButton().addActionListener(this);
		dialog.getLoadFileButton().setActionCommand(LOAD_FILE_COMMAND);
		dialog.getLoadFileButton().addActionListener(this);
		// actionPerformed acts on these command strings, not on which button fired.
		dialog.getRecordButton().setActionCommand(PLAY_COMMAND);
		dialog.getRecordButton().addActionListener(this);
		dialog.getPlayButton().setActionCommand(RECORD_COMMAND);
		dialog.getPlayButton().addActionListener(this);

		if(!saveEnabled){
			dialog.getOkButton().setEnabled(false);
			dialog.getLoadFileButton().setEnabled(false);
		}
		dialog.pack();
		dialog.setVisible(true);
		return result;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands are compared by reference, which matches only because the same constant strings
		// were set on the buttons. Recording is finished first so its audio is in audioData before
		// the annotation receives it.
		if (e.getActionCommand() == SAVE_COMMAND) {
			finishRecording(true);
			stopPlayback(false);
			audioTarget.setAudioData(audioData, audioFormat);
			result = RESULT_SAVED;
			dialog.dispose();
		} else if (e.getActionCommand() == CANCEL_COMMAND) {
			// Clean up... close files, etc.
			stopPlayback(false);
			// false skips joining the writer and loading the temp file, so nothing recorded is
			// kept.
			finishRecording(false);
			result = RESULT_CANCELLED;
			dialog.dispose();
		} else if (e.getActionCommand() == LOAD_FILE_COMMAND) {
			chooseAudioFile();
		} else if (e.getActionCommand() == PLAY_COMMAND) {
			if (playLine == null) {
				startPlayback();
			} else {
				stopPlayback(false);
			}
		} else if (e.getActionCommand() == RECORD_COMMAND) {
			if (recordLine == null) {
				startRecording();
			} else {
				finishRecording(true);
			}
		}
	}

	public void startRecording() {
		// Picks a line and format from the selected mixer; recordLine stays null if none fits.
		selectRecordingLine();
		if (recordLine == null) {
			MessageDialog2.showWarning(dialog, NoteLabels.translator.getString("Therearenomicrophonesavailable")); //$NON-NLS-1$
			return;
		}

		dialog.getPlayButton().setIcon(SoundPropertiesDialog.playingIcon);
		// The button carrying the play command stays disabled until finishRecording re-enables it.
		dialog.getRecordButton().setEnabled(false);

		try {
			recordLine.open(audioFormat);
		} catch (LineUnavailableException e) {
			// Reset so the next record command tries to start again instead of finishing.
			recordLine = null;
			MessageDialog2.showErrorWithException(dialog, dialog.getTitle(), NoteLabels.translator.getString("Unabletogetmicrophone"), e); //$NON-NLS-1$
			return;
		}

		inputStream = new AudioInputStream(recordLine);
		recordLine.start();

		// write the captured audio to a temporary WAV file while recording
		writerThread = new Thread() {
			@Override
			public void run() {

				try {
					// On failure finishRecording(false) runs on this thread, where the join in it
					// is skipped.
					tempFile = File.createTempFile("snd", ".wav");
					AudioSystem.write(inputStream, AudioFileFormat.Type.WAVE, tempFile);
				} catch (IOException e) {
					finishRecording(false);
				}
			}
		};
		writerThread.start();

		new Thread() {
			@Override
			public void run() {
				// Ends once finishRecording nulls the line; the lock keeps the line from closing
				// between the check and the position read, e.g. 2,500,000 µs shows "2.50 seconds".
				while (recordLine != null) {
					try {
						Thread.sleep(500);
					} catch (Throwable e) {
					}
					synchronized (AudioRecorder.this) {
						if (recordLine != null) {
							dialog.getNoAudioLabel().setText("Recording: " + timeFormat.format(((double) recordLine.getMicrosecondPosition()) / 1000000d) + " seconds"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			};
		}.start();
	}
	
	private void loadAudio(File loadedFile) throws IOException, UnsupportedAudioFileException{
		
		// The format comes from the file header and replaces any recording format.
		audioFormat = AudioSystem.getAudioFileFormat(loadedFile).getFormat();
		
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int frameSize = audioFormat.getFrameSize();
		byte[] frame = new byte[frameSize];
		AudioInputStream audioReader = AudioSystem.getAudioInputStream(loadedFile);
		// Reads one frame at a time and stops at the first short or -1 read, so an incomplete
		// trailing frame is not kept.
		while (true) {
			int read = audioReader.read(frame);
			if (read == frameSize) {
				data.write(frame);
			} else {
				break;
			}
		}
		audioData = data.toByteArray();
	}
	
	
	protected void finishRecording(boolean keepData){
		synchronized (this) {
			if (recordLine != null) {
				recordLine.stop();
				recordLine.close();
				recordLine = null;
			}
		}
		
		// Joining lets AudioSystem.write finish the WAV file before it is read; when the writer
		// itself calls this, joining would wait on itself forever.
		if(keepData && writerThread != null && writerThread != Thread.currentThread()){
			try {
				writerThread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag that join cleared.
				Thread.currentThread().interrupt();
			}
		}
		
		if(keepData && tempFile != null){
			try {
				// A read error is reported, but the temp file is still deleted and cleared.
				loadAudio(tempFile);
			} catch ( Throwable t){
				MessageDialog2.showErrorWithException(dialog, dialog.getTitle(), NoteLabels.translator.getString("Errorreadingaudio"), t); //$NON-NLS-1$
			}
			tempFile.delete();
			tempFile = null;
		}
		
		dialog.getPlayButton().setIcon(SoundPropertiesDialog.mutedIcon);
		dialog.getRecordButton().setEnabled(true);
		updateLengthLabel();
	}

	public void startPlayback() {
		// Without a loaded or recorded clip there is nothing to play.
		if (audioData == null || audioFormat == null)
			return;

		dialog.getPlayButton().setEnabled(false);
		dialog.getRecordButton().setIcon(SoundPropertiesDialog.playingIcon);

		try {
			// Get a line to play with
			DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
			// Playback starts only if a source line for this exact format is supported.
			if (AudioSystem.isLineSupported(info)) {
				playLine = (SourceDataLine) AudioSystem.getLine(info);
				playLine.open(audioFormat);
				playLine.start(); // must be started or the speaker doesn't make a sound

				// start the playing
				new Thread() {
					@Override
					public void run() {
						// write blocks until every byte is queued; stopPlayback(true) then drains
						// the buffer so the tail is heard before the line closes.
						playLine.write(audioData, 0, audioData.length);
						stopPlayback(true);
					}
				}.start();
				
				
				new Thread() {
					@Override
					public void run() {
						// Seconds = bits / (bits per sample × sample rate × channels), e.g. 88200
						// bytes at 22050 Hz, 16-bit mono: 705600 / 16 / 22050 = 2.00.
						double totalTime = 8d * audioData.length / audioFormat.getSampleSizeInBits() / audioFormat.getSampleRate() / audioFormat.getChannels();
						while (playLine != null) {
							try {
								Thread.sleep(500);
							} catch (Throwable e) {
							}
							synchronized (AudioRecorder.this) {
								if (playLine != null) {
									double elapsedTime = ((double) playLine.getMicrosecondPosition()) / 1000000d;
									dialog.getNoAudioLabel().setText("Playing: " + timeFormat.format(elapsedTime) + " of " + timeFormat.format(totalTime) + " seconds"); //$NON-NLS-1$ //$NON-NLS-2$
								}
							}
						}
					};
				}.start();
			}

		} catch (Throwable t) {
			MessageDialog2.showErrorWithException(dialog, Messages.Localizer.getString("PlaySound"), t.getMessage(), t); //$NON-NLS-1$
		}
	}
	
	/**
	 * true waits for queued audio to finish playing; false, used by the play toggle, Save and
	 * Cancel, discards it via flush.
	 */
	protected void stopPlayback(boolean playThroughPerformed) {
		synchronized (this) {
			if (playLine != null) {
				if(playThroughPerformed){
					playLine.drain();
				}
				playLine.stop();
				playLine.flush();
				playLine.close();
				playLine = null;
			}
		}

		dialog.getPlayButton().setEnabled(true);
		dialog.getRecordButton().setIcon(SoundPropertiesDialog.soundIcon);
		updateLengthLabel();
	}
	
	protected void updateLengthLabel() {
		if (audioData != null && audioFormat != null) {
			// Same duration formula as during playback, e.g. 44100 bytes at 11025 Hz 16-bit mono
			// gives 2.00 seconds.
			double totalTime = 8d * audioData.length / audioFormat.getSampleSizeInBits() / audioFormat.getSampleRate() / audioFormat.getChannels();
			dialog.getNoAudioLabel().setText("Length: " + timeFormat.format(totalTime) + " seconds"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			dialog.getNoAudioLabel().setText("<No Audio>");
		}
	}


	private void chooseAudioFile() {
		
		// The offered extensions are the file types AudioSystem reports it can write.
		AudioFileFormat.Type[] types = AudioSystem.getAudioFileTypes();
		String[] extensions = new String[types.length];
		for(int i = 0; i < types.length; i ++){
			extensions[i] = types[i].getExtension();
		}
		
		String loadPath = FileDialogs.selectFilePath(dialog, null, false, FileDialogs.MODE_OPEN, extensions, "pdf");
		if (loadPath != null) {
			try {
				File loadedFile = new File(loadPath);
				if(loadedFile.exists()){
					loadAudio(loadedFile);
					updateLengthLabel();
				} else {
					MessageDialog2.showWarning(dialog, NoteLabels.translator.getString("Filedoesnotexist") + " " +  loadedFile.getName());
				}
			} catch (Throwable t) {
				// Clears the clip so half-loaded data is neither played nor saved.
				audioFormat = null;
				audioData = null;
				MessageDialog2.showErrorWithException(dialog, NoteLabels.translator.getString("LoadFile"), t.getMessage(), t); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Lists only mixers that offer a TargetDataLine; if none do, a MixerItem with a null mixer is
	 * added, which selectRecordingLine treats as no microphone.
	 */
	private void populateMixers() {

		Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
		Line.Info info = new Line.Info(TargetDataLine.class);
		ComboBoxModel model = new DefaultComboBoxModel();
		for (int i = 0; i < mixerInfo.length; i++) {
			Mixer m = AudioSystem.getMixer(mixerInfo[i]);
			if (m.isLineSupported(info)) {
				((DefaultComboBoxModel) model).addElement(new MixerItem(m, mixerInfo[i]));
			}
		}
		if (model.getSize() == 0) {
			((DefaultComboBoxModel) model).addElement(new MixerItem(null, null));
		}
		dialog.getMicComboBox().setModel(model);
		dialog.getMicComboBox().setSelectedIndex(0);
	}

	private void selectRecordingLine() {
		// Both are cleared first so values from an earlier attempt can't survive a failed search.
		recordLine = null;
		audioFormat = null;

		MixerItem mi = (MixerItem) dialog.getMicComboBox().getSelectedItem();
		if (mi == null || mi.getMixer() == null) {
			MessageDialog2.showWarning(dialog, NoteLabels.translator.getString("NoMicrophoneSelected")); //$NON-NLS-1$
			return;
		}

		for (int i = 0; i < STANDARD_FORMATS.length; i++) {
			try {
				recordLine = findTargetLine(STANDARD_FORMATS[i], mi.getMixer());
				if (recordLine != null) {
					audioFormat = STANDARD_FORMATS[i];
					break;
				}
			} catch (LineUnavailableException e) {
				recordLine = null;
			}
		}
		
		// No standard format matched, so the mixer's default target line is taken and a format is
		// picked from its supported list.
		if (recordLine == null) {
			//try any default line we can find.
			try {
				recordLine = (TargetDataLine) mi.getMixer().getLine(new Line.Info(TargetDataLine.class));
				
				if(recordLine != null){
					AudioFormat[] formats = ((DataLine.Info)recordLine.getLineInfo()).getFormats();
					for(int i = 0; i < formats.length; i ++){
						// An unspecified rate becomes 11025 Hz with the line's sample size,
						// channels, signedness and byte order; otherwise the first format below
						// 44000 Hz is used as is.
						if(formats[i].getSampleRate() == AudioSystem.NOT_SPECIFIED){
							audioFormat = new AudioFormat(11025, 
									formats[i].getSampleSizeInBits(), 
									formats[i].getChannels(), 
									formats[i].getEncoding() == AudioFormat.Encoding.PCM_SIGNED,
									formats[i].isBigEndian());
							break;
						} else if(formats[i].getSampleRate() < 44000){
							audioFormat = formats[i];
							break;
						}
					}
					
					//if no format else found.
					if(audioFormat == null){
						// With no suitable listed format, the line's current format is used.
						audioFormat = recordLine.getFormat();
					}
				}
			} catch (LineUnavailableException e) {
				// recordLine stays null, which startRecording reports as no microphone.
				return;
			}
		}
	}
	
	/**
	 * Find a TargetDataLine of the mixer that supports the given format.
	 */
	private TargetDataLine findTargetLine(AudioFormat format, Mixer aMixer) throws LineUnavailableException {
		// A format matches when the rate is equal or unspecified and the sample size, channels and
		// encoding are equal; byte order is not compared. The first matching line is returned, or
		// null when none match.
		Line.Info[] info = aMixer.getTargetLineInfo();
		for (int i = 0; i < info.length; i++) {
			if (info[i] instanceof DataLine.Info) {
				AudioFormat[] formats = ((DataLine.Info) info[i]).getFormats();
				for (int j = 0; j < formats.length; j++) {
					if ((formats[j].getSampleRate() == format.getSampleRate() || formats[j].getSampleRate() == AudioSystem.NOT_SPECIFIED)
							&& formats[j].getSampleSizeInBits() == format.getSampleSizeInBits() && formats[j].getChannels() == format.getChannels()
							&& formats[j].getEncoding() == format.getEncoding()) {
						return (TargetDataLine) aMixer.getLine(info[i]);
					}
				}
			}
		}
		return null;
	}
}
