/*
 * Builds the context menu for page content on top of the PageContextMenu class from the rb.menus
 * package. getPopupMenu creates the popup once, placing entries inherited from that class among
 * text-markup, link, table, search and drawing entries defined here. Each entry here is created by
 * a getter that caches it in a field. The class writes into the inherited popupMenu field and
 * reads the inherited enabled flag, so superclass state decides both whether the menu is already
 * built and whether it shows.
 */
package com.solvalio.contextmenu;

import com.solvalio.editing.NamedMenuItem;
import com.solvalio.icons.GoogleIcon;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.annotation.CommentItem;
import com.solvalio.pdf.io.DesktopUtil;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.MacPopupMenuListener;
import com.solvalio.rb.icons.BarIcon;
import com.solvalio.rb.icons.CheckBadgeIcon;
import com.solvalio.rb.icons.ChevronIcon2;
import com.solvalio.rb.icons.ClipboardIcon;
import com.solvalio.rb.icons.ComponentIcon;
import com.solvalio.rb.icons.GlobeIcon;
import com.solvalio.rb.icons.PenPlusIcon;
import com.solvalio.rb.icons.SquareIcon;
import com.solvalio.rb.icons.PaletteIcon;
import com.solvalio.rb.icons.SwatchIcon;
import com.solvalio.viewer.icons.TableIcon;
import com.solvalio.rb.icons.WavyIcon;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class ContentPopupMenu extends com.solvalio.rb.menus.PageContextMenu {
	/**
	 * Each field stays null until its getter first runs; after that the getter returns that same
	 * instance.
	 */
	private JMenuItem editItem, formItem, cropItem, bookmarkItem, replaceTextItem, insertTextItem, createLinkItem, extractCsvItem, copyTableItem, pasteItem, stickyNoteItem, pencilItem,
			redactionItem, searchGoogleItem;

	/**
	 * These are four distinct separators because one Swing component can sit in only one place in
	 * a container.
	 */
	private JSeparator lowerSeparator, topSeparator, midSeparator, bottomSeparator;

	/**
	 * Create menu
	 */
	@Override
	public JPopupMenu getPopupMenu() {
		// The inherited popupMenu field is the "already built" marker. If the superclass assigned
		// it first, this method returns that menu unchanged and adds none of the entries below.
		if (popupMenu == null) {
			popupMenu = new JPopupMenu() {
				@Override
				public void show(Component invoker, int x, int y) {
					// This is the same gate as in the other menus: when the inherited enabled flag
					// is false, the call returns without showing anything.
					if (enabled) {
						super.show(invoker, x, y);
					}
				}
			};

			if (DesktopUtil.isMac()) {
				popupMenu.addPopupMenuListener(new MacPopupMenuListener());
			}

			// Copy, open link, drag scroll, select text, zoom and the copy and open link separators come
			// from the superclass getters; the shared items keep their place between the ones
			// built here.
			popupMenu.add(getCopyItem());
			// getPasteItem is the cached item defined in this class. It is a separate instance
			// from any paste item in other menus, because one menu item can belong to only one
			// menu.
			popupMenu.add(getPasteItem());
			popupMenu.add(getCopySeparator());
			popupMenu.add(getEditItem());
			popupMenu.add(getFormItem());
			popupMenu.add(getCropItem());
			popupMenu.add(getBookmarkItem());
			popupMenu.add(getReplaceTextItem());
			popupMenu.add(getInsertTextItem());
			popupMenu.add(getRedactionItem());
			// The separators split the display into groups: markup tools, link actions, table
			// actions, web search, drawing tools and view tools.
			popupMenu.add(getTopSeparator());
			popupMenu.add(getCreateLinkItem());
			popupMenu.add(getOpenLinkItem());
			popupMenu.add(getOpenLinkSeparator());
			popupMenu.add(getExtractCsvItem());
			popupMenu.add(getCopyTableItem());
			popupMenu.add(getMidSeparator());
			popupMenu.add(getSearchGoogleItem());
			popupMenu.add(getBottomSeparator());
			popupMenu.add(getStickyNoteItem());
			popupMenu.add(getPencilItem());
			popupMenu.add(getLowerSeparator());
			popupMenu.add(getDragScrollItem());
			popupMenu.add(getSelectTextItem());
			popupMenu.add(getZoomToolItem());
		}

		return popupMenu;
	}

	public JMenuItem getEditItem() {
		if (editItem == null) {
			// The label is CommentItem.highlightLabel, used as it is with no translator lookup
			// here. The next three items take their labels from CommentItem in the same way.
			editItem = new NamedMenuItem(CommentItem.highlightLabel, new SquareIcon(IconSizes.icon(16)));
		}
		return editItem;
	}

	public JMenuItem getFormItem() {
		if (formItem == null) {
			formItem = new NamedMenuItem(CommentItem.underlineLabel, new SwatchIcon(IconSizes.icon(16)));
		}
		return formItem;
	}

	public JMenuItem getCropItem() {
		if (cropItem == null) {
			cropItem = new NamedMenuItem(CommentItem.strikeOutLabel, new BarIcon(IconSizes.icon(16)));
		}
		return cropItem;
	}

	public JMenuItem getBookmarkItem() {
		if (bookmarkItem == null) {
			bookmarkItem = new NamedMenuItem(CommentItem.squigglyLabel, new WavyIcon(IconSizes.icon(16)));
		}
		return bookmarkItem;
	}

	public JMenuItem getReplaceTextItem() {
		if (replaceTextItem == null) {
			replaceTextItem = new NamedMenuItem(NoteLabels.translator.translate("ReplaceText"), new CheckBadgeIcon(IconSizes.icon(16)));
		}
		return replaceTextItem;
	}

	public JMenuItem getInsertTextItem() {
		if (insertTextItem == null) {
			insertTextItem = new NamedMenuItem(Messages.translator.translate("InsertText"), new ChevronIcon2(IconSizes.icon(16)));
		}
		return insertTextItem;
	}

	public JMenuItem getRedactionItem() {
		if (redactionItem == null) {
			redactionItem = new NamedMenuItem(NoteLabels.translator.translate("MarkForRedaction"), new ComponentIcon(IconSizes.icon(16)));
		}
		return redactionItem;
	}

	public JMenuItem getCreateLinkItem() {
		if (createLinkItem == null) {
			createLinkItem = new NamedMenuItem(NoteLabels.translator.translate("Createlink"), new GlobeIcon(IconSizes.icon(16)));
		}
		return createLinkItem;
	}

	public JMenuItem getExtractCsvItem() {
		if (extractCsvItem == null) {
			// Each call that creates the item builds its own TableIcon. getCopyTableItem uses the
			// same arguments, so the two entries carry identical icons.
			extractCsvItem = new NamedMenuItem(NoteLabels.translator.translate("ExtractCsv"), new TableIcon(IconSizes.icon(16), 1));
		}
		return extractCsvItem;
	}

	public JMenuItem getCopyTableItem() {
		if (copyTableItem == null) {
			copyTableItem = new NamedMenuItem(NoteLabels.translator.translate("CopyTable"), new TableIcon(IconSizes.icon(16), 1));
		}
		return copyTableItem;
	}

	public JSeparator getTopSeparator() {
		if (topSeparator == null) {
			topSeparator = new JPopupMenu.Separator();
		}
		return topSeparator;
	}

	public JSeparator getMidSeparator() {
		if (midSeparator == null) {
			midSeparator = new JPopupMenu.Separator();
		}
		return midSeparator;
	}

	public JMenuItem getStickyNoteItem() {
		if (stickyNoteItem == null) {
			stickyNoteItem = new NamedMenuItem(Messages.translator.translate("StickyNote"), new PaletteIcon(IconSizes.icon(16)));
		}
		return stickyNoteItem;
	}

	public JMenuItem getPencilItem() {
		if (pencilItem == null) {
			pencilItem = new NamedMenuItem(Messages.translator.translate("Pencil"), new PenPlusIcon(IconSizes.icon(16)));
		}
		return pencilItem;
	}

	public JSeparator getLowerSeparator() {
		if (lowerSeparator == null) {
			lowerSeparator = new JPopupMenu.Separator();
		}
		return lowerSeparator;
	}

	public JMenuItem getPasteItem() {
		if (pasteItem == null) {
			pasteItem = new NamedMenuItem(Messages.translator.translate("Paste"), new ClipboardIcon(IconSizes.icon(16)));
			pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		return pasteItem;
	}

	/**
	 * Unlike the cached getters, this returns a new separator on every call.
	 */
	public JSeparator createSeparator() {
		return new JPopupMenu.Separator();
	}

	public JMenuItem getSearchGoogleItem() {
		if (searchGoogleItem == null) {
			searchGoogleItem = new NamedMenuItem(NoteLabels.translator.translate("SearchGoogle"), new GoogleIcon(IconSizes.icon(16)));
		}
		return searchGoogleItem;
	}

	public JSeparator getBottomSeparator() {
		if (bottomSeparator == null) {
			bottomSeparator = new JPopupMenu.Separator();
		}
		return bottomSeparator;
	}
}
