/*
 * Combines several overlays into one: collectItems concatenates every child's boxes into a fresh
 * list in list order, and paint draws every child onto the same Graphics2D in that same order.
 */
package com.solvalio.paging;

import com.solvalio.layout2.LayoutBox;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * For overlays that expand to more than one Overlay.
 *
 */
public class OverlayGroup implements Overlay {

	private List<Overlay> overlays = new ArrayList<Overlay>();

	@Override
	public List<LayoutBox> collectItems() {
		List<LayoutBox> boxes = new ArrayList<LayoutBox>();
		for (Overlay overlay : overlays) {
			boxes.addAll(overlay.collectItems());
		}
		return boxes;
	}

	@Override
	public void paint(Graphics2D g) {
		for (Overlay overlay : overlays) {
			overlay.paint(g);
		}
	}

}
