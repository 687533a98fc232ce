/*
 * Visibility state queries: visible, empty, locked, a level and an optional index. NONE is a
 * shared NullVisibility that answers false, 0 and null.
 */
package com.solvalio.layout;

public interface Visibility {

	public static final Visibility NONE = new NullVisibility();

	boolean isVisible();

	boolean isEmpty();

	boolean isLocked();

	int getLevel();

	Integer getIndex();

	class NullVisibility implements Visibility {
		@Override
		public boolean isVisible() {
			return false;
		}
		@Override
		public boolean isEmpty() {
			return false;
		}
		@Override
		public boolean isLocked() {
			return false;
		}
		@Override
		public int getLevel() {
			return 0;
		}
		@Override
		public Integer getIndex() {
			return null;
		}
	}
}
