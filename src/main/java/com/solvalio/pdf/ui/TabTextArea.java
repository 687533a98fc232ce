/*
 * A word-wrapping text area in which Tab and Shift-Tab move keyboard focus to the next or previous
 * component instead of inserting a tab.
 */
package com.solvalio.pdf.ui;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextArea;

public class TabTextArea extends JTextArea {

	public TabTextArea() {
		TextAreaDefaults.apply(this);
		setLineWrap(true);
		setWrapStyleWord(true);
		addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_TAB) {
					if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK) {
						// Shift-tab
						transferFocusBackward();
						// Consuming the event keeps the area from also handling the key, such as
						// inserting a tab character.
						e.consume();
					} else {
						transferFocus();
						e.consume();
					}
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

		});
	}
}
