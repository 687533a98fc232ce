/*
 * Shows OcrDialog and turns the user's answer into an OK or Cancel result, a list of one-based
 * page numbers and a language code. showDialog blocks while the modal dialog is open;
 * actionPerformed handles both buttons and disposes the dialog, which returns control to
 * showDialog.
 */
package com.solvalio.n.ocr;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.jb.graphics.LanguageOption;
import com.solvalio.util.LicenseValidator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class OcrPageSelector implements ActionListener {

	public static final int CANCEL_OPTION = 1;
	public static final int OK_OPTION = 0;
	/**
	 * Starts as CANCEL_OPTION, so closing the dialog without a button reports Cancel.
	 */
	private int result = 1;

	private OcrDialog dialog;
	private Vector nPageList;
	private NotesViewer view;
	/**
	 * Stays eng when the combo has no selection.
	 */
	private String language = "eng"; //$NON-NLS-1$

	public OcrPageSelector(NotesViewer view)

	{
		this.view = view;
	}

	public int showDialog()

	{

		dialog = OcrDialog.create(SwingUtilities.windowForComponent(view));

		// The fields start at the full range, 1 to the page count.
		dialog.getFromField().setText(Integer.toString(1));
		dialog.getToField().setText(Integer.toString(view.getPageCount()));

		dialog.getOkButton().addActionListener(this);
		dialog.getCancelButton().addActionListener(this);

		dialog.setVisible(true);

		return result;
	}

	@Override
	public void actionPerformed(ActionEvent event)

	{
		if (event.getSource() == dialog.getOkButton()) {
			result = OK_OPTION;

			int from = parsePage(dialog.getFromField(), 1);
			int to = parsePage(dialog.getToField(), view.getPageCount());

			// A reversed range is swapped, e.g. from 7 to 3 gives pages 3 to 7.
			if (to < from) {
				int n = from;
				from = to;
				to = n;
			}

			nPageList = new Vector();
			for (int i = from; i <= to; i++) {
				nPageList.add(Integer.valueOf(i));
			}

			if (dialog.getLanguageCombo().getSelectedItem() != null) {
				language = ((LanguageOption) dialog.getLanguageCombo().getSelectedItem()).getCode();
			}

		}
		dialog.dispose();

	}

	/**
	 * Text that is not a number, or lies outside 1 to the page count, gives the fallback: 1 for
	 * From, the page count for To.
	 */
	private int parsePage(JTextField field, int nFallback) {
		int ret = nFallback;
		try {
			ret = Integer.parseInt(field.getText());
			if (ret < 1 || ret > view.getPageCount()) {
				ret = nFallback;
			}
		} catch (NumberFormatException e) {
			if (LicenseValidator.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Null unless OK was pressed.
	 */
	public Vector getSelectedPages() {
		return nPageList;
	}

}
