/*
 * Yields a value of type T each time get is called.
 */
package com.solvalio.layout2;

public interface Supplier<T> {

	T get();
}
