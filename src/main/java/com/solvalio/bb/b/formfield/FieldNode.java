/*
 * Common contract for field nodes: each one can act on a text frame or dispatch itself to a
 * visitor.
 */
package com.solvalio.bb.b.formfield;

import com.solvalio.bb.text.TextFrame;
import com.solvalio.office.OfficeException;

public interface FieldNode {

    void accept(TextFrame textFrame) throws OfficeException;

    void accept(FieldVisitor visitor) throws OfficeException;

}
