package com.solvalio.pdf.ui;

import com.solvalio.pdf.TextPositionWithContext;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.annotation.AppearanceBase;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.PushButtonWidget;
import com.solvalio.pdf.annotation.TextFieldWidget;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.form.field.ChoiceField;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.annotations.CaretAnnotation;
import com.solvalio.pdf.annotations.CircleAnnotation;
import com.solvalio.pdf.annotations.Editable;
import com.solvalio.pdf.annotations.EditableComment;
import com.solvalio.pdf.annotations.FileComment;
import com.solvalio.pdf.annotations.FreeTextAnnotation;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.annotations.PolyLineAnnotation;
import com.solvalio.pdf.annotation.PopupAnnotation;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.annotations.SoundAnnotation;
import com.solvalio.pdf.annotations.SquareAnnotation;
import com.solvalio.pdf.annotations.StampAnnotation;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.annotations.TextAnnotation;
import com.solvalio.pdf.annotations.TextMarkupAnnotation;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.BasePage;
import com.solvalio.viewer.icons.AddAttachmentIcon;
import com.solvalio.rb.icons.AddShapeContentIcon;
import com.solvalio.rb.icons.BarIcon;
import com.solvalio.rb.icons.BoltIcon;
import com.solvalio.viewer.icons.CalloutIcon;
import com.solvalio.rb.icons.CameraIcon;
import com.solvalio.rb.icons.CheckBadgeIcon;
import com.solvalio.rb.icons.ChevronIcon2;
import com.solvalio.rb.icons.CloudIcon;
import com.solvalio.rb.icons.ComponentIcon;
import com.solvalio.rb.icons.CornerDotsIcon;
import com.solvalio.rb.icons.CornersIcon;
import com.solvalio.rb.icons.DumbbellIcon;
import com.solvalio.rb.icons.FoldedDocIcon;
import com.solvalio.rb.icons.FrameIcon;
import com.solvalio.viewer.icons.FreeTextIcon;
import com.solvalio.rb.icons.GridIcon;
import com.solvalio.rb.icons.HookIcon;
import com.solvalio.rb.icons.LightbulbIcon2;
import com.solvalio.rb.icons.PageSwapIcon;
import com.solvalio.rb.icons.PenPlusIcon;
import com.solvalio.rb.icons.ShareIcon;
import com.solvalio.rb.icons.SlashIcon;
import com.solvalio.rb.icons.SpeakerIcon;
import com.solvalio.rb.icons.SquareFrameIcon;
import com.solvalio.rb.icons.SquareFrameShape;
import com.solvalio.rb.icons.SquareIcon;
import com.solvalio.rb.icons.SwatchIcon;
import com.solvalio.rb.icons.TabOrderIcon;
import com.solvalio.rb.icons.WavyIcon;
import com.solvalio.viewer.icons.WidgetIcon;
import com.solvalio.rb.search.SearchOptions;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SearchDialog2 implements ActionListener, ListSelectionListener, KeyListener {
	protected ViewerHost host;
	private SearchPanel ui;
	protected IPDFDocument document;

	protected PdfViewerPanel viewer;
	private PageView activePage;
	private WidgetComponent activeWidget;

	protected int annotationCount;
	protected int fieldCount;
	protected Vector<TextPositionWithContext> results;

	private static final String CLOSE_COMMAND = "Close"; //$NON-NLS-1$
	private static final String CANCEL_COMMAND = "Cancel"; //$NON-NLS-1$
	private static final String SEARCH_COMMAND = "Search"; //$NON-NLS-1$
	private static final String NEXT_COMMAND = "Next"; //$NON-NLS-1$
	private static final String PREVIOUS_COMMAND = "Previous"; //$NON-NLS-1$
	private static final String ESCAPE_COMMAND = "Esc"; //$NON-NLS-1$

	public static Icon textIcon = new FoldedDocIcon(IconSizes.scaleByResolution(16));
	private static Icon widgetIcon = new WidgetIcon(IconSizes.scaleByResolution(16));
	private static Icon markupIcon = new SlashIcon(IconSizes.scaleByResolution(16));
	private static Icon inkIcon = new BoltIcon(IconSizes.scaleByResolution(16));
	private static Icon measureIcon = new DumbbellIcon(IconSizes.scaleByResolution(16));
	private static Icon noteIcon = new SquareFrameIcon(IconSizes.scaleByResolution(16));
	private static Icon lineIcon = new PenPlusIcon(IconSizes.scaleByResolution(16));
	private static Icon shapeIcon = new SquareFrameShape(IconSizes.scaleByResolution(16));
	private static Icon ellipseIcon = new HookIcon(IconSizes.scaleByResolution(16));
	private static Icon cloudIcon = new CloudIcon(IconSizes.scaleByResolution(16));
	private static Icon rectangleIcon = new CornersIcon(IconSizes.scaleByResolution(16));
	private static Icon circleIcon = new CornerDotsIcon(IconSizes.scaleByResolution(16));
	private static Icon stampIcon = new FrameIcon(IconSizes.scaleByResolution(16));
	private static Icon redactIcon = new ShareIcon(IconSizes.scaleByResolution(16));
	private static Icon freeTextIcon = new FreeTextIcon(IconSizes.scaleByResolution(16));
	private static Icon popupIcon = new ComponentIcon(IconSizes.scaleByResolution(16));
	private static Icon caretIcon = new ChevronIcon2(IconSizes.scaleByResolution(16));
	private static Icon highlightIcon = new SquareIcon(IconSizes.scaleByResolution(16));
	private static Icon strikeOutIcon = new BarIcon(IconSizes.scaleByResolution(16));
	private static Icon underlineIcon = new SwatchIcon(IconSizes.scaleByResolution(16));
	private static Icon squigglyIcon = new WavyIcon(IconSizes.scaleByResolution(16));
	private static Icon replaceIcon = new CheckBadgeIcon(IconSizes.scaleByResolution(16));
	private static Icon linkIcon = new LightbulbIcon2(IconSizes.scaleByResolution(16));
	private static Icon soundIcon = new SpeakerIcon(IconSizes.scaleByResolution(16));
	private static Icon attachmentIcon = new AddAttachmentIcon(IconSizes.scaleByResolution(16));
	private static Icon imageIcon = new GridIcon(IconSizes.scaleByResolution(16));
	private static Icon commentIcon = new AddShapeContentIcon(IconSizes.scaleByResolution(16));
	private static Icon typewriterIcon = new TabOrderIcon(IconSizes.scaleByResolution(16));
	private static Icon calloutIcon = new CalloutIcon(IconSizes.scaleByResolution(16));
	private static Icon stickyIcon = new PageSwapIcon(IconSizes.scaleByResolution(16));
	private static Icon pencilIcon = new CameraIcon(IconSizes.scaleByResolution(16));

	protected boolean cancelled = false;
	// this is the viewer that contains the matches
	protected PdfViewerPanel attachedViewer = null;
	// this is the document whose matches reside in attachedViewer
	private DocumentSource pdfSource = null;
	// the token that identifies the last search
	protected Object lastSearchToken = null;
	protected Object searchToken = null;
	// the matches themselves
	protected final Hashtable<String, Hashtable<Integer, Vector<TextPositionWithContext>>> resultCache = new Hashtable<String, Hashtable<Integer, Vector<TextPositionWithContext>>>();
	// Search options
	protected SearchOptions options = new SearchOptions();

	/**
	 * Actions to be notified when the user wants to navigate
	 */
	private AbstractAction nextAction = new AbstractAction(NEXT_COMMAND) {
		public void actionPerformed(ActionEvent e) {
			gotoNext();
		}
	};

	private AbstractAction previousAction = new AbstractAction(PREVIOUS_COMMAND) {
		public void actionPerformed(ActionEvent e) {
			gotoPrevious();
		}
	};

	private AbstractAction escapeAction = new AbstractAction(ESCAPE_COMMAND) {
		public void actionPerformed(ActionEvent e) {
			close();
		}
	};

	public SearchDialog2(Window window, PdfViewerPanel viewer) {
		// create the host
		if (host == null) {
			host = createHost(window);
		}
		ui = host.getToolbar();

		if (window != null) {
			// The dialog opens 40 pixels right and down from the owner window.
			host.getOwnerWindow().setLocation(window.getX() + 40, window.getY() + 40);
		}

		// create and set the renderer
		Font f = ui.getResultList().getFont();
		// Whichever style the list font has, f ends up plain and bold is bold, so the matched text
		// always stands out.
		Font bold = f;
		if (f.isBold()) {
			f = f.deriveFont(Font.PLAIN);
		} else {
			bold = f.deriveFont(Font.BOLD);
		}
		ui.getResultList().setCellRenderer(new SearchResultRenderer(f, bold));

		// assign actions to keys
		InputMap input = ui.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// F3 goes to the next match and Shift+F3 to the previous one while the window has focus;
		// Escape closes the dialog.
		input.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), NEXT_COMMAND);
		ui.getActionMap().put(NEXT_COMMAND, nextAction);
		input.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_MASK), PREVIOUS_COMMAND);
		ui.getActionMap().put(PREVIOUS_COMMAND, previousAction);
		input.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE_COMMAND);
		ui.getActionMap().put(ESCAPE_COMMAND, escapeAction);

		// attach listeners to the buttons
		this.viewer = viewer;
		ui.getCloseButton().setActionCommand(CLOSE_COMMAND);
		ui.getCloseButton().addActionListener(this);
		ui.getStopButton().setActionCommand(CANCEL_COMMAND);
		ui.getStopButton().addActionListener(this);
		ui.getSearchButton().setActionCommand(SEARCH_COMMAND);
		ui.getSearchButton().addActionListener(this);
		ui.getResultList().addListSelectionListener(this);
		ui.getNextButton().setActionCommand(NEXT_COMMAND);
		ui.getNextButton().addActionListener(this);
		ui.getPreviousButton().setActionCommand(PREVIOUS_COMMAND);
		ui.getPreviousButton().addActionListener(this);

		ui.getSearchField().addKeyListener(this);
		ui.getSearchField().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				ui.getSearchField().selectAll();
			}
		});

		// reset everything when the window is closed
		host.getOwnerWindow().addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	/**
	 * Create a host for this dialog and its ui
	 * 
	 * @param window The owner window
	 * @return the requested host
	 */
	protected ViewerHost createHost(Window window) {
		return SearchDialog.forWindow(window);
	}

	/**
	 * Open the search dialog
	 * 
	 * @param parentViewer the viewer whose document will be searched
	 */
	public void open(PdfViewerPanel parentViewer) {
		TextSelection sel = null;
		String searchText = null;

		if (viewer != null) {
			sel = viewer.getTextSelection();
			// In PDF Studio the viewer is not attached when the dialog opens; it is attached after
			// each search.
			if (!PlatformUtils.isPdfStudio()) {
				this.attachViewer(parentViewer);
			}
		}

		if (sel != null) {
			// Only the first line of the selected text is used, cut to at most 64 characters.
			String[] lines = sel.getText().split("\n"); //$NON-NLS-1$
			if (lines.length > 0) {
				searchText = lines[0];
				if (searchText.length() > 64) {
					searchText = searchText.substring(0, 64);
				}
			}
		}

		document = parentViewer != null ? parentViewer.getDocument() : null;
		// Without a document, open stops after warnNoDocument and the dialog is not shown unless a
		// subclass returns true.
		if (document == null && !warnNoDocument()) {
			return;
		}
		activePage = null;

		// initialize the UI
		if (!StringUtil.isEmpty((Object) searchText)) {
			ui.getSearchField().setText(searchText);
		}

		SearchOptions.copyDefaultsTo(options);
		ui.getCaseSensitiveBox().setSelected(options.isMatchCase());
		ui.getWholeWordsBox().setSelected(options.isWholeWords());
		ui.getIncludeCommentsBox().setSelected(options.isIncludeComments());
		ui.getSearchFormFieldsBox().setSelected(options.isSearchFormFields());

		ui.getSearchField().selectAll();
		ui.getSearchField().grabFocus();
		host.getHostRootPane().setDefaultButton(ui.getSearchButton());

		// Next and Previous are disabled only while the result list is empty; earlier results keep
		// their buttons as they were.
		if (ui.getResultList().getModel().getSize() == 0) {
			ui.getNextButton().setEnabled(false);
			ui.getPreviousButton().setEnabled(false);
		}

		host.getOwnerWindow().setVisible(true);
		// Focus is asked for again after the window is shown, because focus requested before
		// showing may not take effect.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ui.getSearchField().requestFocusInWindow();
			}

		});
	}

	protected boolean warnNoDocument() {
		MessageDialog2.showWarning(host.getOwnerWindow(), Messages.bundle.getString("NoDocumentOpen")); //$NON-NLS-1$
		return false;
	}

	protected void setResultList(Vector<?> results) {
		// populate the search results
		((SearchResultModel) ui.getResultList().getModel()).addItems(results);
	}

	/**
	 * Close the search dialog
	 */
	public void close() {
		// Setting cancelled lets a search still running stop at its next page before the window is
		// disposed.
		cancelled = true;
		clearActiveHighlight();
		detachViewer();
		ui.getResultList().clearSelection();
		host.getOwnerWindow().dispose();
	}

	/**
	 * Cancel the current search
	 */
	public void cancel() {
		cancelled = true;
		ui.getSearchButton().setEnabled(true);
	}

	public void setDocument(IPDFDocument doc) {
		resetResults();
		document = doc;
		activePage = null;
	}

	/**
	 * Reset the result list and cache
	 */
	protected void resetResults() {
		ui.getResultList().setModel(new SearchResultModel());
		resetCounters();
		ui.getTextCountLabel().setText("0 " + Messages.bundle.getString("TextOccurrences")); //$NON-NLS-1$ //$NON-NLS-2$
		resultCache.clear();
	}

	public void resetCounters() {
		annotationCount = 0;
		fieldCount = 0;
		results = new Vector<TextPositionWithContext>();
	}

	/**
	 * Go to next match
	 */
	public void gotoNext() {
		int selectedIndex = ui.getResultList().getSelectedIndex();
		int nextIndex = selectedIndex + 1;

		// jump to next match
		if (ui.getResultList().getModel() != null && ui.getResultList().getModel().getSize() > 0 && selectedIndex + 1 < ui.getResultList().getModel().getSize()) {
			// The default button is cleared first and then set again, so Enter continues to step
			// through the results in the current direction.
			host.getHostRootPane().setDefaultButton(null);
			host.getHostRootPane().setDefaultButton(ui.getNextButton());

			ui.getResultList().requestFocusInWindow();
			ui.getResultList().setSelectedIndex(nextIndex);
			ui.getResultList().ensureIndexIsVisible(nextIndex);
		} else if (selectedIndex >= 0) {
			// This branch only shows a SearchResult; a selected text match at the end of the list
			// is not shown again.
			Object item = ui.getResultList().getModel().getElementAt(selectedIndex);
			if (item instanceof SearchResult) {
				showResult((SearchResult) item, viewer);
			}
		} else { // nothing selected: make the search button the default again
			host.getHostRootPane().setDefaultButton(ui.getSearchButton());
		}
	}

	/**
	 * Go to previous match
	 */
	public void gotoPrevious() {
		int selectedIndex = ui.getResultList().getSelectedIndex();
		int previousIndex = selectedIndex - 1;

		// jump to previous match
		if (ui.getResultList().getModel() != null && ui.getResultList().getModel().getSize() > 0 && selectedIndex - 1 >= 0) {
			host.getHostRootPane().setDefaultButton(null);
			host.getHostRootPane().setDefaultButton(ui.getPreviousButton());

			ui.getResultList().requestFocusInWindow();
			ui.getResultList().setSelectedIndex(previousIndex);
			ui.getResultList().ensureIndexIsVisible(previousIndex);
		} else if (selectedIndex >= 0) {
			Object item = ui.getResultList().getModel().getElementAt(selectedIndex);
			if (item instanceof SearchResult) {
				showResult((SearchResult) item, viewer);
			}
		}
	}

	/**
	 * Search for some text in the document
	 * 
	 * @param searchText the text to search
	 */
	public void searchFor(String searchText) {
		ui.getSearchField().setText(searchText);
		startSearch();
	}

	/**
	 * Search for the text in the search field
	 */
	public void startSearch() {
		// Results, cache and counters are reset on the event thread before the worker thread
		// starts, so the worker always begins with empty counters.
		resetResults();
		clearActiveHighlight();

		ui.getSearchButton().setEnabled(false);
		ui.getNextButton().setEnabled(false);
		ui.getPreviousButton().setEnabled(false);

		options.setMatchCase(ui.getCaseSensitiveBox().isSelected());
		options.setWholeWords(ui.getWholeWordsBox().isSelected());
		options.setIncludeComments(ui.getIncludeCommentsBox().isSelected());
		options.setSearchFormFields(ui.getSearchFormFieldsBox().isSelected());
		options.setAdvanced(ui.getRegexBox().isSelected());
		// The checkbox states are saved as defaults, and open() reloads them through
		// copyDefaultsTo.
		SearchOptions.saveDefaults(options);

		setProgressVisible(true);

		// The search runs on a new thread so the dialog stays responsive; Cancel only sets the
		// flag that the page loop checks between pages.
		new Thread() {
			public void run() {
				try {
					runSearch();
				} catch (Exception e) {
					if (LicenseValidator.isDebugEnabled()) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	protected void setProgressVisible(boolean visible) {
		ui.getProgressPanel().setVisible(visible);
	}

	/**
	 * Perform the actual search. This is usually run in a separate thread
	 */
	protected synchronized void runSearch() throws InterruptedException, InvocationTargetException {
		// The flag is cleared only once any earlier search has returned, and its leftover entries
		// are removed before this search adds its own.
		cancelled = false;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				resetResults();
			}
		});
		resultCache.clear();
		searchDocument(true, document, true);
		finishSearch();

		// A new token is created after every search, so attachViewer always reapplies the cached
		// matches even when the viewer and source are unchanged.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				searchToken = new Object();
				attachViewer(getViewer());
			}
		});
	}

	protected void finishSearch() throws InvocationTargetException, InterruptedException {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ui.getSearchButton().setEnabled(true);
				setProgressVisible(false);
			}
		});
	}

	/**
	 * Search the document.
	 * 
	 * @param reportNoText flag to indicate if the method should display a warning about the document no containing text if
	 *            this in fact the case.
	 * @param doc the document to search
	 * @param selectFirst if true, the first match will automatically be selected. Otherwise the user will have to select it
	 *            by pressing next.
	 * @return true if the document contains a match
	 */
	protected boolean searchDocument(final boolean reportNoText, final IPDFDocument doc, boolean selectFirst) throws InvocationTargetException,
			InterruptedException {
		boolean documentMatches = false;
		if (doc != null) {
			// The progress bar maximum is the page count, and showStatus sets its value to the
			// 1-based page being searched.
			ui.getProgressBar().setMaximum(doc.getPageCount());

			try {
				String query = getSearchText();

				if (validateQuery(query)) {
					new Vector<Object>();
					int resultCount = 0;
					new Vector<SearchResult>();

					boolean textFound = false;
					// to be added to the result cache
					Hashtable<Integer, Vector<TextPositionWithContext>> pages = new Hashtable<Integer, Vector<TextPositionWithContext>>();
					for (int ndx = 0; ndx < doc.getPageCount() && !cancelled; ndx++) {
						if (!textFound) {
							textFound = ((BasePage) doc.getIPage(ndx)).hasText();
						}
						Vector<TextPositionWithContext> textMatches;
						if (options.isAdvanced()) {
							textMatches = (doc.getIPage(ndx)).findTextWithContextUsingRegEx(query);
						} else {
							textMatches = (doc.getIPage(ndx)).findTextWithContext(query, options.isMatchCase(), options.isWholeWords());
						}
						if (textMatches.size() > 0) {
							documentMatches = true;
						}

						results.addAll(textMatches);

						resultCount = results.size();
						// Pages are keyed 1-based, matching the page numbers that attachViewer
						// passes to getPageView.
						pages.put(Integer.valueOf(ndx + 1), textMatches);

						// Text matches for the page go into the result list before that page's
						// annotation and field matches, so the list is ordered page by page.
						updateStatus(ndx + 1, textMatches, resultCount, annotationCount, fieldCount);

						// search the annotations
						if (options.isIncludeComments() || options.isSearchFormFields()) {
							Vector<SearchResult> annotationResults = new Vector<SearchDialog2.SearchResult>();
							Vector<com.solvalio.pdf.annotations.Annotation> annotations = ((BasePage) doc.getIPage(ndx)).getAnnotations();
							for (int annoNdx = 0; annoNdx < annotations.size(); annoNdx++) {
								PdfAnnotation anno = (PdfAnnotation) annotations.get(annoNdx);
								// search form field values
								if (anno instanceof FieldWidget && options.isSearchFormFields()) {
									String fieldText = ""; //$NON-NLS-1$
									Vector<String> choices = null;
									// Hidden fields and password text fields are never searched;
									// fieldText stays empty for them.
									if (anno instanceof TextFieldWidget && !anno.isHidden() && !((TextFieldWidget) anno).isPassword()) {
										fieldText = ((TextFieldWidget) anno).getTextField().getValue();
									} else if (anno instanceof AppearanceBase && !anno.isHidden()) {
										choices = ((ChoiceField) ((AppearanceBase) anno).getField()).getDisplayValues();
									} else {
										// Widgets other than text, choice or push buttons, and
										// hidden push buttons, are skipped so nothing is counted
										// for them.
										if (!(anno instanceof PushButtonWidget) || anno.isHidden()) {
											continue;
										}
										fieldText = ((PushButtonWidget) anno).getCaption();
									}

									if (anno instanceof AppearanceBase && choices != null) {
										// Only the first option of a choice widget that matches is
										// reported, so each choice widget adds at most one to
										// fieldCount.
										for (int choiceNdx = 0; choiceNdx < choices.size(); choiceNdx++) {
											SearchResult fieldResult = findMatch(choices.get(choiceNdx).toString(), query, options, ndx + 1, anno);
											if (fieldResult != null) {
												annotationResults.add(fieldResult);
												documentMatches = true;
												fieldCount++;
												break;
											}
										}
									} else {
										SearchResult result = findMatch(fieldText, query, options, ndx + 1, anno);
										if (result != null) {
											annotationResults.add(result);
											documentMatches = true;
											fieldCount++;
										}
									}
								} else if (!(anno instanceof FieldWidget) && options.isIncludeComments()) {
									// Comments are searched only when they have no placement and a
									// non-empty icon name, and the icon name is the only text that
									// is compared.
									if (isUnplaced(anno) && !StringUtil.isEmpty((Object) anno.getIconName())) {
										SearchResult result = findMatch(anno.getIconName(), query, options, ndx + 1, anno);
										if (result != null) {
											annotationResults.add(result);
											documentMatches = true;
											annotationCount++;
										}
									}
								}
							}

							updateStatus(ndx + 1, annotationResults, resultCount, annotationCount, fieldCount);
						}
					}

					// The cache is keyed by the source's toString, so two documents whose sources
					// print the same share one entry.
					resultCache.put(doc.getPDFSource().toString(), pages);

					// A page index of -1 makes updateStatus show a blank status message and passes
					// no new items to the list.
					updateStatus(-1, null, resultCount, annotationCount, fieldCount);

					// This runs on the event thread and waits, so the first match is selected
					// before the no-text warning is shown.
					if (selectFirst) {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								gotoNext();

							};
						});
					}

					// textFound stops being checked once a page with text is seen; the warning
					// appears only if no page searched had text, including when the search was
					// cancelled early.
					if (!textFound && reportNoText) {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								if (viewer.getClientProperty(ToolHandler.LOCK) != null) {
									((ToolHandler) viewer.getClientProperty(ToolHandler.LOCK)).onReset();
								} else {
									MessageDialog2.showWarning(viewer, Messages.bundle.getString("DocumentHasNoText")); //$NON-NLS-1$
								}
							};
						});
					}
				} else {
					return documentMatches;
				}
			} catch (final Throwable e) {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						MessageDialog2.showWarningWithException(viewer, host.getDocumentTitle(), e.getMessage(), e);
					}
				});
			}
		}

		return documentMatches;
	}

	/**
	 * Show the results from the result cache that pertain to the document of the given viewer.
	 * 
	 * @param newViewer the viewer whose pages will show the cached matches
	 */
	protected final void attachViewer(PdfViewerPanel newViewer) {
		DocumentSource newSource = newViewer != null && newViewer.getDocument() != null ? newViewer.getDocument().getPDFSource() : null;

		// Highlights are reapplied when the viewer changes, the document source differs, or a
		// newer search has run since the last attach.
		if (attachedViewer != newViewer || !sameSource(newSource, pdfSource)
				|| (searchToken != null && searchToken != lastSearchToken)) {
			// Old highlights are cleared from the previous viewer before the new viewer's pages
			// get their cached matches.
			detachViewer();
			attachedViewer = newViewer;
			pdfSource = newSource;
			lastSearchToken = searchToken;

			if (pdfSource != null) {
				Hashtable<Integer, Vector<TextPositionWithContext>> pages = resultCache.get(pdfSource.toString());
				if (pages != null) {
					for (Integer pageNdx : pages.keySet()) {
						PageView page = attachedViewer.getPageView(pageNdx.intValue());
						page.setSelections(pages.get(pageNdx));
					}
				}
			}
		}
	}

	private boolean sameSource(DocumentSource source1, DocumentSource source2) {
		// Two null sources count as the same; a null and a non-null source never do.
		if (source1 == null && source2 == null) {
			return true;
		}
		if (source1 != null && source2 != null) {
			return source1.isSame(source2);
		}
		return false;
	}

	private void detachViewer() {
		if (attachedViewer != null) {
			// Pages are numbered from 1 through getPageCount inclusive here.
			for (int n = 1; n <= attachedViewer.getPageCount(); n++) {
				attachedViewer.getPageView(n).setSelections((Vector<TextPositionWithContext>) null);
			}
			attachedViewer = null;
			pdfSource = null;
		}
	}

	protected String getSearchText() {
		return ui.getSearchField().getText();
	}

	/**
	 * Validates user query
	 * 
	 * @return true if it is a valid query, false otherwise
	 */
	protected boolean validateQuery(String query) throws InvocationTargetException, InterruptedException {
		// A query that is null, empty or only whitespace is rejected, and the search button and
		// progress panel are restored because the search is not run.
		if (StringUtil.isEmpty((Object) query) || StringUtil.isEmpty((Object) query.trim())) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					MessageDialog2.showWarning(host.getOwnerWindow(), Messages.bundle.getString("EmptySearch")); //$NON-NLS-1$
					ui.getSearchField().grabFocus();
					ui.getSearchButton().setEnabled(true);
					setProgressVisible(false);
				}
			});
			return false;
		}
		return true;
	}

	/**
	 * If the given text contains the text to search for, return the match
	 * 
	 * @param toSearch the text to look in
	 * @param query the query to match
	 * @param options the search options (case matching, whole words)
	 * @param ndx the current page number
	 * @param source an object readable by the UI to tell where the match was located
	 * @return a SearchResult object if the string was found, null otherwise
	 */
	private SearchResult findMatch(String toSearch, String query, SearchOptions options, int ndx, PdfAnnotation source) {
		if (toSearch == null) {
			return null;
		}
		// Without match case both the text and the query are lower-cased, so the match is found
		// case-insensitively, but the pieces shown in the result are cut from the original
		// toSearch so its own casing is kept.
		String searchIn = options.isMatchCase() ? toSearch : toSearch.toLowerCase();
		String searchFor = options.isMatchCase() ? query : query.toLowerCase();

		int foundNdx = 0;
		int q = 0;
		// Only the first acceptable hit in a string is returned, so a field or comment adds at
		// most one result however many times the query occurs in it.
		while (q != -1) {
			foundNdx = searchIn.indexOf(searchFor, q);
			if (foundNdx > -1) {
				if (options.isWholeWords() && !isWholeWord(searchIn, searchFor, foundNdx)) {
					if (options.isWholeWords()) {
						// A hit that is not a whole word moves the start past the hit and searches
						// again; in "cats cat" for "cat" the first hit at 0 fails and the second
						// at 5 is kept.
						q = foundNdx + searchFor.length();
					} else {
						q = -1;
					}
					continue;
				}

				Icon icon = iconFor(source);
				String match = "(" + Messages.bundle.getString("Page").charAt(0) + ndx + ") ";//$NON-NLS-1$ //$NON-NLS-2$
				match += toSearch.substring(0, foundNdx);
				// The slices use query.length() on the original text, which lines up with foundNdx
				// only while lower-casing leaves the length unchanged; for example "abcXYZdef"
				// with query "xyz" gives foundNdx 3, match "XYZ" and after-text "def".
				String afterText = toSearch.substring(foundNdx + query.length(), toSearch.length());

				String matchText = toSearch.substring(foundNdx, foundNdx + query.length());

				return new SearchResult(source, match, afterText, matchText, ndx, icon);
			}

			// foundNdx is -1 here, so this assignment ends the loop.
			q = foundNdx;
		}

		return null;
	}

	private boolean isUnplaced(PdfAnnotation anno) {
		if (anno.getParentAnnotation() == null) {
			return true;
		}
		return false;
	}

	public class SearchResult {
		public PdfAnnotation annotation;
		public String matchText;
		public String beforeText;
		public String afterText;
		int pageNumber;
		public Icon icon;

		public SearchResult(PdfAnnotation annotation, String beforeText, String afterText, String matchText, int pageNumber,
				Icon icon) {
			super();
			this.annotation = annotation;
			this.beforeText = beforeText;
			this.afterText = afterText;
			this.matchText = matchText;
			this.pageNumber = pageNumber;
			this.icon = icon;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent anEvent) {
		// Commands are compared by reference; this works because the buttons were given these same
		// constant strings.
		if (anEvent.getActionCommand() == CLOSE_COMMAND) {
			close();
		} else if (anEvent.getActionCommand() == CANCEL_COMMAND) {
			cancel();
		} else if (anEvent.getActionCommand() == SEARCH_COMMAND) {
			startSearch();
		} else if (anEvent.getActionCommand() == NEXT_COMMAND) {
			gotoNext();
		} else if (anEvent.getActionCommand() == PREVIOUS_COMMAND) {
			gotoPrevious();
		}
	}

	/**
	 * Update the status bar with the search progress
	 * 
	 * @param ndx the index of the page currently being searched
	 * @param matchResults the results for the current page
	 * @param numResults the number of results found so far (in the entire document
	 */
	private void updateStatus(int ndx, Vector matchResults, int numResults, int numAnnotations, int numFieldOccurrences) {
		String message = " "; //$NON-NLS-1$
		if (ndx >= 1 && document != null) {
			message = Messages.bundle.getString("SearchingPage") + " " + ndx + " " + Messages.bundle.getString("of") + " " + document.getPageCount(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		final String message1 = message;

		// Status updates may come from the search thread, so off the event thread they are run
		// with invokeAndWait and any failure of that call is ignored.
		if (SwingUtilities.isEventDispatchThread()) {
			showStatus(message1, ndx, numResults, numAnnotations, numFieldOccurrences, matchResults);
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						showStatus(message1, ndx, numResults, numAnnotations, numFieldOccurrences, matchResults);
					}
				});
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Show the progress and occurrence counts and add the new matches to the result list
	 * 
	 * @param message1
	 * @param ndx
	 * @param numResults
	 * @param matchResults
	 */
	protected void showStatus(String message1, int ndx, int numResults, int numAnnotations, int numFieldOccurrences,
			Vector matchResults) {
		String message2 = numResults + " " + Messages.bundle.getString("TextOccurrences");//$NON-NLS-1$ //$NON-NLS-2$
		String message3 = numAnnotations + " " + Messages.bundle.getString("AnnotationOccurrences");
		String message4 = numFieldOccurrences + " " + Messages.bundle.getString("FieldOccurrences"); //$NON-NLS-1$
		ui.getStatusLabel().setText(message1);
		ui.getProgressBar().setValue(ndx);
		ui.getTextCountLabel().setText(message2);

		if (ui.getIncludeCommentsBox().isSelected()) {
			ui.getAnnotationCountLabel().setText(message3);
			ui.getAnnotationCountLabel().setVisible(true);
		} else {
			ui.getAnnotationCountLabel().setText(" ");
			ui.getAnnotationCountLabel().setVisible(false);
		}

		if (ui.getSearchFormFieldsBox().isSelected()) {
			ui.getFieldCountLabel().setText(message4);
			ui.getFieldCountLabel().setVisible(true);
		} else {
			ui.getFieldCountLabel().setText(" ");
			ui.getFieldCountLabel().setVisible(false);
		}

		setResultList(matchResults);
	}

	/**
	 * Draw the text selections that correspond to TextPositionWithContext objects
	 * 
	 * @param result the result whose text selections need to be drawn
	 * @param viewer the PdfViewerPanel that is attached to this dialog
	 */
	protected void showTextResult(TextPositionWithContext result, PdfViewerPanel viewer) {
		if (result != null) {
			// clear current selection
			clearActiveHighlight();

			// update new selection
			int pageNum = result.getPageNumber();
			PageView page = viewer.getPageView(pageNum);

			page.getSelection();
			page.setSelection((TextSelection) result);

			Rectangle r = result.getViewSelectionShape().getBounds();
			viewer.scrollTo(pageNum, (int) r.getCenterX(), (int) r.getCenterY(), true);
			page.repaint();
			activePage = page;
		}
	}

	/**
	 * Handle a result (matches of type SearchResult)
	 * 
	 * @param result the result to handle
	 * @param viewer the PdfViewerPanel that is attached to this dialog
	 */
	public void showResult(SearchResult result, PdfViewerPanel viewer) {
		if (result != null) {
			viewer.getSelectionManager().clearSelection();
			// Page numbers in a SearchResult are 1-based, the same as those of text matches.
			PageView page = viewer.getPageView(result.pageNumber);

			// clear current selection
			clearActiveHighlight();

			// Form field matches are shown and highlighted on their widget component; other
			// annotations are selected in the viewer.
			if (result.annotation instanceof FieldWidget) {
				viewer.scrollToAnnotation(result.annotation);
				if (result.annotation.getComponent() != null) {
					activeWidget = (WidgetComponent) result.annotation.getComponent();
					activeWidget.setSearchHighlighted(true);
				}
			} else {
				viewer.selectAnnotation(result.annotation);
			}
			if ((activePage != null) && (activePage != page)) {
				activePage.getSelection();
			}
			activePage = page;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e) {
		// The selection is handled only once it settles, and later on the event thread so the list
		// repaints first.
		if (e.getValueIsAdjusting()) {
			return;
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ui.getResultList().repaint();
				Object item = ui.getResultList().getSelectedValue();
				if (item != null) {
					if (item instanceof TextPositionWithContext) {
						showTextResult((TextPositionWithContext) item, viewer);
					} else if (item instanceof SearchResult) {
						showResult((SearchResult) item, viewer);
					}

					ui.getPreviousButton().setEnabled(true);
					ui.getNextButton().setEnabled(true);

					// Previous is disabled on the first entry and Next on the last; a list with
					// one entry disables both.
					if (ui.getResultList().getSelectedIndex() == 0) {
						ui.getPreviousButton().setEnabled(false);
					}

					if (ui.getResultList().getSelectedIndex() == ui.getResultList().getModel().getSize() - 1) {
						ui.getNextButton().setEnabled(false);
					}
				} else {
					clearActiveHighlight();
				}
			}
		});
	}

	protected void clearActiveHighlight() {
		if (activePage != null) {
			activePage.getSelection();
		}
		if (activeWidget != null) {
			activeWidget.setSearchHighlighted(false);
			activeWidget = null;
		}
	}

	private Icon iconFor(PdfAnnotation anno) {
		// Annotations that have replies get the reply icon before their type is checked; a caret
		// with intent "Replace" gets its own icon.
		if (anno.getReplies().size() > 0) {
			if (anno instanceof CaretAnnotation) {
				if (((CaretAnnotation) anno).getAttachmentName().equals("Replace")) { //$NON-NLS-1$
					return replaceIcon;
				}
			}
			return commentIcon;
		} else if (anno instanceof CircleAnnotation) {
			return widgetIcon;
		} else if (anno instanceof EditableComment) {
			if (((EditableComment) anno).hasStartArrow()) {
				return inkIcon;
			} else if (((EditableComment) anno).hasEndArrow()) {
				return measureIcon;
			} else {
				return markupIcon;
			}
		} else if (anno instanceof SquareAnnotation) {
			if (anno instanceof com.solvalio.pdf.annotation.SquareAnnotation) {
				if (((com.solvalio.pdf.annotation.SquareAnnotation) anno).isAreaHighlight()) {
					return imageIcon;
				} else {
					return noteIcon;
				}
			} else {
				return noteIcon;
			}
		} else if (anno instanceof Editable) {
			return lineIcon;
		} else if (anno instanceof FileComment) {
			if (((FileComment) anno).isDimension()) {
				return rectangleIcon;
			} else if (((FileComment) anno).getIntent() != null && ((FileComment) anno).getIntent().equals("PolygonCloud")) { //$NON-NLS-1$
				return cloudIcon;
			} else {
				return shapeIcon;
			}
		} else if (anno instanceof PolyLineAnnotation) {
			if (((PolyLineAnnotation) anno).isDimension()) {
				return circleIcon;
			}
			return ellipseIcon;
		} else if (anno instanceof FreeTextAnnotation) {
			if (((FreeTextAnnotation) anno).isTypewriter()) {
				return attachmentIcon;
			} else if (anno instanceof RedactAnnotation) {
				return redactIcon;
			} else {
				return stampIcon;
			}
		} else if (anno instanceof PopupAnnotation) {
			return popupIcon;
		} else if (anno instanceof TextAnnotation) {
			return freeTextIcon;
		} else if (anno instanceof CaretAnnotation) {
			return caretIcon;
		} else if (anno instanceof SoundAnnotation) {
			return soundIcon;
		} else if (anno instanceof StampAnnotation) {
			return linkIcon;
		} else if (anno instanceof TextMarkupAnnotation) {
			TextMarkupAnnotation textMarkUp = (TextMarkupAnnotation) anno;
			if (StringUtil.areEqual((Object) textMarkUp.getPdfSubtype(), (Object) "Highlight")) { //$NON-NLS-1$
				return highlightIcon;
			} else if (StringUtil.areEqual((Object) textMarkUp.getPdfSubtype(), (Object) "Underline")) { //$NON-NLS-1$
				return underlineIcon;
			} else if (StringUtil.areEqual((Object) textMarkUp.getPdfSubtype(), (Object) "StrikeOut")) { //$NON-NLS-1$
				return strikeOutIcon;
			} else if (StringUtil.areEqual((Object) textMarkUp.getPdfSubtype(), (Object) "Squiggly")) { //$NON-NLS-1$
				return squigglyIcon;
			}
		} else if (anno instanceof com.solvalio.pdf.annotation.Annotation) {
			return typewriterIcon;
		} else if (anno instanceof CalloutAnnotation) {
			return calloutIcon;
		} else if (anno instanceof IconAnnotation) {
			return stickyIcon;
		} else if (anno instanceof InkAnnotation) {
			return pencilIcon;
		}
		// Text markup with an unknown subtype and any unlisted type have no icon; the renderer
		// then uses the text icon unless debugging is enabled.
		return null;
	}

	private class SearchResultRenderer extends JComponent implements ListCellRenderer {
		private Font primaryFont;
		private Font secondaryFont;
		private Color selectionBackground;
		private Color foreground;
		private Dimension cellSize = new Dimension(0, 15);
		private String prefixText;
		private String matchedText;
		private String suffixText;
		private Icon rowIcon;
		private static final int TOP_PADDING = 3;
		private static final int BOTTOM_PADDING = 3;
		private static final int ICON_MARGIN = 2;

		public SearchResultRenderer(Font primaryFont, Font secondaryFont) {
			super();
			this.primaryFont = primaryFont;
			this.secondaryFont = secondaryFont;
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {

			if (value instanceof TextPositionWithContext) {
				TextPositionWithContext result = (TextPositionWithContext) value;

				prefixText = "(" + Messages.bundle.getString("Page").charAt(0) + result.getPageNumber() + ") " + result.getBeforeText(); //$NON-NLS-1$ //$NON-NLS-2$
				matchedText = result.getText();
				suffixText = result.getAfterText();

				rowIcon = SearchDialog2.textIcon;
			} else if (value instanceof SearchResult) {
				SearchResult result = (SearchResult) value;

				matchedText = result.matchText;
				prefixText = result.beforeText;
				suffixText = result.afterText;
				rowIcon = result.icon;
			}

			if (isSelected) {
				selectionBackground = list.getSelectionBackground();
				foreground = list.getSelectionForeground();
			} else {
				selectionBackground = null;
				foreground = list.getForeground();
			}

			FontMetrics primaryMetrics = getFontMetrics(primaryFont);
			FontMetrics secondaryMetrics = getFontMetrics(secondaryFont);

			// Row height uses the bold font's metrics plus 3 pixels above and 3 below; the width
			// counts the match in the bold font and the rest in the plain font.
			cellSize.height = secondaryMetrics.getLeading() + secondaryMetrics.getAscent() + secondaryMetrics.getDescent() + TOP_PADDING
					+ BOTTOM_PADDING;
			cellSize.width = primaryMetrics.stringWidth(prefixText) + secondaryMetrics.stringWidth(matchedText)
					+ primaryMetrics.stringWidth(suffixText);

			return this;
		}

		public Dimension getPreferredSize() {
			return cellSize;
		}

		public void paint(Graphics g) {
			if (selectionBackground != null) {
				g.setColor(selectionBackground);
				g.fillRect(0, 0, getWidth(), getHeight());
			}

			g.setColor(foreground);

			// With debugging enabled, a row without an icon keeps a null icon, so painting it
			// fails on rowIcon.
			if (!LicenseValidator.isDebugEnabled() && rowIcon == null) {
				rowIcon = SearchDialog2.textIcon;
			}

			int x = ICON_MARGIN;
			int y = TOP_PADDING + g.getFontMetrics().getAscent();

			// The icon is centred vertically in the cell, and every text piece is drawn shifted
			// right by the icon's width.
			int iconY = (int) ((cellSize.getHeight() / 2.0) - (rowIcon.getIconHeight() / 2));
			rowIcon.paintIcon(this, g, ICON_MARGIN, iconY);

			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setFont(primaryFont);
			g.drawString(prefixText, x + rowIcon.getIconWidth(), y);
			x += g.getFontMetrics().stringWidth(prefixText);
			g.setFont(secondaryFont);
			g.drawString(matchedText, x + rowIcon.getIconWidth(), y);
			x += g.getFontMetrics().stringWidth(matchedText);
			g.setFont(primaryFont);
			g.drawString(suffixText, x + rowIcon.getIconWidth(), y);
		}
	}

	/**
	 * Implements the list model that holds the search results
	 */
	private static class SearchResultModel extends AbstractListModel {

		/** The items this model is wrapping */
		private List items;

		/**
		 * Create a new SearchResultModel
		 */
		public SearchResultModel() {
			super();

			items = new ArrayList();
		}

		/**
		 * Return the number of items in this model
		 * 
		 * @see javax.swing.ListModel#getSize()
		 * @return The number of items contained in this model
		 */
		public int getSize() {
			return items.size();
		}

		/**
		 * Return the object at the specified index
		 * 
		 * @see javax.swing.ListModel#getElementAt(int)
		 * @param index The index of the desired item
		 * @return The item at the specified index
		 */
		public Object getElementAt(int index) {
			return (items.get(index));
		}

		/**
		 * Add a list of items to this model
		 * 
		 * @param newItems The list of items to add
		 */
		public void addItems(List newItems) {
			// A null or empty list adds nothing and fires no event; otherwise a single interval
			// event covers the new rows.
			if (newItems != null && !newItems.isEmpty()) {
				int ndx = items.size();
				items.addAll(newItems);
				fireIntervalAdded(this, ndx, items.size() - 1);
			}
		}
	}

	/**
	 * Return true if this match is an actual whole word
	 * 
	 * @param toSearch the text we found a match in
	 * @param query the query we searched for
	 * @param foundNdx the index of the first letter of the match
	 * @return true if the match is a whole word
	 */
	protected boolean isWholeWord(String toSearch, String query, int foundNdx) {
		// A match counts as a whole word when the characters on each side of it are absent or are
		// not letters or digits; for example "cat" in "cat." is whole, but in "cats" it is not.
		if (foundNdx == 0) { // beginning of text
			int lastNdx = foundNdx + query.length();
			if (lastNdx >= toSearch.length()) { // end of text
				return true;
			} else if (!isWordChar(toSearch.charAt(lastNdx))) { // the next character is not part of a word
				return true;
			}
		} else { // not at the beginning
			int firstNdx = foundNdx - 1;
			int lastNdx = foundNdx + query.length();
			if (lastNdx < toSearch.length()) { // middle
				if (!isWordChar(toSearch.charAt(firstNdx)) && !isWordChar(toSearch.charAt(lastNdx))) { // neither the previous
																										// nor the next
																										// character
																										// belong to a word
					return true;
				}
			} else {// end
				if (!isWordChar(toSearch.charAt(firstNdx))) { // the previous character is not part of a word
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Is this a character that we can encounter in a word
	 * 
	 * @param ch the character
	 * @return true if the character is a word character as opposed to punctuation, spaces, etc.
	 */
	private boolean isWordChar(char ch) {
		// Only ASCII letters and digits count as word characters, so accented letters and
		// underscores act as word boundaries.
		if (('a' <= ch && ch <= 'z') || ('A' <= ch && ch <= 'Z')) {
			return true;
		} else if ('0' <= ch && ch <= '9') {
			return true;
		}

		return false;
	}

	/**
	 * Call back from KeyListener on key released.
	 * 
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 * @param evt The key event
	 */
	public void keyReleased(KeyEvent evt) {
	}

	/**
	 * Call back from KeyListener on key pressed.
	 * 
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 * @param evt The key event
	 */
	public void keyPressed(KeyEvent evt) {
	}

	/**
	 * Call back from KeyListener when the user types on the search field
	 * 
	 * @param evt The key event
	 */
	public void keyTyped(KeyEvent evt) {
		// Any typing re-enables Search and makes it the default button again, even after Next or
		// Previous took that role.
		ui.getSearchButton().setEnabled(true);
		host.getHostRootPane().setDefaultButton(null);
		host.getHostRootPane().setDefaultButton(ui.getSearchButton());
	}

	public void setViewer(PdfViewerPanel viewer2) {
		this.viewer = viewer2;
	}

	public PdfViewerPanel getViewer() {
		return viewer;
	}
}
