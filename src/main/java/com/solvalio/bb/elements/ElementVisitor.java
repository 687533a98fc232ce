package com.solvalio.bb.elements;

import com.solvalio.bb.text.node.Marker;
import com.solvalio.ib.layout2.LayoutItem;

/**
 * Combines layout item and marker behaviour into one type.
 */
public interface ElementVisitor extends LayoutItem, Marker {

}
