/*
 * Shows an annotation's note in a small undecorated, always-on-top dialog beside the widget it
 * belongs to. A header holds the author, the subject and a clickable "x"; below it are the date
 * and a word-wrapped text area, which is left out for simple annotations. Each time the dialog is
 * shown, it restores its size and position from a static cache keyed by the annotation's hash
 * code, clamped to the enclosing viewport. On close it saves those bounds relative to the anchor
 * widget, writes the text back to the annotation and removes the focus and global mouse-wheel
 * listeners it installed. It closes itself when focus leaves it or the application, or when the
 * mouse wheel turns outside it.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.annotation.AbstractAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotations.PolyLineAnnotation;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotation.SimpleAnnotation;
import com.solvalio.pdf.annotation.TextContentAnnotation;
import com.solvalio.pdf.annotation.TextFieldWidget;
import com.solvalio.pdf.annotation.TextLabelAnnotation;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ThemeSettings;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

/**
 * The popup is its own key listener, but all three key callbacks are empty.
 */
public class PopupEditor extends BaseDialog implements KeyListener {
	
	private JPanel contentPanel;
	private JPanel mainPanel;
	private JPanel headerPanel;
	private JPanel bodyPanel;
	private JTextArea textArea;
	private JScrollPane scrollPane;
	private JLabel closeLabel;
	private JLabel authorLabel;
	private JLabel dateLabel;
	private JLabel subjectLabel;
	protected PdfAnnotation annotation;
	protected AbstractWidget anchorComponent;
	/**
	 * Set by the caller. It is only one of several conditions checked in isEditable.
	 */
	private boolean allowEdit = false;
	private Window ownerWindow;
	private WindowFocusListener focusListener;
	private AWTEventListener awtListener;
	/**
	 * Both the mouse-wheel listener and onWindowClosed call saveBounds. This flag makes the first
	 * call store the bounds and every later call do nothing, so each popup saves at most once.
	 */
	private boolean boundsPending = true;
	/**
	 * Shared by every popup. It maps the hex hash code of an annotation to the popup's last size
	 * and its location relative to the anchor widget, so a reopened note comes back where it was.
	 */
	protected static Hashtable<String,Rectangle> boundsCache = new Hashtable<String, Rectangle>();
	/**
	 * The smallest size the resizer allows, scaled by the theme.
	 */
	private static final Dimension defaultSize = new Dimension(ThemeSettings.scale(170), ThemeSettings.scale(64));
	/**
	 * Kept so that restoreBounds can read the same clamp insets that the drag uses.
	 */
	private SnapDragHandler dragger;
	
