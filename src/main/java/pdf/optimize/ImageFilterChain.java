/*
 * Asks each factory in its list, in order, for image output options and returns the first non-null
 * answer, or null when all decline or the list is empty.
 */
package pdf.optimize;

import java.util.Vector;

/**
 * A list of image optimization filters.
 */
public class ImageFilterChain implements com.solvalio.optimizer.ImageOptionsFactory {
	private Vector filters;

	public ImageFilterChain(Vector filters) {
		this.filters = filters;
	}

	public com.solvalio.optimizer.ImageOutputOptions createOptions(com.solvalio.optimizer.ImageInfo ii) {
		for (int i = 0; i < filters.size(); i++) {
			// Every element must implement ImageOptionsFactory, or this cast fails.
			com.solvalio.optimizer.ImageOutputOptions test = ((com.solvalio.optimizer.ImageOptionsFactory) filters.get(i))
					.createOptions(ii);
			if (test != null)
				return test;
		}
		return null;
	}

	public Vector getFilters() {
		return filters;
	}
}
