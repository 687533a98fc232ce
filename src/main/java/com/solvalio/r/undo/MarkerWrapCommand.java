package com.solvalio.r.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.GraphicsStateOperator;
import com.solvalio.pdf.content.operator.RestoreStateOperator;
import com.solvalio.pdf.content.operator.SaveStateOperator;
import com.solvalio.util.LicenseValidator;

import java.util.List;

/**
 * Wraps a content list in a save/restore pair of operators.
 */
public class MarkerWrapCommand extends AbstractCommand {

	private List<ContentOperator> elements;

	public MarkerWrapCommand(List<ContentOperator> elements) {
		this.elements = elements;
	}

	@Override
	public void execute() throws PDFException {
		// The save operator goes at the front and the restore at the end; undo removes them in the
		// reverse order.
		elements.add(0, new SaveStateOperator());
		elements.add(new RestoreStateOperator());
	}

	@Override
	public void undo() throws PDFException {
		// Checking the wrapper is still at both ends happens only in debug mode, so other code
		// must not move these two operators.
		if (LicenseValidator.isDebugEnabled()) {
			if (!(elements.get(0) instanceof SaveStateOperator) || !(elements.get(elements.size() - 1) instanceof RestoreStateOperator)) {
				throw new IllegalStateException();
			}
		}

		// The tail is removed first so that removing index 0 does not shift the index of the last
		// element.
		elements.remove(elements.size() - 1);
		elements.remove(0);
	}

	/**
	 * Determines whether the content list needs a save/restore wrapper: the
	 * save/restore operators are unbalanced, or a graphics state operator sits
	 * outside any save/restore block.
	 * 
	 * @param contents
	 *            Content list being added to / edited.
	 * @return True to indicate that the wrapper should be added.
	 */
	public static boolean needsWrapper(List<ContentOperator> contents) throws PDFException {
		// This counts the save nesting depth; a graphics state operator found at depth 0 stops the
		// scan early.
		int low = 0;
		boolean failed = false;
		for (int i = 0; i < contents.size(); i++) {
			if (contents.get(i) instanceof SaveStateOperator) {
				low++;
			} else if (contents.get(i) instanceof RestoreStateOperator) {
				low--;
			} else if (contents.get(i) instanceof GraphicsStateOperator && low == 0) {
				failed = true;
				break;
			}
		}

		// A final depth other than zero means save and restore are unbalanced, for example two
		// saves and one restore.
		if (failed || low != 0) {
			return true;
		}
		return false;
	}

}
