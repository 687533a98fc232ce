/*
 * Reports the drawn size of a check box and whether it appears ticked.
 */
package com.solvalio.bb.b.formfield;

public interface CheckBoxModel {

    float getSize();
    
    boolean isChecked();

}
