package com.solvalio.pdf.jpeg;

/**
 * Scan descriptions of a progressive or multi-scan JPEG.
 */
public class ScanData {
	/**
	 * One component of a scan with its spectral selection and successive approximation.
	 */
	public static class ScanComponent {
		/**
		 * The index is stored as given and is not checked against the frame here.
		 */
		public int componentIndex;
		public int ss;
		public int se;
		public int ah;
		public int al;
	}
}
