/*
 * Builds the editor's main window and keeps its Edit menu in step with the editor's undo history.
 * Each part, from the menu bar down to the editor, is built on first request by its getter and
 * cached in a field, so the getters can be called in any order without building twice. A change
 * listener on the undo manager relabels and enables or disables the Undo and Redo items. The
 * window size is scaled by a factor computed once per run.
 */
package sample;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.solvalio.rb.command.Annotation;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.pdf.PDFException;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import com.solvalio.editor.ContentEditor;

public class EditorFrame extends JFrame {

	/**
	 * Zero means not yet computed; every computed value is at least 1, so the computation runs
	 * only once.
	 */
	private static double uiScale = 0;

	private JPanel contentPanel = null;
	private ContentEditor viewer = null;

	private JMenuBar menuBar = null;
	private JMenu editMenu = null;
	private JMenuItem undoItem = null;
	private JMenuItem redoItem = null;

	public static void main(String args[]) {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				EditorFrame sframe = new EditorFrame();
				sframe.setVisible(true);
			}
		});
	}

	public EditorFrame() {
		initFrame();
	}

	private void initFrame() {
		// Width and height scale together; with a factor of 1.5 the window opens at 1350 by 900.
		setBounds(new Rectangle(0, 0, (int) (900 * getUiScale()), (int) (600 * getUiScale())));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setJMenuBar(getFrameMenuBar());
		setContentPane(getContentPanel());
		setTitle("Solvalio Software - jPDFEditor Sample");
		setLocationRelativeTo(null);
	}

	private JMenuBar getFrameMenuBar() {
		if (menuBar == null) {
			
			menuBar = new JMenuBar();
			menuBar.add(getEditMenu());
		}
		return menuBar;
	}
	
	private JMenu getEditMenu() {
		if (editMenu == null) {
			editMenu = new JMenu("Edit");
			editMenu.add(getUndoItem());
			editMenu.add(getRedoItem());
		}
		return editMenu;
	}

	private JMenuItem getUndoItem() {
		if (undoItem == null) {
			undoItem = new JMenuItem();
			undoItem.setText("Undo");
			// The menu shortcut mask is Ctrl on most platforms and Command on macOS, so this binds
			// Ctrl+Z or Command+Z.
			undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			undoItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						getViewer().getUndoManager().undo();
					} catch (PDFException ex) {
						getViewer().showError(ex.getMessage(), ex);
					}
				}
			});
			// Starts disabled; only the undo manager's change listener enables it, once there is
			// an undo command.
			undoItem.setEnabled(false);
		}
		return undoItem;
	}

	private JMenuItem getRedoItem() {
		if (redoItem == null) {
			redoItem = new JMenuItem();
			redoItem.setText("Redo");
			redoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			redoItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						getViewer().getUndoManager().redo();
					} catch (PDFException ex) {
						getViewer().showError(ex.getMessage(), ex);
					}
				}
			});
			redoItem.setEnabled(false);
		}
		return redoItem;
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setLayout(new BorderLayout());
			contentPanel.add(getViewer(), BorderLayout.CENTER);
		}
		return contentPanel;
	}

	private ContentEditor getViewer() {
		if (viewer == null) {
			viewer = new ContentEditor();
			// The listener is registered only inside the null branch, so it is attached once per
			// editor.
			viewer.getUndoManager().addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					updateUndoRedo();
				}
			});
		}
		return viewer;
	}

	private void updateUndoRedo() {
		UndoManager undoRedo = getViewer().getUndoManager();
		updateMenuItem(getUndoItem(), undoRedo.getUndoCommand(), "Undo");
		updateMenuItem(getRedoItem(), undoRedo.getRedoCommand(), "Redo");
	}

	/**
	 * Update the menu item with the provided text and enabled state.
	 * 
	 * @param menuItem
	 *            menu item to update
	 * @param actionProvider
	 *            action provider
	 * @param prefix
	 *            prefix for the menu item text
	 */

	private void updateMenuItem(JMenuItem menuItem, Annotation actionProvider, String prefix) {
		// Example: a command named Move gives Undo Move; an empty or null name gives plain Undo;
		// no command gives a disabled Undo.
		if (actionProvider != null) {
			menuItem.setEnabled(true);
			if (actionProvider.getName() != null && actionProvider.getName().length() > 0) {
				menuItem.setText(prefix + " " + actionProvider.getName());
			} else {
				menuItem.setText(prefix);
			}
		} else {
			menuItem.setText(prefix);
			menuItem.setEnabled(false);
		}
	}

	public static double getUiScale() {
		// On Java 9 and later the first dot-separated token is the major version, such as 11 in
		// 11.0.2, giving a factor of 1; 1.8.0 yields 1 and takes the measuring path.
		if (uiScale == 0) {
			String jv = System.getProperty("java.version");
			StringTokenizer st = new StringTokenizer(jv, ".");
			if (Integer.valueOf(st.nextToken()) > 8) {
				uiScale = 1.0;
			} else {
				try {
					String os = System.getProperty("os.name").toLowerCase();
					LookAndFeel laf = UIManager.getLookAndFeel();
					// The system look and feel is switched in only to measure a label font, then
					// the previous one is restored.
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					// Mac gives 1; elsewhere the font size is divided by 11.0 on Windows or 15.0
					// otherwise, so size 22 on Windows gives 2.0, and size 12 elsewhere gives 0.8,
					// which is raised to 1.
					uiScale = Math.max(1, os.indexOf("mac") != -1 ? 1 : new JLabel().getFont().getSize() / (os.indexOf("windows") != -1 ? 11.0 : 15.0));
					UIManager.setLookAndFeel(laf);
				} catch (Exception e) {
					uiScale = 1;
				}
			}
		}
		return uiScale;
	}
}
