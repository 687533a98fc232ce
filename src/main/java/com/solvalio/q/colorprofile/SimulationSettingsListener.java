package com.solvalio.q.colorprofile;

/**
 * Notifies a listener when a preview operation has been applied to the document
 * 
 */
public interface SimulationSettingsListener {

	/**
	 * Notify the listener that the preview operation has been applied to the
	 * document
	 */
	void applySettings(SimulationSettings settings);

	/**
	 * Called with no argument, unlike applySettings, so the listener has to fetch the current
	 * settings itself.
	 */
	void notifyChanged();

}
