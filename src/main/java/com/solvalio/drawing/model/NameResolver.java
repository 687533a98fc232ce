/*
 * Maps a key string to a resolved name.
 */
package com.solvalio.drawing.model;

public interface NameResolver {

	String resolveName(String key);
}
