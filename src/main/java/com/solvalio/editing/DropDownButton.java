/*
 * Draws a drop arrow at the right edge of the button: a click on the arrow opens the popup menu
 * below the button when the menu has items, and other clicks fire the usual action. Mouse-move
 * tracking keeps overArrow current, and both mouseClicked and fireActionPerformed read it.
 * fireActionPerformed holds back the usual action for arrow clicks while a non-empty menu is set,
 * and with no menu or an empty one mouseClicked fires the action itself.
 */
package com.solvalio.editing;

import com.solvalio.pdf.swing.BaseButton;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

public class DropDownButton extends BaseButton implements MouseListener, MouseMotionListener {
	JPopupMenu popupMenu = null;
	private int arrowOffset = 0;
	/**
	 * Set on each mouse move and cleared when the pointer leaves, so it reflects the last known
	 * position.
	 */
	boolean overArrow = false;

	public DropDownButton() {
		super();
		setIcon(null);
		setVerticalTextPosition(SwingConstants.CENTER);
		setHorizontalTextPosition(SwingConstants.LEFT);
		this.addMouseMotionListener(this);
		this.addMouseListener(this);
		setFocusPainted(false);
	}

	private boolean isOverArrow(int x, int y) {
		// Without an icon, the arrow space is used as the width. Only x is tested.
		int iconWidth = getIcon() != null ? getIcon().getIconWidth() : ComboIconButton.iconSpace;
		// The hot zone is the rightmost icon width, less the right inset, up to the last pixel
		// column; arrowOffset is 0 here, so it does not move the zone.
		if (x >= getWidth() - iconWidth + arrowOffset - getInsets().right && x <= getWidth() - 1) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public void mouseMoved(MouseEvent e) {
		overArrow = isOverArrow((int) e.getPoint().getX(), (int) e.getPoint().getY());
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	
	}

	@Override
	public void mousePressed(MouseEvent e) {
	
	}

	@Override
	public void mouseExited(MouseEvent e) {
		overArrow = false;

	}

	@Override
	public void mouseEntered(MouseEvent e) {
	
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		if (isEnabled()) {
			// An arrow click with no menu items behaves like a normal press.
			if ((popupMenu == null || popupMenu.getComponentCount() == 0) && overArrow) {
				fireAction(new ActionEvent (this, 0, ""));
			} else if (overArrow || e.isPopupTrigger()) {
				popupMenu.setVisible(true);
				popupMenu.show(this, 0, getHeight());
			}
		}
	}
	
	public void fireAction (ActionEvent ae) {
		// Always fires a new event from this button with id 0 and command "ACTION".
		fireActionPerformed(new ActionEvent (this, 0, "ACTION"));
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// The shared arrow image is drawn iconSpace plus one pixel from the right edge and centred
		// vertically, on top of whatever the superclass painted.
		g.drawImage (ColorButton.getArrowImage(), getWidth() - ComboIconButton.iconSpace - 1, (getHeight() - ColorButton.getArrowImage().getHeight()) / 2, null);
	}
	
	public void setPopupMenu (JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}
	
	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}
	
	@Override
	protected void fireActionPerformed (ActionEvent e) {
		// Suppresses the normal action for presses on the arrow while a non-empty menu exists, so
		// the menu opens instead.
		if (popupMenu == null || popupMenu.getComponentCount() == 0 || !overArrow)
			super.fireActionPerformed(e);
	}
}
