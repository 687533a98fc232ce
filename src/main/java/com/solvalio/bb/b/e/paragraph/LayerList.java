package com.solvalio.bb.b.e.paragraph;

import com.solvalio.bb.measure.TwipsMeasure;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class LayerList {

	/**
	 * Keyed by position in twips, so iteration runs in position order and one position holds at
	 * most one tab.
	 */
	private SortedMap <Integer, LayerItem> stops = new TreeMap<Integer, LayerItem>();
	private LayerItem defaultTab;

	/**
	 * Constructs an instance of LayerList
	 * @param defaultTab the LayerItem instance that represents the setting to place tabs at a given place
	 */
	public LayerList(LayerItem defaultTab) {
		super();

		// A null defaultTab makes tabIterator throw NullPointerException.
		this.defaultTab = defaultTab;
	}

	/**
	 * Constructs and instance of LayerList, using a default tab at 720 twips (half-inch).
	 */
	public LayerList() {
		super();

		defaultTab = new LayerItem(new TwipsMeasure(720));
	}

	/**
	 * Adds the indicated tab to this list.
	 * @param anTab
	 */
	public void addTab (LayerItem anTab) {
		// Replaces any tab already at this position, including a Clear one.
		int pos = anTab.getPosition().getTwipsInt();

		stops.put(Integer.valueOf(pos), anTab);
	}

	/**
	 * Adds the indicated tab to this list only if there is no other tab (of any type)
	 * at the position
	 * @param anTab
	 */
	public void addTabIfAbsent (LayerItem anTab) {
		int pos = anTab.getPosition().getTwipsInt();

		if (!stops.containsKey(Integer.valueOf(pos))) {
			stops.put(Integer.valueOf(pos), anTab);
		}
	}

	/**
	 * Answers an iterator for the defined tabs, in position order. This iterator will skip clear tabs,
	 * and continue with default tabs after the defined ones.
	 */
	public TabIterator tabIterator() {
		return new TabIterator();
	}

	public Iterator<LayerItem> getTabs() {
		// Includes Clear tabs and never yields default tabs.
		return stops.values().iterator();
	}

	public class TabIterator implements Iterator<LayerItem> {

		Iterator<LayerItem> delegate;

		private int defaultStep;
		private boolean first = true;
		private int position = 0;

		/**
		 * Constructs an instance using the tabs for this List and the default
		 * interval specified by this instance's default tab stop.
		 */
		private TabIterator() {
			super();

			delegate = stops.values().iterator();
			defaultStep =  defaultTab.getPosition().getTwipsInt();
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#hasNext()
		 */
		@Override
		public boolean hasNext() {
			// With a positive default step this never turns false, so callers must stop the
			// iteration themselves.
			return (delegate.hasNext() || defaultStep > 0);
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#next()
		 */
		@Override
		public LayerItem next() {
			LayerItem result = null;

			while (result == null) {

				if (delegate.hasNext()) {
					result = delegate.next();

					// Clear tabs are skipped and do not move the position.
					if (result.getAlignment() == LayerItem.TabAlignment.Clear) {
						result = null;
					} else {
						position = result.getPosition().getTwipsInt();
						break;
					}
				} else {
					if (first) {
						first = false;

						// Anchor the first default tab at the next multiple of the default step.
						if (defaultStep > 0) {
							// Example: last stop at 1000 twips and step 720 give defaults at 1440,
							// 2160 and so on; with no stops the first default is 720.
							position = (position / defaultStep + 1) * defaultStep;
						}
					}

					//< Handling a continuation using default step.
					result = new LayerItem(new TwipsMeasure(position));
					position += defaultStep;
				}
			}

			return result;
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#remove()
		 */
		@Override
		public void remove() {
			// Not supported.
		}
	}
}
