package com.solvalio.ib.layout2;

/**
 * Element type extending ElementBase without adding any members.
 */
public class PlaceholderElement extends ElementBase {

}
