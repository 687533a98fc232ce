/*
 * Holds a value of one of two types; kind reports LEFT or RIGHT, and the accessor for the absent
 * side returns null.
 */
package com.solvalio.layout2;

public interface Either<L,R> {

	public final static int LEFT=1;
	public final static int RIGHT=2;
	
	public L left();
	public R right();
	/**
	 * Test kind first, since a stored null also makes the matching accessor return null.
	 */
	public int kind();
	
	public static class Left<T,U> implements Either<T, U> {

		private T value;

		public Left(T value) {
			this.value=value;
		}

		@Override
		public T left() {
			return value;
		}

		@Override
		public U right() {
			return null;
		}

		@Override
		public int kind() {
			return Either.LEFT;
		}
	}

	public static class Right<T,U> implements Either<T, U> {

		private U value;

		public Right(U value) {
			this.value=value;
		}

		@Override
		public T left() {
			return null;
		}

		@Override
		public U right() {
			return value;
		}

		@Override
		public int kind() {
			return Either.RIGHT;
		}
	}
	
}
