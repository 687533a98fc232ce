package com.solvalio.rb.panels;

import com.solvalio.rb.menus.AttachmentPopupMenu;

/**
 * Panel contract that also exposes an AttachmentPopupMenu through getPopupMenu.
 */
public interface AttachmentHost extends PanelBase {
	AttachmentPopupMenu getPopupMenu();
}
