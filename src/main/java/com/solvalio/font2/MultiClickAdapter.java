package com.solvalio.font2;

import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Calls onClick when two left-button releases come closer together than the multi-click interval;
 * after a detected double click the timer resets, so a third release starts a new pair.
 */
public abstract class MultiClickAdapter extends MouseAdapter {
	private static long multiClickInterval = 500;// default used when the desktop
												// property is not available
												

	static {
		try {
			final Object multiClickIntervalObj = Toolkit.getDefaultToolkit().getDesktopProperty(
					"awt.multiClickInterval"); //$NON-NLS-1$
			if (multiClickIntervalObj instanceof Number) {
				final long stackdleMultiClickInterval = ((Number) multiClickIntervalObj).longValue();
				// Put some reasonable bounds to the interval time
				// we will accept.
				if (stackdleMultiClickInterval > 100 && stackdleMultiClickInterval < 2000)
					multiClickInterval = stackdleMultiClickInterval;
			}
		} catch (final Throwable ex) {// If something happens here we'll use the default
										// interval defined before.
		}
	}

	private long lastReleaseTime = 0;

	@Override
	public void mouseReleased(final MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e))
			return;

		long thisReleaseTime = e.getWhen();

		long interval = thisReleaseTime - lastReleaseTime;
		// The absolute difference is used so event times that go backwards still count as close.
		if (interval < 0) {
			interval = -interval;
		}
		if (multiClickInterval > interval) {
			onClick();
			lastReleaseTime = 0;
		} else
			lastReleaseTime = thisReleaseTime;
	}

	protected abstract void onClick();
}
