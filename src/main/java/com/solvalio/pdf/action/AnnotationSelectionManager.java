package com.solvalio.pdf.action;

import com.solvalio.annotation.ui.AnnotationDialog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotation.CommentItem;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.SignatureField;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.AnnotationList;
import com.solvalio.pdf.annotations.AnnotationListener;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.ui.DocumentPanel;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * This class allows multiple annotation selection
 */

public class AnnotationSelectionManager implements AnnotationList, MouseListener, KeyListener, ActionListener, ContainerListener, MouseMotionListener {

	public static final boolean ENABLED = true;

		
	/**
	 * The list of components being acted upon
	 */
	protected Vector<JComponent> components;
	
	/**
	 * The list of annotations currently selected
	 */
	protected Vector<AnnotationWrapper> selectedAnnots;

	
	/**
	 * The list of items currently selected
	 */
	protected Vector<AbstractWidget> selectedItems;
	
	
	/**
	 * Keystrokes to look for
	 */
	protected final String deselectCommand = "DeselectAnnots";
	protected final String tabCommand = "TabAnnots";
	protected final String shiftTabCommand = "ShiftTabAnnots";


	/**
	 * A reference to the viewer
	 */
	protected PdfViewerPanel viewer;

	protected Vector<Component> hiddenAnnots;
	protected int formFieldCount = 0;
	
	/**
	 * Listeners of Annotations
	 */
	private Vector<AnnotationListener> annotListeners;
	
	/**
	 * Listeners that are annotation dialogs.
	 */
	protected Vector<AnnotationDialog> listenerHandles; 
	

	/**
	 * private reference to annotation that is scrolled into view.
	 */
	private WidgetComponent scrollTarget = null;
	
