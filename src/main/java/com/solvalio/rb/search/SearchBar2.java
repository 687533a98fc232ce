/*
 * Provides a find bar that sits in the PDF viewer's layered pane, slides down into the top-right
 * corner of the visible area, and binds Escape, F3 and Shift+F3 while it is shown. Enter or the
 * buttons call startSearch, which either starts a new search or moves to the next or previous
 * match of the current one. A new search runs a SearchThread that starts two page threads scanning
 * outward from the current page in opposite directions. Each scanned page's sorted text and
 * annotation matches are stored under this object's lock, and getMatches blocks until a page is
 * filled. Navigation steps through the per-page lists with wraparound, and document or layout
 * events reset all state.
 */
package com.solvalio.rb.search;

import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.annotation.AppearanceBase;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.PushButtonWidget;
import com.solvalio.pdf.annotation.TextFieldWidget;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.form.field.ChoiceField;
import com.solvalio.pdf.textflow.PageText;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.BasePage;
import com.solvalio.viewer.listener.ViewerListener;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Handles its own button actions, search-field edits and keys, scroll-bar movement, viewer events
 * and document changes, so one instance holds all search state.
 */
public class SearchBar2 implements ActionListener, AdjustmentListener,
		DocumentListener, KeyListener, ViewerListener, IDocumentListener {

	/**
	 * Used both as the action-map name and as the input-map value for Escape; closeBar removes the
	 * binding under the same key.
	 */
	private final String escapeKey = "esc";
	private final static int MARGIN = 5;
	/**
	 * Step signs for stepMatch: passing -direction undoes one step.
	 */
	private final static int FORWARD = 1;
	private final static int BACKWARD = -1;
	/**
	 * Set on the buttons in the constructor and matched with == in actionPerformed; the next and
	 * previous strings also key the F3 bindings.
	 */
	private static String closeCommand = "Close";
	private static String optionsCommand = "Options";
	private static String nextCommand = "Next";
	private static String previousCommand = "Previous";
	private static String searchTextCommand = "searchtext";
	private final PdfViewerPanel viewer;
	protected SearchBar bar;
	private Timer slideTimer;
	private JProgressBar progressBar;
	private Timer progressDelayTimer;
	private int startPage;
	private SearchOptions options = new SearchOptions();
	/**
	 * One list per zero-based page index, null until that page has been searched; the whole array
	 * is null before any search and after a reset.
	 */
	@SuppressWarnings("unchecked")
	private Vector<Match>[] matches = null;
	/**
	 * currentPage is a zero-based page index and currentIndex a position in that page's list;
	 * matchCount is the running total over stored pages and grows as pages finish.
	 */
	private int currentPage, currentIndex, matchCount;
	/**
	 * Pages claimed by a page-search thread; adding under the lock means each page is searched
	 * once even though both threads scan.
	 */
	private Set<Integer> completedPages;
	/**
	 * Keys of the form "page_index" for matches shown in the current round; lastKey is the first
	 * key shown, used to detect a full cycle.
	 */
	private Set<String> visitedKeys;
	private PageView highlightedPage = null;
	private String lastKey;
	private SearchThread searchThread;
	private AdvanceThread advanceThread;
	/**
	 * Created lazily by their getters; startSearch sets them to null so each new search gets fresh
	 * threads, since a Thread can be started only once.
	 */
	private PageSearchThread forwardThread, backwardThread;
	/**
	 * Set when the bar reopens over existing results; the next navigation repaints them through
	 * pushHighlights.
	 */
	private boolean highlightsPending = false;

	public SearchBar2(PdfViewerPanel viewer) {
		this.viewer = viewer;
		bar = createBar();

		viewer.addViewerListener(this);

		bar.getToolbar().getCloseButton().addActionListener(this);
		bar.getToolbar().getCloseButton().setActionCommand(closeCommand);
		bar.getOptionsButton().addActionListener(this);
		bar.getOptionsButton().setActionCommand(optionsCommand);
		bar.getNextButton().addActionListener(this);
		bar.getNextButton().setActionCommand(nextCommand);
		bar.getPreviousButton().addActionListener(this);
		bar.getPreviousButton().setActionCommand(previousCommand);
		bar.getAdvancedSearchItem().addActionListener(this);
		bar.getAdvancedSearchItem().setActionCommand(searchTextCommand);
		bar.getSearchField().getDocument().addDocumentListener(this);
		bar.getSearchField().addKeyListener(this);

		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		progressBar.setStringPainted(true);
		// The progress bar is fixed to the search field's width at construction time.
		Dimension dimension = new Dimension(new Dimension(bar.getSearchField()
				.getWidth(), progressBar.getPreferredSize().height));
		progressBar.setSize(dimension);
		progressBar.setPreferredSize(dimension);
		progressBar.setMinimumSize(dimension);
		progressBar.setMaximumSize(dimension);

	}

	/**
	 * Called while the constructor runs, after viewer is assigned; subclasses can supply a
	 * different bar.
	 */
	protected SearchBar createBar() {
		return new SearchBar();
	}

	/**
	 * True as soon as the bar has a parent, which setBarVisible(true) gives it by adding it to the
	 * layered pane.
	 */
	public boolean isBarAttached() {
		if (bar.getParent() != null)
			return true;
		return false;
	}

	/**
	 * Showing and hiding are symmetric: closeBar removes the same listeners, action-map keys and
	 * key strokes that are installed here.
	 */
	public final void setBarVisible(boolean visible) {
		if (visible) {
			viewer.getScrollPane().getHorizontalScrollBar()
					.addAdjustmentListener(this);
			viewer.getScrollPane().getVerticalScrollBar().addAdjustmentListener(this);
			viewer.getRootPane().getLayeredPane().add(bar);
			// Earlier results are kept, but their highlights are not redrawn until the next
			// navigation.
			if (matches != null)
				highlightsPending = true;

			AbstractAction escapeAction = new AbstractAction(escapeKey) {

				@Override
				public void actionPerformed(ActionEvent e) {
					// The binding is window-wide, so Escape only closes the bar while the bar is
					// actually showing.
					if (bar.isShowing())
						setBarVisible(false);
				}
			};
			viewer.getRootPane().getActionMap().put(escapeKey, escapeAction);
			KeyStroke escKeyStroke = KeyStroke.getKeyStroke(
					KeyEvent.VK_ESCAPE, 0);
			viewer.getRootPane()
					.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
					.put(escKeyStroke, escapeKey);

			// Next
			AbstractAction nextAction = new AbstractAction(nextCommand) {

				@Override
				public void actionPerformed(ActionEvent e) {
					startSearch(FORWARD);
				}
			};
			viewer.getRootPane().getActionMap().put(nextCommand, nextAction);
			KeyStroke nextKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3,
					0);
			viewer.getRootPane()
					.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
					.put(nextKeyStroke, nextCommand);

			// Previous
			AbstractAction previousAction = new AbstractAction(previousCommand) {

				@Override
				public void actionPerformed(ActionEvent e) {
					startSearch(BACKWARD);
				}
			};
			viewer.getRootPane().getActionMap()
					.put(previousCommand, previousAction);
			KeyStroke previousKeyStroke = KeyStroke.getKeyStroke(
					KeyEvent.VK_F3, KeyEvent.SHIFT_DOWN_MASK);
			viewer.getRootPane()
					.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
					.put(previousKeyStroke, previousCommand);

			// The saved defaults replace this instance's options every time the bar opens, so the
			// menu check boxes show the last saved choices.
			SearchOptions.copyDefaultsTo(options);
			bar.getCaseSensitiveItem().setSelected(options.isMatchCase());
			bar.getWholeWordsItem().setSelected(options.isWholeWords());
			bar.getIncludeCommentsItem().setSelected(
					options.isIncludeComments());
			bar.getSearchFormFieldsItem().setSelected(
					options.isSearchFormFields());

			bar.getSearchField().requestFocusInWindow();
			bar.getSearchField().selectAll();

			updateButtons((DocumentEvent) null);

			// Places the bar just above the top of the viewport so the slide timer can move it
			// down into view.
			positionBar();
		} else {
			closeBar();
		}
	}

	@SuppressWarnings("unchecked")
	private void pushHighlights() {
		highlightsPending = false;
		if (matches == null)
			return;
		for (int pi = 0; pi < matches.length; pi++) {
			Vector<Match> vm = matches[pi];
			Vector<TextPosition> vTextPositions = new Vector<TextPosition>();
			for (Match m : vm)
				if (m instanceof TextMatch)
					vTextPositions.add(((TextMatch) m).position);
			(viewer.getPageView(pi + 1))
					.setSelections(vTextPositions);
		}
	}

	/**
	 * Clears selections on every page view, page numbers 1 through the page count.
	 */
	private void clearHighlights() {
		highlightsPending = false;
		for (int pi = 1; pi <= viewer.getPageCount(); pi++)
			viewer.getPageView(pi).setSelections((Vector) null);
	}

	public JTextField getSearchField() {
		return bar.getSearchField();
	}

	private void positionBar() {
		Rectangle viewRect = viewer.getScrollPane().getViewport()
				.getViewRect();
		bar.setLocation(viewRect.x + viewRect.width - bar.getWidth(),
				viewRect.y - bar.getHeight());

		getSlideTimer().restart();
	}

	/**
	 * Each 1 ms tick moves the bar down 10 px until it reaches the viewport top, then snaps it
	 * there with MARGIN from the right edge and stops. For example, a 40 px bar starting 40 px
	 * above the top arrives after four ticks.
	 */
	private Timer getSlideTimer() {
		if (slideTimer == null) {
			slideTimer = new Timer(1, null);
			slideTimer.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					Rectangle viewRect = viewer.getScrollPane().getViewport()
							.getViewRect();
					if (bar.getY() < viewRect.y) {
						bar.setLocation(viewRect.x + viewRect.width
								- bar.getWidth() - MARGIN, Math.min(bar.getY()
								+ 10, viewRect.y));
					} else {
						slideTimer.stop();
						bar.setLocation(viewRect.x + viewRect.width
								- bar.getWidth() - MARGIN, viewRect.y);
					}
				}
			});
			slideTimer.setRepeats(true);
		}
		return slideTimer;
	}

	private Timer getProgressDelayTimer() {
		if (progressDelayTimer == null) {
			// Shows the progress bar only if a search is still running when the non-repeating
			// delay fires; fast searches never show it.
			progressDelayTimer = new Timer(2000, new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					bar.getBottomPanel().add(progressBar);
					bar.setSize(bar.getPreferredSize());
					bar.revalidate();
					bar.repaint();
				}
			}) {

				// The timer is also stopped from search threads, so the UI
				// changes are passed to the event dispatch thread.
				@Override
				public void stop() {
					super.stop();
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							if (progressBar.getParent() != null) {
								bar.getBottomPanel().remove(progressBar);
								bar.setSize(bar.getPreferredSize());
								bar.revalidate();
								bar.repaint();
							}
						}
					});
				}
			};

			progressDelayTimer.setRepeats(false);
		}

		return progressDelayTimer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The newer-search item hands a literal, case-insensitive pattern of the field text to the
		// viewer's own search, or opens that search when the field is empty.
		if (e.getActionCommand() == closeCommand) {
			closeBar();
		} else if (e.getActionCommand() == optionsCommand) {
			bar.getOptionsMenu().show(bar.getOptionsButton(), 0,
					bar.getOptionsButton().getHeight());
		} else if (e.getActionCommand() == nextCommand) {
			startSearch(FORWARD);
		} else if (e.getActionCommand() == previousCommand) {
			startSearch(BACKWARD);
		} else if (e.getActionCommand() == searchTextCommand) {
			if (!StringUtil.isEmpty((Object) bar.getSearchField().getText()))
				viewer.search(Pattern.compile(Pattern.quote(bar.getSearchField().getText()),
						Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
			else
				viewer.showSearch();
		}
	}

	public void closeBar() {
		// Guarded by the same lock startSearch uses when it replaces searchThread; only the
		// coordinator is cancelled here.
		synchronized (this) {
			if (searchThread != null && searchThread.isAlive())
				searchThread.cancel();
		}
		bar.getOptionsMenu().setVisible(false);
		viewer.getScrollPane().getHorizontalScrollBar()
				.removeAdjustmentListener(this);
		viewer.getScrollPane().getVerticalScrollBar().removeAdjustmentListener(this);
		viewer.getRootPane().getActionMap().remove(escapeKey);
		KeyStroke escKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		viewer.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.remove(escKeyStroke);

		viewer.getRootPane().getActionMap().remove(nextCommand);
		KeyStroke nextKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
		viewer.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.remove(nextKeyStroke);

		viewer.getRootPane().getActionMap().remove(previousCommand);
		KeyStroke previousKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3,
				KeyEvent.SHIFT_DOWN_MASK);
		viewer.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.remove(previousKeyStroke);

		viewer.getRootPane().getLayeredPane().remove(bar);
		viewer.getRootPane().getLayeredPane().repaint();

		if (highlightedPage != null)
			highlightedPage.getSelection();
		// Clearing the visited keys and lastKey makes the next navigation begin a new round, while
		// the stored matches stay available.
		if (visitedKeys != null)
			visitedKeys.clear();
		lastKey = null;
		clearHighlights();
	}

	/**
	 * Keeps the bar pinned to the top-right of the viewport while the user scrolls.
	 */
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		Rectangle viewRect = viewer.getScrollPane().getViewport()
				.getViewRect();
		bar.setLocation(
				viewRect.x + viewRect.width - bar.getWidth() - MARGIN,
				viewRect.y);
	}

	private void updateButtons(DocumentEvent e) {
		if (StringUtil.isEmpty((Object) bar.getSearchField().getText())) {
			bar.getNextButton().setEnabled(false);
			bar.getPreviousButton().setEnabled(false);
		} else {
			bar.getNextButton().setEnabled(true);
			bar.getPreviousButton().setEnabled(true);
		}
	}

	/**
	 * Takes one of two paths. With unchanged text and options it navigates: while page threads
	 * still run, an AdvanceThread does the step, because stepping can block in getMatches and must
	 * not block the event thread. With changed text or options it cancels all threads, resets the
	 * state and starts a new SearchThread.
	 */
	private synchronized void startSearch(int direction) {
		String text = bar.getSearchField().getText().trim();
		// An empty field counts as unchanged, so it can only navigate results that already exist.
		if (StringUtil.isEmpty((Object) text)
				|| !options.isSearchChanged(text, bar.getCaseSensitiveItem()
						.isSelected(), bar.getWholeWordsItem().isSelected(),
						bar.getIncludeCommentsItem().isSelected(),
						bar.getSearchFormFieldsItem().isSelected())) {
			if ((forwardThread != null && forwardThread.isAlive())
					|| (backwardThread != null && backwardThread.isAlive())) {
				// A step that is already pending swallows extra presses instead of queueing them.
				if (searchThread != null && searchThread.isAlive())
					return;
				if (advanceThread != null && advanceThread.isAlive())
					return;
				// The shorter initial delay shows the progress bar sooner when a step has to wait
				// for unsearched pages.
				getProgressDelayTimer().setInitialDelay(250);
				getProgressDelayTimer().restart();
				bar.getNextButton().setEnabled(false);
				bar.getPreviousButton().setEnabled(false);
				advanceThread = new AdvanceThread(direction);
				advanceThread.start();
			} else if (matchCount != 0) {
				// Highlights of an earlier search are shown again once the
				// bar has been reopened.
				if (highlightsPending)
					pushHighlights();
				showMatch(direction);
			}
		} else {
			synchronized (this) {
				if (searchThread != null && searchThread.isAlive())
					searchThread.cancel();
				if (forwardThread != null && forwardThread.isAlive())
					forwardThread.cancel();
				if (backwardThread != null && backwardThread.isAlive())
					backwardThread.cancel();
			}
			forwardThread = backwardThread = null;

			// Removing before adding keeps repeated searches from registering this listener more
			// than once.
			if (viewer.getDocument() != null) {
				viewer.getDocument().removeDocumentListener(this);
				viewer.getDocument().addDocumentListener(this);
			}
			options.setSearchText(text);
			options.setMatchCase(bar.getCaseSensitiveItem().isSelected());
			options.setWholeWords(bar.getWholeWordsItem().isSelected());
			options.setIncludeComments(bar.getIncludeCommentsItem()
					.isSelected());
			options.setSearchFormFields(bar.getSearchFormFieldsItem()
					.isSelected());
			// These become the defaults that setBarVisible loads the next time the bar opens.
			SearchOptions.saveDefaults(options);

			// Every slot starts null, so getMatches blocks on each page until a page thread stores
			// it.
			matches = new Vector[viewer.getPageCount()];
			clearHighlights();
			matchCount = 0;
			completedPages = new HashSet<Integer>();
			visitedKeys = new HashSet<String>();
			// The viewer's page number is one-based; the scan uses zero-based indices.
			startPage = viewer.getPageNumber() - 1;
			progressBar.setMaximum(viewer.getPageCount());
			if (highlightedPage != null)
				highlightedPage.getSelection();

			// The buttons stay disabled until showMatch displays the first match.
			bar.getNextButton().setEnabled(false);
			bar.getPreviousButton().setEnabled(false);

			searchThread = new SearchThread(direction);
			searchThread.start();
		}
	}

	/**
	 * Steps once, then keeps stepping past annotation matches whose live values no longer match.
	 * It stops with the "FinishedSearching" message when it returns to the starting key, or when
	 * every counted match has been visited and it is back at lastKey. Before stopping it steps
	 * back, so the next call resumes from the same spot.
	 */
	private void showMatch(int direction) {
		if (!bar.getNextButton().isEnabled()
				|| !bar.getPreviousButton().isEnabled()) {
			bar.getNextButton().setEnabled(true);
			bar.getPreviousButton().setEnabled(true);
		}
		stepMatch(direction);
		Match currentMatch = matches[currentPage].get(currentIndex);
		// For example, the third match on page index 2 has the key "2_2".
		String currentKey = new String(Integer.toString(currentPage) + "_"
				+ Integer.toString(currentIndex));
		String startKey = currentKey;
		while ((!isMatch(currentMatch))
				&& (visitedKeys.size() < matchCount || !StringUtil.areEqual(
						lastKey, currentKey))) {
			visitedKeys.add(currentKey);
			stepMatch(direction);
			currentMatch = matches[currentPage].get(currentIndex);
			currentKey = new String(Integer.toString(currentPage) + "_"
					+ Integer.toString(currentIndex));
			if (StringUtil.areEqual(currentKey, startKey)) {
				stepMatch(-direction);
				MessageDialog2.showMessage(viewer, Messages.bundle.getString("FinishedSearching"));
				visitedKeys.clear();
				return;
			}
		}
		// All matches have been seen and the round is back at its first match, so the visited set
		// is cleared and the next press starts a new round.
		if (visitedKeys.size() >= matchCount
				&& StringUtil.areEqual(lastKey, currentKey)) {
			stepMatch(-direction);
			MessageDialog2.showMessage(viewer, Messages.bundle.getString("FinishedSearching"));
			visitedKeys.clear();
			return;
		}

		if (visitedKeys.size() == 0)
			lastKey = currentKey;
		visitedKeys.add(currentKey);
		if (highlightedPage != null)
			highlightedPage.getSelection();

		int pageNumber = currentMatch.getPage();
		PageView pageView = viewer.getPageView(pageNumber);
		pageView.getSelection();
		
		if (options.isIncludeComments() || options.isSearchFormFields()) {
			viewer.getAnnotationSelection().clearSelection();
		}

		// Text matches are selected and centred by scrolling. Form-field matches are flagged on
		// their component without scrolling, and other annotations are scrolled to.
		if (currentMatch instanceof TextMatch) {
			pageView.setSelection((TextSelection) ((TextMatch) currentMatch).position);
			Rectangle bounds = ((TextMatch) currentMatch).position.getViewSelectionShape()
					.getBounds();
			viewer.scrollToPoint(pageNumber, (int) bounds.getCenterX(), (int) bounds
					.getCenterY(), true);
		} else if (currentMatch instanceof AnnotationMatch) {
			if (((AnnotationMatch) currentMatch).annotation instanceof FieldWidget) {
				((WidgetComponent) ((AnnotationMatch) currentMatch).annotation
						.getComponent())
						.setSearchHighlighted(true);
			} else {
				viewer.scrollToAnnotation(((AnnotationMatch) currentMatch).annotation);
			}
		}
		
		viewer.getRootPane().repaint();
		highlightedPage = pageView;
	}

	/**
	 * Builds a new pattern from the current options on each call.
	 */
	private Pattern getPattern() {
		return PageText.createPattern(options.getSearchText(),
				options.isMatchCase(), options.isWholeWords());
	}

	/**
	 * Text matches always pass because the page search found them. Annotation values are read live
	 * and retested, and a choice field passes if any of its selected values matches. A null or
	 * other value fails.
	 */
	private boolean isMatch(Match match) {

		if (match instanceof TextMatch) { // TextMatch
			return true;
		} else if (match.getValue() instanceof String) { // AnnotationMatch
															// with a text value
			return getPattern().matcher(match.getValue().toString()).find();
		} else if (match.getValue() instanceof Vector<?>) { // AnnotationMatch
															// ChoiceField
			Vector<?> vValueList = (Vector<?>) match.getValue();
			for (int i = 0; i < vValueList.size(); i++) {
				String val = (String) vValueList.get(i);
				if (!options.isMatchCase())
					val = val.toLowerCase();
				if (!StringUtil.isEmpty((Object) val)
						&& getPattern().matcher(val).find())
					return true;
			}
			return false;
		}

		return false;
	}

	/**
	 * Moves one match and skips pages with empty lists, wrapping at either end. With counts
	 * [2,0,1], forward from page 0 index 1 gives index 2 >= 2, skips empty page 1 and lands on
	 * page 2 index 0; backward from there lands on page 0 index 1. Each getMatches call may block
	 * until its page is stored.
	 */
	private void stepMatch(int pos) {
		if (pos == FORWARD) {
			currentIndex++;
			if (currentIndex >= getMatches(currentPage).size()) {
				currentIndex = 0;
				do {
					currentPage++;
					if (currentPage >= viewer.getPageCount())
						currentPage = 0;
				} while (getMatches(currentPage).size() < 1);
			}
		} else { // BACKWARD
			currentIndex--;
			if (currentIndex < 0) {
				do {
					currentPage--;
					if (currentPage < 0)
						currentPage = viewer.getPageCount() - 1;
				} while (getMatches(currentPage).size() < 1);
				currentIndex = getMatches(currentPage).size() - 1;
			}
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		updateButtons(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		updateButtons(e);
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		updateButtons(e);
	}

	@Override
	public void keyPressed(KeyEvent e) {

		// Enter searches forward and Shift+Enter searches backward.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			if ((e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK)
				startSearch(BACKWARD);
			else
				startSearch(FORWARD);
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Clears the field, closes the bar and drops all results and the stored search text.
	 */
	@Override
	public void onLayoutChanged(PdfViewerPanel viewer) {
		bar.getSearchField().setText(null);
		closeBar();
		matches = null;
		matchCount = 0;
		clearHighlights();
		options.setSearchText((String) null);
	}

	@Override
	public void onPageChanged(PdfViewerPanel viewer, boolean partialPage) {
	}

	@Override
	public void onDocumentOpened(PdfViewerPanel viewer) {
	}

	@Override
	public void onZoomChanged(PdfViewerPanel viewer) {
	}

	/**
	 * Stops listening to the document that is being closed.
	 */
	@Override
	public void onDocumentClosed(PdfViewerPanel viewer) {
		if (viewer.getDocument() != null) {
			viewer.getDocument().removeDocumentListener(this);
		}
	}

	/**
	 * Gives text and annotation results one shape so they can be sorted together by position and
	 * stepped through as one list.
	 */
	private abstract class Match {
		abstract int getPage();

		abstract Rectangle2D getBounds();

		abstract Object getValue();
	}

	/**
	 * The bounds are in view space, from the page's user transform, and page is one-based.
	 */
	private class AnnotationMatch extends Match {
		private Annotation annotation;

		private Rectangle2D bounds;
		private int page;

		AnnotationMatch(Annotation a, Rectangle2D b, int p) {
			annotation = a;
			bounds = b;
			page = p;
		}

		@Override
		int getPage() {
			return page;
		}

		@Override
		Rectangle2D getBounds() {
			return bounds;
		}

		/**
		 * Returns the widget's current value, lowercased unless case matters. A choice widget
		 * returns its vector of selected values, and any other annotation falls back to its
		 * contents.
		 */
		@Override
		Object getValue() {
			if (annotation instanceof TextFieldWidget)
				return options.isMatchCase() ? ((TextFieldWidget) annotation)
						.getTextField().getValue() : ((TextFieldWidget) annotation)
						.getTextField().getValue().toLowerCase();
			if (annotation instanceof AppearanceBase)
				return ((ChoiceField) ((AppearanceBase) annotation)
						.getField()).getSelectedValues();
			if (annotation instanceof PushButtonWidget)
				return options.isMatchCase() ? ((PushButtonWidget) annotation)
						.getCaption() : ((PushButtonWidget) annotation)
						.getCaption().toLowerCase();

			return options.isMatchCase() ? ((PdfAnnotation) annotation)
					.getContents() : ((PdfAnnotation) annotation)
					.getContents().toLowerCase();
		}
	}

	/**
	 * The bounds are taken once from the selection shape when the match is created; the null value
	 * means isMatch accepts it by type alone.
	 */
	private class TextMatch extends Match {
		private TextPosition position;
		private Rectangle2D bounds;

		TextMatch(TextPosition p) {
			position = p;
			bounds = p.getViewSelectionShape()
					.getBounds2D();
		}

		@Override
		int getPage() {
			return position.getPageNumber();
		}

		@Override
		Rectangle2D getBounds() {
			return bounds;
		}

		@Override
		String getValue() {
			return null;
		}
	}

	/**
	 * Coordinates a new search. It starts the page threads, then walks pages from startPage in the
	 * search direction, waiting in getMatches for each page. It stops at the first page with
	 * matches, or after a full page count of empty pages.
	 */
	private class SearchThread extends Thread {

		int direction;
		private boolean running = true;

		SearchThread(int d) {
			direction = d;
		}

		public void cancel() {
			running = false;
		}

		@Override
		public void run() {
			// find the next page that is done or in process
			getForwardThread().setPage(startPage);
			// The backward thread starts one page before so the two threads don't begin on the
			// same page; -1 wraps to the last page in wrap().
			getBackwardThread().setPage(startPage - 1);
			getForwardThread().start();
			getBackwardThread().start();
			getProgressDelayTimer().restart();
			int page = startPage;
			int waiting = 0;
			while (waiting < viewer.getPageCount()) {
				if (!running) {
					getProgressDelayTimer().stop();
					return;
				}

				if (getMatches(page).isEmpty()) {
					if (direction == FORWARD)
						page++;
					else
						page--;
					if (page < 0)
						page = viewer.getPageCount() - 1;
					if (page >= viewer.getPageCount())
						page = 0;
					waiting++;
				} else {
					if (!running) {
						getProgressDelayTimer().stop();
						return;
					}
					getProgressDelayTimer().stop();
					currentPage = page;
					// The index is placed one step outside the list, so the first step in
					// showMatch lands on the first match (-1 to 0) or the last match (size to size
					// - 1).
					if (direction == FORWARD)
						currentIndex = -1;
					else
						currentIndex = getMatches(page).size();
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							showMatch(direction);
						}
					});
					break;
				}
			}
			// With no match anywhere, the stored text is cleared so pressing again runs a new
			// search rather than navigating.
			if (matchCount == 0) {
				getProgressDelayTimer().stop();
				MessageDialog2.showMessage(viewer, Messages.bundle.getString("FinishedSearching"));
				options.setSearchText((String) null);
			}
		}
	}

	/**
	 * Does the first step off the event thread so any blocking in getMatches happens here; it then
	 * steps back, and showMatch repeats the step once the needed page is stored.
	 */
	private class AdvanceThread extends Thread {

		private int direction;

		public AdvanceThread(int d) {
			direction = d;
		}

		@Override
		public void run() {
			stepMatch(direction);
			getProgressDelayTimer().stop();
			stepMatch(-direction);
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					showMatch(direction);
				}
			});
		}
	}

	/**
	 * On each loop, under the lock, the thread wraps its page and claims it. If the other thread
	 * already holds that page, add returns false and the search is skipped. The search itself runs
	 * outside the lock so waiters and the other thread can go on.
	 */
	private abstract class PageSearchThread extends Thread {
		int page;

		abstract void wrap();

		abstract void step();

		private boolean running = true;

		public void setPage(int p) {
			page = p;
		}

		public void cancel() {
			running = false;
		}

		@Override
		public void run() {
			boolean done;
			do {
				done = false;
				synchronized (SearchBar2.this) {
					if (completedPages.size() < viewer.getPageCount()) {
						wrap();
						done = completedPages.add(page);
					}
				}
				if (done) {
					try {
						// A failed page still stores an empty list, so threads waiting in
						// getMatches are released.
						storeResults(page, viewer.getDocument()
								.getIPage(page).findText(options
										.getSearchText(), options.isMatchCase(),
										options.isWholeWords()));
					} catch (PDFException x) {
						storeResults(page, new Vector<TextPosition>());
						x.printStackTrace();
					} finally {
						// The progress value is set on the event thread.
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								progressBar.setValue(completedPages.size());
							}
						});
					}
				}

				step();

			} while (running && completedPages.size() < viewer.getPageCount());
		}
	}

	/**
	 * Blocks the caller until storeResults fills the page and calls notify; an interrupt is
	 * printed and the wait continues.
	 */
	private synchronized Vector<Match> getMatches(int page) {
		while (matches[page] == null) {
			try {
				wait();
			} catch (InterruptedException x) {
				x.printStackTrace();
			}
		}
		return matches[page];
	}

	@SuppressWarnings("unchecked")
	private synchronized void storeResults(int page, Vector<TextPosition> pageMatches) {
		Vector<Match> searchResults = new Vector<Match>();
		for (int i = 0; i < pageMatches.size(); i++)
			searchResults.add(new TextMatch(pageMatches.get(i)));
		addAnnotationMatches(searchResults, page);

		Collections.sort(searchResults, new Comparator<Match>() {
			@Override
			public int compare(Match first, Match second) {
				double x0 = first.getBounds().getX();
				double y0 = first.getBounds().getY();
				double x1 = second.getBounds().getX();
				double y1 = second.getBounds().getY();
				if (y0 < y1)
					return -1;
				if (y0 > y1)
					return 1;
				if (x0 < x1)
					return -1;
				if (x0 > x1)
					return 1;
				return 0;
			}
		});
		matches[page] = searchResults;
		viewer.getPageView(page + 1).setSelections(pageMatches);
		matchCount += searchResults.size();
		notify();
	}

	/**
	 * Runs only when comments or form fields are included. Hidden widgets and password fields are
	 * skipped. A choice field adds at most one match even when several selected values fit. Other
	 * annotations count only without a parent and with non-empty contents. A PDFException leaves
	 * only the text matches.
	 */
	private void addAnnotationMatches(Vector<Match> searchResults, int pageIndex) {

		if (!(options.isIncludeComments() || options.isSearchFormFields()))
			return;
		try {
			BasePage page = (BasePage) viewer.getDocument()
					.getIPage(pageIndex);
			Vector annotList = page.getAnnotations();
			AffineTransform userTransform = page.getUserTransform();
			Pattern pattern = getPattern();

			Vector<AnnotationMatch> vecMatches = new Vector<AnnotationMatch>();
			for (int i = 0; i < annotList.size(); i++) {
				PdfAnnotation annot = (PdfAnnotation) annotList.get(i);
				if (annot instanceof FieldWidget
						&& options.isSearchFormFields()) {
					String matchString = "";
					Vector<?> vChoiceValues = null;
					if (annot instanceof TextFieldWidget && !annot.isHidden()
							&& !((TextFieldWidget) annot).isPassword()) {
						matchString = ((TextFieldWidget) annot)
								.getTextField().getValue();
					} else if (annot instanceof AppearanceBase && !annot.isHidden()) {
						AppearanceBase cw = (AppearanceBase) annot;
						ChoiceField cf = (ChoiceField) cw.getField();
						vChoiceValues = cf.getSelectedValues();
					} else if (annot instanceof PushButtonWidget
							&& !annot.isHidden()) {
						matchString = ((PushButtonWidget) annot)
								.getCaption();
					} else {
						continue;
					}

					if (annot instanceof AppearanceBase && vChoiceValues != null) {
						for (int j = 0; j < vChoiceValues.size(); j++) {
							String val = ((String) vChoiceValues.get(j))
									.toString();
							if (!options.isMatchCase())
								val = val.toLowerCase();
							if (!StringUtil.isEmpty((Object) val)
									&& pattern.matcher(val).find()) {
								AnnotationMatch am = new AnnotationMatch(annot,
										userTransform.createTransformedShape(
												annot.getRectangle())
												.getBounds2D(), pageIndex + 1);
								vecMatches.add(am);

								break;
							}
						}
					} else {
						if (!options.isMatchCase())
							matchString = matchString.toLowerCase();
						if (!StringUtil.isEmpty((Object) matchString)
								&& pattern.matcher(matchString).find()) {
							AnnotationMatch am = new AnnotationMatch(annot,
									userTransform.createTransformedShape(
											annot.getRectangle()).getBounds2D(),
									pageIndex + 1);
							vecMatches.add(am);
						}
					}
				} else if (!(annot instanceof FieldWidget)
						&& options.isIncludeComments() && isUnlinked(annot)) {
					if (StringUtil.isEmpty((Object) annot.getContents()))
						continue;
					String comment = annot.getContents();
					if (!options.isMatchCase())
						comment = comment.toLowerCase();
					if (pattern.matcher(comment).find()) {
						AnnotationMatch am = new AnnotationMatch(annot,
								userTransform
										.createTransformedShape(annot.getRectangle())
										.getBounds2D(), pageIndex + 1);
						vecMatches.add(am);
					}
				}
			}
			if (vecMatches.size() > 0)
				searchResults.addAll(vecMatches);

		} catch (PDFException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * True when the annotation has no parent annotation.
	 */
	private boolean isUnlinked(PdfAnnotation ann) {
		if (ann.getParentAnnotation() == null)
			return true;
		return false;
	}

	/**
	 * Goes down from its start page and wraps from -1 to the last page.
	 */
	private class SearchThreadBackward extends PageSearchThread {
		@Override
		void wrap() {
			if (page < 0)
				page = viewer.getPageCount() - 1;
		}

		@Override
		void step() {
			page--;
		}
	}

	/**
	 * Goes up from its start page and wraps from the page count to 0.
	 */
	private class SearchThreadForward extends PageSearchThread {
		@Override
		void wrap() {
			if (page >= viewer.getPageCount())
				page = 0;
		}

		@Override
		void step() {
			page++;
		}
	}

	@Override
	public void documentChanged(com.solvalio.pdf.DocumentEvent e) {

		// Events of types 3 and 4 only reset. Types 13, 1 and 18 reset, reopen the bar and search
		// the field's text again from the current page.
		if (e.getEventType() == 3
				|| e.getEventType() == 4) {
			reset();
		} else if (e.getEventType() == 13
				|| e.getEventType() == 1
				|| e.getEventType() == 18) {
			reset();
			setBarVisible(true);
			startSearch(FORWARD);

		}
	}

	/**
	 * Works like onLayoutChanged but keeps the field text for a following search.
	 */
	private void reset() {
		closeBar();
		matches = null;
		matchCount = 0;
		clearHighlights();
		options.setSearchText((String) null);
	}

	/**
	 * Creates the named thread on first use within a search, after startSearch has set it to null.
	 */
	private SearchThreadForward getForwardThread() {
		if (forwardThread == null) {
			forwardThread = new SearchThreadForward();
			forwardThread.setName("Forward");
		}
		return (SearchThreadForward)forwardThread;
	}

	private SearchThreadBackward getBackwardThread() {
		if (backwardThread == null) {
			backwardThread = new SearchThreadBackward();
			backwardThread.setName("Backward");
		}
		return (SearchThreadBackward)backwardThread;
	}
}
