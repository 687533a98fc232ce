/*
 * Shows a dialog describing the shading of a ShadingObject. show stores the object, builds the
 * dialog on first use with the editor's window as parent, and wires the close button back to this
 * listener. It then fills the labels and colour chooser from the object's current ShadingOperator,
 * centres the dialog and makes it visible. actionPerformed disposes the dialog when the close
 * command arrives.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.editor.ContentEditor;
import com.solvalio.pdf.content.operator.ShadingOperator;
import com.solvalio.jb.f.path.ShadingObject;
import com.solvalio.rb.shading.Shading;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class DialogController implements ActionListener {
    //== Instance Properties ==================================================
    
    protected ContentEditor owner;
    /**
     * Created on the first getDialog call and reused for later shows; populateFields reads this
     * field directly, so it must run after getDialog.
     */
    protected ShadeObjectDialog dialog;

    protected ShadingObject annotation;

    
    //== Constructors =========================================================
    
    public DialogController(ContentEditor owner) {
        this.owner = owner;
    }

    //== Instance Methods =====================================================
    
    public void show(ShadingObject shadeAnnot) {
        annotation = shadeAnnot;
        JDialog dialog = getDialog();
        
        getDialog().getCloseButton().setActionCommand(CLOSE_COMMAND);
        getDialog().getCloseButton().addActionListener(this);
        
        populateFields();
        centerDialog(dialog);
        
        getDialog().setVisible(true);
    }
    
    
    /**
     * Any exception, such as a ClassCastException when the current operation is not a
     * ShadingOperator, is swallowed and leaves the remaining fields unset.
     */
    public void populateFields() {
        try {
        	dialog.getColorSpaceLabel().setText(getSettings().getColorSpace().getName());
        	dialog.getShadingTypeLabel().setText(getSettings().getDescription());
        	dialog.getColorChooser().setColor(getSettings().getColor());
        	dialog.pack();
        	
        } catch (Exception ex) {}
	}

    
	public ShadingObject getAnnotation() {
        return annotation;
    }
    
    
    
	public Shading getSettings() {
		return ((ShadingOperator)getAnnotation().getCurrentOperation()).getShading();
	}

    private ShadeObjectDialog getDialog() {
        if (dialog == null) {
            dialog = new ShadeObjectDialog(SwingUtilities.windowForComponent(owner.getRootPane()));

        }
        return dialog;
    }
    
    
    
    /**
     * Centres against the owner window using half the size difference: an 800-wide window and a
     * 300-wide dialog give dx 250. Positions below zero are clamped so the dialog starts inside
     * the top-left edge. Windows whose class name contains the checked string are the exception
     * and are placed from their on-screen coordinates instead.
     */
    private void centerDialog(JDialog dialog) {
        Window w = SwingUtilities.windowForComponent(owner.getRootPane());

        int dx = (w.getWidth() - dialog.getWidth()) / 2;
        int dy = (w.getHeight() - dialog.getHeight()) / 2;

        if ( ( w.getClass( ).getName( ) != null ) && ( w.getClass( ).getName( ).toLowerCase( ).indexOf( "iexplorer" ) != -1 ) ) //$NON-NLS-1$
        	dialog.setLocation(w.getLocationOnScreen().x + dx, w.getLocationOnScreen().y + dy);
        else
	        dialog.setLocation(Math.max( w.getX( ) + dx, 0 ), Math.max( w.getY( ) + dy, 0 ));
    }
    
    
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(CLOSE_COMMAND)) {
            dialog.dispose();
        }
    }
    
    
    //== Class Constants ======================================================
    
    private static final String CLOSE_COMMAND = "close"; //$NON-NLS-1$
}
