/*
 * Public class with no fields or methods, so its instances carry no state or behavior.
 */
package com.solvalio.sb.writer.xref;

public class EmptyMarker {
}
