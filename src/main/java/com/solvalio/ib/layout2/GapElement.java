/*
 * Element type extending ElementBase without adding any members.
 */
package com.solvalio.ib.layout2;

public class GapElement extends ElementBase {
}
