/*
 * Pairs a sound mixer with its info for display in a list. toString shows the mixer's name, or a
 * localized no-microphone text in angle brackets when info is null.
 */
package com.solvalio.annotation.ui;

import javax.sound.sampled.Mixer;

import com.solvalio.notes.tools.NoteLabels;

public class MixerItem {
	private Mixer mixer;
	private Mixer.Info info;

	public MixerItem(Mixer mixer, Mixer.Info info) {
		this.mixer = mixer;
		this.info = info;
	}

	public String toString() {

		if (info != null) {
			return info.getName();
		}

		return '<' + NoteLabels.translator.getString("NoMicrophone") + '>';
	}

	public Mixer getMixer() {
		return mixer;
	}

	public Mixer.Info getInfo() {
		return info;
	}
}
