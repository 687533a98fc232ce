/*
 * Turns a link annotation into a clickable Swing component. A single left click that no other
 * listener has consumed fires the link's actions, then runs its JavaScript actions through the
 * document's handler. Mouse press and release switch the pressed flag, and paint reads it to draw
 * the annotation's highlight mode (invert, outline or push) over the normal appearance. The
 * tooltip is built from the link's actions: either every action listed as html lines, or a
 * description of a URI or submit-form action. Long URIs are split into several html lines so they
 * fit the screen.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.actions.SubmitFormAction;
import com.solvalio.pdf.actions.UriAction;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.javascript.QJavaScriptHandler;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.util.LicenseValidator;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.document.PDFDocumentBase;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.swing.UIManager;

/**
 * Button interaction component. Runs the button's actions when it is
 * clicked and draws its pressed appearance.
 */
public class ButtonWidget extends AbstractWidget {
	/**
	 * When true, isActive reports true and mouseReleased runs no actions.
	 */
	protected boolean suppressed = false;
	/**
	 * Set by a left-button press and cleared by every release; paint draws a highlight only while
	 * it is true.
	 */
	private boolean pressed = false; // Are we visibly in pressed state

	/**
	 * Empty until the first getToolTipText call sets it, so later calls go on to build the real
	 * text; the builder itself uses a local of the same name.
	 */
	private String toolTipText = null;

	public ButtonWidget(LinkAnnotation linkAnnot, Point2D pnDim, ActionVisitor actionVisitor) {
		super(linkAnnot, pnDim, actionVisitor);
		refreshAppearance();		

		setCursor(createHandCursor());

		// The widget listens to its own mouse events, so the press and release overrides below
		// receive them.
		addMouseListener(this);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Actions run only for one left click that is not consumed, without Ctrl, whose modifiers
		// are not exactly the menu shortcut mask, and while isActive is false. Example: a double
		// click has click count 2, so it runs nothing but still clears the pressed look below.
		if (!e.isConsumed() && (e.getModifiers() & InputEvent.BUTTON1_MASK) > 0 && e.getClickCount() == 1 && !e.isControlDown() && e.getModifiers() != Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() && !isActive()) {
			// Link actions fire first; runActions then runs only the JavaScript actions, taken
			// from the annotation's action list or, when that list is null, from its mouse-up
			// additional actions.
			fireLinkActions(((LinkAnnotation)annotation).getActions());

			runActions();
		}
		// Cleared on every release, even when no action ran, so the pressed highlight does not
		// stay drawn.
		pressed = false;
		repaint();
	}

	@Override
	public void mousePressed (MouseEvent me) {
		super.mousePressed(me);
		if (me.getButton() == MouseEvent.BUTTON1) {
			pressed = true;
			repaint();
		}
	}

