/*
 * Turns a single document viewer into a split comparison. It creates a second viewer showing the
 * same document, places both scroll panes in an inner split pane, and puts that split pane in as
 * the right component of the nearest enclosing JSplitPane. The constructor copies view settings,
 * document options, and the scrolling and sync flags from the primary viewer to the secondary one,
 * and registers listeners that keep them in step. This class itself listens to both viewports and
 * moves a floating match button over each view as it scrolls. restore reverses the placement and
 * removes the listeners, but only once the secondary document agrees to close. Split ratio and
 * orientation are static, so the next comparison opens with the layout the last one closed with.
 */
package com.solvalio.compare.view;

import com.solvalio.editor.ContentEditor;
import com.solvalio.editor.EditorUtils;
import net.miginfocom.swing.MigLayout;
import com.solvalio.annotation.AnnotationStyle;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.annotation.DisplayMode2;
import com.solvalio.contextmenu.ContentPopupMenu;
import com.solvalio.contextmenu.DrawingContextMenu;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.ViewerReference;
import com.solvalio.pdf.annotation.RenderingHintKeys;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.ui.DocumentDefaults;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.ViewerActions;
import com.solvalio.rb.g.attachments.PanelHeader;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.icons.PauseIcon;
import com.solvalio.viewer.icons.SplitVerticalIcon;
import com.solvalio.rb.icons.BookIcon;
import com.solvalio.rb.icons.ArrowBarsIcon;
import com.solvalio.rb.icons.ImportIcon;
import com.solvalio.rb.icons.ArrowBarIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CompareView implements ChangeListener {

	/**
	 * Shared by all instances: restore writes them and the next constructor reads them.
	 */
	private static double savedSplitRatio = 0.5;
	private static int savedOrientation = JSplitPane.VERTICAL_SPLIT;
	
	private NotesViewer primaryBean = null;
	private NotesViewer secondaryBean = null;
	private JSplitPane parentSplitPane = null;
	private JSplitPane splitPane = null;
	/**
	 * The top button floats over the primary view and the bottom button over the secondary; in a
	 * horizontal split they act as left and right.
	 */
	private DocumentDefaults matchBottomButton = null;
	private DocumentDefaults matchTopButton = null;
	private Container originalParent;
	/**
	 * Preferred width of the secondary's vertical scroll bar, measured when the secondary viewer
	 * is created; 17 is used until then.
	 */
	private double scrollBarWidth = 17;

	/**
	 * Registered on the primary's scrolling property: it reapplies the scroll bar setting to the
	 * secondary and copies the scroll mode across.
	 */
	private PropertyChangeListener scaleListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			ThemeSettings.applyScrollBarSetting(getSecondaryBean(), ClientProperties.isScrollingEnabled(getPrimaryBean()), (int) scrollBarWidth);
			getSecondaryBean().setScrollMode(getPrimaryBean().getScrollMode());
		}
	};
	/**
	 * Both viewers show the same document object, so any change reported for the primary's
	 * document means the secondary content must be repainted too.
	 */
	private IDocumentListener documentListener = new IDocumentListener() {
		@Override
		public void documentChanged(DocumentEvent ev) {
			getSecondaryBean().getRootPane().getContentPane().repaint();
		}
	};

	/**
	 * Registered for windowScale changes on the primary; it copies the primary's state to the
	 * secondary each time.
	 */
	private PropertyChangeListener syncListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			ViewerActions.copyState(getPrimaryBean(), getSecondaryBean());
		}
	};


	/**
	 * The first call to getSecondaryBean here creates the secondary viewer, including its
	 * scroll-bar and sync setup, before any settings are copied to it.
	 */
	public CompareView(NotesViewer bean) {
		primaryBean = bean;
		
		getPrimaryBean().setName("notesBean1"); //$NON-NLS-1$
		getSecondaryBean().setName("notesBean2"); //$NON-NLS-1$
		
		// synchronize view settings and document options
		getSecondaryBean().setViewSettings(getPrimaryBean().getViewSettings());
		getSecondaryBean().setDocumentOptions(getPrimaryBean().getDocumentOptions());
		getSecondaryBean().putClientProperty(ViewerReference.KEY, ViewerReference.of(primaryBean));
		
		getSecondaryBean().setPageLayout(1);
		getSecondaryBean().setPageMode(1);
		
		// synchronize scale settings, and page views
		ViewerActions.setFlag(getPrimaryBean(), false);
		// The listener covers later scale changes; the copyState call just below brings the
		// secondary up to date at construction.
		getPrimaryBean().addPropertyChangeListener("windowScale", syncListener); //$NON-NLS-1$
		ViewerActions.copyState(getPrimaryBean(), getSecondaryBean());

		ClientProperties.setDocumentListener(getPrimaryBean(), documentListener);

		// Saved so that restore can put the primary scroll pane back under this container.
		originalParent = primaryBean.getScrollPane().getParent(); 
		// find the split pane that encloses the primary document panel
		Container c = originalParent;
		// Walks up to the first JSplitPane ancestor. The primary viewer must sit inside one,
		// because parentSplitPane is used without a null check.
		while (c != null && !(c instanceof JSplitPane)) {
			c = c.getParent();
		}
		parentSplitPane = (JSplitPane) c;
		
		// Matches the primary's border to the secondary's so both halves look alike; restore later
		// replaces it with an empty border.
		getPrimaryBean().getScrollPane().setBorder(getSecondaryBean().getScrollPane().getBorder());
		
		// Move the primary bean into the split view.
		JPanel mainPanel = new JPanel(new BorderLayout());
		// Adding the primary scroll pane here detaches it from originalParent, since a Swing
		// component can have only one parent.
		splitPane = new JSplitPane(savedOrientation, getPrimaryBean().getScrollPane(), getSecondaryBean().getScrollPane());
		splitPane.setContinuousLayout(true);
		splitPane.setOneTouchExpandable(false);
		splitPane.setDividerSize(6);
		// A resize weight of 0.5 splits any gained or lost space evenly between the two views.
		splitPane.setResizeWeight(0.5);
		splitPane.setBorder(null);
		mainPanel.add(splitPane);

		final JPanel buttonPanel = new JPanel(new MigLayout("gap 0, ins 0, fill")); //$NON-NLS-1$
		// Borrows the primary scroll pane's border but clips it to the panel minus an inner
		// rectangle moved to (1,1), which is 2 px narrower and runs past the bottom. For a 200×30
		// panel that leaves row y=0 plus columns x=0 and x=199, so no bottom edge is drawn.
		buttonPanel.setBorder(new Border() {

			@Override
			public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
				Graphics ng = g.create();
				ng.clipRect(0, 0, buttonPanel.getWidth(), buttonPanel.getHeight() - 1);
				Rectangle r = new Rectangle(0, 0, buttonPanel.getWidth(), buttonPanel.getHeight());
				java.awt.geom.Area a = new java.awt.geom.Area(r);
				r.setLocation(1, 1);
				r.setSize(buttonPanel.getWidth() - 2, buttonPanel.getHeight());
				a.subtract(new java.awt.geom.Area(r));
				ng.setClip(a);
				CompareView.this.getPrimaryBean().getScrollPane().getBorder().paintBorder(c, ng, x, y, width, height);
			}

			// Opacity and insets are taken from the primary's current border, so layout space
			// matches the painted frame.
			@Override
			public boolean isBorderOpaque() {
				return CompareView.this.getPrimaryBean().getScrollPane().getBorder().isBorderOpaque();
			}

			@Override
			public Insets getBorderInsets(Component c) {
				return CompareView.this.getPrimaryBean().getScrollPane().getBorder().getBorderInsets(c);
			}
		});
		PanelHeader panelHeader = new PanelHeader();
		panelHeader.setBorder(null);
		buttonPanel.add(panelHeader, "align right"); //$NON-NLS-1$
		mainPanel.add(buttonPanel, BorderLayout.NORTH);

		panelHeader.getCloseButton().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				EditorUtils.isModified(((ContentEditor) CompareView.this.getPrimaryBean()));
			}
		});
		
		// One listener serves both viewports; stateChanged tells them apart by the event source.
		getPrimaryBean().getScrollPane().getViewport().addChangeListener(this);
		getSecondaryBean().getScrollPane().getViewport().addChangeListener(this);

		// Add "match view" buttons over each document
		getPrimaryBean().getRootPane().getLayeredPane().add(getMatchTopButton(), JLayeredPane.PALETTE_LAYER);
		// Each match button floats in the palette layer of its own viewer's layered pane, above
		// the page content.
		getSecondaryBean().getRootPane().getLayeredPane().add(getMatchBottomButton(), JLayeredPane.PALETTE_LAYER);
		// The getters always start with the icon set for a vertical split, so the icons are
		// refreshed here to match the saved orientation.
		updateButtonIcons(savedOrientation);
		
		// The button labelled Vertically selects HORIZONTAL_SPLIT (side by side, with a vertical
		// divider), and the Horizontally button selects VERTICAL_SPLIT (stacked views).
		DocumentDefaults verticalBtn = new DocumentDefaults(PanelHeader.SMALL_BUTTON_SIZE);
		verticalBtn.setToolTipText(NoteLabels.translator.getString("Vertically")); //$NON-NLS-1$
		verticalBtn.setIcon(new SplitVerticalIcon(IconSizes.scale(16)));
		verticalBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			}
		});
		// Both buttons are inserted at index 0, so the second one added, horizontalBtn, ends up
		// first in the toolbar.
		panelHeader.getEastToolBar().add(verticalBtn, 0);
		
		DocumentDefaults horizontalBtn = new DocumentDefaults(PanelHeader.SMALL_BUTTON_SIZE);
		horizontalBtn.setToolTipText(NoteLabels.translator.getString("Horizontally")); //$NON-NLS-1$
		horizontalBtn.setIcon(new BookIcon(IconSizes.scale(16)));
		horizontalBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setOrientation(JSplitPane.VERTICAL_SPLIT);
			}
		});
		panelHeader.getEastToolBar().add(horizontalBtn, 0);
		
		placeInParent(mainPanel);
		// Validating first gives the inner split pane a real size; setDividerLocation(double)
		// works from the current size, so the saved ratio depends on this.
		parentSplitPane.validate();
		
		splitPane.setDividerLocation(CompareView.savedSplitRatio);
		
		// The document is handed to the secondary only after the split layout is in place.
		getSecondaryBean().setDocument(getPrimaryBean().getDocument());
		getPrimaryBean().getRootPane().getContentPane().requestFocusInWindow();
	}

	/**
	 * Returns the "match top view" button. The button "scrolls" the bottom view to
	 * match the top view.
	 */
	private DocumentDefaults getMatchTopButton() {
		if (matchTopButton == null) {

			matchTopButton = new DocumentDefaults(PanelHeader.SMALL_BUTTON_SIZE);
			matchTopButton.setToolTipText(NoteLabels.translator.getString("MatchTopView")); //$NON-NLS-1$
			matchTopButton.setIcon(new ImportIcon(IconSizes.scale(16)));
			// A layered pane has no layout manager by default, so without an explicit setSize the
			// floating button would stay at zero size.
			matchTopButton.setSize(matchTopButton.getPreferredSize());
			matchTopButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Sends the secondary viewer to the destination the primary currently shows.
					getSecondaryBean().showDestination(getPrimaryBean().getCurrentDestination());
				}
				
			});

		}
		return matchTopButton;
	}

	/**
	 * Returns the "match bottom view" button, which "scrolls" the top view to match
	 * the bottom view.
	 */
	private DocumentDefaults getMatchBottomButton() {
		if (matchBottomButton == null) {
			matchBottomButton = new DocumentDefaults(PanelHeader.SMALL_BUTTON_SIZE);
			matchBottomButton.setToolTipText(NoteLabels.translator.getString("MatchBottomView")); //$NON-NLS-1$
			matchBottomButton.setIcon(new PauseIcon(IconSizes.scale(16)));
			matchBottomButton.setSize(matchBottomButton.getPreferredSize());
			matchBottomButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Sends the primary viewer to the destination the secondary currently shows.
					getPrimaryBean().showDestination(getSecondaryBean().getCurrentDestination());
				}
				
			});
		}
		return matchBottomButton;
	}
	
	/**
	 * Keeps the divider at the same fraction across the switch. For example, a divider at 297 in a
	 * 600 px tall pane with a 6 px divider is a ratio of 0.5, which then puts it at (800 - 6) ×
	 * 0.5 = 397 in an 800 px wide pane.
	 */
	protected void setOrientation(int orientation) {
		if (splitPane.getOrientation() != orientation) {
			double splitRatio = getDividerRatio();
			splitPane.setOrientation(orientation);
			splitPane.setDividerLocation(splitRatio);
			updateButtonIcons(orientation);
		}
	}
	
	/**
	 * Stacked views use the top/bottom tooltip keys; side-by-side views use the left/right ones.
	 */
	private void updateButtonIcons(int orientation) {
		if (orientation == JSplitPane.VERTICAL_SPLIT) {
			getMatchTopButton().setToolTipText(NoteLabels.translator.getString("MatchTopView")); //$NON-NLS-1$
			getMatchTopButton().setIcon(new ImportIcon(IconSizes.scale(16)));
			getMatchBottomButton().setToolTipText(NoteLabels.translator.getString("MatchBottomView")); //$NON-NLS-1$
			getMatchBottomButton().setIcon(new PauseIcon(IconSizes.scale(16)));
		} else {
			getMatchTopButton().setToolTipText(NoteLabels.translator.getString("MatchLeftView")); //$NON-NLS-1$
			getMatchTopButton().setIcon(new ArrowBarIcon(IconSizes.scale(16)));
			getMatchBottomButton().setToolTipText(NoteLabels.translator.getString("MatchRightView")); //$NON-NLS-1$
			getMatchBottomButton().setIcon(new ArrowBarsIcon(IconSizes.scale(16)));
		}
	}

	/**
	 * Divides by the size minus the divider, the same base setDividerLocation(double) multiplies
	 * by, so a ratio that is read and then written back lands at the same position.
	 */
	private double getDividerRatio() {
		if (splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
			return ((double) splitPane.getDividerLocation()) / (splitPane.getHeight() - splitPane.getDividerSize());
		}
		return ((double) splitPane.getDividerLocation()) / (splitPane.getWidth() - splitPane.getDividerSize());
	}
	
	/**
	 * @return first document viewer (from which this view was initiated)
	 */
	private NotesViewer getPrimaryBean() {
		return primaryBean;
	}
	
	/**
	 * @return second document viewer (initiated by this view)
	 */
	public NotesViewer getSecondaryBean() {
		// Created on first call; the constructor calls this right away, so all later callers get
		// the configured instance.
		if (secondaryBean == null) {
			// A ContentEditor whose page views refuse new annotations, paint the page's
			// annotations over the normal page content, and report the primary viewer as their
			// viewer context.
			secondaryBean = new ContentEditor() {
				@Override
				public PageView createPageView(IPDFPage page) {
					return new PageView(page, this, getPageOptions(), pageRenderer) {

						@Override
						protected boolean canAddAnnotations() {
							return false;
						}
						
						@Override
						public void paint(Graphics g) {
							super.paint(g);
							Graphics2D g2d = (Graphics2D) g;
							// Moves the graphics into page space: first the view transform, then a
							// shift by the shown page's display origin, so annotation coordinates
							// line up with the page just painted.
							g2d.transform(getTransform());
							g2d.translate(-getShownPage().getDisplayX(), -getShownPage().getDisplayY());
							g2d.addRenderingHints(PDFRenderHints.getRenderingHints());
							
							g2d.setRenderingHint(RenderingHintKeys.ON_KEY, RenderingHintKeys.ON_TOKEN);
							if (PlatformUtils.isSpecialEnvironment()) {
								g2d.setRenderingHint(RenderingHintKeys.OFF_KEY, RenderingHintKeys.OFF_TOKEN);
							}

							ContentProcessor cp = new ContentProcessor(g2d);
							BasePage pg = (BasePage) getShownPage();
							pg.paintAnnotations(cp, false, true, true);
						}
						
						@Override
						public PdfViewerPanel getViewerContext() {
							return CompareView.this.getPrimaryBean();
						}
					};
				}
			};
			
			// Removes paste, note, pencil and separator entries from the drawing popup, and
			// editing, form, crop, bookmark, text, redaction, link, extract, paste, note and
			// pencil entries plus separators from the content popup, so the secondary's menus no
			// longer offer them.
			DrawingContextMenu drawingMenu = secondaryBean.getEditToolbar().getDocumentModel();
			drawingMenu.getPopupMenu().remove(drawingMenu.getPasteItem());
			drawingMenu.getPopupMenu().remove(drawingMenu.getTopSeparator());
			drawingMenu.getPopupMenu().remove(drawingMenu.getStickyNoteItem());
			drawingMenu.getPopupMenu().remove(drawingMenu.getPencilItem());
			drawingMenu.getPopupMenu().remove(drawingMenu.getBottomSeparator());

			ContentPopupMenu contentMenu = secondaryBean.getEditToolbar().getToolModel();
			contentMenu.getPopupMenu().remove(contentMenu.getCopyItem());
			contentMenu.getPopupMenu().remove(contentMenu.getEditItem());
			contentMenu.getPopupMenu().remove(contentMenu.getFormItem());
			contentMenu.getPopupMenu().remove(contentMenu.getCropItem());
			contentMenu.getPopupMenu().remove(contentMenu.getBookmarkItem());
			contentMenu.getPopupMenu().remove(contentMenu.getReplaceTextItem());
			contentMenu.getPopupMenu().remove(contentMenu.getInsertTextItem());
			contentMenu.getPopupMenu().remove(contentMenu.getRedactionItem());
			contentMenu.getPopupMenu().remove(contentMenu.getTopSeparator());
			contentMenu.getPopupMenu().remove(contentMenu.getCreateLinkItem());
			contentMenu.getPopupMenu().remove(contentMenu.getExtractCsvItem());
			contentMenu.getPopupMenu().remove(contentMenu.getCopyTableItem());
			contentMenu.getPopupMenu().remove(contentMenu.getMidSeparator());
			contentMenu.getPopupMenu().remove(contentMenu.getPasteItem());
			contentMenu.getPopupMenu().remove(contentMenu.getStickyNoteItem());
			contentMenu.getPopupMenu().remove(contentMenu.getPencilItem());
			contentMenu.getPopupMenu().remove(contentMenu.getLowerSeparator());
			
			boolean primaryScrolling = ClientProperties.isScrollingEnabled(getPrimaryBean());
			// Measured before any scroll bar setting is applied, and kept for scaleListener to
			// reuse on each later change.
			scrollBarWidth = secondaryBean.getScrollPane().getVerticalScrollBar().getPreferredSize().getWidth();
			getPrimaryBean().addPropertyChangeListener(ClientProperties.getScrollingProperty().toString(), scaleListener);
			// The secondary starts with the primary's scrolling and sync flags; after that, only
			// the scrolling setting is kept current, through scaleListener.
			ClientProperties.setScrollingEnabled(secondaryBean, Boolean.valueOf(primaryScrolling));
			ClientProperties.setSyncEnabled(secondaryBean, Boolean.valueOf(ClientProperties.isSyncEnabled(getPrimaryBean())));
			ThemeSettings.applyScrollBarSetting(secondaryBean, primaryScrolling, (int) scrollBarWidth);
		}
		return secondaryBean;
	}

	/**
	 * Close the comparing view
	 * 
	 * @return true if comparing view can be closed.
	 */
	public boolean restore() {
		// Ratio and orientation are saved before the close attempt, so they are stored even when
		// closing is refused.
		savedSplitRatio = getDividerRatio();
		savedOrientation = splitPane.getOrientation();
		// closeDocument(false) decides everything: if the secondary refuses to close, nothing is
		// undone and the caller gets false.
		if (getSecondaryBean().closeDocument(false)) {
			getPrimaryBean().removePropertyChangeListener(ClientProperties.getScrollingProperty().toString(), scaleListener);
			// If the original parent is a Swing component, the scroll pane goes back into it and
			// that parent becomes the right component again; otherwise the bare scroll pane does.
			if (originalParent instanceof JComponent) {
				originalParent.add(getPrimaryBean().getScrollPane());
				placeInParent((JComponent) originalParent);
			} else {
				placeInParent(getPrimaryBean().getScrollPane());
			}
			getPrimaryBean().removePropertyChangeListener("windowScale", syncListener); //$NON-NLS-1$
			getPrimaryBean().getRootPane().getLayeredPane().remove(getMatchTopButton());
			getPrimaryBean().getRootPane().getLayeredPane().remove(getMatchBottomButton());
			getPrimaryBean().getScrollPane().getViewport().removeChangeListener(this);
			getSecondaryBean().getScrollPane().getViewport().removeChangeListener(this);
			ClientProperties.setDocumentListener((PdfViewerPanel) getPrimaryBean(), (IDocumentListener) null);
			ViewerActions.setFlag(getPrimaryBean(), true);
			// Drops the border copied from the secondary in the constructor.
			getPrimaryBean().getScrollPane().setBorder(BorderFactory.createEmptyBorder());
			return true;
		}
		return false;
	}

	private void placeInParent(JComponent c) {
		// The divider position is read first and set again after the swap, so replacing the right
		// component leaves the parent's divider where it was.
		int pos = parentSplitPane.getDividerLocation();
		parentSplitPane.setRightComponent(c);
		parentSplitPane.setDividerLocation(pos);
		parentSplitPane.doLayout();
	}

	/**
	 * The constructor copies options and settings only once; these overloads pass later changes on
	 * to the secondary.
	 */
	public void applyState(AnnotationStyle documentOptions) {
		getSecondaryBean().setDocumentOptions(documentOptions);
	}

	public void applyState(DisplayMode2 settings) {
		getSecondaryBean().setViewSettings(settings);
	}
	
	/**
	 * Moves the match button of whichever viewport changed so it follows scrolling, using the
	 * viewport's view rectangle. For example, in a vertical split with a view rect of (0, 400,
	 * 500, 300) and a 24×24 button, the top button goes to (452, 676): two widths in from the
	 * right edge, on the bottom edge next to the divider.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == getPrimaryBean().getScrollPane().getViewport()) {
			Rectangle rect = getPrimaryBean().getScrollPane().getViewport().getViewRect();
			// place the button next to the divider
			if (splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
				getMatchTopButton().setLocation(rect.x + rect.width  - getMatchTopButton().getWidth() * 2, rect.y + rect.height - getMatchTopButton().getHeight());
			} else {
				getMatchTopButton().setLocation(rect.x + rect.width  - getMatchTopButton().getWidth(), rect.y + rect.height - getMatchTopButton().getHeight() * 2);
			}
		} else {
			Rectangle rect = getSecondaryBean().getScrollPane().getViewport().getViewRect();
			// place the button next to the divider
			if (splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
				// The bottom view's button sits on the top edge of its view, next to the divider,
				// two widths in from the right.
				getMatchBottomButton().setLocation(rect.x + rect.width  - getMatchBottomButton().getWidth() * 2, rect.y);
			} else {
				// In a side-by-side split, the right view's button sits on its left edge, next to
				// the divider, two heights above the bottom.
				getMatchBottomButton().setLocation(rect.x, rect.y + rect.height - getMatchBottomButton().getHeight() * 2);
			}
		}
	}
}