	public static void clearBoundsCache()
	{
		boundsCache.clear();
	}

	
	public PopupEditor(PdfAnnotation annot, AbstractWidget anchorComponent, boolean allowEdit) {
		// The owner is the window that holds the anchor widget. The listeners below watch that
		// same window.
		super(SwingUtilities.windowForComponent(anchorComponent));
		setUndecorated(true);
		setAlwaysOnTop(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		this.allowEdit = allowEdit;
		// initContent must run before initListeners, because initListeners reads the
		// anchorComponent field that initContent sets.
		initContent(annot, anchorComponent);
		initListeners();
	}


	private void initListeners()
	{
		focusListener = new WindowFocusListener()
		{
			@Override
			public void windowLostFocus(WindowEvent e)
			{
				// A null opposite window means focus went to no window of this application, for
				// example to another program, so the note closes.
				if (e.getOppositeWindow() == null)
				{
					dispose();
				}
			}
			
			@Override
			public void windowGainedFocus(WindowEvent e)
			{
			}
		};
		
		ownerWindow = SwingUtilities.windowForComponent(anchorComponent);
		// This listener is attached to the owner window, not to the popup. removeListeners must
		// detach it, or the owner keeps the popup alive.
		ownerWindow.addWindowFocusListener(focusListener);
		
		WindowAdapter windowAdapter = new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				onWindowClosed(e);
			}
			
			@Override
			public void windowLostFocus(WindowEvent e)
			{
				// Any loss of focus disposes the popup. Disposing it fires windowClosed, and that
				// path saves the text and the bounds.
				dispose();
			}
		};
		addWindowFocusListener(windowAdapter);
		addWindowListener(windowAdapter);
		
		
		// close the popup when the mouse wheel is used outside of it
		awtListener = new AWTEventListener()
		{
			@Override
			public void eventDispatched(AWTEvent event)
			{
				// A wheel event counts as outside when its source is neither this dialog nor a
				// component inside it. The bounds are saved first; the later save in
				// onWindowClosed then finds boundsPending false and does nothing.
				if (event.getSource() != PopupEditor.this && !(event.getSource() instanceof Component && SwingUtilities.windowForComponent((Component)event.getSource()) == PopupEditor.this))
				{
					saveBounds();
					dispose();
				}
			}
		};
		// This listener is global to the toolkit and sees wheel events from every window, so
		// removeListeners has to take it off again.
		Toolkit.getDefaultToolkit().addAWTEventListener(awtListener, AWTEvent.MOUSE_WHEEL_EVENT_MASK);
	}


	private void initContent(PdfAnnotation annotation, AbstractWidget anchorComponent)
	{
		this.annotation = annotation;
		this.anchorComponent = anchorComponent;
		
		// The text, labels and border are filled before the panels are laid out. The lazy getters
		// create the panels on first use.
		updateContent();
		contentPanel = new JPanel(new BorderLayout());

		contentPanel.add(getMainPanel(), BorderLayout.NORTH);
		// A simple annotation gets only the header and the date, with no text area. This matches
		// its smaller default height in restoreBounds.
		if (!(annotation instanceof SimpleAnnotation)) {
			contentPanel.add(getScrollPane(), BorderLayout.CENTER);
		}

		setContentPane(contentPanel);
		
		// Dragging the header panel moves the whole dialog.
		dragger = new SnapDragHandler(this, getMainPanel());
		// Moves are kept inside the viewport that contains the anchor. If there is none, the
		// handler falls back to the maximum window bounds.
		dragger.setConstraintContainer(SwingUtilities.getAncestorOfClass(JViewport.class, anchorComponent));
		
		BoundsResizer resizer = new BoundsResizer(this);
		resizer.setMinimumSize(defaultSize);
		resizer.setConstraintContainer(SwingUtilities.getAncestorOfClass(JViewport.class, anchorComponent));
	}


	protected void updateContent()
	{
		// create the border for the pop-up

		Border b1 = BorderFactory.createLineBorder(annotation.getColor(), 2);
		Border b2 = BorderFactory.createLineBorder(getMainPanel().getBackground(), 3);

		((JPanel)getContentPane()).setBorder(BorderFactory.createCompoundBorder(b1, b2));

		if (annotation instanceof AbstractAnnotation) {
			// For these annotations the icon name is used as the note text.
			getTextArea().setText(annotation.getIconName());
		}
		
		if (annotation instanceof TextFieldWidget) {
			try {
				// A text field widget's display text replaces any text set above. If reading it
				// fails, the earlier text stays.
				getTextArea().setText(((TextFieldWidget)annotation).getDisplayText(true));
			} catch (Exception e) {
			}
		}
		
		// The date label keeps its previous text when the annotation has no modification date.
		if (annotation.getLastModifiedDate() != null)
			getDateLabel().setText(PdfAnnotation.dateFormat.format(annotation.getLastModifiedDate()));

		getAuthorLabel().setText(StringUtil.toStringSafe(annotation.getCreator()));

		// Only simple annotations, other than text labels, show a default subject in the header.
		if (annotation instanceof SimpleAnnotation && !(annotation instanceof TextLabelAnnotation))
			getSubjectLabel().setText(annotation.defaultSubject());
	}
	
	@Override
	public void setVisible(boolean b)
	{
		// Sized before it is mapped: shown at 0 x 0 and sized only in windowOpened, the window
		// manager's late configure event could set it back to 1 x 1, and that size was cached.
		if (b && !isVisible())
			restoreBounds(null);
		super.setVisible(b);
	}
	
	private void restoreBounds(WindowEvent e)
	{
		// With a cached entry, the saved size and position are used. Without one, only a size is
		// chosen, picked by annotation type and text length.
		if (getTextArea().getDocument() != null) {
			// Looked up with the same hex hash-code key that saveBounds writes.
			Rectangle b = boundsCache.get(Integer.toHexString(annotation.hashCode()));
			if (b != null)
			{
				setSize(b.getSize());
				Point p = b.getLocation();
				// The cached location is relative to the anchor widget, so it is turned back into
				// screen coordinates. A note therefore follows its widget when the page has
				// scrolled.
				SwingUtilities.convertPointToScreen(p, anchorComponent);
				int x = p.x;
				int y = p.y;
				
				// The window is pulled back inside the viewport's screen bounds. For example, with
				// constraints at x 100 and width 500, a popup 250 wide and clamp insets 0, a saved
				// x of 400 gives 400 + 250 > 600, so x becomes 350.
				Rectangle constraints = SnapDragHandler.getConstraintBounds(this, SwingUtilities.getAncestorOfClass(JViewport.class, anchorComponent));

				if (x + dragger.getClampInsets().left < constraints.x) x = constraints.x - dragger.getClampInsets().left;
				if (x + getSize().width + dragger.getClampInsets().right > constraints.x + constraints.width) x = constraints.x + constraints.width - getSize().width - dragger.getClampInsets().right;
				if (y + dragger.getClampInsets().top < constraints.y) y = constraints.y - dragger.getClampInsets().top;
				if (y + getSize().height + dragger.getClampInsets().bottom> constraints.y + constraints.height) y = constraints.y + constraints.height - getSize().height - dragger.getClampInsets().bottom;
				
				setLocation(x, y);
			} else if (annotation instanceof SimpleAnnotation) {
				setSize(new  Dimension (ThemeSettings.scale(200), ThemeSettings.scale(64)));
			} else if (getTextArea().getDocument().getLength() < 200 ) {
				setSize(new Dimension(ThemeSettings.scale(PlatformUtils.isLinux()?250:200), ThemeSettings.scale(160)));
			} else {
				setSize(new Dimension(ThemeSettings.scale(250), ThemeSettings.scale(200)));
			}
		}

		// Editability is worked out again each time the popup is shown, so changes to permissions
		// or locks since the last showing are applied.
		getTextArea().setEditable(isEditable());
		
		// Fills the fields again and puts the border on the dialog's current content panel.
		updateContent();
	}


	public JLabel getCloseLabel() {
		if (closeLabel == null) {
			// The "x" is HTML so that hovering can swap in an underlined version.
			closeLabel = new JLabel("<html>x</html>");
			closeLabel.setFont(new Font("Arial", Font.BOLD, (int)PlatformUtils.computeRatio(closeLabel.getFont().getSize(), 16)));
			closeLabel.addMouseListener(new MouseAdapter() {
				
				@Override
				public void mouseClicked(MouseEvent e) {
					// Clicking the "x" disposes the dialog, which fires windowClosed, so the text
					// is saved just as on any other close.
					dispose();
				}

				@Override
				public void mouseEntered(MouseEvent e)
				{
					// On hover, the glass pane is shown with a hand cursor; on exit it is hidden
					// and the cursor reset.
					getRootPane().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					getRootPane().getGlassPane().setVisible(true);
					getCloseLabel().setText("<html><u>x</u></html>");
				}
				
				@Override
				public void mouseExited(MouseEvent e)
				{
					getRootPane().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					getRootPane().getGlassPane().setVisible(false);
					getCloseLabel().setText("<html>x</html>");
				}
				
			});
		}
		
		return closeLabel;
	}

	public JLabel getAuthorLabel() {
		if (authorLabel == null) {
			authorLabel = new JLabel("");
		}
		
		return authorLabel;
	}

	public JLabel getDateLabel() {
		if (dateLabel == null) {
			dateLabel = new JLabel("");
		}
		
		return dateLabel;
	}

	private JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel();
			mainPanel.setLayout(new BorderLayout());
			mainPanel.add(getHeaderPanel(), BorderLayout.NORTH);
			mainPanel.add(getBodyPanel(), BorderLayout.CENTER);
		}
		
		return mainPanel;
	}

	protected JPanel getBodyPanel() {
		if (bodyPanel == null) {
			bodyPanel = new JPanel();
			bodyPanel.setLayout(new BorderLayout());
			
			bodyPanel.add(getDateLabel(), BorderLayout.WEST);
		}
		return bodyPanel;
	}

	private JPanel getHeaderPanel() {
		if (headerPanel == null) {
			headerPanel = new JPanel();
			headerPanel.setLayout(new BorderLayout());
			
			headerPanel.add(getAuthorLabel(), BorderLayout.WEST);
			headerPanel.add(getSubjectLabel(), BorderLayout.CENTER);
			headerPanel.add(getCloseLabel(), BorderLayout.EAST);
		}
		
		return headerPanel;
	}


	private JLabel getSubjectLabel() {
		if (subjectLabel == null) {
			subjectLabel = new JLabel("", SwingConstants.CENTER);
		}
		
		return subjectLabel;
	}

	protected JTextArea getTextArea() {
		if (textArea == null) {
			textArea = new JTextArea();
			ThemeSettings.applyTheme(textArea);
			
			textArea.setText("");
			textArea.setEditable(true);

			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);
			textArea.addKeyListener(this);
			PlatformUtils.configureTextComponent(textArea, false, false, true);
			
		}
		return textArea;
	}

	private boolean isEditable() {
		boolean b = false;
		boolean canEdit = false;

		// With no document, canEdit stays false and the note is read-only.
		IPDFDocument pdfDocument = anchorComponent.getDocumentModel().getDocument();

		if (pdfDocument != null) 
			canEdit = pdfDocument.getPDFPermissions().isModifyAnnotsAllowed(false);

		// Editable only if the caller allowed it, the document permits modifying annotations, and
		// no locked, no-rotate, locked-contents or type-specific lock condition holds.
		if (allowEdit && canEdit && !annotation.isLocked() && !annotation.isNoRotate() && !annotation.isLockedContents() && !isLocked())
			b = true;

		return b;
	}
	
	/**
	 * A type-specific lock. A text annotation locks when it has an end arrow, and a polygon or
	 * polyline locks when it is a dimension; every other type is never locked here.
	 */
	private boolean isLocked()  {

		boolean locked = false;
		
		if (annotation instanceof TextContentAnnotation)
			locked = ((TextContentAnnotation)annotation).hasEndArrow();
		else if (annotation instanceof PolygonAnnotation)
			locked = ((PolygonAnnotation)annotation).isDimension();
		else if (annotation instanceof PolyLineAnnotation)
			locked = ((PolyLineAnnotation)annotation).isDimension();
		
		return locked;

	}

	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setViewportView(getTextArea());
		}
		
		return scrollPane;
	}

	@Override
	public void keyPressed(KeyEvent e) {}

	@Override
	public void keyReleased(KeyEvent e) {}

	/**
	 * Notification that a character was typed.  
	 */
	@Override
	public void keyTyped(KeyEvent e) {}

	/**
	 * Stores the popup's bounds relative to the anchor widget. For example, a popup at screen
	 * (500, 300) with the anchor at screen (400, 200) is stored at (100, 100).
	 */
	protected final void saveBounds()
	{
		if (boundsPending )
		{
			boundsPending = false;
			// store the bounds for the note, relative to the anchor component, so they can be restored
			Rectangle b = getBounds();
			Point p = new Point(b.x, b.y);
			SwingUtilities.convertPointFromScreen(p, anchorComponent);
			b.setLocation(p);
			boundsCache.put(Integer.toHexString(annotation.hashCode()), b);
		}
	}
	
	protected void onWindowClosed(WindowEvent e)
	{
		saveBounds();
		
		// The text is written back only for AbstractAnnotation instances, and only when the icon
		// name or the edited text is non-empty. If both are empty, nothing is written.
		if (annotation instanceof AbstractAnnotation && (!StringUtil.isEmpty(annotation.getIconName()) || !StringUtil.isEmpty(getTextArea().getText()))) {
			((AbstractAnnotation)annotation).setDisplayContents(getTextArea().getText());
			
			getRootPane().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getRootPane().getGlassPane().setVisible(false);
		}
		
		// Runs after the text is saved. It detaches the owner's focus listener and the global
		// wheel listener.
		removeListeners();
	}


	protected void removeListeners()
	{
		ownerWindow.removeWindowFocusListener(focusListener);
		Toolkit.getDefaultToolkit().removeAWTEventListener(awtListener);
	}
}
