/*
 * Empty root interface shared by the node types here, so they can be held under one type.
 */
package com.solvalio.bb.text.node;

public interface Marker {

}
