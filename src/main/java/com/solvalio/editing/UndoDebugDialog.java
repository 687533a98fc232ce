/*
 * Non-modal dialog that lists the undo and redo stacks in one list and marks the current position
 * with a red line. refresh rebuilds the list from both stacks and selects the boundary item, and
 * the cell renderer draws the line above or below the selected cell according to selectionAtTop.
 */
package com.solvalio.editing;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.ui.BaseDialog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.util.Stack;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;

public class UndoDebugDialog extends BaseDialog {
    /**
     * Returns null unless the window is a Frame.
     */
    public static UndoDebugDialog create(Window window) {
        UndoDebugDialog dialog = null;

        if (window instanceof Frame) {
            dialog = new UndoDebugDialog((Frame) window);
            dialog.initialize();
        }

        return dialog;
    }

    private UndoDebugDialog(Frame frame) {
        super(frame);
    }

    private JPanel contentPanel;
    private JList undoList;

    private void initialize() {
        setModal(false);
        setContentPane(getContentPanel());
        setTitle("Debug Undo");
        setResizable(true);
    }

    private JPanel getContentPanel() {
        if (contentPanel == null) {
            contentPanel = new JPanel(new MigLayout("ins 0 , fill, wrap"));

            contentPanel.add(getUndoList());
        }
        return contentPanel;
    }

    private JList getUndoList() {
        if (undoList == null) {
            undoList = new JList(new DefaultListModel());
            undoList.setCellRenderer(new UndoCellRenderer());
        }
        return undoList;
    }

    /**
     * Redo items come first, in the stack's array order with its top last, followed by undo items
     * from top to bottom. For example, redo [r1, r2] and undo [u1, u2, u3] give r1, r2, u3, u2,
     * u1.
     */
    public void refresh(Stack stack, Stack redoStack) {
        DefaultListModel model = (DefaultListModel) getUndoList().getModel();
        model.removeAllElements();

        Object[] redoObjects = redoStack.toArray();
        for (int i = 0; i < redoObjects.length; i++) {
            model.addElement(redoObjects[i]);
        }

        Object[] objects = stack.toArray();
        for (int i = objects.length - 1; i >= 0; i--) {
            model.addElement(objects[i]);
        }

        // With no redo items, the newest undo item (index 0) is selected and the line sits above
        // it. Otherwise the top redo item is selected and the line sits below it; in the example
        // above, that is r2 at index 1, just above u3.
        if (redoStack.size() == 0) {
            getUndoList().setSelectedIndex(0);
            selectionAtTop = true;
        } else {
            getUndoList().setSelectedIndex(redoStack.size() - 1);
            selectionAtTop = false;
        }
        pack();
    }

    /**
     * Set by refresh and read by the renderer to choose the line edge.
     */
    private boolean selectionAtTop;

    private class UndoCellRenderer extends DefaultListCellRenderer {

        /**
         * One renderer component is reused for every cell, so this holds the state of the cell
         * configured most recently, which paint reads next.
         */
        private boolean selected;

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // A selected cell keeps the normal colours; only the red line marks it.
            if (isSelected) {
                comp.setBackground(list.getBackground());
                comp.setForeground(list.getForeground());
            }

            selected = isSelected;
            return (comp);
        }

        /**
         * Draws a 5-pixel red line on the selected cell's top or bottom edge after normal
         * painting.
         */
        @Override
        public void paint(Graphics g) {
            super.paint(g);

            ((Graphics2D) g).setStroke(new BasicStroke(5.0f));
            g.setColor(Color.red);
            if (selected) {
                if (selectionAtTop) {
                    g.drawLine(0, 0, getWidth(), 0);
                } else {
                    g.drawLine(0, getHeight(), getWidth(), getHeight());
                }
            }
        }
    }
}
