/*
 * Builds a small non-modal OK/Cancel dialog that, on OK, replaces one action of a target (a
 * PdfAnnotation, a PdfPage or a BookmarkNode) with the viewer's captured view state. A caller gets
 * an instance from create, which binds the NotesViewer and the owner window. The caller then calls
 * show with the target, the action being replaced, the event scope, an optional callback and the
 * apply-to-all flag; these are stored in fields that actionPerformed reads later. Each edit is
 * executed and handed to the viewer's undo manager, and both buttons run the callback before
 * disposing.
 */
package com.solvalio.annotation.ui;

import com.solvalio.graphics.PdfPage;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.n.undo.ChangeBookmarkCommand;
import com.solvalio.n.undo.PageActionEdit;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.rb.command.Annotation;
import com.solvalio.rb.command.AnnotationList;
import com.solvalio.rb.g.attachments.BookmarkNode;
import com.solvalio.viewer.panes.attachments.BookmarkPanel;
import com.solvalio.util.LicenseValidator;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

@SuppressWarnings("serial")
public class ActionDialog extends JDialog implements ActionListener {
	private JButton okButton;
	private JButton cancelButton;
	private JPanel messagePanel;
	
	/**
	 * Command strings for the two buttons; actionPerformed compares against these same constants
	 * by reference, which matches because buildUi sets the buttons' commands from them.
	 */
	private static final String okCommand = "Ok";
	private static final String cancelCommand = "Cancel";
	
	/**
	 * Set by show and read by actionPerformed: target picks the branch, original is the action
	 * removed from the existing list, scope selects which event list is edited, and applyToAll
	 * groups the new edit with the previous undo entry.
	 */
	private Object target;
	private NotesViewer view;
	private GotoAction callback;
	private Action2 original;
	private String scope;
	private boolean applyToAll = false;
	
	/**
	 *  Constructor for a non-modal dialog (no owner).
	 */
	public ActionDialog() {
		super();
	}

	/**
	 * Constructor for a non-modal dialog.
	 */
	public ActionDialog(Frame owner) {
		super(owner);
	}

	/**
	 * Constructor for a non-modal dialog.
	 */
	public ActionDialog(Dialog owner) {
		super(owner);
	}

	/**
	 * Factory method to create an empty, non-modal dialog.
	 */
	public static ActionDialog create(NotesViewer view) {
		ActionDialog dialog;
		// Parents the dialog to the viewer's window when that window is a Frame or a Dialog;
		// otherwise the dialog has no owner.
		Window owner = SwingUtilities.windowForComponent(view);
		if (owner instanceof Frame)
			dialog = new ActionDialog((Frame) owner);
		else if (owner instanceof Dialog)
			dialog = new ActionDialog((Dialog) owner);
		else
			dialog = new ActionDialog();
		
		dialog.view = view;
		dialog.pack();
		return dialog;
	}

	/**
	 * Must be called on a dialog obtained from create, because actionPerformed uses the view set
	 * there; the stored arguments stay in effect until a button is pressed.
	 */
	public void show(Object target, GotoAction callback, Action2 original, String scope, boolean applyToAll) {
		this.target = target;
		this.callback = callback;
		this.original = original;
		this.scope = scope;
		this.applyToAll = applyToAll;
		
		buildUi();
		setVisible(true);
	}
	
	private void buildUi() {
		setLayout(new MigLayout("flowy"));

		add(getMessagePanel());
		
		add(createButtonBar(), "center");
		
		getOkButton().setActionCommand(okCommand);
		getOkButton().addActionListener(this);
		getCancelButton().setActionCommand(cancelCommand);
		getCancelButton().addActionListener(this);

		// Non-modal, so setVisible returns at once and the viewer stays usable; the view state is
		// captured only when OK is pressed.
		setModal(false);
		pack();
		setLocationRelativeTo(getOwner());
		setTitle(NoteLabels.translator.getString("SetLocation")); //$NON-NLS-1$
		
		// Gives the OK button keyboard focus once the window has opened.
		addWindowListener(new WindowAdapter() {
			/*
			 * @see java.awt.event.WindowAdapter#windowOpened(java.awt.event.WindowEvent)
			 */
			@Override
			public void windowOpened(WindowEvent ev) {
				getOkButton().requestFocusInWindow();
			}
		});		
	}
	
