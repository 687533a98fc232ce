/*
 * Produces a CheckBoxModel, so callers need not know where its state comes from.
 */
package com.solvalio.bb.b.formfield;

public interface CheckBoxFactory {

    CheckBoxModel create();

}
