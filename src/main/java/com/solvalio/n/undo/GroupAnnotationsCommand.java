/*
 * Makes one annotation the reply parent of a set of others, and takes the grouping apart again.
 * Execute strips existing reply links from the group and from each child and tells every listener
 * those widgets were detached. It then links each child to the group and tells the listeners which
 * widgets were attached. Undo clears the group's replies, unlinks the children, and reports their
 * widgets detached. Errors are shown in a dialog instead of being thrown.
 */
package com.solvalio.n.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotation.widget.AnnotationGroupListener;
import com.solvalio.pdf.io.MessageDialog2;

import java.util.List;
import java.util.Vector;

public class GroupAnnotationsCommand extends AbstractCommand {
	private PdfAnnotation group;
	/**
	 * Filled once from the wrappers at construction; this order is the order in which children are
	 * linked and reported.
	 */
	private Vector<PdfAnnotation> children = new Vector<PdfAnnotation>();
	private Vector<AnnotationGroupListener> listeners;
	private NotesViewer viewer;

	/**
	 * Instantiates a new group annotations command
	 * 
	 * @param widget
	 * @param annotations
	 * @param viewer
	 * @param listeners
	 */
	public GroupAnnotationsCommand(AbstractWidget widget, Vector<? extends AnnotationWrapper> annotations, NotesViewer viewer, Vector<AnnotationGroupListener> listeners) {
		group = widget.getAnnotation();
		for (int i = 0; i < annotations.size(); i++)
			children.add((PdfAnnotation)annotations.get(i).getAnnotation());
		this.viewer = viewer;
		this.listeners = listeners;
	}

	/**
	 * Groups the annotations of this command
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void execute() {
	
		try {			
			//Detach the group and its children from any previous parents
			Vector<AbstractWidget> addedWidgets = new Vector<AbstractWidget>(children.size() + 1);
			// The list is sized for the group plus every child, and the group is collected first.
			collectChild(group, addedWidgets);
			for (int i = 0; i < children.size(); i++) {
				collectChild(children.get(i), addedWidgets);
			}
			
			for (int i = 0; i < listeners.size(); i++){
				listeners.get(i).widgetsDetached(addedWidgets);
			}
			
			//Attach all children to the group and collect the changed widgets
			Vector<AbstractWidget> widgets = new Vector<AbstractWidget>();
			widgets.add((AbstractWidget) group.getComponent());
			for (int i = 0; i < children.size(); i++) {
				PdfAnnotation child = children.get(i);
				// The link is stored on both sides, child to group and group to child, so either
				// end can be followed.
				child.setReplyTo(group, false);
				group.addReply(child);				
				widgets.add((AbstractWidget) child.getComponent());
			}
			
			for (int i = 0; i < listeners.size(); i++){
				listeners.get(i).widgetsAttached(widgets);
			}
			
		} catch (PDFException e) {
			// A PDFException stops the remaining steps and is shown under the command's name, so
			// listeners may have received the detach notice without the attach notice.
			MessageDialog2.showErrorWithException(viewer, getName(), e.getMessage(), e);
		}
	}

	private void collectChild(PdfAnnotation child, List<AbstractWidget> widgets)
			throws PDFException {
		// Clearing both the replies and the parent link means no annotation keeps a link to an
		// earlier group before it is regrouped.
		child.getReplies().clear();
		child.setReplyTo(null, false);
		
		//Adjust widget stuff
		widgets.add((AbstractWidget) child.getComponent());
	}

	/**
	 * Undo the grouping the annotations of this command
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void undo() {
		Vector<AbstractWidget> removedWidgets = new Vector();
		group.getReplies().clear();
		removedWidgets.add((AbstractWidget) group.getComponent());
		
		for (int i = 0; i < children.size(); i++) {
			try {
				PdfAnnotation child = children.get(i);
				// Children no longer linked are skipped, so only widgets whose link is actually
				// removed are reported, along with the group.
				if (child.getReplyTo() != null) {
					child.setReplyTo(null, false); 
					removedWidgets.add((AbstractWidget) child.getComponent());
				}
			} catch (PDFException e) {
				// An error on one child is shown and the loop goes on with the rest.
				MessageDialog2.showErrorWithException(viewer, NoteLabels.translator.getString("Undo") + " "
						+ getName(), e.getMessage(), e);
			}
		}
		
		for (int i = 0; i < listeners.size(); i++){
			listeners.get(i).widgetsDetached(removedWidgets);
		}
	}

	@Override
	public String getName() {
		return NoteLabels.translator.getString("GroupAnnotations"); //$NON-NLS-1$
	}
}
