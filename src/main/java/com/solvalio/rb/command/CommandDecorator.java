/*
 * Forwards every call to the wrapped command, including naming, so subclasses override only the
 * operations they change; setName renames the delegate itself.
 */
package com.solvalio.rb.command;

import com.solvalio.pdf.PDFException;

public abstract class CommandDecorator implements Annotation {
	private Annotation delegate;
	
	public CommandDecorator(Annotation delegate){
		this.delegate = delegate;
	}
	
	
	@Override
	public void execute() throws PDFException {
		this.delegate.execute();
	}

	@Override
	public void undo() throws PDFException {
		this.delegate.undo();
	}


	@Override
	public void setName(String name) {
		this.delegate.setName(name);
	}


	@Override
	public String getName() {
		return this.delegate.getName();
	}
}
