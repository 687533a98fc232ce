/*
 * Empty class in the stub package, holding no fields or methods.
 */
package com.solvalio.preflight.structure.stub;

public class Placeholder {
}
