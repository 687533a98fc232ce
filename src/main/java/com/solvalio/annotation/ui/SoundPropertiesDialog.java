/*
 * Shows a properties dialog for a sound annotation and reports how it was closed. If the
 * annotation has no sound data, show first opens AudioRecorder and stops with -1 when that returns
 * -1. Otherwise it builds a PropertiesDialog4, hands the audio to its chooser component, shows
 * transparency, colour and a text description of the format and length, and returns the result
 * field after setVisible. On OK, actionPerformed gathers changed properties into an
 * AnnotationPropertyEdit, adds it to the NotesViewer undo history when sendToSource is set, and
 * always saves colour and transparency to HighlightDefaults3.
 */
package com.solvalio.annotation.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.defaults.HighlightDefaults3;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.icons.RadioIcon;
import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.icons.PlayIcon2;
import com.solvalio.rb.icons.RoundedRectIcon;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.SourceDataLine;
import javax.swing.Icon;

public class SoundPropertiesDialog extends AnnotationDialog implements ActionListener {

	protected SourceDataLine audioLine = null;
	/**
	 * Formats lengths with two decimals: 3.456 seconds prints as 3.46.
	 */
	protected static final DecimalFormat lengthFormat = new DecimalFormat("0.00"); //$NON-NLS-1$

	/**
	 * Each icon is built for a base size of 16, scaled by IconSizes.
	 */
	public static final Icon soundIcon = new PlayIcon2(IconSizes.scale(16));
	public static final Icon mutedIcon = new RadioIcon(IconSizes.scale(16));
	public static final Icon playingIcon = new RoundedRectIcon(IconSizes.scale(16));

	// -1 cancel, 0 ok
	private int result = -1;
	/**
	 * Set by show and passed to the AnnotationPropertyEdit on OK.
	 */
	private int pageIndex = 0;
	private boolean sendToSource = false;

	public SoundPropertiesDialog() {
	}

	/**
	 * This method runs the annotations properties dialog.
	 */
	public int show(Window owner, PdfViewerPanel pdfViewPanel, int pageIndex, boolean sendToSource, SoundAnnotation soundAnnotation,
			String title) {
		
		// Missing or zero-length sound data sends the user to the recorder first, passing whether
		// the annotation may be edited; -1 from the recorder returns before any dialog is built.
		if (soundAnnotation.getSoundData() == null || soundAnnotation.getSoundData().length == 0)
			if (AudioRecorder.showDialog(owner, soundAnnotation, PermissionChecks.canEditAnnotation(soundAnnotation, pdfViewPanel.getDocument())) == -1)
				return -1;
		
		setAnnotation(soundAnnotation);		
		setDialog(PropertiesDialog4.create(owner));
		getDialog().setTitle(title);
		
		setViewer(pdfViewPanel);
		this.pageIndex = pageIndex;
		this.sendToSource = sendToSource;
				
		((PropertiesDialog4)getDialog()).getColorChooser().setAudio(soundAnnotation.getSoundData(), soundAnnotation.getAudioFormat());

		// Opacity is shown as transparency percent: 0.8 becomes round(0.2 * 100) = 20.
		getDialog().getZoomSpinner().setValue(Math.round((1 - soundAnnotation.getConstantOpacity())
				* 100));
		
		// A missing colour is shown as yellow.
		getDialog().getStylePanel().setColor((soundAnnotation.getColor() == null) ? Color.yellow : soundAnnotation.getColor());
		
		((PropertiesDialog4)getDialog()).getTextArea().setText(describeSound());
		
		loadFromAnnotation();
		addListeners();
		updateEnabledState();
		
		getDialog().pack();

		getDialog().setLocationRelativeTo(owner);

		getDialog().setVisible(true);

		return result;
	}

	private SoundAnnotation getSoundAnnotation() {
		return (SoundAnnotation) getAnnotation();
	}

