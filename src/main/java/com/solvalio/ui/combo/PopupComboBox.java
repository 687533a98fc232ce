package com.solvalio.ui.combo;

import com.toedter.calendar.JCalendar;

import java.awt.BorderLayout;

public class PopupComboBox extends JCalendar {

	public PopupComboBox(boolean append) {
		// The parent builds its own button panel first, which is then replaced below.
		super(null, null, false, append);
		// replace the default button panel with one that exposes its buttons
		remove(dayChooser);
		
		// The replacement has to be wired up like the old one: listener, locale, both supports and
		// the layout slot. Skipping a step leaves it deaf to property changes or out of the
		// layout.
		dayChooser = new ToolbarPopup(append);
		dayChooser.addPropertyChangeListener(this);
		dayChooser.setLocale(locale);
		monthChooser.setDayChooser(dayChooser);
		yearChooser.setDayChooser(dayChooser);
		add(dayChooser, BorderLayout.CENTER);
	}
}
