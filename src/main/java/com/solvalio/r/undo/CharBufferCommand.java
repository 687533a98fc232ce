package com.solvalio.r.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.TextContent;

/**
 * Undoable clear or swap of the characters of a text content.
 */
public class CharBufferCommand extends AbstractCommand {

	public static final int MODE_RESET = 1; // clears the characters
	public static final int MODE_SWAP = 2; // swaps in the saved characters

	/**
	 * TextContent stream being edited.
	 */
	private TextContent stream;

	/**
	 * Inner command usage mode.
	 */
	private int mode;

	/**
	 * Unit used for the swap mode.
	 */
	private char[] savedBuffer = null;

	/**
	 * Creates the command for the given mode.
	 * 
	 * @param mode
	 */
	public CharBufferCommand(TextContent stream, int mode) {
		this.stream = stream;
		this.mode = mode;
		if (this.mode == MODE_SWAP) {
			// Swap mode snapshots the current characters at construction as the value to swap in.
			this.savedBuffer = this.stream.getChars();
		}
	}

	@Override
	public void execute() throws PDFException {
		if (mode == MODE_RESET) {
			// Reset clears without keeping a copy, so an undo in this mode clears again instead of
			// restoring.
			stream.clear();
		} else if (mode == MODE_SWAP) {
			char[] current = stream.getChars();
			stream.setChars(savedBuffer);
			// After each swap the previous characters are held, so undo is simply another swap.
			savedBuffer = current;
		}
	}

	@Override
	public void undo() throws PDFException {
		execute();
	}
}
