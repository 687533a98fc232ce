/*
 * Lets callers show, pack, hide or dispose a dialog, attach a callback, and read its message and
 * title texts.
 */
package com.solvalio.sign.api;

public interface DialogHandle {
	void setCallback(Callback callback);

	void show();

	void dispose();

	void pack();

	void setVisible(boolean visible);

	TextProvider getMessage();

	TextProvider getTitle();

}
