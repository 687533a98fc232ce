/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.solvalio.bb.paragraph;

public class Marker {
}
