package com.solvalio.notes.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.rb.command.Annotation;
import com.solvalio.rb.command.AnnotationList;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The undo / redo history of the annotating viewer (job: app.notes.UndoRedoFrame), run with the
 * command list of the first commit.
 */
class UndoManagerTest {

	/** Appends "+name" when executed and "-name" when undone. */
	private static class LoggingCommand extends AbstractCommand {
		/**
		 * This log is shared with the test, which compares its entries in order.
		 */
		private final List<String> log;

		LoggingCommand(String name, List<String> log) {
			setName(name);
			this.log = log;
		}

		@Override
		public void execute() {
			log.add("+" + getName());
		}

		@Override
		public void undo() {
			log.add("-" + getName());
		}
	}

	@Test
	void undoAndRedoOfACommandListFollowTheListOrder() throws Exception {
		List<String> log = new ArrayList<String>();
		Vector<Annotation> commands = new Vector<Annotation>();
		commands.add(new LoggingCommand("move", log));
		commands.add(new LoggingCommand("resize", log));
		// A command list runs in list order and is undone in reverse order, as the log checks
		// below show.
		AnnotationList list = new AnnotationList(commands);

		UndoManager manager = new UndoManager();
		// execute runs the list as well as recording it.
		manager.execute(list);
		assertEquals(List.of("+move", "+resize"), log);
		// an unnamed list is shown under the name of its first command
		assertEquals("move", manager.getUndoCommand().getName());

		manager.undo();
		assertEquals(List.of("+move", "+resize", "-resize", "-move"), log);
		assertFalse(manager.canUndo());
		// The whole list moves to the redo side as one entry, not as its two commands.
		assertSame(list, manager.getRedoCommand());

		manager.redo();
		assertEquals(List.of("+move", "+resize", "-resize", "-move", "+move", "+resize"), log);
		assertTrue(manager.canUndo());
		assertFalse(manager.canRedo());
	}

	@Test
	void recordingANewEditDropsTheRedoHistoryAndTellsListeners() throws Exception {
		List<String> log = new ArrayList<String>();
		UndoManager manager = new UndoManager();
		int[] changes = new int[1];
		// An int array lets the lambda change the count; it must reach 3 after execute, undo and
		// addEdit.
		manager.addChangeListener(e -> changes[0]++);

		manager.execute(new LoggingCommand("a", log));
		manager.undo();
		assertTrue(manager.canRedo());

		// addEdit records a change that was already made: it is not executed again
		manager.addEdit(new LoggingCommand("b", log));
		assertEquals(List.of("+a", "-a"), log);
		assertFalse(manager.canRedo());
		assertEquals("b", manager.getUndoCommand().getName());
		assertEquals(3, changes[0]);

		// pop removes and returns the newest undo entry; once the history is empty it returns null
		// instead of throwing.
		assertEquals("b", manager.pop().getName());
		assertNull(manager.pop());
		// undo and redo with an empty history change nothing
		manager.undo();
		manager.redo();
		assertEquals(List.of("+a", "-a"), log);
	}
}
