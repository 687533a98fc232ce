/*
 * Text field that shows a grey hint while it holds no text. The showingHint flag records whether
 * the document currently holds the hint, and getText returns "" in that case, so callers never
 * read the hint as input. Gaining focus clears the hint, and losing focus, setText and setHint all
 * go through applyText to choose between hint and real text. An optional document listener is
 * detached while the hint is written, so it is not notified of those writes.
 */
package com.solvalio.pdf.ui;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

public class PlaceholderTextField2 extends JTextField implements FocusListener {
	private String hint;
    /**
     * Starts true, but the hint is null until setHint is called.
     */
    private boolean showingHint;
    /**
     * Foreground captured at construction and restored whenever real text is shown.
     */
    private Color defaultColor;
    private DocumentListener changeListener = null;

    public PlaceholderTextField2() {
        super();
        showingHint = true;
        addFocusListener(this);
        
        defaultColor = getForeground();
    }
    
    public PlaceholderTextField2(int columns) {
    	super(columns);
        showingHint = true;
        addFocusListener(this);
        
        defaultColor = getForeground();
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
		
		// Re-applies the text (empty while the hint shows) without overwriting it, so an empty
		// field switches to the new hint.
		applyText(getText(), false);
	}

	@Override
	public void setText(String t) {
		applyText(t, true);
	}

	@Override
	public String getText() {
		return showingHint ? "" : super.getText();
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Acts only while the hint is shown, so focusing a field with user text leaves that text
		// untouched.
		if (showingHint) {
			setTextSilently("");
			setForeground(defaultColor);
			
			showingHint = false;
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		applyText(getText(), false);
	}
	
	/**
	 * Treats null and whitespace-only text as empty, so "  " switches to the hint. With
	 * overrideShowingHint false, the current document text is kept and only the colour and flag
	 * change. The plain super.setText("") notifies the listener; the hint itself is then written
	 * silently.
	 */
	private void applyText(String t, boolean overrideShowingHint) {
		if (t == null || t.trim().length() == 0) {
			showingHint = true;

			setForeground(Color.gray);

			super.setText("");
			setTextSilently(hint);
		} else {
			setForeground(defaultColor);

			showingHint = false;

			if (overrideShowingHint) {
				super.setText(t);
			}
		}
	}
	
	/**
	 * Removes the listener around the write and re-adds it afterwards, so the listener is not
	 * notified of this change.
	 */
	private void setTextSilently(String t) {
		if (changeListener != null) {
			getDocument().removeDocumentListener(changeListener);
		}

		super.setText(t);

		if (changeListener != null) {
			getDocument().addDocumentListener(changeListener);
		}
	}

	/**
	 * Adds the listener to the current document, and setTextSilently detaches this same field's
	 * listener.
	 */
	public void setChangeListener(DocumentListener changeListener) {
		this.changeListener = changeListener;
		getDocument().addDocumentListener(this.changeListener);
	}

}
