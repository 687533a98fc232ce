/*
 * Carries data shared across a layout run: the pages produced so far, the section settings, and
 * node states keyed by predicate. getState hands out clones, so callers can't change a stored node
 * through it. saveStates and restoreStates take and bring back a snapshot of the whole map,
 * cloning in both directions, so a trial layout can be undone.
 */
package com.solvalio.layout2;

import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout3.Node2;
import com.solvalio.layout.SectionContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutState {

	List<Page> pages = new ArrayList<Page>();

	private SectionContainer settings;

	private Map<ItemPredicate, Node2> states = new HashMap<ItemPredicate, Node2>();

	private Map<ItemPredicate, Node2> savedStates = new HashMap<ItemPredicate, Node2>();

	public LayoutState(SectionContainer settings) {
		this.settings = settings;
	}

	public void addPage(Page newPage) {
		pages.add(newPage);

	}

	public List<Page> getPages() {
		return pages;
	}

	public Node2 getState(ItemPredicate key) {
		Node2 result = states.get(key);
		if (result != null) {
			return result.clone();
		}
		return null;
	}

	public void putState(ItemPredicate key, Node2 value) {
		states.put(key, value);
	}

	public void removeFinished() {
		// Keys are copied into an array first, so removing entries while looping does not break
		// iteration.
		for (ItemPredicate key : states.keySet().toArray(new ItemPredicate[0])) {
			if (states.get(key).isExhausted()) {
				states.remove(key);
			}
		}
	}

	public SectionContainer getSettings() {
		return settings;
	}

	/**
	 * Restores copies of the states stored by saveStates.
	 */
	public void restoreStates() {
		// Clearing first drops states added after the last save.
		states.clear();
		for (ItemPredicate k: savedStates.keySet()) {
			states.put(k, savedStates.get(k).clone());
		}
	}
	
	public void saveStates() {
		savedStates.clear();
		for (ItemPredicate k: states.keySet()) {
			savedStates.put(k, states.get(k).clone());
		}
	}
}
