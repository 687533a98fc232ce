package com.solvalio.pdf.ui;

import com.solvalio.pdf.io.Messages;

import javax.swing.JComboBox;

/**
 * Editable combo box of zoom levels: the named entries actual size, fit to page and fit to width
 * followed by percentages (without the percent sign). A typed number is taken as a percentage.
 */
@SuppressWarnings("serial")
public class ZoomComboBox extends JComboBox<Object> {

	/** Zoom percentages offered in the list, largest first. */
	public static final String[] ZOOM_LEVELS = { "6400", "3200", "2400", "1600", "1200", "800", "600", "400", "300", "200", "150", "125", "100", "75", "66.7", "50", "33.3", "25", "10" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$ //$NON-NLS-17$ //$NON-NLS-18$ //$NON-NLS-19$

	/**
	 * @param prototype the widest text the field must show, which sets its width
	 */
	public ZoomComboBox(String prototype) {
		super();
		setEditable(true);
		// With a prototype, the field width follows that text rather than the widest item.
		setPrototypeDisplayValue(prototype);
		// The three named entries take indexes 0 to 2. The percentages follow from index 3 on,
		// largest first.
		addItem(getActualSizeLabel());
		addItem(getFitToPageLabel());
		addItem(getFitToWidthLabel());
		for (String level : ZOOM_LEVELS)
			addItem(level);
		// Makes every entry visible without a scroll bar: 3 named entries plus 19 levels gives 22
		// rows.
		setMaximumRowCount(getItemCount());
	}

	public static String getActualSizeLabel() {
		return Messages.bundle.getString("ActualSize"); //$NON-NLS-1$
	}

	public static String getFitToPageLabel() {
		return Messages.bundle.getString("FitToPage"); //$NON-NLS-1$
	}

	public static String getFitToWidthLabel() {
		return Messages.bundle.getString("FitToWidth"); //$NON-NLS-1$
	}
}
