package com.solvalio.pdf.javascript;

import org.mozilla.javascript.ScriptableObject;

/**
 * A menu item for app.popUpMenuEx: its text (cName), the value returned when it is chosen
 * (cReturn, by default the text), whether it is checked (bMarked) or enabled (bEnabled), and an
 * optional sub-menu (oSubMenu).
 */
public class MenuItem extends ScriptableObject {
	private static final long serialVersionUID = 1L;

	private String cName;
	private String cReturn;
	private boolean bMarked;
	/**
	 * Items are enabled unless a script says otherwise.
	 */
	private boolean bEnabled = true;
	private MenuItem[] oSubMenu;

	public MenuItem() {
	}

	public MenuItem(String name) {
		this.cName = name;
	}

	@Override
	public String getClassName() {
		return "MenuItem"; //$NON-NLS-1$
	}

	public String jsGet_cName() {
		return cName;
	}

	public void jsSet_cName(String name) {
		this.cName = name;
	}

	/** The value returned when the item is chosen; the item text when none was set. */
	public String jsGet_cReturn() {
		// The fallback is evaluated on each read, so a later change to cName also changes the
		// returned value until cReturn is set.
		return cReturn != null ? cReturn : cName;
	}

	public void jsSet_cReturn(String value) {
		// Setting null brings back the fallback to cName.
		this.cReturn = value;
	}

	public Boolean jsGet_bMarked() {
		return Boolean.valueOf(bMarked);
	}

	public void jsSet_bMarked(Boolean marked) {
		// Null counts as unmarked.
		this.bMarked = marked != null && marked.booleanValue();
	}

	public Boolean jsGet_bEnabled() {
		return Boolean.valueOf(bEnabled);
	}

	public void jsSet_bEnabled(Boolean enabled) {
		// Null counts as enabled, matching the default.
		this.bEnabled = enabled == null || enabled.booleanValue();
	}

	/** The sub-menu items, or null when the item has no sub-menu. */
	public MenuItem[] jsGet_oSubMenu() {
		return oSubMenu;
	}

	public void jsSet_oSubMenu(MenuItem[] subMenu) {
		this.oSubMenu = subMenu;
	}
}
