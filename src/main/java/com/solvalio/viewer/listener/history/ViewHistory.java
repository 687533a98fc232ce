package com.solvalio.viewer.listener.history;

import java.util.ArrayList;
import java.util.List;

import com.solvalio.viewer.listener.NavigationHistory;

/**
 * Keeps up to 50 locations with index pointing at the current one, -1 when empty. Here "back"
 * moves toward higher indexes and "forward" toward lower ones.
 */
public class ViewHistory implements NavigationHistory {
	private List<PageLocation> entries = new ArrayList<PageLocation>();
	private int index = -1;

	public boolean hasBack() {
		if (entries.size() > index + 1){
			return true;
		}
		return false;
	}

	public boolean hasForward() {
		if (index > 0){
			return true;	
		}
		return false;
	}

	/**
	 * @return the forward location state.
	 * Can be null
	 */
	public PageLocation goForward() {
		if (!hasBack()){
			return null;
		}
		index++;
		return entries.get(index);
	}

	public PageLocation goBack() {
		if (!hasForward()){
			return null;
		}
		index--;
		return entries.get(index);
	}

	public PageLocation getCurrent() {
		if (index < entries.size() && index > -1){
			return entries.get(index);
		}
		return null;
	}

	/**
	 * This action will clear any forward locations
	 * @param state
	 * state will become the "CURRENT"
	 * @return whether the state was added to the history list
	 */
	public boolean addEntry(PageLocation state) {
		if (state == null)
			return false;

		// Entries after the current one are discarded before the new one is appended and becomes
		// current.
		clearForward();
		index++;
		entries.add(state);
		// keep at most 50 entries, dropping the oldest
		if (entries.size() > 50){
			entries.remove(0);
			index--;
		}
		return true;
	}

	public void clearForward() {
		if (index + 1 < entries.size()){
			// subList is a view on the earlier list, which stays referenced through it.
			entries = entries.subList(0, index + 1);
		}
	}
	
	/**
	 * @return The internal index of the "CURRENT" state.
	 * This index ranges between -1 and entries.size()-1.
	 * If the entries are empty, the index is -1.
	 */
	int getIndex() {
		return index;
	}
	
	List<PageLocation> getEntries() {
		return entries;
	}

	/**
	 * Expects a valid current entry; with index -1 remove throws.
	 */
	public void removeCurrent() {
		entries.remove(index);
		index--;
	}
	
	/**
	 * Drops the current entry when it matches the one at index-1 in page, x and y; scale and zoom
	 * are ignored.
	 */
	public void removeDuplicateCurrent() {
		if (hasForward()){
			PageLocation currentLocation = getCurrent();
			PageLocation forwardLocation = entries.get(index-1);
			if (currentLocation.y == forwardLocation.y && currentLocation.x == forwardLocation.x && currentLocation.pageIndex == forwardLocation.pageIndex){
				// duplicate, remove the current.
				removeCurrent();
			}
		}
	}

}
