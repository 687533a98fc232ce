/*
 * A toolbar button that opens a drop-down popup of export actions when clicked. The constructor
 * wires the button's own click to show the popup, and the popup and its items are built on first
 * request. The items carry action commands but get no listeners here, so whoever holds the button
 * attaches listeners through the item getters and tells the items apart by command. The fullExport
 * flag chooses the item labels and whether the print item appears.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.io.IconLoader;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.HoverButton;
import com.solvalio.rb.icons.TransferIcon;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ExportMenuButton extends HoverButton {
  public static String EXPORT_MENU_COMMAND = "export menu";
  public static String EXPORT_TEXT_COMMAND = "export text";
  public static String EXPORT_XML_COMMAND = "export xml";
  public static String PRINT_COMMAND = "print";
  protected JPopupMenu popupMenu;
  private JMenuItem exportTextItem;
  private JMenuItem exportXmlItem;
  private JMenuItem printItem;
  /**
   * Read only when the items and the popup are first built, so changing it later leaves existing
   * items as they are.
   */
  protected boolean fullExport = true;
  
  public ExportMenuButton(Dimension size, boolean fullExport) {
    super(size);
    this.fullExport = fullExport;
    setToolTipText(Messages.bundle.getString("Export"));
    setIcon(new TransferIcon(IconLoader.scaledIconSize(16), 1));
    setActionCommand(EXPORT_MENU_COMMAND);
    addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Places the popup's top-left corner at the button's bottom-left corner, just below the
        // button.
        getPopupMenu().show(ExportMenuButton.this, 0, getHeight());
      }
    });
  }

  public JPopupMenu getPopupMenu() {
    if (popupMenu == null) {
      popupMenu = new JPopupMenu();
      popupMenu.add(getExportTextItem());
      popupMenu.add(getExportXmlItem());
      // The print item exists only in full-export mode; in reduced mode the menu holds just the
      // text and XML items.
      if (fullExport) {
        popupMenu.add(getPrintItem());
      }
    }
    return popupMenu;
  }

  /**
   * @return the exportTextItem
   */
  public JMenuItem getExportTextItem() {
    if (exportTextItem == null) {
      // With fullExport false, the label is built from the Comments bundle entry followed by the
      // Text entry in parentheses.
      exportTextItem = new JMenuItem(fullExport ? Messages.bundle.getString("ExportText") : Messages.bundle.getString("Comments") + " (" + Messages.bundle.getString("Text") + ")");
      exportTextItem.setActionCommand(EXPORT_TEXT_COMMAND);
    }
    return exportTextItem;
  }

  /**
   * @return the exportXmlItem
   */
  public JMenuItem getExportXmlItem() {
    if (exportXmlItem == null) {
      // The reduced-mode label reuses the Comments entry with a literal XML suffix in parentheses.
      exportXmlItem = new JMenuItem(fullExport ? Messages.bundle.getString("ExportXML") : Messages.bundle.getString("Comments") + " (XML)");
      exportXmlItem.setActionCommand(EXPORT_XML_COMMAND);
    }
    return exportXmlItem;
  }

  /**
   * @return the printItem
   */
  public JMenuItem getPrintItem() {
    if (printItem == null) {
      printItem = new JMenuItem(Messages.bundle.getString("Print"));
      printItem.setActionCommand(PRINT_COMMAND);
    }
    return printItem;
  }
}