	/**
	 * This is where the dialog handles new action commands for ok/cancel.
	 * We receive the command, and apply the appropriate command.
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		if (ev.getActionCommand() == okCommand) {
			
			// Capture our new target and set on annotation
			if (target instanceof PdfAnnotation) {
				PdfAnnotation annot = (PdfAnnotation) target;
				List<Action2> newActions = new Vector<Action2>();
				// Starts from the annotation's current list for the chosen scope; each branch
				// checks both the event map and the list for null, leaving the list empty when
				// either is missing.
				if (ActionEventMap.MOUSE_DOWN.equals(scope)) {
					if (annot.getActionEvents() != null && annot.getActionEvents().getMouseDownActions() != null){
						newActions.addAll(annot.getActionEvents().getMouseDownActions());
					}
				}
				else if (ActionEventMap.MOUSE_ENTER.equals(scope)){
					if (annot.getActionEvents() != null && annot.getActionEvents().getMouseEnterActions() != null){
						newActions.addAll(annot.getActionEvents().getMouseEnterActions());
					}
				}
				else if (ActionEventMap.MOUSE_EXIT.equals(scope)){
					if (annot.getActionEvents() != null && annot.getActionEvents().getMouseExitActions() != null){
						newActions.addAll(annot.getActionEvents().getMouseExitActions());
					}
				}
				else if (ActionEventMap.ON_BLUR.equals(scope)){
					if (annot.getActionEvents() != null && annot.getActionEvents().getBlurActions() != null){
						newActions.addAll(annot.getActionEvents().getBlurActions());
					}
				}
				else if (ActionEventMap.ON_FOCUS.equals(scope)){
					if (annot.getActionEvents() != null && annot.getActionEvents().getOnFocusActions() != null){
						newActions.addAll(annot.getActionEvents().getOnFocusActions());
					}
				}
				else {
					if (annot.getActions() != null){
						newActions.addAll(annot.getActions());
					}
					if (annot.getActionEvents() != null && annot.getActionEvents().getMouseUpActions() != null){
						newActions.addAll(annot.getActionEvents().getMouseUpActions());
					}
				}
				
				// List.remove drops only the first element equal to original; with a null original
				// nothing is removed and the view state is simply appended.
				if (original != null){
					newActions.remove(original);
				}
				
				newActions.add(view.captureViewState());
				
				HashMap<String, Object> props = new HashMap<String, Object>();
				// The list is stored under the property name for this scope and applied to the
				// annotation on its widget's page through an AnnotationPropertyEdit.
				props.put(AnnotationPropertyEdit.actionPropertyName(scope), newActions);
				AnnotationPropertyEdit action = new AnnotationPropertyEdit(annot, view,
						((AbstractWidget) annot.getComponent()).getPageIndex(), true, props);
				// The edit is executed here directly and only afterwards handed to the undo
				// manager.
				action.execute();
				
				try {
				// With applyToAll, the most recent undo entry is popped and combined with the new
				// edit, new edit first, into one AnnotationList that is executed on the undo
				// manager in its place.
				if (applyToAll){
					Annotation previousAction = view.getUndoManager().pop();
					AnnotationList list = new AnnotationList(new Vector<Annotation>(Arrays.asList(new Annotation[]{ action, previousAction})));
					
					view.getUndoManager().execute(list);
				}
				else {
					view.getUndoManager().execute(action);
				}
				} catch (PDFException e) {
					LicenseValidator.logThrowable(e);
				}
				
			}
			
			// Capture our new target and set on page
			if (target instanceof PdfPage) {
				PdfPage page = (PdfPage) target;
				List<Action2> newActions = new Vector<Action2>();
				// Only the page-open and page-close scopes read an existing list; any other scope
				// starts from an empty list.
				if (ActionEventMap.PAGE_OPEN.equals(scope)) {
					if (page.getPageActions() != null && page.getPageActions().getPageOpenActions() != null){
						newActions.addAll(page.getPageActions().getPageOpenActions());
					}
				}
				else if (ActionEventMap.PAGE_CLOSE.equals(scope)){
					if (page.getPageActions() != null && page.getPageActions().getPageCloseActions() != null){
						newActions.addAll(page.getPageActions().getPageCloseActions());
					}
				}
				if (original != null){
					newActions.remove(original);
				}
				
				newActions.add(view.captureViewState());
				
				HashMap<String, Object> props = new HashMap<String, Object>();
				props.put(PageActionEdit.actionKeyName(scope), newActions);
				
				// Gives the page an empty ActionEventMap when it has none, before the
				// PageActionEdit is built and executed.
				if (page.getPageActions() == null){
					page.setPageActions(new ActionEventMap());
				}
				
				PageActionEdit action = new PageActionEdit(view, page.getPageIndex(), props);
				action.execute();
				
				try {
				if (applyToAll){
					Annotation previousAction = view.getUndoManager().pop();
					AnnotationList list = new AnnotationList(new Vector<Annotation>(Arrays.asList(new Annotation[]{ action, previousAction})));
					
					view.getUndoManager().execute(list);
				}
				else {
					view.getUndoManager().execute(action);
				}
				} catch (PDFException e) {
					LicenseValidator.logThrowable(e);
				}
			}
			else if (target instanceof BookmarkNode){
				try {
					BookmarkNode bookmark = (BookmarkNode) target;
					Vector<Action2> newActions = new Vector<Action2>();
					if (bookmark.getActions() != null){
						newActions.addAll(bookmark.getActions());
					}
					if (original != null){
						newActions.remove(original);
					}
					
					newActions.add(view.captureViewState());
					
					// Built over the bookmark pane's tree model, so getBookmarksPane must return a
					// BookmarkPanel whose tree uses a DefaultTreeModel, or the casts throw.
					ChangeBookmarkCommand action = new ChangeBookmarkCommand((DefaultTreeModel) ((BookmarkPanel) view.getBookmarksPane()).getTree().getModel(), bookmark, view);
					action.setNewActions(newActions);
					action.execute();
					
					if (applyToAll){
						Annotation previousAction = view.getUndoManager().pop();
						AnnotationList list = new AnnotationList(new Vector<Annotation>(Arrays.asList(new Annotation[]{ action, previousAction})));
						
						view.getUndoManager().execute(list);
					}
					else {
						view.getUndoManager().execute(action);
					}
				}
				catch (PDFException e) {
					LicenseValidator.logThrowable(e);
				}
			}
			
			// The callback runs after any edit, on OK and on Cancel alike, before the dialog is
			// disposed.
			if (callback != null){
				view.performAction(callback);
			}
			
			dispose();
		}
		else if (ev.getActionCommand() == cancelCommand) {	
			
			// Cancel with no original action on a link annotation calls restoreAnnotation for the
			// link's page; other targets are left unchanged.
			if (original == null && target instanceof LinkAnnotation) {
				try {
					view.restoreAnnotation((PdfAnnotation) target, ((AbstractWidget) ((PdfAnnotation) target).getComponent()).getPageIndex());
				} catch (PDFException e) {
					LicenseValidator.logThrowable(e);
				}
					
			}
			
			if (callback != null){
				view.performAction(callback);
			}
			dispose();
		}
	}

	private ButtonBar createButtonBar() {
		ButtonBar bar = ButtonBar.create();
		
		bar.addButton(getOkButton(), "tag ok");   //$NON-NLS-1$
		bar.addButton(getCancelButton(), "tag cancel");  //$NON-NLS-1$
		return bar;
	}
	
	/**
	 * Built on first call and cached, so later calls return the same panel.
	 */
	private JPanel getMessagePanel() {
		if (messagePanel == null) {
			messagePanel = new JPanel();
			messagePanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));
			messagePanel.add(new JLabel(NoteLabels.translator.getString("SetZoomAndLocation")));  // $NON-NLS-1$
		}
		return messagePanel;
	}
	

	/**
	 * Returns the ok button
	 */
	public JButton getOkButton() {
		// Created lazily and cached, so buildUi and createButtonBar work with the same button
		// instances.
		if (okButton == null)
			okButton = new JButton(Messages.Localizer.getString("OK")); //$NON-NLS-1$
		return okButton;
	}

	/**
	 * Returns the cancel button.
	 */
	public JButton getCancelButton() {
		if (cancelButton == null)
			cancelButton = new JButton(Messages.Localizer.getString("Cancel")); //$NON-NLS-1$
		return cancelButton;
	}

}