	protected String describeSound() {
		// Both the format and the data must be present; otherwise the text is "<No Sound>".
		if (getSoundAnnotation().getAudioFormat() != null
				&& getSoundAnnotation().getSoundData() != null) {
			return "Sample Rate:   " //$NON-NLS-1$
					+ getSoundAnnotation().getAudioFormat().getSampleRate()
					+ " Khz\nSample Size:   " //$NON-NLS-1$
					+ getSoundAnnotation().getAudioFormat().getSampleSizeInBits()
					+ " bits\nChannels:      " //$NON-NLS-1$
					+ getSoundAnnotation().getAudioFormat().getChannels()
					+ "\nEncoding:      " //$NON-NLS-1$
					+ getSoundAnnotation().getAudioFormat().getEncoding()
					+ "\nLength:        " //$NON-NLS-1$
					+ lengthFormat.format(getDurationSeconds())
					+ " seconds."; //$NON-NLS-1$
		} else
			return "<No Sound>"; //$NON-NLS-1$
	}

	public double getDurationSeconds() {
		// total bits divided by bits per sample, sample rate and channel count
		if (getSoundAnnotation().getSoundData() != null && getSoundAnnotation().getAudioFormat() != null)
    	{
    		// Example: 88200 bytes give 705600 bits; divided by 16 bits, 22050 samples per second
    		// and 2 channels, that is 1.0 second. The double division gives infinity or NaN, not
    		// an exception, when a divisor is zero.
    		return (((double)getSoundAnnotation().getSoundData().length * 8d) / (double)getSoundAnnotation().getAudioFormat().getSampleSizeInBits() /
    				(double)(getSoundAnnotation().getAudioFormat().getSampleRate()) /					
    				(double)(getSoundAnnotation().getAudioFormat().getChannels()));
    	}
    	else
    	{
    		// Missing data or a missing format counts as zero length.
    		return 0.0;
    	}
    }
	
	@Override
	public void actionPerformed(ActionEvent event) {

		if (event.getActionCommand() == "Ok") {

			// A transparency of 95 or more needs confirmation; any answer other than 0 returns and
			// keeps the dialog open.
			if (StringUtil.toFloat(getDialog().getZoomSpinner()
					.getValue()) >= 95) {
				if (MessageDialog2.showConfirmDialog(getDialog(), 
						NoteLabels.translator.getString("transparencywarning"),
						2) != 0)
					return;
			}
			
			Map<String, Object> props = new HashMap<String, Object>();
			collectChangedProperties(props);

			// The outer colour is added only when the panel colour differs from the annotation
			// colour.
			if (!getDialog().getStylePanel().getColor().equals(getAnnotation().getColor()))
				props.put("OuterColor", getDialog().getStylePanel().getColor());//$NON-NLS-1$
			
			// Nothing changed means no edit and no undo entry.
			if (props.size() != 0) {
				AnnotationPropertyEdit edit = new AnnotationPropertyEdit(getAnnotation(), 
						getViewer(), 
						pageIndex, 
						sendToSource, 
						props);
				edit.undo();
				
				// The edit is added to the undo history only for a NotesViewer with sendToSource
				// set.
				if (getViewer() instanceof NotesViewer && sendToSource)
					((NotesViewer) getViewer()).getUndoManager().addEdit(edit);
			}

			// Unlike the property edit, these defaults are written on every OK, whether or not
			// anything changed.
			HighlightDefaults3.setColor(getDialog().getStylePanel().getColor());
			HighlightDefaults3.setOpacityLevel(StringUtil
					.toInt(getDialog().getZoomSpinner().getValue()));
			result = 0;
			getDialog().dispose();
		} else if (event.getActionCommand() == "Cancel") {
			result = -1;
			getDialog().dispose();
		}
	}
	
	/**
	 * Stops whatever audio the dialog's chooser component is playing.
	 */
	public void stopPlayback() {
		((PropertiesDialog4)getDialog()).getColorChooser().stop();
	}
	
	@Override
	public void setControlsEnabled(boolean enabled) {
		// Extends the base enabling to the colour panel.
		super.setControlsEnabled(enabled);
		getDialog().getStylePanel().setEnabled(enabled);
	}

}
