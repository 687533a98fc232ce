/*
 * Empty marker interface that declares no methods.
 */
package com.solvalio.engine.query;

public interface Visitor {

}
