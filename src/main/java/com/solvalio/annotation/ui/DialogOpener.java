/*
 * Single-method callback: opens a dialog over a parent window and returns an int.
 */
package com.solvalio.annotation.ui;

import java.awt.Window;

public interface DialogOpener {
	public int open(Window parent, boolean saved, boolean applyToAll);
}
