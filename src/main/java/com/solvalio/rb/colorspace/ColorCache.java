/*
 * Caches float-array results under float-array keys and evicts the least recently accessed entry;
 * lookup and store are synchronized, so one instance can be shared across threads.
 */
package com.solvalio.rb.colorspace;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class ColorCache {

	private LruMap cache;

	public ColorCache(int capacity) {
		cache = new LruMap(capacity);
	}

	public synchronized float[] lookup(float[] key) {
		return cache.get(new FloatArrayKey(key));
	}

	/**
	 * Both arrays are cloned, so callers may keep reusing their key and value buffers after
	 * storing.
	 */
	public synchronized void store(float[] key, float[] value) {
		cache.put(new FloatArrayKey(key.clone()), value.clone());
	}

	private static class FloatArrayKey {
		float[] values;

		public FloatArrayKey(float[] values) {
			this.values = values;
		}

		@Override
		public boolean equals(Object obj) {
			FloatArrayKey other = (FloatArrayKey) obj;

			return Arrays.equals(values, other.values);
		}

		/**
		 * Uses the same floatToIntBits comparison as Arrays.equals, so equal keys hash alike: NaN
		 * keys match, while 0.0 and -0.0 are distinct keys.
		 */
		@Override
		public int hashCode() {
			int hash = 1;
			for (int i = 0; i < values.length; i++) {
				hash = 31 * hash + Float.floatToIntBits(values[i]);
			}
			return hash;
		}
	}

	private static class LruMap extends LinkedHashMap<FloatArrayKey, float[]> {

		int capacity;

		public LruMap(int capacity) {
			// Access order is enabled, so each get moves its entry to the newest end, and
			// removeEldestEntry drops the entry unused the longest once size reaches capacity.
			super(capacity, 0.75f, true);
			this.capacity = capacity;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<FloatArrayKey, float[]> eldest) {
			return size() >= capacity;
		}
	}
}
