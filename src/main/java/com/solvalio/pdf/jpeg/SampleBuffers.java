/*
 * Holds sample rows as byte arrays: RowBuffer groups rows, and BufferSet keeps one RowBuffer slot
 * per component, each null until assigned.
 */
package com.solvalio.pdf.jpeg;

public class SampleBuffers {
	public static class RowBuffer {
		public byte[][] rows;

		public RowBuffer(int rows) {
			this.rows = new byte[rows][];
		}

		public RowBuffer(int rows, int rowlen) {
			this(rows);
			for (int i = 0; i < rows; i++)
				this.rows[i] = new byte[rowlen];
		}
		/**
		 * Wraps the given array itself, not a copy.
		 */
		public RowBuffer(byte[][] rows) {
			this.rows = rows;
		}
	}

	public static class BufferSet {
		RowBuffer[] rowBuffers;

		public BufferSet(int size) {
			this.rowBuffers = new RowBuffer[size];
		}
	}

	public static class ByteHolder {
		byte data[];

		public ByteHolder() {
		}

	}


}
