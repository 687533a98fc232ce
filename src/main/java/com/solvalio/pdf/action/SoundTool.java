package com.solvalio.pdf.action;

import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdf.io.Messages;

import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

/**
 * Represents a sound annotation
 */
public class SoundTool extends AbstractWidget {
	/**
	 * Created lazily by getSoundPlayer and then shared by playSound and stopSound.
	 */
	DialogController soundPlayer = null;
	
	/**
	 * Creates the widget for a sound annotation.
	 */
	public SoundTool(SoundAnnotation annot, Point2D delta, ActionVisitor actionProcessor) {
		super (annot, delta, actionProcessor);
		refreshAppearance();
		addMouseListener(this);
		
		// Do not display tooltips for sound annotation.
		setToolTipText(null);
	}

	
	/**
	 * A popup request plays the sound instead of showing a popup.
	 */
	@Override
	public void showPopupAt(int x, int y) {
		playSound();
	}

	public void playSound() {
		
		// Throwable is caught so that any playback failure, errors included, is only printed.
		try {
			DialogController soundPlayer = getSoundPlayer();
			soundPlayer.show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	

	public void stopSound() {
		try {
			DialogController soundPlayer = getSoundPlayer();
			soundPlayer.hide();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Returns a sound player object to control the play of a sound annotation.
	 */
	public DialogController getSoundPlayer() {
		if (soundPlayer == null) {
			SoundAnnotation soundAnnot = (SoundAnnotation)annotation;
			// The owner window is looked up on first use. If the widget is not yet in a window at
			// that point, the player gets no owner.
			soundPlayer = new DialogController(SwingUtilities.windowForComponent(this), soundAnnot, Messages.Localizer.getString("Sound"));
		}
		
		return soundPlayer;
	}

	/**
	 * Returns the tooltip stored in the "ToolTipText" client property.
	 */
	@Override
	public String getToolTipText() {
		return (String)getClientProperty ("ToolTipText");
	}
}
