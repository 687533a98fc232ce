package com.solvalio.layout2;

/** Marker interface. */
public interface Marker {
	/* No content */
}
