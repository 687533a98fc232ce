package com.solvalio.pdf.io;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.CheckableOption;
import com.solvalio.pdf.ui.ContextTextField;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.rb.icons.CancelIcon2;
import com.solvalio.rb.icons.ChevronDownIcon;
import com.solvalio.rb.icons.ChevronIcon3;
import com.solvalio.rb.icons.HelpIcon;
import com.solvalio.rb.icons.InfoIcon;
import com.solvalio.rb.icons.WarningIcon;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.text.html.HTMLDocument;

public class MessageDialog2 extends BaseDialog {
	public static final int CLOSED_OPTION = -1;
	public static final int YES_NO_OPTIONS = 0;
	public static final int YES_NO_CANCEL_OPTIONS = 1;
	public static final int OK_CANCEL_OPTIONS = 2;
	public static final int CONTINUE_CANCEL_OPTIONS = 3;
	public static final int ERROR = 0;
	public static final int WARNING_TYPE = 1;
	public static final int QUESTION_TYPE = 2;
	public static final int MESSAGE_TYPE = 3;
	private JPanel contentPanel = null;
	private JPanel iconPanel = null;
	private JPanel buttonPanel = null;
	private JButton detailsButton = null;
	private JButton emailSupportButton;
	private JPanel detailsPanel = null;
	private JScrollPane detailsScrollPane = null;
	private JTextArea detailsTextArea = null;
	private JEditorPane detailsEditorPane = null;
	private static String title = null;
	private static Icon icon = null;

	private static JTextField inputField = null;

	/**
	 * Result values returned by each button's action listener.
	 */
	public static final int YES_OPTION = 0;
	public static final int NO_OPTION = 1;
	public static final int CANCEL_OPTION = 2;
	private static int result = OK_CANCEL_OPTIONS;

	private static String inputValue = null;

	private static final Icon collapseIcon = new ChevronIcon3(IconLoader.iconSize(16));
	private static final Icon expandIcon = new ChevronDownIcon(IconLoader.iconSize(16));
	
	private int elapsedSeconds = 0;
	
	public static interface SupportEmailHandler {
		void sendSupportEmail(String additionalDetails);
	}
	
	public static SupportEmailHandler emailHandler;
	
	private String supportDetails = null;

	/**
	 * Prompt the user with a panel containing a text field that returns the text when the user clicks OK.
	 * 
	 * @return null if the user clicks cancel, otherwise the text in the field when the user clicks OK.
	 */
	public static String showInputDialog(Component parentComponent, String message) {
		return showFileInputDialog(parentComponent, message, "", -1, false, false, null);
	}

	public static String showPasswordDialog(Component parentComponent, String message, boolean password) {
		return showFileInputDialog(parentComponent, message, "", -1, password, false, null);
	}

	public static String showInputDialogWithDefault(Component parentComponent, String message, String defaultValue) {
		return showFileInputDialog(parentComponent, message, defaultValue, -1, false, false, null);
	}

	public static String showBrowseDialogWithDefault(Component parentComponent, String message, String defaultValue, boolean allowBrowse) {
		return showFileInputDialog(parentComponent, message, defaultValue, -1, false, allowBrowse, null);
	}

	public static String showInputDialogWithColumns(Component parentComponent, String message, String defaultValue, int columns) {
		return showFileInputDialog(parentComponent, message, defaultValue, columns, false, false, null);
	}

	public static String showPasswordDialogWithTitle(Component parentComponent, String message, String defaultValue, int columns, boolean password, String title) {
		return showFileInputDialog(parentComponent, message, defaultValue, columns, password, false, title);
	}

	public static String showFileInputDialog(Component parentComponent, String message, String defaultValue, int columns, boolean password,
			boolean allowBrowse, String title) {
		// return string if ok clicked and null if cancel clicked or clicked the (x) button
		inputValue = null;
		MessageDialog2.title = title == null ? Messages.bundle.getString("Input") : title;
		// title and icon are static fields, read by initContentPane and buildIconPanel while the
		// dialog is being built. Every show method therefore sets them just before creating its
		// dialog.
		icon = new HelpIcon(IconLoader.iconSize(32));

		if (password) {
			inputField = new JPasswordField(defaultValue);
		} else {
			inputField = new ContextTextField(defaultValue);
			inputField.setCaretPosition(defaultValue == null ? 0 : defaultValue.length());
		}

		// -1 means "not given" and falls back to 20 columns.
		inputField.setColumns(columns == -1 ? 20 : columns);

		// Create panel
		JPanel panel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
		if (message != null) {
			panel.add(new JLabel("<html>" + wrapText(message).replaceAll("\n", "<br/>") + "</html>"), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		panel.add(inputField, "growx, align left"); //$NON-NLS-1$
		if (allowBrowse) {
			JButton btnBrowse = new JButton("..."); //$NON-NLS-1$
			btnBrowse.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					JFileChooser fc = new JFileChooser(inputField.getText());
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					if (fc.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
						inputField.setText(fc.getSelectedFile().getAbsolutePath());
						inputField.setCaretPosition(inputField.getText().length());
					}
				}
			});
			panel.add(btnBrowse);
		}

