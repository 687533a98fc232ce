/*
 * Maps Integer keys to Integer values with a bound on entry count, evicting the least recently
 * used entry once a put pushes the size past capacity.
 */
package com.solvalio.rb.colorspace;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruIntCache {
	private int capacity;
	private LinkedHashMap<Integer, Integer> cache;

	public LruIntCache(int capacity) {
		this.capacity = capacity;

		// access-ordered map that drops the least recently used entry once over capacity
		cache = new LinkedHashMap<Integer, Integer>(capacity, .75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<Integer, Integer> eldest) {
				if (size() > LruIntCache.this.capacity)
					return true;
				return false;
			}
		};
	}

	protected boolean isFull(Map.Entry<Integer, Integer> eldest) {
		if (cache.size() >= capacity)
			return true;
		return false;
	}

	/**
	 * Synchronized because an access-ordered LinkedHashMap reorders entries on get, so reads also
	 * change the map. With capacity 2, put 1, put 2, get 1, put 3 evicts 2.
	 */
	public synchronized Integer get(Integer index) {
		return cache.get(index);
	}

	public synchronized void put(Integer index, Integer value) {
		cache.put(index, value);
	}

	public int size() {
		return cache.size();
	}
}