	/**
	 * Runs the annotation's JavaScript actions
	 */
	protected void runActions () {
		// May be null, in which case the loop below runs nothing.
		QJavaScriptHandler javascriptHandler = ((PDFDocumentBase)getPage().getIDocument()).getJavaScriptHandler();
		
		Vector vActions = new Vector();
		// The main action list wins; mouse-up actions are used only when the main list is null,
		// and never together with it.
		if (getAnnotation().getActions() != null) {
			vActions.addAll(getAnnotation().getActions());
		} else if (getAnnotation().getAdditionalActions() != null && getAnnotation().getAdditionalActions().getMouseUpActions() != null) {
			vActions.addAll(getAnnotation().getAdditionalActions().getMouseUpActions());
		}

		for (int i = 0; i < vActions.size(); ++i) {
			// Non-JavaScript actions are skipped here, and nothing runs while the handler is
			// missing or INACTIVE.
			if ((vActions.get(i) instanceof JavaScriptAction) && javascriptHandler != null && javascriptHandler.getState() != QJavaScriptHandler.State.INACTIVE) {
				try {
					javascriptHandler.runAction((JavaScriptAction)vActions.get(i));
				} catch (PDFException e) {
					// A failing script is caught so later actions still run; the trace is printed
					// only in debug mode.
					if (LicenseValidator.isDebugEnabled()) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public String getToolTipText () {
		if (StringUtil.isEmpty((Object) toolTipText)) {
			toolTipText = "abc"; // The first call only primes the field and shows no tooltip
			return (null);
		}

		if (annotation != null) {
			List<Action2> actionVector = ((LinkAnnotation)annotation).getActions();

			if (actionVector != null) {
				// Collects the html list used when every action is shown.
				String toolTipText = "";

				for (int i = 0; i < actionVector.size(); i++) {
					Action2 action = actionVector.get(i);

					// In show-all mode each action's toString becomes one html line. Example: two
					// actions A and B give <html>A<br>B</html>.
					if (ClientProperties.showsAllActions(getDocumentModel())) {
						if (i == 0) {
							toolTipText += "<html>";
						}

						toolTipText += action;
						toolTipText += i == actionVector.size()-1 ? "</html>" : "<br>";
					} else if (action instanceof UriAction) {
						String ttText = ((UriAction)action).getUri();

						// The URI is stored as a client property even when empty; an empty URI
						// lets the loop go on to the next action.
						putClientProperty("ToolTipText", ttText);

						if (!StringUtil.isEmpty((Object) ttText)) {
							// Wrap string several lines so that it
							// doesn't cover the whole screen

							return (wrapToolTip(ttText));
						}
					} else if (action instanceof SubmitFormAction) {
						String ttText = "";
						URL url = ((SubmitFormAction)action).getUrl();
						// With no parsed URL the raw URL string is shown. Otherwise a localized
						// submit label with the URL is shown, or, for mailto, an email label with
						// the address path.
						if (url == null) {
							ttText = ((SubmitFormAction)action).getUrlString();
						} else {
							String protocol = url.getProtocol();
							ttText = Messages.instance.getText("SubmitData") + " (" + url.toString() + ")";
							if (protocol.equalsIgnoreCase("mailto")) {
								ttText = Messages.instance.getText("EmailData") + " (" + url.getPath() + ")";
							}
						}

						putClientProperty("ToolTipText", ttText);

						return ttText;
					}
				}

				// Null when nothing was collected, for example when only URI actions with empty
				// text exist, so no tooltip appears.
				return StringUtil.isEmpty((Object) toolTipText) ? null : toolTipText;
			}
		}

		return null;
	}

	/**
	 * Shows the given actions at once in a tooltip below the widget, one action per html line as
	 * the tooltip lists them when all actions are shown. It hides after the tooltip dismiss delay.
	 * Nothing is shown without actions or while the widget is not on screen.
	 */
	public void wrapToolTip(List<Action2> actions) {
		if (actions == null || actions.isEmpty() || !isShowing()) {
			return;
		}

		StringBuilder text = new StringBuilder("<html>"); //$NON-NLS-1$
		for (int i = 0; i < actions.size(); i++) {
			text.append(actions.get(i));
			text.append(i == actions.size() - 1 ? "</html>" : "<br>"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		javax.swing.JToolTip tip = createToolTip();
		tip.setTipText(text.toString());
		java.awt.Point location = getLocationOnScreen();
		// The popup sits directly below the widget's position on screen.
		final javax.swing.Popup popup = javax.swing.PopupFactory.getSharedInstance().getPopup(this, tip, location.x, location.y + getHeight());
		popup.show();

		// A one-shot timer hides the popup after the shared tooltip dismiss delay.
		javax.swing.Timer hideTimer = new javax.swing.Timer(javax.swing.ToolTipManager.sharedInstance().getDismissDelay(), new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				popup.hide();
			}
		});
		hideTimer.setRepeats(false);
		hideTimer.start();
	}

	/**
	 * Splits the tooltip into html lines so that no line is wider than
	 * three quarters of the screen.
	 */
	private String wrapToolTip (String toolTipText) {
		// Figure out how long the string would be
		int toolTipLen = 0;

		// The width is measured with the look-and-feel tooltip font through this component's
		// graphics.
		FontMetrics metrics = getGraphics().getFontMetrics(UIManager.getLookAndFeelDefaults().getFont("ToolTip.font"));
		toolTipLen = metrics.stringWidth(toolTipText);

		int plines;

		// Finds the smallest line count whose average width fits within 75% of the screen width.
		// Example: 3000 px on a 1920 px screen gives a limit of 1440; 3000/2 = 1500 is too wide
		// and 3000/3 = 1000 fits, so three lines. An exception from the screen query stops the
		// loop at the current count.
		for (plines = 1; true; plines++) {
			try {
				if ((toolTipLen/plines) <= (Toolkit.getDefaultToolkit().getScreenSize().width * 0.75))
					break;
			} catch(Exception ex) { break; }
		}

		if (plines == 1) {
			return (toolTipText);
		}

		// Loop and add line breaks

		String wrappedToolTipText = "<html>";
		for (int i = 0; i < plines; i++) {
			// Splits by character count, not pixels, into plines slices whose integer bounds cover
			// every character once. Example: length 10 and three lines give 0-3, 3-6, 6-10.
			wrappedToolTipText += toolTipText.substring(toolTipText.length()*i/plines, toolTipText.length()*(i+1)/plines) + "<br>";
		}
		wrappedToolTipText += "</html>";

		return (wrappedToolTipText);
	}

	/**
	 * @return Whether clicks on the button are currently ignored.
	 */
	public boolean isActive() {
		// True when clicks are ignored, either because the widget is suppressed or because the
		// document model disables interaction.
		return suppressed || ClientProperties.isInteractionDisabled(getDocumentModel());
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		if (pressed) {
			if (StringUtil.isEqual(((LinkAnnotation) annotation).getHighlightMode(), "Invert")) {
				Graphics2D gg = (Graphics2D) g.create();
				// XOR with white inverts the pixels already painted, so the black fill inverts the
				// whole widget.
				gg.setXORMode(Color.white);
				gg.setColor(Color.black);
				gg.fillRect(0, 0, getWidth(), getHeight());
			} else if (StringUtil.isEqual(((LinkAnnotation) annotation).getHighlightMode(), "Outline")) {
				Graphics2D gg = (Graphics2D) g.create();
				gg.setXORMode(Color.white);
				gg.setColor(Color.black);
				gg.setStroke(((LinkAnnotation)annotation).getStroke());
				// The border shape is in page units, so the widget transform and offsets map it to
				// component pixels before drawing.
				gg.transform(getTransform());
				gg.translate(offsetX, offsetY);
				gg.draw(((LinkAnnotation) annotation).getBorderShape());
			} else if (StringUtil.isEqual(((LinkAnnotation) annotation).getHighlightMode(), "Push")) {
				// Push draws a black frame with a white inset, then repaints the page content
				// clipped to the inset, so the button looks pressed in.
				Graphics2D gg = (Graphics2D) g.create();

				gg.setColor(Color.black);
				gg.fillRect(0, 0, getWidth(), getHeight());
				gg.setColor(Color.white);
				gg.fillRect(4, 4, getWidth()-7, getHeight()-7);

				gg.setClip(4, 4, getWidth()-8, getHeight()-8);

				gg.transform(getTransform());
				gg.translate(offsetX, offsetY);

				ContentProcessor cp = new ContentProcessor(gg);
				// Moves the page so the annotation's corner lands at (2,2), which shifts the
				// content slightly down and to the right.
				cp.transform.translate(-annotation.getBounds().getX()+2, -annotation.getBounds().getY()+2);
				((BasePage)getPage()).paintPageContent(cp, false, true);
			}
		}
	}

}