		// Create panel with the buttons created for this dialog.
		String[] options = new String[] { Messages.bundle.getString("OK"), Messages.bundle.getString("Cancel") }; //$NON-NLS-1$ //$NON-NLS-2$
		// Passes YES_NO_OPTIONS as the default button index. Since that constant is 0, this makes
		// OK, the first button, respond to Enter.
		showComponentWithButtons(parentComponent, panel, options, YES_NO_OPTIONS);

		return inputValue;
	}

	/**
	 * Display a simple confirmation dialog.
	 * 
	 * @param parentComponent
	 *            the component the dialog is shown relative to
	 * @param message
	 *            question to prompt the user with
	 * @param optionsType
	 *            which button-option set should be presented? YES_NO_(CANCEL)_OPTIONS
	 * @return The result of the user's choice.
	 */
	public static int showConfirmDialog(Component parentComponent, String message, int optionsType) {
		// YES_NO_OPTIONS is passed as defaultId, and its value 0 makes the first button the
		// default.
		return showConfirmDialogWithTitle(parentComponent, message, optionsType, YES_NO_OPTIONS, null, WARNING_TYPE);
	}

	/** Other name of showConfirmDialog. */
	public static int showConfirm(Component parentComponent, String message, int optionsType) {
		return showConfirmDialog(parentComponent, message, optionsType);
	}

	/**
	 * Display a simple confirmation dialog.
	 * 
	 * @param parentComponent
	 *            the component the dialog is shown relative to
	 * @param component
	 *            a JComponent to use as the dialog's contents
	 * @param optionsType
	 *            which button-option set should be presented? YES_NO_(CANCEL)_OPTIONS
	 * @return The result of the user's choice.
	 */
	public static int showConfirmDialogForComponent(Component parentComponent, JComponent component, int optionsType) {
		return showConfirmDialogForComponentWithTitle(parentComponent, component, optionsType, YES_NO_OPTIONS, null, WARNING_TYPE);
	}

	/**
	 * Display a simple confirmation dialog with a default button selected.
	 * 
	 * @param parentComponent
	 *            the component the dialog is shown relative to
	 * @param message
	 *            question to prompt the user with
	 * @param optionsType
	 *            which button-option set should be presented? YES_NO_OPTIONS or YES_NO_CANCEL_OPTIONS
	 * @param defaultId
	 *            determines which button becomes the default when the user presses enter
	 * @return The result of the user's choice.
	 */
	public static int showConfirmDialogWithDefault(Component parentComponent, String message, int optionsType, int defaultId) {
		return showConfirmDialogWithTitle(parentComponent, message, optionsType, defaultId, null, WARNING_TYPE);
	}

	public static int showConfirmDialogWithTitle(Component parentComponent, String message, int optionsType, int defaultId, String title, int type) {
		return showConfirmDialogForComponentWithTitle(parentComponent,
				new JLabel("<html>" + wrapText(message).replaceAll("\n", "<br/>").replaceAll("\r", "<br/>") + "</html>"), optionsType, defaultId, title, type); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static int showConfirmDialogForComponentWithTitle(Component parentComponent, JComponent component, int optionsType, int defaultId, String title,
			int type) {
		String[] options;

		if (optionsType == YES_NO_OPTIONS) {
			options = new String[] { Messages.bundle.getString("Yes"), Messages.bundle.getString("No") }; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (optionsType == YES_NO_CANCEL_OPTIONS) {
			options = new String[] { Messages.bundle.getString("Yes"), Messages.bundle.getString("No"), Messages.bundle.getString("Cancel") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else if (optionsType == OK_CANCEL_OPTIONS) {
			options = new String[] { Messages.bundle.getString("OK"), Messages.bundle.getString("Cancel") }; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (optionsType == CONTINUE_CANCEL_OPTIONS) {
			options = new String[] { Messages.bundle.getString("Continue"), Messages.bundle.getString("Cancel") }; //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			options = new String[] { Messages.bundle.getString("OK") }; //$NON-NLS-1$
		}

		return showCustomDialog(parentComponent, component, options, defaultId, title, type);
	}

	/**
	 * Display a button dialog.
	 * 
	 * @param parentComponent
	 *            the component the dialog is shown relative to
	 * @param message
	 *            question to prompt the user with
	 * @param options
	 *            the array of buttons to present to the user
	 * @return The index of the button clicked.
	 */
	public static int showButtonDialog(Component parentComponent, String message, String[] options) {
		return showButtonDialogWithDefault(parentComponent, message, options, 0);
	}

	/**
	 * Display a button dialog.
	 * 
	 * @param parentComponent
	 *            the component the dialog is shown relative to
	 * @param message
	 *            question to prompt the user with
	 * @param options
	 *            the array of buttons to present to the user
	 * @param defaultId
	 *            determines which button becomes the default when the user presses enter
	 * @return The index of the button clicked.
	 */
	public static int showButtonDialogWithDefault(Component parentComponent, String message, String[] options, int defaultId) {
		return showCustomDialog(parentComponent, new JLabel("<html>" + wrapText(message).replaceAll("\n", "<br/>") + "</html>"), options, defaultId, null, WARNING_TYPE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Display a button dialog.
	 * 
	 * @param parentComponent
	 *            the component the dialog is shown relative to
	 * @param component
	 *            a JComponent to use as the dialog's contents
	 * @param options
	 *            the array of buttons to present to the user
	 * @param defaultId
	 *            determines which button becomes the default when the user presses enter
	 * @return The index of the button clicked.
	 */
	public static int showCustomDialog(Component parentComponent, JComponent component, String[] options, int defaultId, String title, int type) {
		// Default to the last option for result if CLOSED_OPTION. Useful when a 'Cancel' option is provided.
		result = options.length - 1;

		if (type == ERROR) {
			MessageDialog2.title = Messages.bundle.getString("Error"); //$NON-NLS-1$
			icon = new CancelIcon2(IconLoader.iconSize(32));
		} else if (type == MESSAGE_TYPE) {
			MessageDialog2.title = Messages.bundle.getString("Message"); //$NON-NLS-1$
			icon = new InfoIcon(IconLoader.iconSize(32));
		} else if (type == QUESTION_TYPE) {
			MessageDialog2.title = Messages.bundle.getString("Question"); //$NON-NLS-1$
			icon = new HelpIcon(IconLoader.iconSize(32));
		} else {
			// Default to WARNING_TYPE
			MessageDialog2.title = Messages.bundle.getString("Warning"); //$NON-NLS-1$
			icon = new WarningIcon(IconLoader.iconSize(32));
		}

		if (title != null) {
			// An explicit title overrides the type's default title, but the type's icon is kept.
			MessageDialog2.title = title;
		}

		showComponentWithButtons(parentComponent, component, options, defaultId);

		return result;
	}

	/**
	 * Display a dialog containing a checkbox with options to set a property as shown in this dialog.
	 * 
	 * @return The index of the button clicked.
	 */
	public static int showCheckboxDialog(Component parentComponent, CheckableOption option, String[] buttons) {
		// default 'result' value is CLOSED_OPTION.
		result = -1;
		title = Messages.bundle.getString("Warning"); //$NON-NLS-1$
		icon = new WarningIcon(IconLoader.iconSize(32));

		// Any child component is replaced by its window, since the dialog constructors accept only
		// a Dialog or a Frame owner. A null parent stays null and gives an unowned dialog.
		if (parentComponent != null && !(parentComponent instanceof Dialog) && !(parentComponent instanceof Frame)) {
			parentComponent = SwingUtilities.windowForComponent(parentComponent);
		}

		final MessageDialog2 d;
		if (parentComponent instanceof Dialog) {
			d = new MessageDialog2((Dialog) parentComponent, option, null, buttons, 0);
		} else if (parentComponent instanceof Frame) {
			d = new MessageDialog2((Frame) parentComponent, option, null, buttons, 0);
		} else {
			d = new MessageDialog2((Frame) null, option, null, buttons, 0);
		}

		// disable the second button when the user checks the checkbox
		option.getCheckBox().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Component 1 is the second option button in the order buildButtons adds them.
				d.getButtonPanel(false).getComponent(1).setEnabled(!option.getCheckBox().isSelected());
			}
		});

		d.setVisible(true);

		return result;
	}

	/**
	 * Display a simple message dialog.
	 * 
	 * @param parentComponent
	 *            the component the dialog is shown relative to
	 * @param message
	 *            message to display in the top pane of the dialog.
	 */
	public static void showMessage(Component parentComponent, String message) {
		showMessageWithDetails(parentComponent, message, null);
	}

	/**
	 * Display a simple message dialog.
	 * 
	 * @param parentComponent
	 *            the component the dialog is shown relative to
	 * @param message
	 *            message to display in the top pane of the dialog.
	 * @param details
	 *            more in depth details displayed when the user clicks 'Details >'.
	 */
	public static void showMessageWithDetails(Component parentComponent, String message, String details) {
		title = Messages.bundle.getString("Message"); //$NON-NLS-1$
		icon = new InfoIcon(IconLoader.iconSize(32));
		
		showComponentDialog(parentComponent, new JLabel("<html>" + wrapText(message).replaceAll("\n", "<br/>") + "</html>"), details); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Display a dialog with the given exception/throwable message and details.
	 * 
	 * @param parentComponent
	 *            the component the dialog is shown relative to
	 * @param ex
	 *            an exception/throwable that was thrown and should be presented to the user.
	 */
	public static void showExceptionDialog(Component parentComponent, Throwable ex) {
		String mainMessage = null;
		if(ex instanceof PDFPermissionException) {
			// Permission errors show only their message, with no stack trace. ex is set to null so
			// that no details are built.
			mainMessage = StringUtil.toDisplayString((Object)ex.getMessage());
			ex = null;
		} else {
			mainMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
		}
		showWarningWithException(parentComponent, mainMessage, ex);
	}

	/**
	 * Display a warning dialog with the given message.
	 * 
	 * @param parentComponent
	 *            the component the dialog is shown relative to
	 * @param message
	 *            warning message to be displayed in the top pane of the dialog.
	 */
	public static void showWarning(Component parentComponent, String message) {
		showWarningWithDetails(parentComponent, message, ""); //$NON-NLS-1$
	}

	/**
	 * Display a warning dialog with the given exception/throwable message and details.
	 * 
	 * @param parentComponent
	 *            the component the dialog is shown relative to
	 * @param message
	 *            warning message to be displayed in the top pane of the dialog.
	 * @param ex
	 *            an exception/throwable that was thrown and should be presented to the user.
	 */
	public static void showWarningWithException(Component parentComponent, String message, Throwable ex) {
		// The header line comes from StringUtil.asString, and each stack frame is appended on its
		// own indented "at" line.
		String trace = StringUtil.asString(ex);

		if (ex != null) {
			StackTraceElement[] elements = ex.getStackTrace();
			for (StackTraceElement se : elements) {
				trace += "\n    " + "at " + se; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		showWarningWithDetails(parentComponent, message, trace);
	}

	/**
	 * Display a warning dialog with the given message, the reason below it, and the exception's
	 * stack trace as details.
	 */
	public static void showWarningWithException(Component parentComponent, String message, String reason, Throwable ex) {
		if (!StringUtil.isEmpty((Object) reason)) {
			message = message + "\n" + Messages.bundle.getString("Reason") + ": " + reason; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		showWarningWithException(parentComponent, message, ex);
	}

	/**
	 * Display a warning dialog with the given message and details displayed behind the 'Details >' button.
	 * 
	 * @param parentComponent
	 *            the component the dialog is shown relative to
	 * @param message
	 *            warning message to be displayed in the top pane of the dialog.
	 * @param details
	 *            more in depth details displayed when the user clicks 'Details >'.
	 */
	public static void showWarningWithDetails(Component parentComponent, String message, String details) {
		title = Messages.bundle.getString("Warning"); //$NON-NLS-1$
		icon = new WarningIcon(IconLoader.iconSize(32));

		showComponentDialog(parentComponent, new JLabel("<html>" + wrapText(message).replaceAll("\n", "<br/>") + "</html>"), details); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Display a warning dialog with a hyperlink to provide the user.
	 * 
	 * @param parentComponent
	 *            the component the dialog is shown relative to
	 * @param message
	 *            should contain a href tag such as <a href="http..."
	 */
	public static void showWarningWithLinks(Component parentComponent, String message) {
		title = Messages.bundle.getString("Warning"); //$NON-NLS-1$
		icon = new WarningIcon(IconLoader.iconSize(32));

		showComponentDialog(parentComponent, buildMessagePanel(message), null);
	}

	/**
	 * Create a JPanel with the given text and built-in handling for href tags for opening hyperlinks in the browser.
	 * 
	 * @param text
	 *            the text to display, split into labels at each double line break
	 * @return The JPanel made up of labels for the given text.
	 */
	private static JPanel buildMessagePanel(String text) {
		final JPanel panel = new JPanel(new MigLayout("ins 0 0 0 0, fillx")); //$NON-NLS-1$

		while (true) {
			// The text up to the first "<br/><br/>" becomes one label. Text with no separator
			// becomes a single label.
			String cleantext = "<html>" + text.substring(0, text.contains("<br/><br/>") ? text.indexOf("<br/><br/>") : text.length()) + "</html>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			final JLabel label = new JLabel(cleantext);
			panel.add(label, "wrap 10"); //$NON-NLS-1$

			if (label.getText().contains("<a href")) { //$NON-NLS-1$
				label.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						if (e.getClickCount() == 1) {
							// start of the link target after <a href="
							int link = label.getText().indexOf("<a href=\"") + 9; //$NON-NLS-1$
							try {
								DesktopUtil.openInBrowser(label.getText().substring(link, label.getText().indexOf("\"", link))); //$NON-NLS-1$
							} catch (Exception ex) {
								// The URL is shown as the error message and the exception message
								// as the reason.
								MessageDialog2.showErrorWithException(panel.getParent(), label.getText().substring(link, label.getText().indexOf("\"", link)), ex.getMessage(), ex); //$NON-NLS-1$
							}
						}
					}

					public void mouseEntered(MouseEvent e) {
						label.setCursor(new Cursor(Cursor.HAND_CURSOR));
					}

					public void mouseExited(MouseEvent e) {
						label.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					}
				});
			}

			// If another message is in the text, split it and process it in the same way.
			if (text.contains("<br/><br/>")) { //$NON-NLS-1$
				// 10 skips the length of "<br/><br/>". Each pass shortens the text, so the loop
				// ends once no separator is left.
				text = text.substring(text.indexOf("<br/><br/>") + 10); //$NON-NLS-1$
			} else {
				break;
			}
		}

		return panel;
	}

	/**
	 * Display an error dialog.
	 * 
	 * @param parentComponent
	 *            the component the dialog is shown relative to
	 * @param message
	 *            error message to display in the dialog box.
	 */
	public static void showError(Component parentComponent, String message) {
		showErrorInternal(parentComponent, message, "", (String)null, (String)null); //$NON-NLS-1$
	}

	/**
	 * Display an error dialog.
	 * 
	 * @param parentComponent
	 *            the component the dialog is shown relative to
	 * @param message
	 *            error message to display in the dialog box.
	 * @param reason
	 *            reason displayed below the message.
	 */
	public static void showErrorWithReason(Component parentComponent, String message, String reason) {
		showErrorInternal(parentComponent, message, reason, (String)null, (String)null);
	}
	
	/**
	 * Display an error dialog.
	 * 
	 * @param parentComponent
	 *            the component the dialog is shown relative to
	 * @param message
	 *            error message to display in the dialog box.
	 * @param reason
	 *            reason displayed below the message, with hyperlink handling.
	 */
	public static void showErrorWithReasonPanel(Component parentComponent, String message, String reason) {
		title = Messages.bundle.getString("Error"); //$NON-NLS-1$
		icon = new CancelIcon2(IconLoader.iconSize(32));

		String curMsg = title + ": " + message; //$NON-NLS-1$
		curMsg = wrapText(curMsg);
		curMsg = curMsg.replaceAll("\n", "<br/>"); //$NON-NLS-1$ //$NON-NLS-2$

		JPanel panel = new JPanel(new MigLayout("ins 0, fillx, wrap", "[]")); //$NON-NLS-1$
		
		panel.add(new JLabel("<html>" + curMsg + "</html>"), "growx"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		if (!StringUtil.isEmpty((Object) reason)) {
			panel.add(buildMessagePanel(Messages.bundle.getString("Reason") + ": " + reason), "growx"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		showDialog(parentComponent, panel, null, null, 0, null);
	}
	
	/**
	 * Display an error dialog.
	 * 
	 * @param parentComponent
	 *            the component the dialog is shown relative to
	 * @param message
	 *            error message to display in the dialog box.
	 * @param reason
	 *            reason displayed below the message.
	 * @param ex
	 *            the exception whose stack trace is shown as details.
	 */
	public static void showErrorWithException(Component parentComponent, String message, String reason, Throwable ex) {
		showErrorWithStackTrace(parentComponent, message, reason, ex, null);
	}

	public static void showErrorWithStackTrace(Component parentComponent, String message, String reason, Throwable ex, String supportDetails) {
		StringWriter sw = new StringWriter();
		if (ex != null) {
			ex.printStackTrace(new PrintWriter(sw));
			sw.flush();
		}
		showErrorWithDetailsAndSupport(parentComponent, message, reason, sw.toString(), supportDetails);
	}
	
	/**
	 * Display an error dialog.
	 * 
	 * @param parentComponent
	 *            the component the dialog is shown relative to
	 * @param message
	 *            error message to display in the dialog box.
	 * @param reason
	 *            reason displayed below the message.
	 * @param details
	 *            more in depth details displayed when the user clicks 'Details >'.
	 */
	public static void showErrorWithDetails(Component parentComponent, String message, String reason, String details) {
		showErrorInternal(parentComponent, message, reason, details, null);
	}

	public static void showErrorWithDetailsAndSupport(Component parentComponent, String message, String reason, String details, String supportDetails) {
		showErrorInternal(parentComponent, message, reason, details, supportDetails);
	}

	private static void showErrorInternal(Component parentComponent, String message, String reason, String details, String supportDetails) {
		title = Messages.bundle.getString("Error"); //$NON-NLS-1$
		icon = new CancelIcon2(IconLoader.iconSize(32));

		String curMsg = title + ": " + message; //$NON-NLS-1$
		curMsg = wrapText(curMsg);
		curMsg = curMsg.replaceAll("\n", "<br/>"); //$NON-NLS-1$ //$NON-NLS-2$
		if (!StringUtil.isEmpty((Object) reason)) {
			reason = wrapText("\n" + Messages.bundle.getString("Reason") + ": " + reason); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			reason = reason.replaceAll("\n", "<br/>"); //$NON-NLS-1$ //$NON-NLS-2$
			curMsg += reason;
		}

		showDialog(parentComponent, new JLabel("<html>" + curMsg + "</html>"), details, null, 0, supportDetails); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void showComponentDialog(Component parentComponent, JComponent component, String details) {
		showDialog(parentComponent, component, details, null, 0, null);
	}

	private static void showComponentWithButtons(Component parentComponent, JComponent component, String[] buttons, int defaultId) {
		showDialog(parentComponent, component, null, buttons, defaultId, null);
	}

	private static void showDialog(Component parentComponent, JComponent component, String details, String[] buttons, int defaultId, String supportDetails) {
		if (parentComponent != null && !(parentComponent instanceof Dialog) && !(parentComponent instanceof Frame)) {
			parentComponent = SwingUtilities.windowForComponent(parentComponent);
		}

		MessageDialog2 d;
		if (parentComponent instanceof Dialog) {
			d = new MessageDialog2((Dialog) parentComponent, component, details, buttons, defaultId, supportDetails);
		} else if (parentComponent instanceof Frame) {
			d = new MessageDialog2((Frame) parentComponent, component, details, buttons, defaultId, supportDetails);
		} else {
			d = new MessageDialog2((Frame) null, component, details, buttons, defaultId, supportDetails);
		}

		d.setVisible(true);
	}

	private MessageDialog2(Frame parent, JComponent component, String details, String[] buttons, int defaultId, String supportDetails) {
		super(parent);
		initialize(parent, component, details, buttons, defaultId, supportDetails);
	}

	private MessageDialog2(Frame parent, JComponent component, String details, String[] buttons, int defaultId) {
		this(parent, component, details, buttons, defaultId, null);
	}
	
	/**
	 * Buttons must be built before the content pane. Otherwise getButtonPanel finds buttonPanel
	 * still null and builds the Details/OK panel instead of the requested options.
	 */
	private void initialize(Component parentComponent, JComponent component, String details, String[] buttons, int defaultId, String supportDetails) {
		if (buttons != null) {
			buildButtons(buttons, defaultId);
		}
		// The icon label becomes focusable only when a button other than the first is the default.
		// This keeps initial focus off the first button in that case.
		initContentPane(component, details, buttons != null && defaultId > 0 && defaultId < getButtonPanel(false).getComponentCount());
		setLocationRelativeTo(parentComponent);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// A defaultId outside the button range sets no default button, and the Enter key then
		// presses nothing.
		if (buttons != null && defaultId >= 0 && defaultId < getButtonPanel(false).getComponentCount()) {
			getRootPane().setDefaultButton((JButton) getButtonPanel(false).getComponent(defaultId));
		}
		
		this.supportDetails = supportDetails;
	}

	private MessageDialog2(Dialog parent, JComponent component, String details, String[] buttons, int defaultId, String supportDetails) {
		super(parent);
		initialize(parent, component, details, buttons, defaultId, supportDetails);
	}
	
	private MessageDialog2(Dialog parent, JComponent component, String details, String[] buttons, int defaultId) {
		this(parent, component, details, buttons, defaultId, null);
	}

	/**
	 * Creates the dialog's content pane.
	 */
	private void initContentPane(JComponent component, String details, boolean iconFocusable) {
		setTitle(title);
		setContentPane(buildContentPanel(component, details, iconFocusable));
		setMinimumSize(new Dimension(ThemeSettings.scale(320), ThemeSettings.scale(130)));
		setModal(true);
		// The window can be resized only when there are details to expand.
		setResizable(!StringUtil.isEmpty((Object) details));
		pack();
	}

	/**
	 * Creates the content panel for the dialog.
	 * 
	 * @return content panel.
	 */
	private JPanel buildContentPanel(JComponent component, String details, boolean iconFocusable) {
		// The content pane is built once per dialog instance and reused after that.
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout("fill, ins 0 0 0 0, hidemode 3")); //$NON-NLS-1$
			contentPanel.add(buildIconPanel(component, iconFocusable), "growx, wrap 2"); //$NON-NLS-1$
			// The Details button is shown only when the details text is not empty.
			contentPanel.add(getButtonPanel(!StringUtil.isEmpty((Object) details)), "growx, wrap"); //$NON-NLS-1$
			contentPanel.add(getDetailsPanel(details), "grow"); //$NON-NLS-1$
		}
		return contentPanel;
	}

	/**
	 * Create a panel containing the dialog's icon and the message.
	 * 
	 * @param msg
	 *            JComponent containing the message to display.
	 * @return JPanel for the given message icon.
	 */
	private JPanel buildIconPanel(JComponent msg, boolean iconFocusable) {
		if (iconPanel == null) {
			iconPanel = new JPanel(new MigLayout("flowy, fillx")); //$NON-NLS-1$
			JLabel iconLabel = new JLabel(icon);
			if(iconFocusable) {
				iconLabel.setFocusable(true);
			}
			iconPanel.add(iconLabel, "spany, wrap 5"); //$NON-NLS-1$
			iconPanel.add(msg, "growx"); //$NON-NLS-1$
		}
		return iconPanel;
	}

	/**
	 * Wrap the text if the message is longer than 52 characters.
	 * 
	 * @param text
	 *            to wrap
	 * @return wrapped text.
	 */
	public static String wrapText(String text) {
		// If the text is empty, 52 characters or shorter, or already has wrapping provided, return it as is.
		if (StringUtil.isEmpty((Object) text) || text.length() <= 52 || text.contains("\n") || text.contains("<br/>")) { //$NON-NLS-1$ //$NON-NLS-2$
			return text;
		}

		StringTokenizer st = new StringTokenizer(text, " "); //$NON-NLS-1$

		int wordsize = 0;
		String newString = ""; //$NON-NLS-1$
		while (st.hasMoreElements()) {
			String token = st.nextToken();

			newString += token + " "; //$NON-NLS-1$
			wordsize += token.length();

			// A line break is added once the words on a line total 52 or more characters, spaces
			// not counted. Words are never split, so lines can run past 52. The result keeps a
			// trailing space.
			if (wordsize >= 52) {
				newString += "\n"; //$NON-NLS-1$
				wordsize = 0;
			}
		}

		return newString;
	}

	private void buildButtons(String[] buttons, int defaultId) {
		// the button order depends on the platform
		buttonPanel = new JPanel(new MigLayout("fill, " + (DesktopUtil.isWindows() ? "ltr" : "rtl"))); //$NON-NLS-1$ //$NON-NLS-2$

		for (int i = 0; i < buttons.length; i++) {
			// The first button starts a split cell, so all buttons share one right-aligned cell.
			// "sg 1" gives them all the same size.
			buttonPanel.add(createResultButton(buttons[i], i), "align right, wmin button, sg 1" + ((i == 0) ? ", split" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Creates the panel of options for the dialog.
	 * 
	 * @return button panel.
	 */
	private JPanel getButtonPanel(boolean hasDetails) {
		// This lazy Details/OK panel is used only when no custom buttons were built first. Its OK
		// button returns YES_OPTION, so in that layout the Details button is component 0 and OK is
		// component 1.
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
			buttonPanel.add(getDetailsButton(hasDetails), "align left, wmin button"); //$NON-NLS-1$
			buttonPanel.add(createResultButton(Messages.bundle.getString("OK"), YES_OPTION), "align right, wmin button"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return buttonPanel;
	}

	/**
	 * Initializes (if necessary) and returns a JButton component for toggling more info about the message.
	 * 
	 * @param hasDetails
	 *            determines if the details button should be visible.
	 * @return the details button to be used to display the error.
	 */
	private JButton getDetailsButton(boolean hasDetails) {
		if (detailsButton == null) {
			detailsButton = new JButton(Messages.bundle.getString("Details"), expandIcon); //$NON-NLS-1$
			detailsButton.setVisible(hasDetails);
			detailsButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					boolean wasVisible = getDetailsPanel(null).isVisible();
					getDetailsPanel(null).setVisible(!wasVisible);
					detailsButton.setIcon(wasVisible ? expandIcon : collapseIcon);
					
					// The support button is shown only while the details are expanded and a
					// handler is registered.
					boolean showSupportButton = !wasVisible && emailHandler != null;
					getEmailSupportButton().setVisible(showSupportButton);

					//Pack to resize window.
					pack();
				}
			});
		}

		return detailsButton;
	}

	private JButton getEmailSupportButton() {
		if(emailSupportButton == null) {
			emailSupportButton = new JButton(Messages.bundle.getString("EmailSupport")); //$NON-NLS-1$
			emailSupportButton.setVisible(false);
			emailSupportButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (emailHandler != null) {
						emailHandler.sendSupportEmail(supportDetails);
					}
				}
			});
		}
		
		return emailSupportButton;
	}
	
	/**
	 * Creates a button corresponding to a result/return value.
	 * 
	 * @param buttonName
	 *            name of button
	 * @param returnValue
	 *            value to return if the button is selected
	 * @return result button
	 */
	private JButton createResultButton(String buttonName, final int returnValue) {
		JButton button = new JButton(buttonName);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// result and inputValue are static, so the show methods read them after the modal
				// setVisible returns. This also means only one of these dialogs can be reliably
				// open at a time.
				result = returnValue;
				// The typed text is kept only for the first button (OK in input dialogs). Any
				// other button, or closing the window, leaves inputValue null. inputField is
				// static and never cleared, so after one input dialog every later dialog's first
				// button also copies that old field's text into inputValue.
				inputValue = inputField != null && returnValue == YES_OPTION ? inputField.getText() : null;
				dispose();
			}
		});
		return button;
	}

	/**
	 * Creates a JPanel for holding the details.
	 * 
	 * @return the details panel.
	 */
	private JPanel getDetailsPanel(String details) {
		if (detailsPanel == null) {
			detailsPanel = new JPanel(new MigLayout("ins 0 n n n, fill")); //$NON-NLS-1$
			detailsPanel.add(getDetailsScrollPane(details), "grow, wrap"); //$NON-NLS-1$
			// The support button is added only if a handler was present when the panel was built.
			// Setting emailHandler later does not add the button to this panel.
			if(emailHandler != null) {
				detailsPanel.add(getEmailSupportButton(), "align right"); //$NON-NLS-1$
			}
	
			// Details panel is hidden until the details button is pressed.
			detailsPanel.setVisible(false);
		}

		return detailsPanel;
	}

	/**
	 * Creates a scrollpane to display the details.
	 * 
	 * @return JScrollPane containing the details
	 */
	private JScrollPane getDetailsScrollPane(String details) {
		if (detailsScrollPane == null) {
			detailsScrollPane = new JScrollPane();
			detailsScrollPane.setViewportView(getDetailsComponent(details));

			// use the minimum width as the preferred width
			Dimension d = new Dimension();
			// The scroll pane takes its minimum width as its preferred width, so long detail lines
			// scroll instead of widening the dialog. The height is kept as it was.
			d.setSize(detailsScrollPane.getMinimumSize().getWidth(), detailsScrollPane.getPreferredSize().getHeight());
			detailsScrollPane.setPreferredSize(d);
		}

		return detailsScrollPane;
	}

	/**
	 * Creates a component for displaying the details: an HTML pane for details starting with "http", otherwise a text area.
	 * 
	 * @param details
	 *            details of error/warning.
	 * @return component to display the details.
	 */
	private Component getDetailsComponent(String details) {
		// Details that start with "http" are loaded as a page. If loading fails, the URL itself is
		// shown as text.
		if (details == null || !details.startsWith("http")) { //$NON-NLS-1$
			if (detailsTextArea == null) {
				detailsTextArea = new JTextArea(details);
				detailsTextArea.setRows(8);
				detailsTextArea.setEditable(false);
			}
		} else {
			if (detailsEditorPane == null) {
				detailsEditorPane = new JEditorPane();
				detailsEditorPane.setEditable(false);
				detailsEditorPane.setContentType("text/html; charset=iso-8859-1");
				detailsEditorPane.setPreferredSize(new Dimension(ThemeSettings.scale(250), ThemeSettings.scale(150)));
				try {
					detailsEditorPane.setPage(new URL(details));
				} catch (Exception e) {
					detailsEditorPane.setText(details);
				}

				Font f = UIManager.getFont("Label.font");
				// The HTML body uses the label font so the page text matches the rest of the
				// dialog.
				String bodyRule = "body { font-family: " + f.getFamily() + "; " + "font-size: " + f.getSize() + "pt;}";
				((HTMLDocument) detailsEditorPane.getDocument()).getStyleSheet().addRule(bodyRule);
				((HTMLDocument) detailsEditorPane.getDocument()).getStyleSheet().addRule("p { margin:0; padding:0;");
			}
		}

		// If the text area was created, it is returned even when the editor pane is also set.
		return (detailsTextArea != null ? detailsTextArea : detailsEditorPane);
	}
	
	/**
	 * Shows a question dialog that presses the button at defaultId once secondsToWaitBeforeDefault
	 * seconds pass, and returns the chosen index. Closing the window gives the last option's
	 * index. Unlike showDialog, a parent that is neither a Dialog nor a Frame is not resolved to
	 * its window, so the dialog gets no owner.
	 */
	public static int showTimedDialog(Component parentComponent, String message, String[] options, int defaultId, int secondsToWaitBeforeDefault) {
		// Default to the last option for result if CLOSED_OPTION. Useful when a 'Cancel' option is provided.
		result = options.length - 1;
		String waitMsg = Messages.bundle.getString("WillContinueIn") + " " + secondsToWaitBeforeDefault + " " + Messages.bundle.getString("Seconds");

		final JLabel messageLabel = new JLabel("<html>" + message + "<br>" + waitMsg + "</html>");
		title = Messages.bundle.getString("Question"); //$NON-NLS-1$
		icon = new HelpIcon(IconLoader.iconSize(32));
		
		final MessageDialog2 d;
		if (parentComponent instanceof Dialog) {
			d = new MessageDialog2((Dialog) parentComponent, messageLabel, null, options, defaultId);
		} else if (parentComponent instanceof Frame) {
			d = new MessageDialog2((Frame) parentComponent, messageLabel, null, options, defaultId);
		} else {
			d = new MessageDialog2((Frame) null, messageLabel, null, options, defaultId);
		}
		
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer runs on its own thread, so each tick hands its label and button work
				// to the Swing event thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						d.elapsedSeconds++;
						
						// Ticks start one second after scheduling, so with
						// secondsToWaitBeforeDefault of 5 the label reads 4, 3, 2, 1 and the fifth
						// tick clicks the default. A value of 0 or less is never reached by the
						// counter, so the dialog then waits for the user.
						if (d.elapsedSeconds == secondsToWaitBeforeDefault) {
							//Click the default button.
							JButton b = (JButton) d.buttonPanel.getComponent(defaultId);
							b.doClick();
						} else {
							
							String waitMsg = Messages.bundle.getString("WillContinueIn") + " " + (secondsToWaitBeforeDefault - d.elapsedSeconds) + " " + Messages.bundle.getString("Seconds");
							messageLabel.setText("<html>" + message + "<br>" + waitMsg + "</html>");
						}
					}
				});
			}
		}, 1000, 1000);
		
		d.setVisible(true);

		// Cancels the countdown after the modal dialog returns, so no later tick clicks a button
		// on a disposed dialog. Without this the timer thread keeps scheduling Swing updates for a
		// dialog that no longer matters.
		t.cancel();
		
		return result;
	}
}
