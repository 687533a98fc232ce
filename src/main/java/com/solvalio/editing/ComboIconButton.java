/*
 * Icon button with a drop-down arrow; pressing it opens a popup holding a JList of IconItem
 * entries. Hovering moves the list highlight, and pressing or releasing on an entry stores it in
 * selected, fires an action event and redraws the icon. Callers set a value with assignValue,
 * which turns it into an entry through the subclass's toEntry, and read it back with getValue.
 * resetValue clears the value and sets a flag that paints a marker until a value is assigned
 * again. The override icon, if given, is shown only while something is selected, selection display
 * is on and the button is enabled; otherwise the default icon is shown.
 */
package com.solvalio.editing;

import com.solvalio.annotation.ui.AnnotationMerger;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.ui.IconButton;
import com.solvalio.rb.icons.BaseIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.accessibility.Accessible;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Button with a drop-down arrow that opens a popup list of icon items to pick
 * from.
 */
public abstract class ComboIconButton extends IconButton {
	/**
	 * Space reserved at the right of the button for the arrow image.
	 */
	protected static int iconSpace;

	static {
		// Computed once when the class loads: the arrow image's width plus 5 scaled pixels under
		// the cross-platform look and feel, 3 otherwise. For example, scale 1.0 and an 8-pixel
		// arrow give 13 or 11.
		if (UIManager.getLookAndFeel() != null && UIManager.getLookAndFeel().getClass().getName()
				.equals(UIManager.getCrossPlatformLookAndFeelClassName())) {
			iconSpace = (int) (5.0 * PlatformUtils.getUiScale() + ColorButton.getArrowImage().getWidth());
		} else {
			iconSpace = (int) (3.0 * PlatformUtils.getUiScale() + ColorButton.getArrowImage().getWidth());
		}
	}

	/**
	 * When set, the icon is drawn at the top, the caption below it and the arrow at the bottom,
	 * and the size calculations reserve room for both.
	 */
	private String caption = null;
	private BaseIcon defaultIconFactory;
	private BaseIcon overrideIconFactory;
	/**
	 * False keeps the default icon even while a value is selected.
	 */
	private boolean showSelection = true;
	private JList list;
	private JPopupMenu popup;

	/**
	 * This can be an entry that is not in the list, when assignValue found no match.
	 */
	protected IconItem selected;
	protected String toolTip;
	/**
	 * Built from the first rendered cell's insets and then reused for every cell.
	 */
	private Border cellBorder;

	/**
	 * Set when the value was cleared; a marker is painted until a value is
	 * assigned again.
	 */
	private boolean clearPending = false;

	public ComboIconButton(IconItem[] items, BaseIcon defaultIcon) {
		this(items, defaultIcon, null);
	}

	public ComboIconButton(IconItem[] items, BaseIcon defaultIcon, BaseIcon overrideIcon) {
		super(null);
		this.list = new JList(items);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		defaultIconFactory = defaultIcon;
		overrideIconFactory = overrideIcon;
		setupListeners();
	}

	/**
	 * The selection is stored before the event fires, so listeners that call getValue see the new
	 * value.
	 */
	private void choose(IconItem item) {
		selected = item;
		fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
		updateIcon();
	}

	/**
	 * Picks the list item that matches the value. If no list item matches, the
	 * entry made from the value becomes the selection.
	 */
	public void assignValue(Object value) {
		// Cleared first, so a null value leaves nothing selected.
		selected = null;
		list.clearSelection();
		if (value != null) {
			IconItem selectionCandidate = toEntry(value);
			// Match the entry to the value
			ListModel model = list.getModel();
			for (int i = 0; i < model.getSize(); i++) {
				// Matching relies on IconItem.equals; the first equal list entry wins and is
				// highlighted.
				if (model.getElementAt(i).equals(selectionCandidate)) {
					selected = (IconItem) model.getElementAt(i);
					list.setSelectedValue(selected, true);
					break;
				}
			}

			// The value is kept even though the list lacks it, so getValue still returns it;
			// setEnabled shows the default icon for such an entry.
			if (selected == null) {
				selected = selectionCandidate;
			}
		}
		// resetValue sets the flag again after this call, which is why it is cleared here.
		clearPending = false;
		updateIcon();
	}

