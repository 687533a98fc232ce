package com.solvalio.pdf.io;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A cache of values made from objects. Keys are held weakly and values softly, so
 * entries go when their key is no longer used or memory runs short.
 */
public class ObjectCacheEntry<K, V> {
	private final Map<K, SoftReference<V>> map = new WeakHashMap<K, SoftReference<V>>();

	/** The value cached for key, or null. */
	public synchronized V get(K key) {
		SoftReference<V> ref = map.get(key);
		if (ref == null)
			return null;
		V v = ref.get();
		// The value was reclaimed; the dead entry is removed so it is not looked up again.
		if (v == null)
			map.remove(key);
		return v;
	}

	public synchronized void put(K key, V value) {
		// Putting null removes the entry.
		if (value == null)
			map.remove(key);
		else
			map.put(key, new SoftReference<V>(value));
	}

	public synchronized void remove(K key) {
		map.remove(key);
	}

	public synchronized void clear() {
		map.clear();
	}
}
