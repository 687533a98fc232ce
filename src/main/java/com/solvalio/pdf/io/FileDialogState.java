package com.solvalio.pdf.io;

/**
 * What a component remembers about its save dialog: the folder to start in and
 * whether the user must still be asked for the file (retry asks again).
 */
public class FileDialogState {
	private String directory;
	/**
	 * A new state asks for the file until told otherwise.
	 */
	private boolean promptRequired = true;
	private boolean retry;

	public FileDialogState() {
	}

	public FileDialogState(String directory, boolean promptRequired) {
		this.directory = directory;
		this.promptRequired = promptRequired;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/** True when the dialog must be shown; a retry always shows it. */
	public boolean isPromptRequired() {
		// A retry forces the dialog without clearing promptRequired, and keeps doing so until
		// setRetry(false).
		return promptRequired || retry;
	}

	public void setPromptRequired(boolean promptRequired) {
		this.promptRequired = promptRequired;
	}

	public boolean isRetry() {
		return retry;
	}

	public void setRetry(boolean retry) {
		this.retry = retry;
	}
}
