/*
 * Shows a NotesViewer in a frame with an Edit menu whose Undo and Redo items call the viewer's
 * undo manager. Getter methods build each component on first use and cache it in a field. A change
 * listener, added when the viewer is created, calls refreshMenus, which enables an item and shows
 * the pending command's name only while the manager reports one. The window size is multiplied by
 * getScale, which is computed once and kept in a static field.
 */
package app.notes;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.rb.command.Annotation;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.pdf.PDFException;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import java.awt.BorderLayout;
import java.awt.Font;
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

public class UndoRedoFrame extends JFrame {
	/**
	 * Zero means not yet computed. Every branch of getScale replaces it with a value of at least
	 * 1.0.
	 */
	private static double scale = 0; 
	private JPanel contentPanel = null;
	private NotesViewer viewer = null;
	private JMenuBar menuBar = null;
	private JMenu editMenu = null;
	private JMenuItem undoItem = null;
	private JMenuItem redoItem = null;
	
	public static void main(final String[] args) {
		// The frame is built and shown on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				(new UndoRedoFrame()).setVisible(true);
			}
		});
	}
	
	public UndoRedoFrame() {
		initialize();
	}
	
	private void initialize() {
		// At scale 1.0 this gives 900 by 600 pixels, and a scale of 1.2 gives 1080 by 720.
		this.setBounds(new Rectangle(0, 0, (int)(900 * getScale()), (int)(600 * getScale())));
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setJMenuBar(getMainMenuBar());
		this.setContentPane(getContentPanel());
		this.setTitle("Solvalio Software - jPDFNotes Sample");
		this.setLocationRelativeTo(null);
	}
	
	private JMenuBar getMainMenuBar() {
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
            // The toolkit's menu shortcut modifier makes this Ctrl+Z on most platforms and
            // Command+Z on macOS.
            undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            undoItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev){
                    try {
						getViewer().getUndoManager().undo();
					} catch (PDFException ex) {
						// A failed undo is shown through the viewer rather than thrown out of the
						// event handler.
						getViewer().showError(ex.getMessage(), ex);
					}
                }
            });			
            // Stays disabled until a change event from the undo manager reports a command to undo.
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
                public void actionPerformed(ActionEvent ev){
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
	
	private NotesViewer getViewer() {
		if (viewer == null) {
			viewer = new NotesViewer();
			// The listener is attached only here, when the viewer is first created, so the menu
			// follows every change event the manager fires afterwards.
			viewer.getUndoManager().addChangeListener(new ChangeListener() {			
				@Override
				public void stateChanged(ChangeEvent e) {
					refreshMenus();
				}
			});
		}
		
		return viewer;
	}
	
	private void refreshMenus() {
		UndoManager undo = getViewer().getUndoManager();
		updateMenuItem(getUndoItem(), undo.getUndoCommand(), "Undo");
		updateMenuItem(getRedoItem(), undo.getRedoCommand(), "Redo");
	}
    
    /**
     * A null command disables the item and resets its text. With a named command such as "Add
     * Note", the text becomes "Undo Add Note". A null or empty name leaves just the action word.
     */
    private void updateMenuItem(JMenuItem mi, final Annotation p, final String action){
        if (p != null){
            mi.setEnabled(true);
            if (p.getName() != null && p.getName().length() > 0)
                mi.setText(action + " " + p.getName());
            else
                mi.setText(action);
        } else {
        	mi.setText(action);
        	mi.setEnabled(false);
        }
    }
	
	/**
	 * Returns the scale to use for Java Swing components. 
	 */
	public static double getScale() {
		if (scale == 0) {
			String vers = System.getProperty("java.version");
			StringTokenizer st = new StringTokenizer(vers, ".");
			// From Java 9 on, the first dot-separated token is the major version, so "17.0.2"
			// gives 17. Older versions start with "1", so "1.8.0_292" gives 1 and takes the
			// font-based branch.
			int versMajor = Integer.valueOf(st.nextToken()).intValue();
			if (versMajor > 8) {
				
				/*
				 * Java 9 and later: use a scale factor of 1.
				 */
				scale = 1.0;
						
			} else {
				
				/*
				 * For older Java versions, compute the scale from 
				 * the default font size
				 */
					
				try {
					String osName = System.getProperty("os.name").toLowerCase();
					LookAndFeel oldLF = UIManager.getLookAndFeel();
					// The system look and feel is installed for a moment so that the label below
					// gets the platform's default font. The earlier look and feel is set back
					// afterwards.
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					if (osName.indexOf("mac") != -1) {
						scale = 1.0;
					} else {
						JLabel demo = new JLabel();
						Font labelFont = demo.getFont();
						// A 12-point label on Windows gives 12/11, about 1.09. A 13-point label
						// elsewhere gives 13/15, which is raised to 1.0.
						double baseSize = osName.indexOf("windows") != -1 ? 11.0 : 15.0;
						scale = Math.max(1.0, labelFont.getSize() / baseSize);
					}
					UIManager.setLookAndFeel(oldLF);
				} catch (Exception e) {
					// Any failure while reading the font or switching look and feel falls back to
					// no scaling.
					scale = 1.0;
				}
			}
		}
		
		return scale;
	}
}
