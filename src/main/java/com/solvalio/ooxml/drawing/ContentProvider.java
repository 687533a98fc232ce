/*
 * Exposes one SchemeColor value through a single no-argument getter.
 */
package com.solvalio.ooxml.drawing;

@SuppressWarnings("restriction")
public interface ContentProvider {

	SchemeColor getContent();
}
