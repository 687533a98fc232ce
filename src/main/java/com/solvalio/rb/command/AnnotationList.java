package com.solvalio.rb.command;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ProgressDialog;

import java.util.Vector;

/**
 * Runs its commands as one unit, in list order, and undoes them in reverse order.
 */
public class AnnotationList extends AbstractCommand {
	/**
	 * List of commands.
	 */
	protected Vector<Annotation> commands;
	
	/**
	 * Optional progress listener.
	 */
	private ProgressDialog progressListener = null;
	/**
	 * Base used to compute progress
	 */
	private int progressBase = 0;
		
	/**
	 * Create a new undoable list of commands (which execute in their provided order)
	 * @param commands
	 */
	public AnnotationList(Vector<Annotation> commands){
		// Stores the caller's vector itself, so later changes to that vector change what runs.
		this.commands = commands;
	}

	/**
	 * Creates a new undoable list of commands (which execute in their provided order),
	 * reporting progress to the given listener, starting at progressBase.
	 * @param commands
	 * @param progressListener
	 * @param progressBase
	 */
	public AnnotationList(Vector<Annotation> commands, ProgressDialog progressListener, int progressBase){
		this.commands = commands;
		this.progressListener = progressListener;
		this.progressBase = progressBase;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.rb.command.Annotation#execute()
	 */
	@Override
	public void execute() throws PDFException {
		//loop over all the commands and execute each of them
		for(int i = 0; i < commands.size(); i++){
			// Progress is reported before each command runs and steps by 100/size: 4 commands from
			// base 0 report 25, 50, 75, 100.
			if (progressListener != null)
				progressListener.setProgress(progressBase + (i + 1) * 100 / commands.size());
			commands.get(i).execute();
		}
		
		// The listener is dropped after a full run, so a second execute reports no progress; if a
		// command throws, it is kept.
		progressListener = null;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.rb.command.Annotation#undo()
	 */
	@Override
	public void undo() throws PDFException {
		//undo all the commands in the reverse order
		for(int i = commands.size() - 1; i >= 0; --i)
			commands.get(i).undo();
		
	}
	
	@Override
	public String getName() {
		// An explicit name wins; otherwise the first command's name is used, or null for an empty
		// list.
		if (super.getName() == null){
			if (commands.size() > 0)
				return commands.get(0).getName(); // returns name of first command.
			else
				return null;
		} else {
			return super.getName();
		}
	}
}
