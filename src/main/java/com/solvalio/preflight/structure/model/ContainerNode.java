/*
 * Marker subtype of Node2 that GroupAware and TableAware both extend.
 */
package com.solvalio.preflight.structure.model;

public interface ContainerNode extends Node2 {
}
