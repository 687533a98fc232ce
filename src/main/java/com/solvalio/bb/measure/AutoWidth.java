/*
 * Memberless table width for the auto type, returned by the factory.
 */
package com.solvalio.bb.measure;

public class AutoWidth implements TableWidth {
}
