/*
 * Keeps one child of a container shown at a time, gives it its preferred size, and centers it
 * within the parent's insets and gaps. The shown card is tracked in visibleComponent. The first
 * card added becomes visible and later ones are hidden. showCard switches cards by index, and
 * findCurrent falls back to child 0 when no card is tracked. Size queries return the current
 * card's size plus insets and twice each gap, and the sizing, layout and showCard methods run
 * under the parent's tree lock.
 */
package com.solvalio.viewer.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class CardStackLayout implements LayoutManager, GapProvider {

	private int hgap;

	private int vgap;

	/**
	 * The card treated as shown, or null until a card is added or after the tracked card is
	 * removed; findCurrent then picks child 0 lazily.
	 */
	private Component visibleComponent;

	public CardStackLayout(int hgap, int vgap) {
		this.hgap = hgap;
		this.vgap = vgap;
	}

	@Override
	public int getHgap() {
		return hgap;
	}

	public void setHgap(int hgap) {
		this.hgap = hgap;
	}

	@Override
	public int getVgap() {
		return vgap;
	}

	public void setVgap(int vgap) {
		this.vgap = vgap;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
		addCard(comp, name);
	}

	/**
	 * Only a card added while none is tracked becomes visible and tracked, so the parent starts
	 * with exactly one card showing; the constraints argument is not consulted.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public void addCard(Component comp, Object constraints) {
		if (visibleComponent == null) {
			visibleComponent = comp;
			comp.setVisible(true);
		} else {
			comp.setVisible(false);
		}
	}

	public void clearLayout(Container parent) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		// Dropping the reference lets the next findCurrent choose child 0 again rather than keep
		// pointing at a removed component.
		if (visibleComponent == comp)
			visibleComponent = null;
	}

	@SuppressWarnings("UnusedDeclaration")
	public void showCard(Container parent, int position, boolean isImmediate) {
		synchronized (parent.getTreeLock()) {
			// Immediate mode hides every child, including any made visible outside this layout;
			// otherwise only the previously tracked card is hidden.
			if (isImmediate) {
				for (int compId = 0; compId < parent.getComponentCount(); compId++) {
					parent.getComponent(compId).setVisible(false);
				}
			} else {
				if (visibleComponent != null)
					visibleComponent.setVisible(false);
			}
			// position must be a valid child index or getComponent throws.
			visibleComponent = parent.getComponent(position);
			visibleComponent.setVisible(true);
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			Component current = findCurrent(parent);
			Dimension size = new Dimension(0, 0);
			if (current != null) {
				Dimension preferred = current.getPreferredSize();
				size.width = preferred.width;
				size.height = preferred.height;
			}
			Insets insets = parent.getInsets();
			// Example: a 300x400 card with zero insets and gaps of 10 gives 320x420.
			size.width += insets.left + insets.right + hgap * 2;
			size.height += insets.top + insets.bottom + vgap * 2;
			return size;
		}
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			Component current = findCurrent(parent);
			Dimension size = new Dimension(0, 0);
			if (current != null) {
				Dimension preferred = current.getMinimumSize();
				size.height = preferred.height;
				size.width = preferred.width;
			}
			Insets insets = parent.getInsets();
			size.width += insets.left + insets.right + hgap * 2;
			size.height += insets.top + insets.bottom + vgap * 2;
			return size;
		}
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Component current = findCurrent(parent);
			if (current != null) {
				Insets insets = parent.getInsets();
				// Example: parent 800 wide, card 300 wide, hgap 10, no insets gives x = max(10,
				// 400 - 150) = 250; a card wider than the parent is pinned at the left gap and
				// extends past the right edge.
				Dimension preferred = current.getPreferredSize();
				// Centered, but never closer to the top-left than the gap plus insets; the card
				// is given its preferred size.
				current.setBounds(Math.max(hgap + insets.left, parent.getWidth() / 2 - preferred.width / 2),
						Math.max(vgap + insets.top, parent.getHeight() / 2 - preferred.height / 2),
						preferred.width, preferred.height);
			}
		}
	}

	/**
	 * Returns null for an empty parent and otherwise the tracked card; when none is tracked it
	 * hides children 1 onward and shows and tracks child 0, so a size query can change visibility.
	 */
	private Component findCurrent(Container parent) {
		if (parent.getComponentCount() == 0)
			return null;
		if (visibleComponent != null)
			return visibleComponent;

		// hide all but one
		for (int compId = 1; compId < parent.getComponentCount(); compId++) {
			parent.getComponent(compId).setVisible(false);
		}
		visibleComponent = parent.getComponent(0);
		visibleComponent.setVisible(true);
		return visibleComponent;
	}

	/**
	 * Reads visibility directly rather than the tracked card, returning the first visible child's
	 * index or -1 when none is visible.
	 */
	public int indexOfVisible(Container parent) {
		for (int compId = 0; compId < parent.getComponentCount(); compId++) {
			if (parent.getComponent(compId).isVisible())
				return compId;
		}
		return -1;
	}
}
