package pdf.optimize;

import java.util.Vector;

/**
 * A list of image optimization filters.
 */
public class ImageFilterChain implements com.solvalio.f.i_2 {
	private Vector filters;

	public ImageFilterChain(Vector filters) {
		this.filters = filters;
	}

	/**
	 * Filters are tried in order, and the first non-null result wins, so order decides which rule
	 * applies.
	 */
	public com.solvalio.f.b_2 b(com.solvalio.f.k_2 ii) {
		for (int i = 0; i < filters.size(); i++) {
			com.solvalio.f.b_2 test = ((com.solvalio.f.i_2) filters.get(i))
					.b(ii);
			if (test != null)
				return test;
		}
		return null;
	}

	public Vector getFilters() {
		return filters;
	}
}
