package com.solvalio.pdf.annotation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The action list of an annotation: its A chain is rewritten on save only when the list is dirty,
 * so real changes must mark it and no-op calls must not.
 */
public class DirtyArrayListTest {

	@Test
	public void loadedListIsCleanUntilChanged() {
		DirtyArrayList list = new DirtyArrayList(new ArrayList<>());
		assertFalse(list.isDirty());

		// nothing to clear or remove: still clean
		list.clear();
		assertFalse(list.remove("not an action"));
		assertFalse(list.removeAll(Arrays.asList("x")));
		assertFalse(list.isDirty());

		// Every add counts, even an add of null.
		list.add(null);
		assertTrue(list.isDirty());
	}

	@Test
	public void listGivenBySetActionsIsMarkedChained() {
		// Passing true as the second argument makes the list start dirty. That way a list handed
		// over whole is written out even if it is never touched afterwards.
		assertTrue(new DirtyArrayList(new ArrayList<>(), true).isDirty());

		// Arrays.asList returns a fixed-size list, yet the test expects remove(0) on the wrapper
		// to succeed and to mark it dirty.
		DirtyArrayList list = new DirtyArrayList(Arrays.asList(null, null));
		list.remove(0);
		assertTrue(list.isDirty());
	}
}
