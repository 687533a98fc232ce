/*
 * Contract for an undoable command: execute performs it, undo reverses it, and each command
 * carries a settable name.
 */
package com.solvalio.rb.command;

import com.solvalio.pdf.PDFException;

public interface Annotation {
	public void execute() throws PDFException;
	public void undo() throws PDFException;
	public void setName(String name);
	public String getName();
}
