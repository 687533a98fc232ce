/*
 * Editable combo box for percentages; when its text editor loses focus, it parses the typed text
 * with the default locale NumberFormat and replaces it with a normalized string.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.pdf.io.StringUtil;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.Format;
import java.text.NumberFormat;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

public class PercentComboBox extends JComboBox {

	private Format numberFormat;

	public PercentComboBox() {
		setEditable(true);

		numberFormat = NumberFormat.getInstance();

		JTextComponent tc = ((JTextComponent) getEditor().getEditorComponent());
		tc.addFocusListener(new PercentFocusListener());

	}

	class PercentFocusListener implements FocusListener {

		@Override
		public void focusGained(FocusEvent e) {

		}

		@Override
		public void focusLost(FocusEvent e) {

			String valStr = null;

				if (getEditor().getItem() != null)
					valStr = getEditor().getItem().toString();
			// Empty text becomes a plain 0 with no percent sign.
			if (StringUtil.isNullOrEmpty((Object) getEditor().getItem().toString()))
				setSelectedItem(String.valueOf(0));
			else {
				try {
					if (valStr.endsWith("%")) {//$NON-NLS-1$
						valStr.substring(0, valStr.length() - 1);
					}
					Object tmpObj;
					// NumberFormat parses the leading number and ignores trailing text, so 50%
					// yields 50; text with no leading number throws and ends up as 0%.
					tmpObj = numberFormat.parseObject(valStr);

					String numberVal;
					numberVal = tmpObj.toString();

					double val = Double.parseDouble(numberVal);
					// Negative values become 0%; all others are reformatted and get a percent sign
					// appended.
					if (val < 0)
						setSelectedItem(0+ "%");
					else
						setSelectedItem(numberFormat.format(tmpObj) + "%");
				} catch (Exception ex) {
					setSelectedItem(String.valueOf(0) + "%");
				}
			}
		}
	}
}
