/*
 * Declares one visit overload for each field node type, and each node's accept picks its own
 * overload; a new node type needs a new method here, which every implementer must then provide.
 */
package com.solvalio.bb.b.formfield;

import com.solvalio.office.OfficeException;

public interface FieldVisitor {

    void visit(SymbolField f);

    void visit(PlainField f) throws OfficeException;

    void visit(NamedFlagField f);

    void visit(ValueField f);

    void visit(ObjectField f);

    void visit(BreakField f) throws OfficeException;

    void visit(SpacerField f) throws OfficeException;

    void visit(FieldLabel f) throws OfficeException;

    void visit(FieldBlank f);

    void visit(FieldEnd f);

}
