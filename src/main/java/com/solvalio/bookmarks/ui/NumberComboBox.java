package com.solvalio.bookmarks.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.Format;
import java.text.NumberFormat;

import javax.swing.JComboBox;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import com.solvalio.pdf.io.StringUtil;

/**
 * A combo box that reformats its entry as a number when it loses focus.
 *
 */
public class NumberComboBox extends JComboBox
{
	/**
	 * The minimum value the combo box will allow.
	 */
	private int minimumValue;
	
	/**
	 * Specifies whether the minimumValue field's restrictions should be enforced
	 */
	private boolean enforceMinimum;
	
	/**
	 * Specifies the format to use to display the number
	 */
	private Format format;
	
	/**
	 * Create a new NumberComboBox
	 */
	public NumberComboBox(NumberFormat format, int minimumValue, boolean enforceMinimum)
	{
		super();
		// Editable so a number can be typed. The editor component is cast to a text component so
		// focus loss can be caught there.
		setEditable(true);
		
		this.minimumValue = minimumValue;
		this.enforceMinimum = enforceMinimum;
		this.format = format;
		
		JTextComponent editor = (JTextComponent)getEditor().getEditorComponent();		
		
		editor.addFocusListener(new FocusCommitListener());
	}
	
	/**
	 * A listener to correct the input
	 * 
	 *
	 */
	class FocusCommitListener implements FocusListener {
		@Override
		public void focusGained(FocusEvent e) {

		}

		
		@Override
		public void focusLost(FocusEvent e) {
			// Rules on focus loss: an empty entry becomes the formatted minimum. A value below the
			// minimum becomes the minimum only when enforceMinimum is set. A value whose parsed
			// form differs from the typed text is re-formatted.
			String s = null;
			if (getEditor().getItem() != null) {
				s = getEditor().getItem().toString();
			}
			/*
			 * An empty entry is reset to the minimum
			 */
			if (StringUtil.isEmpty(getEditor().getItem().toString())) {
				setSelectedItem(format.format(Integer.valueOf(minimumValue)));
			}  else {
				try {
					// Format.parseObject(String) parses a leading number and ignores the rest, so
					// "12a" yields 12 and is rewritten.
					Object o = format.parseObject(s);

					/*
					 * If the result of the parse is too small
					 */
					if (enforceMinimum && Double.parseDouble(o.toString()) < minimumValue) {
						setSelectedItem(format.format(Integer.valueOf(minimumValue)));
					}
					
					/*
					 * Otherwise reformat the value.
					 */
					else if (!o.toString().equals(s)) {
						setSelectedItem(format.format(o));
					}
				} catch (Exception e1) {
					/*
					 * In case of an exception, reset the value to the minimum
					 */
					setSelectedItem(minimumValue);
				}
			}
		}

	}

	/**
	 * A special document for handling format entry.
	 * 
	 * 
	 */
	class FormattedDocument extends PlainDocument {

		/**
		 * The format of the document elements
		 */
		private Format format;

		/**
		 * Create a new formatted document
		 * 
		 * @param format
		 *            The format of the document elements
		 */
		public FormattedDocument(Format format) {
			this.format = format;
		}

		/**
		 * Returns the format of the data items in this list.
		 * 
		 * @return the format of the data elements
		 */
		public Format getFormat() {
			return format;
		}

		/**
		 * Checks if a data value is acceptable
		 */
		@Override
		public void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException {
			// Builds the text as it would read after the insert. If it parses back to itself, the
			// insert goes ahead. Otherwise the whole text is replaced by the parsed value, e.g.
			// "12" plus "a" becomes "12". A parse failure drops the insert.
			try {
				String text = getText(0, getLength());
				String text1 = text.substring(0, offset);
				String text2 = text.substring(offset, text.length());

				String orig = text1 + str + text2;

				// if the result is a valid number then insert the string
				if (format.parseObject(orig).toString().equals(orig))
					super.insertString(offset, str, attributes);
				else
					super.replace(0, getLength(), format.parseObject(orig).toString(), null);
			} catch (Exception e) {
				return; // keep the old value
			}
		}

		/**
		 * Removes the text only if the remaining text still parses
		 */
		@Override
		public void remove(int offset, int length) throws BadLocationException {
			// Builds the remaining text. Removing everything is always allowed. A non-empty
			// remainder must parse, or the removal is dropped.
			String text = getText(0, getLength());
			String text1 = text.substring(0, offset);
			String text2 = text.substring(length + offset, text.length());

			String orig = text1 + text2;

			// try to commit the new value
			try {
				if (orig.length() != 0)
					format.parseObject(orig);
				super.remove(offset, length);
			} catch (Exception e) {
				return; // keep the old value
			}
		}
	}

}
