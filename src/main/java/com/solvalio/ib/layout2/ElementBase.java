/*
 * Empty abstract base type that declares no members.
 */
package com.solvalio.ib.layout2;

public abstract class ElementBase {
}
