/*
 * Shows a small floating toolbar under a single selected annotation widget, with outline, fill and
 * text color buttons, a properties button and a delete button. The panel adds itself to the
 * viewer's root pane popup layer and positions itself by absolute location. Selection events, page
 * add and remove events, changes to the flag-R client property, and moves or resizes of the widget
 * or its page all lead to updateVisibility, hideBar or placeNear. updateVisibility stores the
 * widget in selectedAnnot and its page in selectedPage, then sets each button's visibility, color
 * and enabled state from the annotation's editable properties and permissions. Each color button
 * turns a picked color into a property map and runs it as an AnnotationPropertyEdit through the
 * viewer's undo manager.
 */
package com.solvalio.annotation.ui;

import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.NoOpDocumentListener;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.icons.CloseIcon;
import com.solvalio.n.defaults.AnnotationDefaults;
import com.solvalio.editing.ColorButton;
import com.solvalio.editing.GridListener;
import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.rb.icons.DocumentEditIcon;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotation.Selectable;
import com.solvalio.pdf.action.SelectionListener;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotations.impl.AnnotationSelectionListener;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotations.impl.FontDocument;
import com.solvalio.pdf.annotation.FormTextEditor;
import com.solvalio.pdf.annotation.StrokeStyle;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class AnnotMiniBar extends JPanel implements SelectionListener, ComponentListener, ActionListener,
		AnnotationSelectionListener {
	/**
	 * Color button sizes for compact and larger mode; refreshLayout picks one of the two depending
	 * on the flag-R property.
	 */
	private final Dimension smallButtonSize = new Dimension(IconSizes.scale(24), IconSizes.scale(24));
	private final Dimension largeButtonSize = new Dimension(IconSizes.scale(30), IconSizes.scale(30));

	/**
	 * Shared by all bars; the theme key falls back to a light grey and fills both the toolbar and
	 * the rounded outline.
	 */
	private static Color backgroundColor = ThemeSettings.getColor("AnnotMiniBar.background", new Color(230, 230, 230)); //$NON-NLS-1$
	/**
	 * Starts 10 pixels above the panel and is 10 taller, so the top rounded corners fall outside
	 * the painted area and only the bottom corners look rounded.
	 */
	private Shape outline;

	private NotesViewer docView;
	/**
	 * Widget the bar currently serves. It is null while hidden, and then the color listeners and
	 * actionPerformed do nothing.
	 */
	private AbstractWidget selectedAnnot;
	/**
	 * Page whose component listener points at this bar; it is detached before another page is
	 * chosen and in hideBar.
	 */
	private PageView selectedPage;

	private IconButton propertiesButton;
	private IconButton deleteButton;

	private ColorButton outlineColorButton;
	private ColorButton fillColorButton = null;
	private ColorButton textColorButton = null;

	/**
	 * With flag-R on only showForSelection matters, with it off only showForFill; by default the
	 * bar stays hidden in the second mode until setVisibilityModes enables it.
	 */
	private boolean showForFill = false;
	private boolean showForSelection = true;

	public static AnnotMiniBar create(NotesViewer docView) {
		return new AnnotMiniBar(docView);
	}

	/**
	 * The viewer must already sit inside a root pane, because the last step adds the bar to that
	 * root pane's layered pane.
	 */
	private AnnotMiniBar(final NotesViewer docView) {
		super(new FlowLayout(FlowLayout.LEADING, 0, 3));
		// Stays hidden until updateVisibility finds one editable, visible selection.
		setVisible(false);

		JToolBar tb = new JToolBar();
		tb.setFloatable(false);
		tb.add(getOutlineColorButton());
		tb.add(getFillColorButton());
		tb.add(getTextColorButton());
		tb.setBackground(backgroundColor);
		tb.setOpaque(false);
		// Box.Filler takes minimum, preferred and maximum sizes; refreshLayout later sets the
		// preferred size to the maximum or the minimum, so this gap becomes 5 pixels in larger
		// mode and 3 in compact mode.
		add(new Box.Filler(new Dimension(3, 0), new Dimension(5, 0), new Dimension(5, 0)));
		add(tb);

		add(new Box.Filler(new Dimension(2, 0), new Dimension(3, 0), new Dimension(3, 0)));

		add(getPropertiesButton());

		add(new Box.Filler(new Dimension(4, 0), new Dimension(6, 0), new Dimension(6, 0)));

		add(getDeleteButton());

		add(new Box.Filler(new Dimension(4, 0), new Dimension(6, 0), new Dimension(6, 0)));

		// Sized by hand, since the bar is placed in the layered pane by absolute location rather
		// than by a layout manager.
		setSize(getPreferredSize());

		// Must follow setSize, because the shape takes its width and height from the size just
		// set.
		outline = new RoundRectangle2D.Double(0, -10, getWidth(), getHeight() + 10, 10, 10);

		// create documentListener to hide annotation toolbar on page removed
		this.docView = docView;
		this.docView.getSidebar().addListener(this);
		this.docView.addViewerListener(new NoOpDocumentListener() {
			@Override
			public void onPageRemoved(NotesViewer canvas, Annotation ann, int pageIndex) {
				updateVisibility();
			}

			@Override
			public void onPageAdded(NotesViewer canvas, Annotation ann, int pageIndex) {
				// Only re-checks delete permission when the re-added annotation is the one the bar
				// serves.
				if (selectedAnnot != null && selectedAnnot.getAnnotation() == ann) {
					getDeleteButton().setEnabled(PermissionChecks.canEditAnnotation(ann, canvas.getPermissions()));
				}
				updateVisibility();
			}
		});
		
		// A flag-R change switches between the two sizes, so the layout is rebuilt before
		// visibility is re-evaluated.
		this.docView.addPropertyChangeListener(ClientProperties.getFlagR().toString(), new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				refreshLayout();
				updateVisibility();
			}
		});
		
		this.docView.addComponentListener(new ComponentListener() {
			public void componentResized(ComponentEvent e) {
				// Keeps the bar under the first selected widget when the viewer resizes, but only
				// while it is showing and the selection is non-empty.
				if (isVisible() && docView.getSidebar().getSelection().size() > 0) {
					placeNear((AbstractWidget) docView.getSidebar().getSelection().get(0));
				}
			}

			public void componentMoved(ComponentEvent e) {

			}

			public void componentShown(ComponentEvent e) {

			}

			public void componentHidden(ComponentEvent e) {

			}
		});

		this.docView.getRootPane().getLayeredPane().add(this, JLayeredPane.POPUP_LAYER);
	}

	/**
	 * In larger mode the vertical gap is 3, otherwise 2. For IconButtons the loop has no effect,
	 * because their minimum and maximum sizes equal their current size; their sizes change through
	 * setCompact below.
	 */
	public void refreshLayout() {
		boolean larger = ClientProperties.isFlagR(docView);
		
		this.setLayout(new FlowLayout(FlowLayout.LEADING, 0, larger ? 3 : 2));
		
		for (int i = 0; i < getComponentCount(); ++i) {
			// The toolbar keeps its own sizing; its color buttons are resized through
			// setButtonSize.
			if (getComponent(i) instanceof JToolBar) {
				continue;
			}
			
			((JComponent)getComponent(i)).setPreferredSize(larger ? getComponent(i).getMaximumSize() : getComponent(i).getMinimumSize());
			((JComponent)getComponent(i)).revalidate();
		}
		
		// resize iconButtons and color picker button
		getPropertiesButton().setCompact(larger);
		getDeleteButton().setCompact(larger);
		
		getOutlineColorButton().setButtonSize(larger ? largeButtonSize : smallButtonSize);
		getFillColorButton().setButtonSize(larger ? largeButtonSize : smallButtonSize);
		getTextColorButton().setButtonSize(larger ? largeButtonSize : smallButtonSize);
		// Re-sized after the children change; the outline below depends on this new size.
		setSize(getPreferredSize());
		
		// keep aligned underneath selected annotation
		outline = new RoundRectangle2D.Double(0, -10, getWidth(), getHeight() + 10, 10, 10);
		// Re-anchors under the first selected widget so the wider or narrower bar stays
		// right-aligned with it.
		if (isVisible()) {
			placeNear((AbstractWidget) docView.getSidebar().getSelection().get(0));
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2.setColor(backgroundColor);
		g2.fill(outline);
	}

	/**
	 * Created lazily once; actionPerformed tells the buttons apart by comparing the event source
	 * with this same instance.
	 */
	private IconButton getPropertiesButton() {
		if (propertiesButton == null) {
			propertiesButton = new IconButton();
			propertiesButton.setIcon(new DocumentEditIcon(IconSizes.scale(16)));
			propertiesButton.addActionListener(this);

			propertiesButton.setToolTipText(NoteLabels.translator.getString("Properties")); //$NON-NLS-1$
		}

		return propertiesButton;
	}

	private IconButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new IconButton();
			deleteButton.setIcon(new CloseIcon(IconSizes.scale(16)));
			deleteButton.addActionListener(this);

			deleteButton.setToolTipText(NoteLabels.translator.getString("Delete")); //$NON-NLS-1$

			deleteButton.addPropertyChangeListener("enabled", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Each change of the enabled state resets the button's size to match the
					// current flag-R mode.
					deleteButton.setCompact(ClientProperties.isFlagR(docView));					
				}
			});
		}

		return deleteButton;
	}

	public ColorButton getOutlineColorButton() {
		if (outlineColorButton == null) {
			outlineColorButton = new ColorButton(false, true);
			outlineColorButton.setThickBorder(true);
			outlineColorButton.setName(Messages.translator.getString("Color"));
			outlineColorButton.setToolTipText(Messages.translator.getString("Color"));
			outlineColorButton.setButtonSize(smallButtonSize);
			outlineColorButton.addColorListener(new GridListener() {
				@Override
				public void gridChanged(ColorButton cb) {
					// Skips the edit when nothing is selected or the picked color equals the
					// annotation's color, so re-applying the same color records no undo entry.
					if (selectedAnnot == null || StringUtil.areEqual(cb.getColor(), selectedAnnot.getAnnotation().getColor())) {
						return;
					}

					try {
						Map<String, Object> properties = new HashMap<String, Object>();
						properties.put("OuterColor", cb.getColor());
						// Picking a color for a border of width 0 also sets width 1.0 so the
						// outline becomes visible; clearing the color to null leaves the width as
						// it is.
						if (cb.getColor() != null && selectedAnnot.getAnnotation().getBorderWidth() == 0) {
							properties.put("Width", 1.0);
						}
						((UndoManager) docView.getUndoManager()).execute(new AnnotationPropertyEdit(
								selectedAnnot.getAnnotation(), docView, selectedAnnot.getPageIndex(), true, properties));
					} catch (PDFException e1) {
						// A failed edit is only printed; the annotation keeps its previous color.
						e1.printStackTrace();
					}
				}
			});
		}
		return outlineColorButton;
	}

	public ColorButton getFillColorButton() {
		if (fillColorButton == null) {
			fillColorButton = new ColorButton(false, true);
			fillColorButton.setName(NoteLabels.translator.getString("FillColor"));
			fillColorButton.setToolTipText(NoteLabels.translator.getString("FillColor"));
			fillColorButton.setButtonSize(smallButtonSize);

			fillColorButton.addColorListener(new GridListener() {
				@Override
				public void gridChanged(ColorButton cb) {
					// FieldWidget annotations compare against their background color and all
					// others against their inner color, matching how updateVisibility syncs the
					// button; in both cases the edit writes the "InnerColor" key.
					if (selectedAnnot != null
							&& !StringUtil.areEqual(cb.getColor(), selectedAnnot.getAnnotation() instanceof FieldWidget ? ((FieldWidget) selectedAnnot
									.getAnnotation()).getBackgroundColor() : selectedAnnot.getAnnotation().getInnerColor())) {
						Map<String, Object> properties = new HashMap<String, Object>();
						properties.put("InnerColor", getFillColorButton().getColor());
						try {
							((UndoManager) docView.getUndoManager()).execute(new AnnotationPropertyEdit(
									selectedAnnot.getAnnotation(), docView, selectedAnnot.getPageIndex(), true,
									properties));
						} catch (PDFException e1) {
							e1.printStackTrace();
						}
					}

				}
			});
		}
		return fillColorButton;
	}

	public ColorButton getTextColorButton() {
		if (textColorButton == null) {
			textColorButton = new ColorButton(true, false, true);
			textColorButton.setName(NoteLabels.translator.getString("TextColor"));
			textColorButton.setToolTipText(NoteLabels.translator.getString("TextColor"));
			textColorButton.setFocusable(false);
			textColorButton.setButtonSize(smallButtonSize);
			textColorButton.addColorListener(new GridListener() {

				@Override
				public void gridChanged(ColorButton cb) {
					if ((selectedAnnot != null && !StringUtil.areEqual(cb.getColor(), selectedAnnot.getAnnotation()
							.getTextColor()))) {
						try {
							Color color = getTextColorButton().getColor();

							// A widget being edited live also gets the new foreground applied to
							// its text editor's content, in addition to the recorded property
							// edit.
							if (selectedAnnot instanceof AnnotationEditor) {
								FormTextEditor ffe = ((AnnotationEditor) selectedAnnot).getTextEditor();

								MutableAttributeSet editAttrs = new SimpleAttributeSet();
								StyleConstants.setForeground(editAttrs, color);
								ffe.applyAttributes(editAttrs);
							}

							Map<String, Object> properties = new HashMap<String, Object>();
							properties.put("TextColor", color);
							((UndoManager) docView.getUndoManager()).execute(new AnnotationPropertyEdit(selectedAnnot
									.getAnnotation(), docView, selectedAnnot.getPageIndex(), true, properties));
						} catch (PDFException e1) {
							// Unlike the other two color listeners, failures here go to
							// LicenseValidator.handleException rather than being printed.
							LicenseValidator.handleException(e1);
						}
					}
				}
			});
		}
		return textColorButton;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (selectedAnnot != null) {
			if (e.getSource() == getPropertiesButton()) {
				if (selectedAnnot instanceof AnnotationCapable) {
					// The dialog is opened on a later event, so it appears only after the current
					// mouse release handling has returned.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							((AnnotationCapable) selectedAnnot).showDialog(SwingUtilities
									.windowForComponent(docView), true);
						}
					});
				}
			} else if (e.getSource() == getDeleteButton()) {
				// removeSelection acts on the sidebar's current selection, which is why it must
				// consist of exactly this bar's widget.
				Vector<AbstractWidget> selected = docView.getSidebar().getSelection();

				// delete only when this bar's annotation is the single selection
				if (selected.size() == 1 && selected.get(0) == selectedAnnot) {
					((SelectionController) docView.getSidebar()).removeSelection();
				}
			}
		}

	}

	/**
	 * Example: page at x=100, y=40, widget at x=50, y=60, 200 wide and 30 high, bar 120 wide; then
	 * the bar goes to x=230, y=130. The widget must have a parent.
	 */
	public void placeNear(AbstractWidget widget) {
		// align bottom right of annotation
		setLocation(widget.getParent().getX() + widget.getX() + widget.getWidth() - getWidth(), widget.getParent()
				.getY()
				+ widget.getY() + widget.getHeight());
	}

	@Override
	public void onSelectionChanged(Selectable sd) {
		updateVisibility();
	}

	private void updateVisibility() {
		// Mode gate: with flag-R on, showForSelection decides; with it off, showForFill decides.
		if ((ClientProperties.isFlagR(docView) && showForSelection) || (!ClientProperties.isFlagR(docView) && showForFill)) {
			// only show the bar for a single, visible, editable widget
			Vector<AbstractWidget> selected = docView.getSidebar().getSelection();
			if (selected.size() == 1) {
				final AbstractWidget widget = (AbstractWidget) selected.get(0);

				// Hidden when the widget or its page is detached or invisible, its annotation
				// isn't editable, or it is an XfaStyleUtil that reports itself not selectable.
				if (widget.getParent() == null || !widget.isVisible() || !widget.getParent().isVisible()
						|| !widget.hasEditableAnnotation() || (widget instanceof XfaStyleUtil && !((XfaStyleUtil) widget).isSelectable())) {
					hideBar();
					return;
				}
			} else {
				hideBar();
				return;
			}

			AbstractWidget widget = (AbstractWidget) selected.get(0);
			if (widget != null) {
				placeNear(widget);

				// Avoids registering the bar twice on a widget that stays selected across several
				// updates.
				if (!Arrays.asList(widget.getComponentListeners()).contains(this)) {
					widget.addComponentListener(this);
				}

				// The old page's listener is removed before the new one is added, so re-selecting
				// on the same page still leaves a single registration.
				if (selectedPage != null) {
					selectedPage.removeComponentListener(this);
				}
				selectedAnnot = widget;
				selectedAnnot.getParent().addComponentListener(this);
				selectedPage = (PageView) selectedAnnot.getParent();

				boolean editAllowed = PermissionChecks.canEditAnnotation(widget.getAnnotation(), docView.getPermissions());
				// Delete needs both the global default and edit permission; the color buttons
				// below need only the permission.
				getDeleteButton().setEnabled(AnnotationDefaults.isDeleteEnabled() && editAllowed);
				// selectedAnnot is kept even when the defaults turn the mini toolbar off, so the
				// button handlers still work if it becomes visible later.
				setVisible(AnnotationDefaults.isMiniToolbarEnabled());

				getPropertiesButton().setVisible(widget instanceof AnnotationCapable);

				// Each color button shows only for AnnotationCapable widgets whose editable
				// properties include the matching StrokeStyle.
				getOutlineColorButton().setVisible(
						widget instanceof AnnotationCapable
								&& widget.getAnnotation().getEditableProperties().contains(StrokeStyle.COLOR));
				getOutlineColorButton().setColor(selectedAnnot.getAnnotation().getColor());
				getOutlineColorButton().setEnabled(editAllowed);

				getFillColorButton().setVisible(
						widget instanceof AnnotationCapable
								&& widget.getAnnotation().getEditableProperties().contains(StrokeStyle.FILL_COLOR));
				getFillColorButton().setColor(
						selectedAnnot.getAnnotation() instanceof FieldWidget ? ((FieldWidget) selectedAnnot
								.getAnnotation()).getBackgroundColor() : selectedAnnot.getAnnotation().getInnerColor());
				getFillColorButton().setEnabled(editAllowed);

				getTextColorButton().setVisible(
						widget instanceof AnnotationCapable
								&& widget.getAnnotation().getEditableProperties().contains(StrokeStyle.TEXT_COLOR));
				getTextColorButton().setEnabled(editAllowed);

				if (selectedAnnot instanceof AnnotationEditor) {
					// A one-element list is passed, so the result lists the styles that are not
					// uniform within this single editor's text.
					Vector<StrokeStyle> differences = AnnotationMerger
							.collectSelectionDifferences(Arrays.asList(new AnnotationEditor[] { (AnnotationEditor) selectedAnnot }));

					FormTextEditor ffe = ((AnnotationEditor) selectedAnnot).getTextEditor();
					FontDocument doc = (FontDocument) ffe.getDocument();
					// The text color shown is the foreground of the character element at the start
					// of the editor's document.
					Element elem = doc.getCharacterElement(ffe.getDocument().getStartPosition().getOffset());
					AttributeSet cas = elem.getAttributes();

					if (differences.contains(StrokeStyle.TEXT_COLOR)) {
						// A mixed text color leaves the button's color unchanged and marks it
						// selected instead.
						getTextColorButton().setSelected(true);
					} else {
						getTextColorButton().setColor(StyleConstants.getForeground(cas));
						getTextColorButton().setSelected(false);
					}
				} else {
					getTextColorButton().setColor(selectedAnnot.getAnnotation().getTextColor());
				}

				// Run last so the bar is resized to the buttons just shown or hidden and placed
				// again under the widget.
				refreshLayout();
			}

		} else {
			hideBar();
		}
	}

	/**
	 * Clearing selectedAnnot makes the color listeners and buttons inactive; widget listeners are
	 * detached separately in onSelectionCleared.
	 */
	private void hideBar() {
		if (selectedPage != null) {
			selectedPage.removeComponentListener(this);
		}
		selectedAnnot = null;
		setVisible(false);
	}

	@Override
	public void onSelectionCleared(Vector<Selectable> sd) {
		hideBar();
		for (int i = 0; i < sd.size(); i++) {
			((AbstractWidget) sd.get(0)).removeComponentListener(this);
		}

		// Re-evaluated afterwards, because the sidebar may still report a selection.
		updateVisibility();
	}

	@Override
	public void componentResized(ComponentEvent e) {
		handleBoundsEvent(e);
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		handleBoundsEvent(e);
	}

	private void handleBoundsEvent(ComponentEvent e) {
		// Uses the same mode gate as updateVisibility; only events whose source is an
		// AbstractWidget with a parent move the bar.
		if (((ClientProperties.isFlagR(docView) && showForSelection) || !ClientProperties.isFlagR(docView) && showForFill)
				&& e.getSource() instanceof AbstractWidget) {
			AbstractWidget widget = (AbstractWidget) e.getSource();
			if (widget.getParent() != null) {
				placeNear(widget);
			}
		}
	}

	@Override
	public void componentShown(ComponentEvent e) {
		// When the page of a current selection reappears, the bar is only shown again per the
		// defaults, without re-running updateVisibility.
		if (e.getSource() instanceof PageView && selectedAnnot != null) {
			setVisible(AnnotationDefaults.isMiniToolbarEnabled());
		} else {
			updateVisibility();
		}
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		// A hidden page only hides the bar and keeps selectedAnnot, so componentShown can restore
		// it; any other source clears the selection through hideBar.
		if (e.getSource() instanceof PageView) {
			setVisible(false);
		} else {
			hideBar();
		}
	}

	/**
	 * Re-evaluated at once, so a mode change shows or hides the bar without waiting for a
	 * selection event.
	 */
	public void setVisibilityModes(boolean showForFill, boolean showForSelection) {
		this.showForFill = showForFill;
		this.showForSelection = showForSelection;
		updateVisibility();
	}

	/**
	 * Minimal clickable icon component with its own listener list; the preferred, minimum and
	 * maximum sizes all report the current size, so only setSize or setCompact changes its layout
	 * size.
	 */
	class IconButton extends JComponent implements MouseListener {
		private int iconSize = IconSizes.scale(24);
		private int compactSize = IconSizes.scale(16);
		private BaseIcon icon;
		private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();

		public IconButton() {
			enableInputMethods(true);
			addMouseListener(this);
			// Needed before layout, because the preferred size is read back from the current size.
			setSize(iconSize, iconSize);
		}

		public void setIcon(BaseIcon ico) {
			this.icon = ico;
		}

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (icon != null) {
				icon.paintIcon(this, g, 0, 0);
			}
		}

		@Override
		public void mouseEntered(MouseEvent arg0) {
		}

		@Override
		public void mouseClicked(MouseEvent arg0) {
		}

		@Override
		public void mouseExited(MouseEvent arg0) {
		}

		@Override
		public void mousePressed(MouseEvent arg0) {
		}

		@Override
		public void mouseReleased(MouseEvent arg0) {
			// The enabled state matters only here: a disabled button ignores releases.
			if (!isEnabled()) {
				return;
			}

			Rectangle r = getBounds();
			// Since bounds are being tested when the mouse is released,
			// the
			// x,y position of the mouse is relative to the button. So
			// create a bounding rect relative to
			// the button by setting x,y to 0.
			r.x = 0;
			r.y = 0;
			if (r.contains(arg0.getPoint())) {
				fireAction(arg0);
			}
		}

		public void addActionListener(ActionListener l) {
			listeners.add(l);
		}

		private void fireAction(MouseEvent arg0) {
			// The command string is empty; listeners tell buttons apart by the event source.
			ActionEvent e = new ActionEvent(IconButton.this, ActionEvent.ACTION_PERFORMED, new String(),
					arg0.getWhen(), arg0.getModifiers());
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).actionPerformed(e);
				}
			}
		}

		/**
		 * Reports the size set through setSize, so refreshLayout's preferred-size loop changes
		 * nothing for these buttons.
		 */
		@Override
		public Dimension getPreferredSize() {
			return new Dimension(getWidth(), getHeight());
		}

		@Override
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}

		@Override
		public Dimension getMaximumSize() {
			return getPreferredSize();
		}
		
		public void setCompact(boolean compact) {
			// The icon must be set first; true gives 24 pixels and false 16, with the icon and
			// component resized together.
			icon.setIconSize(compact ? iconSize : compactSize);
			setSize(compact ? iconSize : compactSize, compact ? iconSize : compactSize);
		}
	}
}
