package com.solvalio.pdf.annotations;

import java.io.IOException;
import java.util.Date;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

/**
 * Data and format belong together. setSoundData takes both, and the bytes from getSoundData need
 * getSoundFormat to be interpreted.
 */
public interface SoundAnnotation extends Annotation {

	/**
	 * Sets the sound stream
	 * @param ais The audio input stream to set. 
	 * @throws IOException
	 */
	public abstract void setSoundStream(AudioInputStream ais) throws IOException;

	/**
	 * @return The sound data byte array.
	 */
	public abstract byte[] getSoundData();
	
	/**
	 * Returns the audio format of the sound annotation.
	 * @return
	 */
	public abstract AudioFormat getSoundFormat();
	
	/**
	 * Set the sound data and its format
	 * @param data
	 * @param format
	 */
	public abstract void setSoundData(byte[] data, AudioFormat format);

	/**
	 * get date of the sound annotation
	 * @return
	 */
	public abstract Date getSoundDate();

}
