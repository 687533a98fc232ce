/*
 * Abstract base type with no members or behaviour.
 */
package com.solvalio.kb.format.util.base;

public abstract class AbstractFormatBase {

}
