package com.solvalio.pdf.io;

import java.util.HashMap;

/**
 * A map from int keys to int values, such as character codes to glyph indexes; a key that was
 * never put gives 0.
 */
public class IntMap {
	private final HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

	public void put(int key, int value) {
		map.put(Integer.valueOf(key), Integer.valueOf(value));
	}

	/**
	 * A key put with 0 and a missing key both give 0; use containsKey to tell them apart.
	 */
	public int get(int key) {
		Integer v = map.get(Integer.valueOf(key));
		return v == null ? 0 : v.intValue();
	}

	public boolean containsKey(int key) {
		return map.containsKey(Integer.valueOf(key));
	}

	public int size() {
		return map.size();
	}
}
