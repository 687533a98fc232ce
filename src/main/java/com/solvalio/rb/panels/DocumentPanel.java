/*
 * Panel contract that also exposes a DetailsPopupMenu through getDocumentView.
 */
package com.solvalio.rb.panels;

import com.solvalio.rb.menus.DetailsPopupMenu;

public interface DocumentPanel extends PanelBase {

	DetailsPopupMenu getDocumentView();
}
