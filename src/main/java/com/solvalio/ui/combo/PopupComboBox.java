package com.solvalio.ui.combo;

import com.solvalio.widgets.buttons.ButtonPanelContainer;

import java.awt.BorderLayout;

public class PopupComboBox extends ButtonPanelContainer {

	public PopupComboBox(boolean append) {
		// The parent builds its own button panel first, which is then replaced below.
		super(null, null, false, append);
		// replace the default button panel with one that exposes its buttons
		remove(buttonPanel);
		
		// The replacement has to be wired up like the old one: listener, locale, both supports and
		// the layout slot. Skipping a step leaves it deaf to property changes or out of the
		// layout.
		buttonPanel = new ToolbarPopup(append);
		buttonPanel.addPropertyChangeListener(this);
		buttonPanel.setLocale(locale);
		panelSupport.register(buttonPanel);
		buttonSupport.register(buttonPanel);
		add(buttonPanel, BorderLayout.CENTER);
	}
}