	/**
	 * Constructor
	 */
	public AnnotationSelectionManager (PdfViewerPanel viewer) {
		this.selectedAnnots = new Vector<AnnotationWrapper>();
		this.selectedItems = new Vector<AbstractWidget>();
		this.components = new Vector<JComponent>();
		this.hiddenAnnots = new Vector<Component> ();
		this.annotListeners = new Vector<AnnotationListener>();
		this.listenerHandles = new Vector<AnnotationDialog> ();
		
		this.viewer = viewer;
		
		//subscribe to Esc
		DocumentPanel docPane = (DocumentPanel) viewer.getRootPane().getContentPane();
		docPane.addKeyListener(this);		//subscribe to keystrokes
		docPane.addContainerListener(this);	//allow for the listener to listen to event comp. hierarchy changes
		
		//register with the document panel for tab key navigation
		docPane.registerKeyboardAction(this, tabCommand, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), JComponent.WHEN_FOCUSED);
		docPane.registerKeyboardAction(this, shiftTabCommand, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK), JComponent.WHEN_FOCUSED);
		
		//disable default tab traversal for focus purposes
		docPane.setFocusTraversalKeysEnabled(false);
	}
	
	@Override
	public void addListener (AnnotationListener listener) {
		this.annotListeners.add(listener);
		
		// Dialog listeners are tracked twice, so removeListener removes them from both lists.
		if (listener instanceof AnnotationDialog)
			listenerHandles.add((AnnotationDialog)listener);
	}

	@Override
	public boolean removeListener (AnnotationListener listener) {
		listenerHandles.remove(listener);
		return this.annotListeners.remove(listener);
	}
	/**
	 * Add a component to the selection list
	 */
	@Override
	public void addAnnotation (AnnotationWrapper a) {
		// Ignores null, anything that is not an AbstractWidget, and widgets not yet placed in a
		// container.
		if (a == null || !(a instanceof AbstractWidget) || ((AbstractWidget)a).getParent() == null)
			return;
		
		AbstractWidget annot = (AbstractWidget)a;
		
		//a single selected signature widget is not joined by another one
		if (selectedAnnots.size() == 1 && (selectedAnnots.get(0) instanceof SignatureWidget)) 
		{
			if (selectedAnnots.size() > 0 && (annot instanceof SignatureWidget)) return;
		}
		
		if (isSelectable(annot.getAnnotation()) && !selectedAnnots.contains(annot)) {
			addToSelection(annot);			
		}
	}
	
	protected boolean isSelectable (PdfAnnotation a) {
		// Form field widgets are never selectable unless they are signature fields.
		if (!(a instanceof SignatureField) && a instanceof FieldWidget) {
			return false;
		}
		
		return true;
	}

	protected void addToSelection (AbstractWidget addThisAnnot) {
		PdfAnnotation pdfAnnot = addThisAnnot.getAnnotation();
		// A reply is never selected on its own: its parent is selected instead, which in turn
		// selects all of its replies.
		if ((pdfAnnot).getReplyTo() != null && pdfAnnot.supportsReply())
		{
			addAnnotation ((AnnotationWrapper)pdfAnnot.getReplyTo().getComponent());
			return;
		}
		
		addThisAnnot.setHighlighted(true);	//multi-select indicator
		
		//Make sure the notes are always in the order that they were inposition: maintain parallel lists
		//in the correct comp
		if (selectedAnnots.size() != 0) {
			for (int j = 0; j< selectedAnnots.size(); j++ )
			{
				if (components.indexOf(addThisAnnot) < components.indexOf(selectedAnnots.get(j))) {
				 	
					selectedAnnots.add(j, addThisAnnot);
					break;
				}
				else if (j == selectedAnnots.size() - 1)
				{
					selectedAnnots.add(addThisAnnot);
					break;
				}
			}
		}
		else{
			selectedAnnots.add(addThisAnnot);
		}
		
		//most recently selected first
		selectedItems.add(0,addThisAnnot);
		
		for (int i = 0; i < annotListeners.size(); i++) {
			annotListeners.get(i).annotationChanged(addThisAnnot);
		}

		
		//add all replies to selected annotations
		if (pdfAnnot.getReplies() != null && pdfAnnot.supportsReply())	
			for (int i = 0; i < pdfAnnot.getReplies().size(); i++) {
				
				AbstractWidget reply = (AbstractWidget) pdfAnnot.getReplies().get(i).getComponent();
				// Replies with no component, and replies already selected, are skipped.
				if (reply != null && !containsAnnotation(reply)) {
					reply.setHighlighted(true);
					
					//Make sure the notes are always in the order that they were inposition: maintain parallel lists
					//in the correct comp
					if (selectedAnnots.size() != 0) {
						for (int j = 0; j< selectedAnnots.size(); j++ )
						{
							if (components.indexOf(reply) < components.indexOf(selectedAnnots.get(j))) {
							 	
								selectedAnnots.add(j, reply);
								break;
							}
							else if (j == selectedAnnots.size() - 1)
							{
								selectedAnnots.add(reply);
								break;
							}
						}
					}
					else{
						selectedAnnots.add(reply);
					}
					selectedItems.add(0, reply);
					
					for (int j = 0; j < annotListeners.size(); j++) {
						annotListeners.get(j).annotationChanged(reply);
					}
				}
				
			}
	}
	
	public void setScrollTarget (WidgetComponent widg) {
		scrollTarget = widg;
		
		// Deferred to the event thread. The runnable reads the field when it runs, not the
		// argument passed to this call.
		SwingUtilities.invokeLater(new Runnable(){


			@Override
			public void run() {
				JComponent scrollComp = (JComponent)scrollTarget.getParent();
				if (scrollComp != null) {
					int pgIdx = -1;
					
					if (scrollComp instanceof PageView)
						pgIdx = ((PageView)scrollComp).getShownPage().getPageIndex();
					
					if (pgIdx > -1) {
						// Viewer page numbers are 1-based and page indexes 0-based: index 2 is
						// page 3.
						if (viewer.getCurrentPage() - 1 != pgIdx)
							viewer.goToPage(pgIdx + 1);
					}
					else if (!scrollComp.getVisibleRect().intersects(viewer.getBounds())) {
						scrollComp.scrollRectToVisible(new Rectangle(0, 0,
								scrollComp.getWidth(), scrollComp.getHeight()));
					}
					
					scrollComp.scrollRectToVisible(scrollTarget.getBounds());
				}
			}
			
		});
	}
	/**
	 * Remove all annotations from the selected list
	 */
	@Override
	public void clearAnnotations () {
		
		//turn off highlighting for a widget that has been scrolled into position
		if (scrollTarget != null) {
			scrollTarget.setSearchHighlighted(false);
			scrollTarget = null;
		}

		//deselect listener should be called without concurrent modification
		if (selectedAnnots.size() > 0) {
			// Listeners get a copy taken before the lists are cleared, so they may change the
			// selection while being notified.
			Vector<AnnotationWrapper> deselected = new Vector<AnnotationWrapper>(selectedAnnots.size());
			for (int i = 0; i < selectedAnnots.size(); i++) {
				AbstractWidget annot = (AbstractWidget) selectedAnnots.get(i);
				annot.setHighlighted(false);
				deselected.add(annot);
			}
			
			selectedAnnots.clear();
			selectedItems.clear();
			
			for (int i = 0; i < annotListeners.size(); i++) 
				annotListeners.get(i).annotationsRemoved(deselected);
		}
	}
			
	/**
	 * Remove a specific annotation
	 */
	@Override
	public void removeAnnotation (AnnotationWrapper a) {
		if (a == null || !(a instanceof AbstractWidget)) return;
		AbstractWidget widget = (AbstractWidget)a;
		PdfAnnotation annot = widget.getAnnotation();
		// Removing a reply first removes its parent, which also removes every reply.
		if (annot.getReplyTo() != null) {
			removeAnnotation ((AnnotationWrapper)annot.getReplyTo().getComponent());
		}
		Vector<AnnotationWrapper> deselected = new Vector<AnnotationWrapper>();

		((AbstractWidget)a).setHighlighted(false);
		selectedAnnots.remove(a);
		selectedItems.remove(a);
		deselected.add(a);
		//remove all replies from selected annotations   
		if (annot.getReplies() != null)
			for (int i = 0; i < annot.getReplies().size(); i++) {
				
				AbstractWidget reply = (AbstractWidget) annot.getReplies().get(i).getComponent();
				if (reply != null){
					reply.setHighlighted(false);
					selectedAnnots.remove(reply);
					deselected.add(reply);
				}
				
			}

		for (int i = 0; i < annotListeners.size(); i++) 
			annotListeners.get(i).annotationsRemoved(deselected);
	}
	
	/**
	 * Get the list of selected annotations
	 */
	@Override
	public Vector<AnnotationWrapper> getSelectedAnnotationWrappers () {
		// Returns the live selection list, not a copy.
		return selectedAnnots;
	}
	/**
	 * Returns all text-representatives of selected annotations that can be easily formatted
	 */
	public List<AnnotationEditor> getSelectedTextAnnots ()
	{
		List<AnnotationEditor> edits = new ArrayList<AnnotationEditor>();
		for (AnnotationWrapper a : selectedAnnots)
		{
			if (a instanceof AnnotationEditor)
				edits.add((AnnotationEditor)a);
		}
		return edits;
	}
	
	/**
	 * Returns true only if the passed-in annotation exists in the selection list.
	 */
	@Override 
	public boolean containsAnnotation(AnnotationWrapper a) {
		
		return selectedAnnots.contains(a);
	}

	/**
	 * Select this annotation and remove all other annotations from the selection list
	 */
	@Override
	public void selectAnnotation (AnnotationWrapper a) {
		clearAnnotations();
		addAnnotation(a);
	}

	@Override
	public void selectAnnotations (AnnotationWrapper[] a) {
		clearAnnotations();
		
		for (int i = 0; i < a.length; i++) {
			addAnnotation(a[i]);
		}
	}

	public void resetAnnotations () {		
		components.clear();
		clearAnnotations();
		
		hiddenAnnots.clear();
		
		formFieldCount = 0;
	}
	
	/**
	 * Finds the highest or lowest component index among the selected annotations
	 */
	protected int findExtremeIndex (boolean high) {
		// The selection must not be empty. Widgets missing from components count as index -1.
		int extremeIndex = components.indexOf(selectedAnnots.get(0));
		
		if (selectedAnnots.size() > 1) {
			
			for (int i = 1; i < selectedAnnots.size(); i++) {
				int indexToTest = components.indexOf(selectedAnnots.get(i));
				extremeIndex = (high) ? Math.max(extremeIndex, indexToTest) :
					Math.min(extremeIndex, indexToTest);
			}
		}
		
		return extremeIndex;
	}
	
	/**
	 * Finds the component to focus on
	 * @param forward - true if the focus should go forward in the Z order
	 */
	protected AnnotationWrapper findNextAnnot (boolean forward) {
		AnnotationWrapper nextAnnot = null;

		//get out if no annotations exist
		if (components.size() - formFieldCount > 0) {
		
			// With nothing selected, or everything selected, the search starts from one end of the
			// Z order and does not wrap.
			if (selectedAnnots.size() == 0 || selectedAnnots.size() == components.size() - formFieldCount) {
				//find the bottom most/top most comp (Z order) to start the search
				int startPt = (forward) ? 0 : components.size() - 1;
									
				do {
					nextAnnot = (AnnotationWrapper) components.get(startPt);
					startPt += (forward) ? 1 : -1;
					
				} while (nextAnnot == null || nextAnnot instanceof WidgetComponent);
			}
			else {
				// Starts one past the highest selected index when going forward, or one before the
				// lowest when going back, wrapping at the ends. With 5 components and index 4
				// selected, forward starts at 0.
				int startPoint = (forward) ? findExtremeIndex(forward) + 1 : findExtremeIndex(forward) - 1;	//index that is highest/lowest from whatever is selected
				
				//make sure the start and end points are addressed (cycle around)
				if (forward && startPoint >= components.size())
					startPoint = 0;
				else if (!forward && startPoint < 0)
					startPoint = components.size() - 1;
				
				do {
					//cycle through comps, skipping widget components that are not selected
					nextAnnot = (AnnotationWrapper) components.get(startPoint);
					startPoint += (forward) ? 1 : -1;
					
					if (forward && startPoint >= components.size())
						startPoint = 0;
					else if (!forward && startPoint < 0)
						startPoint = components.size() - 1;
					
				} while (nextAnnot == null || (nextAnnot instanceof WidgetComponent && !selectedAnnots.contains(nextAnnot)));
			}
		}
	
		return nextAnnot;
	}

	protected void registerAnnotation(JComponent imageComponent_) {
		
		// WidgetComponents and hidden annotations are not tracked, except signature widgets, which
		// are always registered.
		if ((imageComponent_ instanceof WidgetComponent || (imageComponent_ instanceof AnnotationWrapper && (((AnnotationWrapper)imageComponent_).getAnnotation().hasHiddenFlag() || ((AnnotationWrapper)imageComponent_).getAnnotation().isNoView()))) && !(imageComponent_ instanceof SignatureWidget) )
			return;
		
		imageComponent_.addMouseListener(this);
		imageComponent_.addMouseMotionListener(this);
		
		if (imageComponent_ instanceof AnnotationWrapper) {
			// Only AnnotationWrappers enter the Tab order; a key listener is added only to comment
			// items.
			components.add(imageComponent_);
			//add key listener only to comment items
			if (((AnnotationWrapper)imageComponent_).getAnnotation() instanceof CommentItem)
				imageComponent_.addKeyListener(this);
		}
		
		if (imageComponent_ instanceof SignatureWidget) {
			// Must stay in step with the decrement in componentRemoved and the count in
			// reloadAnnotations.
			formFieldCount++;
			if (((AnnotationWrapper)imageComponent_).getAnnotation().hasHiddenFlag() || ((AnnotationWrapper)imageComponent_).getAnnotation().isNoView()){
				hiddenAnnots.add(imageComponent_);
				// show the hidden form field when the viewer asks for it
				if(ClientProperties.isFormEditMode(viewer)|| ClientProperties.isShowHiddenFormFields(viewer)) {
					imageComponent_.setVisible(true);
				}
			}
		}
	}

	/**
	 * A key event has occurred with an action command attached, so find an action to choose
	 */
	@Override
	public void actionPerformed(final ActionEvent e_) {
		if (e_.getActionCommand().equals(tabCommand) || e_.getActionCommand().equals(shiftTabCommand))
		{
			AnnotationWrapper nextAnnot = findNextAnnot(e_.getActionCommand().equals(tabCommand));
			// Selection goes through the viewer, not straight into this list.
			if (nextAnnot != null)
				viewer.onAnnotationSelected(nextAnnot.getAnnotation());
		}
	}

	/**
	 * for dynamic nature of annotations, update the viewer's vector of annotations
	 */
	public void reloadAnnotations () {
		// Rebuilds the tracking lists from the document using the same filter as
		// registerAnnotation. Listeners are not reattached.
		components.clear();
		clearAnnotations();
		hiddenAnnots.clear();
		formFieldCount = 0;
		
		IPDFDocument document = viewer.getDocument();
		
		if (document == null)
			return;
		
		for (int i = 0; i < document.getPageCount(); i++) {
			try {
				Vector annots = document.getIPage(i).getAnnotations();
				if (annots != null)
					for (int j = 0; j < annots.size(); j++) {
													//No need to include hidden ones unless they're Form Fields
						JComponent comp = ((Annotation) annots.get(j)).getComponent();
						// && binds tighter than ||: a component is kept if it is a visible
						// non-widget, or if it is any signature widget.
						if (!(comp instanceof WidgetComponent) && !((Annotation) annots.get(j)).hasHiddenFlag() && !((Annotation) annots.get(j)).isNoView() || 
								comp instanceof SignatureWidget) {
							components.add(comp);
							
							if (comp instanceof SignatureWidget) {
								formFieldCount++;
								if (((AnnotationWrapper)comp).getAnnotation().hasHiddenFlag() || ((Annotation) annots.get(j)).isNoView()) {
									hiddenAnnots.add(comp);
								}
							}
						}
					}
			} catch (PDFException e) {
				// A page that fails to load is logged and skipped; the other pages are still read.
				LicenseValidator.logThrowable(e);
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent arg0_) { }

	@Override
	public void mouseEntered(MouseEvent arg0_) { }

	@Override
	public void mouseExited(MouseEvent arg0_) {}

	@Override
	public void mouseReleased(MouseEvent arg0_) {	}

	@Override
	public void mouseDragged(MouseEvent arg0_) { }

	@Override
	public void mouseMoved(MouseEvent arg0_) { }

	@Override
	public void mousePressed(MouseEvent arg0_) {
		if (arg0_.getSource() instanceof PageView) {
			// A click on empty page area takes the focus, so a text edit left open ends, and
			// clears the selection.
			((PageView) arg0_.getSource()).focusPage();
			clearAnnotations();
		}
		else {
			if (!(arg0_.getSource() instanceof AnnotationWrapper)) return;
			
			AnnotationWrapper annot = (AnnotationWrapper)arg0_.getSource();
			
			// Focus goes to the content pane so that Esc, Tab and the copy shortcut reach
			// keyPressed. Form widgets keep their focus unless in form edit mode.
			if (!(annot instanceof WidgetComponent) || ClientProperties.isFormEditMode(viewer))
				viewer.getRootPane().getContentPane().requestFocusInWindow();
			
			// Ctrl or the menu shortcut key adds to the selection; a plain click replaces it.
			if (!arg0_.isControlDown() &&  (arg0_.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
				 if (!selectedAnnots.contains(annot)) {
					 
					 if (((PdfAnnotation)annot.getAnnotation()).hasReplies())
					 {
						 selectGroup (annot);
					 }
					 else
						 selectAnnotation(annot);
					 
					 // Inactive buttons, and form widgets outside form edit mode, are selected and
					 // then cleared at once, so listeners see a select followed by a deselect.
					 if (annot instanceof ButtonWidget && !arg0_.isPopupTrigger() && !((ButtonWidget)annot).isActive())
						 clearAnnotations();
					 else if (annot instanceof WidgetComponent && !ClientProperties.isFormEditMode(viewer))
						 clearAnnotations();
					 
				 }
				 else if (selectedAnnots.contains(annot) && annot instanceof ButtonWidget && !arg0_.isPopupTrigger() && annot instanceof ButtonWidget && !((ButtonWidget)annot).isActive())
						clearAnnotations();
				
			}
			else
			{
				addAnnotation(annot);
			}
		}
	}
	
	/**
	 * Select the top annotation and its replies
	 */
	protected void selectGroup (AnnotationWrapper wrapper)
	{
		clearAnnotations();
		PdfAnnotation pdfAnnot = (PdfAnnotation)wrapper.getAnnotation();
		if (pdfAnnot.getReplyTo() != null)
			pdfAnnot = pdfAnnot.getReplyTo();
		
		// Selecting the parent already pulls in its replies; the loop repeats them, but
		// addAnnotation rejects duplicates.
		addAnnotation((AbstractWidget)pdfAnnot.getComponent());
		for (int i = 0; i < pdfAnnot.getReplies().size(); i++) {
			addAnnotation((AbstractWidget)pdfAnnot.getReplies().get(i).getComponent());
		}
	}

	@Override
	public void keyReleased(KeyEvent arg0_) { }

	@Override
	public void keyTyped(KeyEvent arg0_) { } 

	@Override
	public void keyPressed(KeyEvent arg0_) {
		if (arg0_.getKeyCode() == KeyEvent.VK_ESCAPE) {
			clearAnnotations();
		}
		else if (arg0_.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() &&
				arg0_.getKeyCode() == KeyEvent.VK_C) {
			try {
				StringBuffer text = new StringBuffer();
				
				for (int i = 0; i < selectedAnnots.size(); i++) {
					AbstractWidget a = (AbstractWidget)selectedAnnots.get(i);
										
					if (a.getAnnotation() instanceof CommentItem &&
							a.getParent() instanceof PageView) {
						
						String inkText = ((CommentItem)a.getAnnotation()).inkTextFor(((PageView)a.getParent()).getShownPage());
					
						if (!StringUtil.isEmpty((Object) inkText)) {
							// Texts are joined with no separator. If the result is empty, the
							// clipboard is left unchanged.
							text.append(inkText);
							
						}
					}
				}
				
				String writeToClip = text.toString();
				
				if (!StringUtil.isEmpty((Object) writeToClip)) {
	
					//Store text in system clipboard
					StringSelection textTransferable = new StringSelection(
							writeToClip);
				
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(textTransferable ,getClipboardOwner());
				}
			} catch (PDFPermissionException e) {
				MessageDialog2.showExceptionDialog(viewer, e);
			}
		}
		else if (arg0_.getKeyCode() == KeyEvent.VK_ENTER &&	arg0_.getModifiers() == 0) {
			//move the selected annotation by half its width
			if (getSelectedAnnotationWrappers().size() == 1) {
				AbstractWidget comp = (AbstractWidget)selectedAnnots.get(0);
				if (!(comp instanceof WidgetComponent) && !(comp instanceof ButtonWidget)){
					comp.moveBy(comp.getWidth() / 2, 0);
				}
			}
		}else if(arg0_.getKeyCode() == KeyEvent.VK_SPACE){//space shows the thread of a selected button widget
			if(getSelectedAnnotationWrappers().size() == 1 && getSelectedAnnotationWrappers().get(0) instanceof ButtonWidget){
				ButtonWidget bw = (ButtonWidget) getSelectedAnnotationWrappers().get(0);//get the comment
				bw.wrapToolTip(bw.getAnnotation().getActionList());//show thread
				// Consumed so that no other handler acts on Space.
				arg0_.consume();
			}
		}
	}
	
	/**
	 * Lazy instantiation of the clipboard owner
	 */
	private ClipboardOwner getClipboardOwner(){
		if(clipboardOwner == null){
			// Losing ownership needs no action.
			clipboardOwner = new ClipboardOwner(){
				public void lostOwnership(Clipboard clipboard, Transferable contents) {
				}
			};
		}
		return clipboardOwner;
	}
	
	private ClipboardOwner clipboardOwner;

	/**
	 * Make form fields visible or hidden.
	 */
	public void setFormFieldsVisible (boolean visible) {
		// The first hidden entry's visibility is taken as the state of all of them; the method
		// does nothing if the list is empty or already matches.
		if (hiddenAnnots.size() <= 0 || visible == hiddenAnnots.get(0).isVisible()) {
			return;
		}
		
		for (int i = 0; i < hiddenAnnots.size(); i++) {
			hiddenAnnots.get(i).setVisible(visible);
		}
	}
	
	public Vector<Component> getHiddenAnnots ()
	{
		return hiddenAnnots;
	}

	/**
	 * When the page view adds an annotation to itself, reapply all of the necessary listeners
	 */
	@Override
	public void componentAdded(ContainerEvent arg0_) {
		if (arg0_.getContainer() instanceof PageView && arg0_.getChild() instanceof AbstractWidget) {
			registerAnnotation((JComponent) arg0_.getChild());
		}
		else if (arg0_.getChild() instanceof PageView) {
			((PageView) arg0_.getChild()).addContainerListener(this);
			((PageView) arg0_.getChild()).addMouseListener(this);
		}
	}

	/**
	 * Remove an annotation from the appropriate vectors, and remove all listeners
	 */
	@Override
	public void componentRemoved(ContainerEvent arg0_) {
		if (arg0_.getContainer() instanceof PageView && arg0_.getChild() instanceof AbstractWidget) {
			AbstractWidget child = (AbstractWidget)arg0_.getChild();
			components.remove(child);
			// a selected widget leaves unhighlighted, so it does not come back (undo) with its handles
			if (selectedAnnots.remove(child))
				child.setHighlighted(false);
			selectedItems.remove(child);
			hiddenAnnots.remove(child);
			
			// Keeps formFieldCount in step with registerAnnotation.
			if (child instanceof SignatureWidget)
				formFieldCount--;
			
			child.removeMouseListener(this);
			child.removeMouseMotionListener(this);
		}
		else if (arg0_.getChild() instanceof PageView)
			reloadAnnotations();
		
	}
	
	/**
	 * Check if any permissions prevent an annotation from being edited
	 */
	public boolean isSelectionValid ()
	{
		for (int i = 0; i < selectedAnnots.size(); i++)
		{
			if (!PermissionChecks.canEditAnnotation((PdfAnnotation) selectedAnnots.get(i).getAnnotation(), viewer.getDocument()))
				return false;
		}
		
		return true;
	}
	
	/**
	 * A helper function to clear selection by annotation type
	 */
	public void removeSelectedByType (boolean widgets)
	{
		// Iterates backwards because removeAnnotation shrinks selectedAnnots.
		for (int i = selectedAnnots.size() - 1; i >= 0; i--)
		{
			AnnotationWrapper annot = selectedAnnots.get(i);
			if ((annot instanceof WidgetComponent && widgets) || (!(annot instanceof WidgetComponent) && !widgets))
			{
				removeAnnotation(annot);
			}
		}
	}
}