	protected abstract IconItem toEntry(Object value);

	public void setShowSelection(boolean selection) {
		showSelection = selection;
	}

	private void updateIcon() {
		if (selected != null && showSelection && isEnabled()) {
			// For example, a preferred height of 24 and a margin of 4 give a 20-pixel icon; with a
			// caption, the arrow height and one font line are also subtracted.
			int size = getPreferredSize().height - IconSizes.MARGIN - (caption == null ? 0
					: (ColorButton.getArrowImage().getHeight() + getFontMetrics(getFont()).getHeight()));
			setIcon((overrideIconFactory != null ? overrideIconFactory : defaultIconFactory).withSize(size));
		} else {
			int size = getPreferredSize().height - IconSizes.MARGIN - (caption == null ? 0
					: (ColorButton.getArrowImage().getHeight() + getFontMetrics(getFont()).getHeight()));
			setIcon(defaultIconFactory.withSize(size));
		}
		repaint();
	}

	public Object getValue() {
		return selected == null ? null : selected.getValue();
	}

	private void setupListeners() {
		// The same two listeners serve the button and the list and tell them apart by the event
		// source.
		addMouseListener(clickListener);
		addMouseMotionListener(hoverListener);
		list.addMouseMotionListener(hoverListener);
		list.addMouseListener(clickListener);
		DefaultListCellRenderer rend = new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				JLabel comp = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				comp.setIconTextGap(10);
				if (cellBorder == null) {
					cellBorder = createCellBorder(comp);
				}
				comp.setBorder(cellBorder);
				IconItem item = (IconItem) value;
				comp.setIcon(item.getIcon());
				comp.setText(item.getLabel());
				return comp;
			}
		};
		list.setCellRenderer(rend);
	}

	/**
	 * Creates the border to use around the cell in the popup menu.
	 */
	private Border createCellBorder(JLabel comp) {
		// Uses 1 at the top and bottom when the label has no border insets; left and right use the
		// margin, plus one pixel under Nimbus.
		int top = 1, bottom = 1;
		if (comp.getBorder() != null) {
			Insets ins = comp.getBorder().getBorderInsets(comp);
			if (ins != null) {
				top = ins.top;
				bottom = ins.bottom;
			}
		}
		int leftRight = IconSizes.MARGIN;
		if (UIManager.getLookAndFeel().getName().toLowerCase().indexOf("nimbus") >= 0) {
			leftRight++;
		}

		return BorderFactory.createEmptyBorder(top, leftRight, bottom, leftRight);
	}

	@Override
	public void paint(Graphics g) {
		if (caption != null) {
			BaseIcon icon = (BaseIcon) getIcon();
			// Centers the icon horizontally before the button paints it; the caption then sits
			// just above the arrow at the bottom edge.
			icon.setOffset((getWidth() - icon.getIconHeight()) / 2, IconSizes.MARGIN / 2);
			super.paint(g);
			g.setColor(UIManager.getColor("Label.foreground"));
			g.drawString(caption,
					(getWidth() - g.getFontMetrics().stringWidth(caption)) / 2, getHeight() - IconSizes.MARGIN / 2 - (ColorButton.getArrowImage().getHeight()) - g.getFontMetrics().getDescent());
			g.drawImage(ColorButton.getArrowImage(), (getWidth() - ColorButton.getArrowImage().getWidth()) / 2,
					getHeight() - IconSizes.MARGIN / 2 - ColorButton.getArrowImage().getHeight(), null);
		} else {
			super.paint(g);

			// Draw the arrow at the right edge
			g.drawImage(ColorButton.getArrowImage(), getWidth() - iconSpace - 1, (getHeight() - ColorButton.getArrowImage().getHeight()) / 2,
					null);
		}
		// Drawn last, so the marker appears over the icon and the arrow.
		if (clearPending) {
			AnnotationMerger.drawMultipleMarker(g);
		}
	}

	public void resetValue() {
		assignValue(null);
		// Set after assignValue, because assignValue clears this flag.
		clearPending = true;
	}

	/**
	 * Built on first use; it takes the border of a JComboBox popup, so it looks like a combo box
	 * list under the current look and feel, and pack sizes it to the list.
	 */
	private JPopupMenu getPopup() {
		if (popup == null) {
			popup = new JPopupMenu();
			popup.setLayout(new BorderLayout());
			popup.add(list);

			JComboBox combo = new JComboBox();
			Accessible acc = combo.getUI().getAccessibleChild(combo, 0);
			if (acc instanceof JPopupMenu) {
				JPopupMenu popupMenu = (JPopupMenu) acc;
				Border currentBorder = popupMenu.getBorder();
				if (currentBorder != null) {
					popup.setBorder(currentBorder);
				}
			}
			popup.pack();
		}
		return popup;
	}

	/**
	 * Mouse motion listener that detects changes to the mouse position that
	 * would cause a list's selected index to change.
	 */
	private MouseMotionListener hoverListener = new MouseMotionListener() {
		@Override
		public void mouseDragged(MouseEvent e) {
			updateSelection(e);
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			updateSelection(e);
		}

		private void updateSelection(MouseEvent e) {
			if (!isEnabled()) {
				return;
			}
			// A press on the button followed by a drag into the popup keeps sending events to the
			// button, so they are converted to list coordinates.
			if (e.getSource() == ComboIconButton.this) {
				e = SwingUtilities.convertMouseEvent(ComboIconButton.this, e, list);
			}
			// Only points inside the list move the highlight; locationToIndex returns -1 for an
			// empty list, and that case is skipped.
			if (e.getX() >= 0 && e.getX() < list.getWidth() && e.getY() >= 0 && e.getY() < list.getHeight()) {
				int hoverIndex = list.getUI().locationToIndex(list, e.getPoint());
				if (hoverIndex >= 0) {
					list.setSelectedIndex(hoverIndex);
				}
			}
		}
	};

	/**
	 * Mouse listener that opens and closes the popup and picks the list item
	 * clicked with the left mouse button.
	 */
	private MouseListener clickListener = new MouseListener() {
		@Override
		public void mouseReleased(MouseEvent e) {
			if (!isEnabled()) {
				return;
			}
			if (e.getButton() != MouseEvent.BUTTON1 ||
					(e.getSource() != list && e.getSource() != ComboIconButton.this)) {
				return;
			}
			if (e.getSource() == ComboIconButton.this) {
				e = SwingUtilities.convertMouseEvent(ComboIconButton.this, e, list);
				// A negative y in list coordinates means the release happened over the button, for
				// example right after the press that opened the popup, so the popup stays open.
				if (e.getY() < 0) {
					// Released above the list
					return;
				}
			}
			// A release over an entry chooses it; a release elsewhere below or beside the list
			// only closes the popup.
			if (e.getX() >= 0 && e.getX() < list.getWidth() && e.getY() >= 0 && e.getY() < list.getHeight()) {
				int selected = list.getUI().locationToIndex(list, e.getPoint());
				IconItem item = (IconItem) list.getModel().getElementAt(selected);
				choose(item);
			}
			getPopup().setVisible(false);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			if (!isEnabled()) {
				return;
			}
			if (e.getButton() != MouseEvent.BUTTON1) {
				return;
			}
			if (e.getSource() == ComboIconButton.this) {
				// Each press on the button toggles the popup and highlights the current selection
				// when it opens.
				if (!getPopup().isVisible()) {
					getPopup().show(ComboIconButton.this, 0, getHeight());
					if (selected != null) {
						list.setSelectedValue(selected, true);
					}
				} else {
					getPopup().setVisible(false);
				}
			} else if (e.getSource() == list) {
				// A press inside the list chooses the entry at once and closes the popup, so the
				// later release finds it already hidden.
				int selected = list.getUI().locationToIndex(list, e.getPoint());
				IconItem item = (IconItem) list.getModel().getElementAt(selected);
				choose(item);
				getPopup().setVisible(false);
			}
		}

		@Override
		public void mouseExited(MouseEvent e) {
			// Leaving the button or the list removes the hover highlight.
			list.clearSelection();
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseClicked(MouseEvent e) {
		}

	};

	@Override
	protected void fireActionPerformed(ActionEvent event) {
		// Only events whose source is this button reach the listeners.
		if (event.getSource() == this) {
			super.fireActionPerformed(event);
		}
	}

	/**
	 * Updates the icon for the new state; disabling also clears the selection.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// The override icon is used only for a selected entry that is in the list; for example, a
		// value that assignValue could not match gets the default icon.
		if (selected != null && containsItem(selected) && enabled) {
			int size = getPreferredSize().height - IconSizes.MARGIN - ((caption == null) ? 0
					: ColorButton.getArrowImage().getHeight() + getFontMetrics(getFont()).getHeight());
			setIcon((overrideIconFactory != null ? overrideIconFactory : defaultIconFactory).withSize(size));
		} else {
			// Only disabling drops the selection and the clear marker; enabling keeps both.
			if (enabled == false) {
				selected = null;
				clearPending = false;
			}
			int size = getPreferredSize().height - IconSizes.MARGIN - ((caption == null) ? 0
					: ColorButton.getArrowImage().getHeight() + getFontMetrics(getFont()).getHeight());
			setIcon(defaultIconFactory.withSize(size));
		}

		super.setEnabled(enabled);

		repaint();
	}

	/**
	 * Determine if this button's model contains the item passed in.
	 */
	private boolean containsItem(IconItem item) {
		ListModel model = list.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			if (item.equals(model.getElementAt(i))) {
				return true;
			}
		}
		return false;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/*
	 * Adds room for the arrow image (and the caption, if any) to the size
	 * passed on to the super method, then reassigns the current value so the
	 * icon is resized.
	 * 
	 * @see com.solvalio.pdf.ui.IconButton#setButtonSize(java.awt.Dimension)
	 */
	@Override
	public void setButtonSize(Dimension buttonSize) {
		// For example, a 24x24 size with a 40-pixel caption, a 14-pixel font line and a 5-pixel
		// arrow becomes 40x43.
		if (caption != null) {
			Dimension captionSize = new Dimension(
					Math.max(buttonSize.width, getFontMetrics(getFont()).stringWidth(caption)),
					(buttonSize.height + getFontMetrics(getFont()).getHeight()
							+ ColorButton.getArrowImage().getHeight()));
			buttonSize = captionSize;
		}
		// With a caption the arrow sits below the text, so its width is taken back out of the
		// extra right space.
		super.setButtonSize(new Dimension(buttonSize.width + iconSpace - (caption == null ? 0 : ColorButton.getArrowImage().getWidth()),
				buttonSize.height));
		// Assigning the current value again sizes the icon for the new height; assignValue clears
		// the flag, so it is saved and restored around the call.
		boolean oldClearVal = clearPending;
		if (selected != null) {
			assignValue(selected.getValue());
		} else {
			assignValue(null);
		}
		clearPending = oldClearVal;
	}

	/**
	 * Stores the tooltip shown while nothing is selected.
	 */
	@Override
	public void setToolTipText(String toolTipText) {
		super.setToolTipText(toolTipText);
		toolTip = toolTipText;
	}

	@Override
	public String getToolTipText() {
		// An entry's label replaces the stored tooltip while a value is selected.
		return selected == null ? toolTip : selected.getLabel();
	}

}
