package com.solvalio.jpeg2000;

/**
 * Matrix helpers on row-major float arrays.
 */
final class FloatArrayUtil
{
	private FloatArrayUtil()
	{
	}

	/**
	 * Inverts the n x n matrix src into dest (Gauss-Jordan elimination with partial pivoting).
	 * src is left changed. Returns false when the matrix is singular.
	 */
	static boolean isNormalized(float[] src, float[] dest, int n)
	{
		// dest starts as the identity and receives every row operation applied to src, so it ends
		// as the inverse.
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				dest[i * n + j] = (i == j) ? 1f : 0f;
			}
		}
		for (int col = 0; col < n; col++) {
			int pivot = col;
			// Partial pivoting picks the largest magnitude in the column to limit rounding error.
			float max = Math.abs(src[col * n + col]);
			for (int r = col + 1; r < n; r++) {
				float v = Math.abs(src[r * n + col]);
				if (v > max) {
					max = v;
					pivot = r;
				}
			}
			// A zero best pivot means the matrix is singular; dest is then only partly reduced.
			if (max == 0f) {
				return false;
			}
			if (pivot != col) {
				for (int k = 0; k < n; k++) {
					float t = src[col * n + k];
					src[col * n + k] = src[pivot * n + k];
					src[pivot * n + k] = t;
					t = dest[col * n + k];
					dest[col * n + k] = dest[pivot * n + k];
					dest[pivot * n + k] = t;
				}
			}
			float p = src[col * n + col];
			for (int k = 0; k < n; k++) {
				src[col * n + k] /= p;
				dest[col * n + k] /= p;
			}
			for (int r = 0; r < n; r++) {
				if (r != col) {
					float f = src[r * n + col];
					// Rows that are already zero in this column need no elimination.
					if (f != 0f) {
						for (int k = 0; k < n; k++) {
							src[r * n + k] -= f * src[col * n + k];
							dest[r * n + k] -= f * dest[col * n + k];
						}
					}
				}
			}
		}
		// On success, src has been reduced to the identity.
		return true;
	}
}
