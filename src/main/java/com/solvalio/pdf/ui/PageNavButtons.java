package com.solvalio.pdf.ui;

import com.solvalio.viewer.IconSettings;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.icons.CircleArrowIcon;
import com.solvalio.rb.icons.LoginIcon;
import com.solvalio.viewer.listener.ViewerListener;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.PlatformUtils;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * This class acts as a container object for prev/next page buttons. 
 * These buttons are placed in the layeredPane so that they appear 
 * on top of the document.
 */
public class PageNavButtons
{
	//Action strings that will be passed to the viewer as part of the ActionEvent
	static public String PREV_ACTION = null;
	static public String NEXT_ACTION = null;

	private PdfViewerPanel viewer = null;

	private final JLabel prevButton = new JLabel();
	private final JLabel nextButton = new JLabel();

	private final ActionEvent prevEvent = new ActionEvent(prevButton, 0, PageNavButtons.PREV_ACTION);
	private final ActionEvent nextEvent = new ActionEvent(nextButton, 0, PageNavButtons.NEXT_ACTION);

	private static final int NO_PAGE = -1;

	private RepeatTimer timer = null;

	public PageNavButtons(PdfViewerPanel viewer) {
		this.viewer = viewer;

		// The 500 ms initial delay comes before auto-repeat starts; after that the timer fires
		// every 100 ms while a button is held.
		timer = new RepeatTimer(500, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Replays whichever button event was last pressed.
				PageNavButtons.this.viewer.actionPerformed(timer.pendingEvent);
			}
		});

		timer.setRepeats(true);
		timer.setDelay(100);

		PropertyChangeListener preferenceListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				refreshButtons();
			}
		};

		// Button visibility depends on these two viewer properties, so changes to either refresh
		// the buttons.
		this.viewer.addPropertyChangeListener(ClientProperties.getFlagR().toString(), preferenceListener);
		this.viewer.addPropertyChangeListener(ClientProperties.getFlagQ().toString(), preferenceListener);

		// mouse listener for the previous page button
		prevButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				prevButton.setIcon(new LoginIcon(getButtonSize(), LoginIcon.DEFAULT_COLOR));
				PageNavButtons.this.viewer.actionPerformed(prevEvent);
				// The event is fired once right away; the timer repeats it until mouseReleased
				// stops it.
				timer.pendingEvent = prevEvent;
				timer.restart();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				prevButton.setIcon(new LoginIcon(getButtonSize(), LoginIcon.LIGHT_BLUE));
				timer.stop();
			}

		});

		// Buttons sit in the layered pane so they float above the document rather than scrolling
		// with it.
		this.viewer.getRootPane().getLayeredPane().add(prevButton);

		// mouse listener for the next page button
		nextButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				nextButton.setIcon(new CircleArrowIcon(getButtonSize(), CircleArrowIcon.defaultTint));
				PageNavButtons.this.viewer.actionPerformed(nextEvent);
				timer.pendingEvent = nextEvent;
				timer.restart();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				nextButton.setIcon(new CircleArrowIcon(getButtonSize(), CircleArrowIcon.lightBlue));
				timer.stop();
			}

		});

		this.viewer.getRootPane().getLayeredPane().add(nextButton);

		// repositions the buttons when layout changes occur
		this.viewer.addViewerListener(new ViewerListener() {

			@Override
			public void onLayoutChanged(PdfViewerPanel viewer) {
				refreshButtons();
			}

			@Override
			public void onPageChanged(PdfViewerPanel viewer, boolean focusChange) {}
			@Override
			public void onDocumentClosed(PdfViewerPanel viewer) {}
			@Override
			public void onDocumentOpened(PdfViewerPanel viewer) {}
			@Override
			public void onZoomChanged(PdfViewerPanel viewer) {}

		});

		// repositions the buttons when the value changes
		this.viewer.getStatusBar().getPageField().addPropertyChangeListener("value", new PropertyChangeListener() { //$NON-NLS-1$

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				updateLocations();
			}

		});

	}

	/**
	 * Updates the button icons and sizes, or hides the buttons when none should be displayed.
	 */
	public void refreshButtons() {
		int buttonSize = getButtonSize();
		if(buttonSize != NO_PAGE && viewer.getDocument() != null) {

			// update button icon sizes
			prevButton.setIcon(new LoginIcon(buttonSize, LoginIcon.LIGHT_BLUE));
			nextButton.setIcon(new CircleArrowIcon(buttonSize, CircleArrowIcon.lightBlue));

			// update button sizes to match icon size
			prevButton.setSize(prevButton.getPreferredSize());
			nextButton.setSize(nextButton.getPreferredSize());

			updateLocations();

		} else {
			// A 0x0 size hides a button without removing it from the layered pane.
			prevButton.setSize(0, 0);
			nextButton.setSize(0, 0);
		}
	}

	/**
	 * Get the size of the buttons to display; -1 indicates no buttons should be displayed.
	 * @return scaled button size: 48 if flagR and large icons, 32 if flagQ, otherwise -1
	 */
	private int getButtonSize() {
		if (ClientProperties.isFlagR(viewer) && IconSettings.getTouchPageIcons()){
			// Size is scaled by the UI scale factor, e.g. 48 at 2.0 gives 96.
			return (int)(48.0 * PlatformUtils.getUiScale());
		} else if (ClientProperties.isFlagQ(viewer)){
			return (int)(32.0 * PlatformUtils.getUiScale());
		}
		
		return NO_PAGE;
	}

	/**
	 * Shows or hides the buttons for the current page and places them at the left and
	 * right edges of the visible area, centered vertically.
	 */
	public void updateLocations() {

		if( getButtonSize() != NO_PAGE && viewer.getDocument() != null) {
			if(isPrevHidden()) {
				if(prevButton.getWidth() != 0)
					prevButton.setSize(0, 0);
			} else {
				if(prevButton.getWidth() == 0)
					prevButton.setSize(prevButton.getPreferredSize());
			}
			if(isNextHidden()) {
				if(nextButton.getWidth() != 0)
					nextButton.setSize(0, 0);
			} else {
				if(nextButton.getWidth() == 0)
					nextButton.setSize(nextButton.getPreferredSize());
			}

			Rectangle view = SwingUtilities.convertRectangle(viewer.getScrollPane().getViewport(),
					new Rectangle(viewer.getScrollPane().getViewport().getExtentSize()), viewer.getRootPane().getLayeredPane());
			// 4 px inset from the visible edge, vertically centred in the visible area.
			prevButton.setLocation(view.x + 4, view.y + (view.height - prevButton.getHeight()) / 2);
			nextButton.setLocation(view.x+view.width - nextButton.getWidth() - 4, view.y + (view.height - nextButton.getHeight()) / 2);
		}
	}

	/**
	 * Determine whether or not to display the previous page button.
	 * @return true if button should be hidden
	 */
	private boolean isPrevHidden() {
		// In modes 2 and 3 the first spread holds pages 1 and 2, so Previous is hidden on both.
		// Any unknown mode hides the button.
		if(viewer.getPageMode() == 1 || viewer.getPageMode() == 0 || viewer.getPageMode() == 4 || viewer.getPageMode() == 5) {
			if(viewer.getPageNumber() == 1)
				return true;
		} else if(viewer.getPageMode() == 2 || viewer.getPageMode() == 3) {
			if(viewer.getPageNumber() <= 2)
				return true;
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Determine whether or not to display the next page buttoon.
	 * @return true if button should be hidden
	 */
	private boolean isNextHidden() {
		if(viewer.getPageMode() == 1 || viewer.getPageMode() == 0) {
			if(viewer.getPageNumber() == viewer.getDocument().getPageCount())
				return true;
		} else if(viewer.getPageMode() == 4 || viewer.getPageMode() == 5) {
			// In modes 4 and 5, with an odd page count the last spread begins at count-1. Modes 2
			// and 3 are the reverse.
			if(viewer.getDocument().getPageCount() % 2 == 0) {
				if(viewer.getPageNumber() == viewer.getDocument().getPageCount())
					return true;
			} else {
				if(viewer.getPageNumber() >= viewer.getDocument().getPageCount()-1)
					return true;
			}
		} else if(viewer.getPageMode() == 2 || viewer.getPageMode() == 3) {
			if(viewer.getDocument().getPageCount() % 2 == 0) {
				if(viewer.getPageNumber() >= viewer.getDocument().getPageCount() - 1)
					return true;
			} else {
				if(viewer.getPageNumber() == viewer.getDocument().getPageCount())
					return true;
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Extension of javax.swing.Timer that adds an additional field 
	 * in order to save the latest action event of a button. 
	 */
	class RepeatTimer extends Timer {
		/**
		 * Event replayed on each timer tick; set on every button press.
		 */
		private ActionEvent pendingEvent;

		public RepeatTimer(int delay, ActionListener listener) {
			super(delay, listener);
		}}
}
